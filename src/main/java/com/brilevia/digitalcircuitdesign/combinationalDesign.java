/*
 * Runs the combinational design screen: a setup dialog fixes the input and output counts and
 * builds a truth-table grid whose output cells cycle through 0, 1 and X, a K-map tab shows and
 * colours the maps of one chosen output, and a solutions tab prints covers for all outputs. Every
 * edit updates truthTable and marks the affected outputs' cached covers stale in solutionChanged.
 * solveOne and solveAll recompute only stale covers, type 0 as sums of products from the K-maps
 * and type 1 as products of sums from the inverted maps. coverToString renders covers, and
 * onClickCircuit hands them to circuitDiagram.
 */
package com.brilevia.digitalcircuitdesign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TimingLogger;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Cubes throughout are int pairs: bits set in cube[0] mark eliminated variables, and where cube[0]
 * is clear, cube[1] gives the literal's value; bit nInputs - 1 is variable A.
 */
public class combinationalDesign extends Activity {

    /**
     * Variable names by bit position from the most significant input down, so names exist for at
     * most eight inputs and the substring calls below throw past that.
     */
    private static final String TERMS = "ABCDEFGH";
    /**
     * Minterm shown in each cell of a 4x4 map, read row by row, so a minterm's position in this
     * array is its cell.
     */
    private static final Integer[] vkIndex4 = {0, 4, 12, 8, 1, 5, 13, 9, 3, 7, 15, 11, 2, 6, 14, 10};
    /**
     * The same for the 2x4 map of three inputs, e.g. minterm 5 is at position 7, row 1 column 3.
     */
    private static final Integer[] vkIndex3 = {0, 2, 6, 4, 1, 3, 7, 5};
    /**
     * The same for the 2x2 map of two inputs, read with two columns.
     */
    private static final Integer[] vkIndex2 = {0, 2, 1, 3};

    private TabHost tabHost;
    private ArrayAdapter<String> adapter;
    private TruthTable truthTable;
    /**
     * Built by the setup dialog with Array.newInstance because Java cannot create a generic array
     * directly; an entry stays null until that cover is first solved.
     */
    private ArrayList<int[]>[][] solutions; // [kind of solution][output index]
    /**
     * Set to true when a truth-table edit touches an output; solveOne and solveAll recompute only
     * entries that are true and then clear them.
     */
    private boolean[][] solutionChanged; // [kind of solution][output index]
    /**
     * Twenty ARGB colours for covers of 10 to 20 cubes; plotSolution shuffles this array in place,
     * so its order carries over from one plot to the next.
     */
    private int[] KellysColors = {-19712, -8372619, -38912, -5849641, -4128736, -3235230, -8294298, -16745164, -625010,
            -16755830, -34212, -11323526, -29184, -5035951, -735232, -8447987, -7099904, -10931435, -968173, -14472170};
    /**
     * Nine colours for covers of fewer than ten cubes, also shuffled in place.
     */
    private int[] BoytonsColors = {0xFF0000FF, 0xFFFF0000, 0xFF00FF00, 0xFFFFFF00, 0xFFFF00FF, 0xFFFF7F7F, 0xFF7F7F7F,
            0xFF7F0000, 0xFFFF7F00};
    private int lastColorIndex = 0;
    /**
     * Written live by the setup dialog's seek bars, and fixed once Apply has built the table.
     */
    private int nInputs = 2, nOutputs = 1;
    /**
     * Output names Z0, Z1 and so on backing the K-map tab's list; filled when the setup is
     * applied.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * K-map tables in the order they were added, which is Gray order of map index; drawn once and
     * reused for every output.
     */
    private List<TableLayout> kMapList = new ArrayList<>();
    /**
     * Index of the output chosen in the K-map list and of the highlighted truth-table row and
     * output column; -1 means none.
     */
    private int selectedOutput = -1, selectedMintermRow = -1, selectedOutputColumn = -1;
    /**
     * For the last plot: each cube's colour to the map cells it covers, each palette toggle to its
     * colour, and each cell to the colours of all cubes covering it, which are averaged for its
     * background.
     */
    private Map<Integer, List<TextView>> mintermMap = new HashMap<>();
    private Map<ToggleButton, Integer> colorMap = new HashMap<>();
    private Map<TextView, List<Integer>> cellColors = new HashMap<>();
    /**
     * Line limit of the formula view, toggled by onClickTextViewFormula; starts at 0.
     */
    private int maxLines;
    /**
     * lastSolutionType records the most recently shown or chosen solution kind and preselects the
     * circuit dialog; intentSolutionType is the kind sent to circuitDiagram.
     */
    private Options.Solution lastSolutionType = Options.Solution.SOP, intentSolutionType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combinational_design);

        tabHost = (TabHost) findViewById(R.id.tabHostComb);
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("truthtable");
        tabSpec.setContent(R.id.tabTruthTable);
        tabSpec.setIndicator(getString(R.string.truth_table));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("kmap");
        tabSpec.setContent(R.id.tabKMap);
        tabSpec.setIndicator(getString(R.string.kmaps));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("equations");
        tabSpec.setContent(R.id.tabEquations);
        tabSpec.setIndicator(getString(R.string.solutions));
        tabHost.addTab(tabSpec);

        // Opening the K-map tab refreshes the maps of the chosen output, as cells may have been
        // edited on the truth-table tab; opening the solutions tab solves every output with the
        // kind picked by the radio buttons.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("kmap") && combinationalDesign.this.selectedOutput != -1) {
                    redrawSelectedOutput();
                }
                if (tabId.equals("equations")) {
                    String text = "";
                    List<int[]> dupes = new ArrayList<>();
                    TextView tv = (TextView) findViewById(R.id.textViewEquations);
                    RadioButton radioButtonMinterms = (RadioButton) findViewById(R.id.radioButtonMinterms);
                    ArrayList<int[]>[] solution;
                    Options.Solution solutionType;
                    if (radioButtonMinterms.isChecked()) {
                        solutionType = Options.Solution.SOP;
                        solution = solveAll(0);
                    } else {
                        solutionType = Options.Solution.POS;
                        solution = solveAll(1);
                    }
                    lastSolutionType = solutionType;
                    int i = 0;
                    // Every cube of every output is gathered so findDuplicates can list terms used
                    // more than once; outputs that solveAll matched share one list, so all their
                    // multi-literal cubes show up as repeats.
                    for (ArrayList<int[]> outputCover : solution) {
                        dupes.addAll(outputCover);
                        text += "Z" + (i++) + ": " + coverToString(outputCover, solutionType) + "\n";
                    }
                    tv.setText(text);
                    text = "";
                    // Each repeated cube is printed as its own one-cube formula, e.g. f(A, B, C) =
                    // AC.
                    dupes = findDuplicates(dupes);
                    if (dupes.size() > 0) {
                        for (int[] cube : dupes) {
                            text += coverToString(Arrays.asList(new int[][]{cube}), solutionType) + "\n";
                        }
                        ((TextView) findViewById(R.id.textViewDuplicatesLabel)).setVisibility(View.VISIBLE);
                        TextView tv1 = (TextView) findViewById(R.id.textViewDuplicates);
                        tv1.setText(text);
                        tv1.setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) findViewById(R.id.textViewDuplicatesLabel)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.textViewDuplicates)).setVisibility(View.GONE);
                    }
                }
            }
        });

        ListView lv = (ListView) findViewById(R.id.listViewKMaps);
        adapter = new ArrayAdapter<>(this, R.layout.text_center, android.R.id.text1, list);
        lv.setBackgroundColor(Color.LTGRAY);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clears the highlight of the previously chosen row before marking the new one
                // red.
                if (selectedOutput != -1) {
                    ((ListView) view.getParent()).getChildAt(selectedOutput).setBackgroundColor(Color.TRANSPARENT);
                }
                view.setBackgroundColor(Color.RED);
                selectedOutput = position;
                redrawSelectedOutput();
            }
        });

        // Inflated with no parent because the dialog hosts it; both seek bar listeners write
        // straight into nInputs and nOutputs.
        final View setupDialogLayout = getLayoutInflater().inflate(R.layout.combinational_setup_dialog, null);
        SeekBar seekBar = (SeekBar) setupDialogLayout.findViewById(R.id.seekBarCombNInputs);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                TextView nInputsTextView = (TextView) setupDialogLayout.findViewById(R.id.textViewCombNInputs);
                // Progress 0 means two inputs.
                nInputs = progress + 2;
                nInputsTextView.setText(getString(R.string.input_count) + nInputs);
            }
        });

        SeekBar seekBar1 = (SeekBar) setupDialogLayout.findViewById(R.id.seekBarCombNOutputs);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                TextView nOutputsTextView = (TextView) setupDialogLayout.findViewById(R.id.textViewCombNOutputs);
                // Progress 0 means one output.
                nOutputs = progress + 1;
                nOutputsTextView.setText(getString(R.string.output_count) + nOutputs);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.system_specifications));
        builder.setView(setupDialogLayout);
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Index 0 holds sum-of-products covers and index 1 product-of-sums covers, one
                // slot per output.
                solutions = (ArrayList<int[]>[][]) Array.newInstance(ArrayList.class, 2, nOutputs);
                solutionChanged = new boolean[2][nOutputs];
                Arrays.fill(solutionChanged[0], true); // solutions not calculated yet, calculate when necessary
                Arrays.fill(solutionChanged[1], true);
                LayoutInflater inflater = getLayoutInflater();
                truthTable = new TruthTable(nInputs, nOutputs);
                ArrayList<TableRow> tableRows = new ArrayList<>();
                final TableLayout table = (TableLayout) findViewById(R.id.tableLayoutTruthTable);
                // One row per input combination, e.g. three inputs give 8 rows, plus one header
                // row.
                final int nRows = 1 << nInputs;
                TextView minterm;
                table.setBackgroundColor(Color.BLACK);
                TableRow newRow = new TableRow(combinationalDesign.this);
                TextView title = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                // The first header cell names the inputs, e.g. ABC for three inputs.
                title.setText(TERMS.substring(0, nInputs));
                newRow.addView(title);
                for (int j = 0; j < nOutputs; j++) {
                    final int col = j;
                    // Output column headers
                    title = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                    title.setText("Z" + j);
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Whitens the old column but leaves its cell in the highlighted row
                            // cyan; i == 0 is tested separately because with no row selected
                            // selectedMintermRow + 1 is also 0, and the header must still be
                            // cleared.
                            if (selectedOutputColumn != -1) {  // deselect old column if any
                                for (int i = 0; i < nRows + 1; i++) {
                                    if (i == 0 || i != selectedMintermRow + 1)
                                        ((TableRow) table.getChildAt(i)).getChildAt(selectedOutputColumn + 1).setBackgroundColor(Color.WHITE);
                                }
                            }
                            // A click on a different column highlights all of it, header included;
                            // a second click on the same column only clears the selection.
                            if (col != selectedOutputColumn) {
                                for (int i = 0; i < nRows + 1; i++) {
                                    selectedOutputColumn = col;
                                    ((TableRow) table.getChildAt(i)).getChildAt(selectedOutputColumn + 1).setBackgroundColor(Color.CYAN);
                                }
                            } else {
                                selectedOutputColumn = -1;
                            }
                        }
                    });
                    newRow.addView(title);
                }
                tableRows.add(newRow);
                for (int i = 0; i < nRows; i++) {
                    final int row = i;
                    newRow = new TableRow(combinationalDesign.this);
                    // Minterm number
                    minterm = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                    // Zero-pads the row number to nInputs binary digits, e.g. row 5 of three
                    // inputs reads 101.
                    minterm.setText(String.format("%" + nInputs + "s", Integer.toBinaryString(i)).replace(' ', '0'));
                    minterm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As for columns: j == 0 always clears the row label, while the cell
                            // in a highlighted column keeps its colour.
                            if (selectedMintermRow != -1) {  // deselect old minterm row if any
                                TableRow selectedRow = (TableRow) table.getChildAt(selectedMintermRow + 1); // +1 to compensate for header
                                for (int j = 0; j < nOutputs + 1; j++) {
                                    if (j == 0 || j != selectedOutputColumn + 1)
                                        selectedRow.getChildAt(j).setBackgroundColor(Color.WHITE);
                                }
                            }
                            // Clicking the selected row again leaves it deselected.
                            if (selectedMintermRow != row) {
                                selectedMintermRow = row;
                                // Mark rows as selected
                                TableRow selectedRow = (TableRow) table.getChildAt(selectedMintermRow + 1); // +1 to compensate for header
                                for (int j = 0; j < nOutputs + 1; j++) {
                                    selectedRow.getChildAt(j).setBackgroundColor(Color.CYAN);
                                }
                            } else {
                                selectedMintermRow = -1;
                            }
                        }
                    });
                    newRow.addView(minterm);
                    for (int j = 0; j < nOutputs; j++) {
                        final int col = j;
                        minterm = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                        minterm.setText("0");
                        minterm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView tv = (TextView) v;
                                // Cycles 0 to 1 to X and back, keeping the cell text and
                                // truthTable in step.
                                if (tv.getText().toString().equals("0")) {
                                    tv.setText("1");
                                    truthTable.setElement(row, col, '1');
                                } else if (tv.getText().toString().equals("1")) {
                                    tv.setText("X");
                                    truthTable.setElement(row, col, 'X');
                                } else if (tv.getText().toString().equals("X")) {
                                    tv.setText("0");
                                    truthTable.setElement(row, col, '0');
                                }
                                // Both solution kinds for this output go stale; other outputs keep
                                // their caches.
                                solutionChanged[0][col] = solutionChanged[1][col] = true;
                            }
                        });
                        newRow.addView(minterm);
                    }
                    tableRows.add(newRow);
                }

                // Rows are attached to the table only after all of them are built.
                for (TableRow row : tableRows) {
                    table.addView(row);
                }
                // Fills the K-map tab's output list; notifyDataSetChanged makes the ListView show
                // the new names.
                for (int i = 0; i < nOutputs; i++) {
                    list.add("Z" + i);
                }
                adapter.notifyDataSetChanged();
            }
        });
        final AlertDialog dialog = builder.create();
        // A tap outside does not close the dialog; cancelling it, e.g. with back, ends the
        // activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();

        // STIX font for the views that show formulas, whose complemented literals use a combining
        // overline.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/stix_regular.otf");
        TextView tv = (TextView) findViewById(R.id.textViewFormula);
        tv.setTypeface(tf);
        tv = (TextView) findViewById(R.id.textViewEquations);
        tv.setTypeface(tf);
        tv = (TextView) findViewById(R.id.textViewDuplicates);
        tv.setTypeface(tf);
    }

    /**
     * Writes the pressed button's label into the selection, with its first character going to the
     * model: the whole output area if nothing is selected, else the selected row, the selected
     * column, or both. Needs the table and caches built by the setup dialog.
     */
    public void onClickFillButton(View v) {
        String newValue = String.valueOf(((Button) v).getText());
        TableLayout table = (TableLayout) findViewById(R.id.tableLayoutTruthTable);
        // Counts include the header row and the row-label column, so the loops start at 1; e.g.
        // three inputs and two outputs give 9 rows and 3 columns.
        final int nRows = (1 << nInputs) + 1, nCols = nOutputs + 1; // +1 because of headers
        if (selectedMintermRow == -1 && selectedOutputColumn == -1) { // no selection, fill whole table
            truthTable.fillTable(newValue.charAt(0));
            Arrays.fill(solutionChanged[0], true);
            Arrays.fill(solutionChanged[1], true);
            for (int i = 1; i < nRows; i++) {
                TableRow row = (TableRow) table.getChildAt(i);
                for (int j = 1; j < nCols; j++) {
                    ((TextView) row.getChildAt(j)).setText(newValue);
                }
            }
        } else {
            if (selectedMintermRow != -1) { // fill selected minterm row
                truthTable.fillRow(selectedMintermRow, newValue.charAt(0));
                TableRow row = (TableRow) table.getChildAt(selectedMintermRow + 1);
                int j = 1;
                while (j < nCols) {
                    ((TextView) row.getChildAt(j++)).setText(newValue);
                }
                // A row spans every output, so every cache goes stale.
                Arrays.fill(solutionChanged[0], true);
                Arrays.fill(solutionChanged[1], true);
            }
            if (selectedOutputColumn != -1) { // fill selected output column
                truthTable.fillColumn(selectedOutputColumn, newValue.charAt(0));
                int i = 1;
                while (i < nRows) {
                    ((TextView) ((TableRow) table.getChildAt(i++)).getChildAt(selectedOutputColumn + 1)).setText(newValue);
                    // Only the selected output's caches go stale.
                    solutionChanged[0][selectedOutputColumn] = true;
                    solutionChanged[1][selectedOutputColumn] = true;
                }
            }
        }
    }

    public void showCircuitButtonOnClick(View v) {
    }

    /**
     * Shows the K-maps of selectedOutput, drawing the tables on the first call and afterwards
     * rewriting the same tables' cells and clearing their colours; the formula and palette are
     * hidden because they described the previous plot.
     */
    public void redrawSelectedOutput() {
        if (selectedOutput != -1) {
            findViewById(R.id.textViewFormula).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.linearLayoutKMapPalette)).removeAllViews();
            KMapGroup kMaps = truthTable.getKMaps(selectedOutput);
            // nCols stays 4 unless two inputs make it 2.
            int nMaps = kMaps.getNMaps(), nRows = 2, nCols = 4;
            char[] kMap;
            LayoutInflater inflater = getLayoutInflater();
            int kMapLayoutResource;
            String mapLabel;
            // Map shape by input count: 2x2 for two inputs, 2x4 for three, 4x4 for four or more;
            // the label names the row variables before the backslash and the column variables
            // after it.
            switch (nInputs) {
                case 2: // 2 variables
                    mapLabel = "B \\ A";
                    nRows = 2;
                    nCols = 2;
                    kMapLayoutResource = R.layout.kmap2x2;
                    break;
                case 3: // 3 variables
                    mapLabel = "C \\ AB";
                    nRows = 2;
                    kMapLayoutResource = R.layout.kmap2x4;
                    break;
                case 4: // 4 variables
                    mapLabel = "CD \\ AB";
                    nRows = 4;
                    kMapLayoutResource = R.layout.kmap4x4;
                    break;
                default: // more than 4 variables
                    nRows = 4;
                    kMapLayoutResource = R.layout.kmap4x4;
                    // With more inputs the last four variables span the 4x4 grid and the first
                    // nInputs - 4 choose the map; e.g. six inputs give EF \ CD.
                    mapLabel = TERMS.substring(nInputs - 4 + 2, nInputs - 4 + 4) + " \\ " + TERMS.substring(nInputs - 4, nInputs - 4 + 2);
                    break;
            }
            // Tables exist from an earlier call, so they are refilled in place rather than
            // inflated again.
            if (kMapList.size() != 0) { // some maps were drawn, update them
                for (int offset = 0; offset < nMaps; offset++) {
                    TableLayout kMapTable = kMapList.get(offset);
                    // Table k holds map k ^ (k >> 1), as in the first drawing below.
                    kMap = kMaps.getMap(offset ^ (offset >> 1));
                    // Cells are read row by row from the map array; row 0 and index 0 of each
                    // table row are headers, hence the +1.
                    for (int i = 0; i < nRows; i++) {
                        TableRow row = (TableRow) kMapTable.getChildAt(i + 1);
                        for (int j = 0; j < nCols; j++) {
                            TextView tv = (TextView) row.getChildAt(j + 1);
                            tv.setText(String.valueOf(kMap[nCols * i + j]));
                            tv.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            } else { // nothing drawn, draw maps
                LinearLayout mapGallery = (LinearLayout) findViewById(R.id.linearLayoutKMaps);
                for (int offset = 0; offset < nMaps; offset++) {
                    // Table position offset shows map offset ^ (offset >> 1): positions 0, 1, 2, 3
                    // show maps 0, 1, 3, 2, so neighbouring tables differ in one selecting
                    // variable.
                    int offsetg = offset ^ (offset >> 1); // Gray codes
                    if (nInputs > 4) {
                        TextView tv = new TextView(this);
                        // The caption gives the selecting variables and their values, e.g. with
                        // six inputs table 2 shows map 3 and reads AB = 11.
                        tv.setText(TERMS.substring(0, nInputs - 4) + " = " + String.format("%" + (nInputs - 4) + "s", Integer.toBinaryString(offsetg)).replace(' ', '0'));
                        mapGallery.addView(tv);
                    }
                    kMap = kMaps.getMap(offsetg);
                    TableLayout kMapTable = (TableLayout) inflater.inflate(kMapLayoutResource, mapGallery, false);
                    ((TextView) ((TableRow) kMapTable.getChildAt(0)).getChildAt(0)).setText(mapLabel);
                    for (int i = 0; i < nRows; i++) {
                        TableRow row = (TableRow) kMapTable.getChildAt(i + 1);
                        for (int j = 0; j < nCols; j++) {
                            ((TextView) row.getChildAt(j + 1)).setText(String.valueOf(kMap[nCols * i + j]));
                        }
                    }
                    mapGallery.addView(kMapTable);
                    // Recorded in drawing order so later refills and plotSolution can find each
                    // table by position.
                    kMapList.add(kMapTable);
                }
            }
        }
    }

    /**
     * Solves the chosen output as a sum of products for buttonMintermSolve and as a product of
     * sums for any other button, then shows the formula and colours the cubes on the maps; with no
     * output chosen it only shows a hint.
     */
    public void solveCurrentOutput(View v) {
        if (-1 == selectedOutput) {
            Toast.makeText(this, R.string.select_output, Toast.LENGTH_LONG).show();
        } else {
            int id = v.getId();
            ArrayList<int[]> solution;
            Options.Solution solutionType;
            TextView formula = (TextView) findViewById(R.id.textViewFormula);
            if (id == R.id.buttonMintermSolve) {
                solutionType = Options.Solution.SOP;
                solution = solveOne(selectedOutput, 0);
            } else {
                solutionType = Options.Solution.POS;
                solution = solveOne(selectedOutput, 1);
            }
            // Remembered so the circuit dialog opens on the same kind.
            lastSolutionType = solutionType;
            formula.setText(coverToString(solution, solutionType));
            formula.setVisibility(View.VISIBLE);
            plotSolution(solution, solutionType);
        }
    }

    /**
     * Colours each cube of the cover on the drawn K-maps and adds a palette toggle per cube; a
     * cell covered by several cubes gets the average of their colours. Relies on the tables drawn
     * by redrawSelectedOutput.
     */
    private void plotSolution(List<int[]> solution, Options.Solution solutionType) {
        TextView tv;
        int color, i, j, coverSize = solution.size(), minterm;
        TableLayout kMapTable;
        int[] colorPalette = null;
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout palette = (LinearLayout) findViewById(R.id.linearLayoutKMapPalette);
        char[] m = truthTable.getColumn(selectedOutput);
        int nElems = m.length;
        TableRow tableRow;
        Integer[] vkIndex = vkIndex4;
        int c, nCols = 4;
        List<Integer> terms = new ArrayList<>();
        // Four cells means two inputs and the 2x2 layout; eight means three inputs and the 2x4
        // layout; otherwise 4x4 maps are used, one per 16 cells.
        if (nElems == 4) {
            vkIndex = vkIndex2;
            nCols = 2;
        } else if (nElems == 8) {
            vkIndex = vkIndex3;
        }
        // Cells a cube may cover: ones and don't-cares for sums of products, zeros and don't-cares
        // for products of sums, so covered don't-cares are coloured too.
        for (i = 0; i < m.length; i++) {
            switch (solutionType) {
                case SOP:
                    if (m[i] == '1' || m[i] == 'X') terms.add(i);
                    break;
                case POS:
                    if (m[i] == '0' || m[i] == 'X') terms.add(i);
                    break;
            }
        }
        Random rnd = new Random();
        // reset kmaps background
        for (TableLayout kMap : kMapList) {
            for (i = 0; i < kMap.getChildCount(); i++) {
                tableRow = (TableRow) kMap.getChildAt(i);
                for (j = 0; j < tableRow.getChildCount(); j++) {
                    tableRow.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        palette.removeAllViews();
        int paletteSize =0;
        // Picks the nine-colour list below 10 cubes and the twenty-colour list for 10 to 20;
        // larger covers get random colours, so colorPalette stays null and is neither shuffled nor
        // read.
        if (coverSize < 10) {
            colorPalette = BoytonsColors;
            paletteSize = 9;
        } else if (coverSize < 21) {
            colorPalette = KellysColors;
            paletteSize = 20;
        }
        if (colorPalette != null)
            shuffleArray(colorPalette);
        int colorIndex = 0;
        cellColors.clear();
        mintermMap.clear();
        colorMap.clear();
        for (int[] cube : solution) {
            // Every colour gets alpha 0xBF; colorIndex never wraps, since each list has at least
            // as many colours as the largest cube count that selects it.
            if (coverSize > 20) {
                color = Color.argb(0xBF, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            } else {
                color = colorPalette[colorIndex++ % paletteSize];
                color = Color.argb(0xBF, Color.red(color), Color.green(color), Color.blue(color));
            }
            // The cells of this cube are collected under its colour for onClickPaletteElement.
            mintermMap.put(color, new ArrayList<TextView>());
            ToggleButton tb = (ToggleButton) inflater.inflate(R.layout.combinational_palette_element, palette, false);
            // mutate() keeps this toggle's colour off the other toggles, which share the drawable.
            ((GradientDrawable) tb.getBackground().mutate()).setColor(color);
            ((GradientDrawable) tb.getBackground()).setStroke(2, Color.BLACK);
            palette.addView(tb);
            // colorMap lets a palette click find the cube's colour.
            colorMap.put(tb, color);
            for (Integer term : terms) {
                // A cell is covered when its free bits, those set in cube[0], pass through and the
                // rest equal cube[1]; e.g. cube {010, 101} covers 101 and 111 but not 110, since
                // (010 & 110) | 101 = 111.
                if (((cube[0] & term) | cube[1]) == term) {
                    // term / 16 is the map. The low four bits give the cell within a 16-cell
                    // map.
                    c = term / 16;
                    // minterm is term mod 16, e.g. term 37 with six inputs lies in map 2 at
                    // minterm 5.
                    minterm = term - c * 16;
                    // The cell's position in the vkIndex table gives its row and column; e.g. with
                    // four inputs minterm 13 is at position 6, row 1 column 2.
                    i = Arrays.asList(vkIndex).indexOf(minterm) / nCols;
                    j = Arrays.asList(vkIndex).indexOf(minterm) % nCols;
                    // Maps are drawn in Gray order, so map c sits in the table whose Gray code
                    // is c.
                    kMapTable = kMapList.get(c ^ (c >> 1) ^ (c >> 2) ^ (c >> 3));
                    // With c = 2 the table index is 2 ^ 1 = 3, and table 3 was drawn from map 3 ^
                    // 1 = 2; the +1 steps below skip the header row and header cell.
                    tableRow = (TableRow) kMapTable.getChildAt(i + 1);
                    tv = (TextView) tableRow.getChildAt(j + 1);
                    mintermMap.get(color).add(tv);
                    if (!cellColors.containsKey(tv)) {
                        cellColors.put(tv, new ArrayList<Integer>());
                    }
                    cellColors.get(tv).add(color);
                }
            }
        }
        // Each covered cell gets the per-channel mean of its colours, e.g. red (255, 0, 0) and
        // blue (0, 0, 255) give (127, 0, 127), at alpha 0xBF.
        for (Map.Entry<TextView, List<Integer>> entry : cellColors.entrySet()) {
            List<Integer> colors = entry.getValue();
            int red, green, blue, colorCount = colors.size();
            red = Color.red(colors.get(0));
            green = Color.green(colors.get(0));
            blue = Color.blue(colors.get(0));
            for (i = 1; i < colorCount; i++) {
                red += Color.red(colors.get(i));
                green += Color.green(colors.get(i));
                blue += Color.blue(colors.get(i));
            }
            entry.getKey().setBackgroundColor(Color.argb(0xBF, red / colorCount, green / colorCount, blue / colorCount));
        }
    }

    /**
     * Fisher-Yates shuffle in place: each position, from the end, swaps with a random position at
     * or before it.
     */
    private void shuffleArray(int[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * Renders a cover as f(A, B, ...) = formula. An empty cover is the constant 0 for sums of
     * products and 1 for products of sums; a single cube with every variable free is the opposite
     * constant. Otherwise each cube lists the variables clear in cube[0]: product terms are
     * juxtaposed literals joined by +, and sums are parenthesised and placed side by side.
     */
    private String coverToString(List<int[]> cover, Options.Solution solutionType) {
        String s = "f(";
        int i;
        boolean firstElement = true;
        // Builds the argument list, e.g. f(A, B, C) for three inputs; the last name is appended
        // after the loop without a comma.
        for (i = 0; i < nInputs - 1; i++) {
            s += TERMS.charAt(i) + ", ";
        }
        s += TERMS.charAt(i) + ") = ";
        if (cover.size() == 0) {
            switch (solutionType) {
                case SOP:
                    s += "0";
                    break;
                case POS:
                    s += "1";

            }
        } else if (cover.size() == 1 && cover.get(0)[0] == (1 << nInputs) - 1) {
            switch (solutionType) {
                case SOP:
                    s += "1";
                    break;
                case POS:
                    s += "0";
            }
        } else {
            Iterator<int[]> it = cover.iterator();
            while (it.hasNext()) {
                int[] pi = it.next();
                // Both masks are zero-padded to nInputs digits so character i matches variable i,
                // most significant bit first.
                String term1 = String.format("%" + nInputs + "s", Integer.toBinaryString(pi[0])).replace(' ', '0');
                String term2 = String.format("%" + nInputs + "s", Integer.toBinaryString(pi[1])).replace(' ', '0');

                // Each product-of-sums cube opens a parenthesis and resets firstElement, so + goes
                // only between literals of the same sum.
                if (solutionType == Options.Solution.POS) {
                    s += "(";
                    firstElement = true;
                }
                for (i = 0; i < nInputs; i++) {
                    if (term1.charAt(i) == '0') {
                        if (solutionType == Options.Solution.POS) {
                            if (!firstElement) {
                                s += " + ";
                            }
                            firstElement = false;
                        }
                        s += TERMS.charAt(i);
                        // A literal is overlined with U+0305 when the cube fixes it to 0 in a sum
                        // of products or to 1 in a product of sums; e.g. cube {010, 101} of three
                        // inputs gives AC as a product term and a sum of A and C both overlined.
                        if ((term2.charAt(i) == '0' && solutionType == Options.Solution.SOP)
                                || (term2.charAt(i) == '1' && solutionType == Options.Solution.POS)) {
                            s += "\u0305";
                        }
                    }
                }
                if (solutionType == Options.Solution.POS) {
                    s += ")";
                } else {
                    if (it.hasNext()) {
                        s += " + ";
                    }
                }
            }
        }
        return s;
    }

    /**
     * Same steps as opening the solutions tab, driven by which radio button was clicked: solve
     * every output, print one formula per output, and show or hide the list of repeated terms.
     */
    public void onClickRadioButton(View v) {
        String text = "";
        List<int[]> dupes = new ArrayList<>();
        TextView tv = (TextView) findViewById(R.id.textViewEquations);
        ArrayList<int[]>[] solution;
        Options.Solution solutionType;
        if (v.getId() == R.id.radioButtonMinterms) {
            solutionType = Options.Solution.SOP;
            solution = solveAll(0);
        } else {
            solutionType = Options.Solution.POS;
            solution = solveAll(1);
        }
        lastSolutionType = solutionType;
        int i = 0;
        for (ArrayList<int[]> outputCover : solution) {
            dupes.addAll(outputCover);
            text += "Z" + (i++) + ": " + coverToString(outputCover, solutionType) + "\n";
        }
        tv.setText(text);
        text = "";
        dupes = findDuplicates(dupes);
        if (dupes.size() > 0) {
            for (int[] cube : dupes) {
                text += coverToString(Arrays.asList(new int[][]{cube}), solutionType) +"\n";
            }
            ((TextView) findViewById(R.id.textViewDuplicatesLabel)).setVisibility(View.VISIBLE);
            TextView tv1 = (TextView) findViewById(R.id.textViewDuplicates);
            tv1.setText(text);
            tv1.setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.textViewDuplicatesLabel)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textViewDuplicates)).setVisibility(View.GONE);
        }
    }

    /**
     * Toggles one cube's colour in and out of the cells it covers and recomputes each cell's
     * average; works on the maps coloured by the last plotSolution, and v must be one of its
     * toggles.
     */
    public void onClickPaletteElement(View v) {
        int i;
        ToggleButton tb = (ToggleButton) v;
        GradientDrawable shape = (GradientDrawable) tb.getBackground();
        int color = colorMap.get(v);
        if (tb.isChecked()) {
            // Checked shows a thick black frame and adds the colour back to each covered cell's
            // list.
            shape.setStroke(2, Color.BLACK);
            for (TextView tv : mintermMap.get(color)) {
                List<Integer> colors = cellColors.get(tv);
                colors.add(color);
                int red, green, blue, colorCount = colors.size();
                red = Color.red(colors.get(0));
                green = Color.green(colors.get(0));
                blue = Color.blue(colors.get(0));
                for (i = 1; i < colorCount; i++) {
                    red += Color.red(colors.get(i));
                    green += Color.green(colors.get(i));
                    blue += Color.blue(colors.get(i));
                }
                tv.setBackgroundColor(Color.argb(0xBF, red / colorCount, green / colorCount, blue / colorCount));
            }
        } else {
            shape.setStroke(1, Color.LTGRAY); // eliminated elements have thin frames
            for (TextView tv : mintermMap.get(color)) {
                List<Integer> colors = cellColors.get(tv);
                // Cast to Integer so List.remove drops the colour value rather than the element at
                // that index; only one occurrence is removed.
                colors.remove((Integer) color);
                int red, green, blue, colorCount = colors.size();
                // A cell left with no colours goes transparent, which also avoids dividing by a
                // zero count.
                if (colorCount == 0) {
                    tv.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    red = Color.red(colors.get(0));
                    green = Color.green(colors.get(0));
                    blue = Color.blue(colors.get(0));
                    for (i = 1; i < colorCount; i++) {
                        red += Color.red(colors.get(i));
                        green += Color.green(colors.get(i));
                        blue += Color.blue(colors.get(i));
                    }
                    tv.setBackgroundColor(Color.argb(0xBF, red / colorCount, green / colorCount, blue / colorCount));
                }
            }
        }
    }

    /**
     * Toggles the formula between one line and its full line count; since maxLines starts at 0,
     * the first click collapses it to one line.
     */
    public void onClickTextViewFormula(View v) {
        TextView formula = (TextView) v;
        if (maxLines == 1) {
            maxLines = formula.getLineCount();
        } else {
            maxLines = 1;
        }
        formula.setMaxLines(maxLines);
    }

    /**
     * Asks which circuit to build, preselecting lastSolutionType, and on Apply starts
     * circuitDiagram with the counts and all covers; sum of products and NAND use the
     * sum-of-products covers, product of sums and NOR the product-of-sums covers.
     */
    public void onClickCircuit(View v) {
        String[] items = new String[]{getString(R.string.sum_of_products), getString(R.string.product_of_sums), getString(R.string.nand_gates), getString(R.string.nor_gates)};
        // Set last solution type as default circuit to build
        int choice;
        // Choice positions follow items: 0 for SOP, 1 for POS, 2 for NAND, 3 for NOR; any other
        // kind falls back to 0.
        switch (lastSolutionType) {
            case POS:
                intentSolutionType = Options.Solution.POS;
                choice = 1;
                break;
            case NAND:
                intentSolutionType = Options.Solution.NAND;
                choice = 2;
                break;
            case NOR:
                intentSolutionType = Options.Solution.NOR;
                choice = 3;
                break;
            default:
                intentSolutionType = Options.Solution.SOP;
                choice = 0;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.solution_type));
        builder.setSingleChoiceItems(items, choice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A pick takes effect at once in lastSolutionType, even if the dialog is then
                // dismissed without Apply.
                switch (which) {
                    case 0:
                        intentSolutionType = Options.Solution.SOP;
                        break;
                    case 1:
                        intentSolutionType = Options.Solution.POS;
                        break;
                    case 2:
                        intentSolutionType = Options.Solution.NAND;
                        break;
                    case 3:
                        intentSolutionType = Options.Solution.NOR;
                        break;
                }
                lastSolutionType = intentSolutionType;
            }
        });
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(getApplicationContext(), circuitDiagram.class);
                // Extra keys are prefixed with the app name string, so circuitDiagram must build
                // the same keys to read them.
                intent.putExtra(getString(R.string.app_name) + ".nInputs", nInputs);
                intent.putExtra(getString(R.string.app_name) + ".nOutputs", nOutputs);
                intent.putExtra(getString(R.string.app_name) + ".systemType", Options.System.COMBINATIONAL);
                intent.putExtra(getString(R.string.app_name) + ".solutionType", intentSolutionType);
                ArrayList<int[]>[] solution;
                if (intentSolutionType == Options.Solution.SOP || intentSolutionType == Options.Solution.NAND) {
                    solution = solveAll(0);
                } else {
                    solution = solveAll(1);
                }
                intent.putExtra(getString(R.string.app_name) + ".solution", solution);
                startActivity(intent);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns one original cube for each pair (cube[0], cube[1]) seen at least twice, skipping
     * cubes with one literal or none. Scans the whole list for each cube and the result for each
     * repeat, so time grows with the square of the list size; the elapsed time goes through
     * TimingLogger.
     */
    public List<int[]> findDuplicatesWithLists(List<int[]> tmp) {
        List<int[]> result = new ArrayList<>();
        int nOccurrences;
        TimingLogger timingLogger = new TimingLogger("KMapGroup", "combinationalDesign");
        for (int[] cube : tmp) {
            int term0 = cube[0];
            int term1 = cube[1];
            // nInputs minus the free-variable count is the number of literals, e.g. cube[0] = 011
            // with three inputs leaves one literal and is skipped.
            if (nInputs - Integer.bitCount(cube[0]) > 1) { // only cubes with more than one literal
                nOccurrences = 0;
                for (int[] qb : tmp) {
                    if (term0 == qb[0] && term1 == qb[1]) {
                        // Stops at the second match, and the result check keeps a cube listed
                        // three times from being added again.
                        if (++nOccurrences > 1) {
                            boolean isInList = false;
                            for (int[] qub : result) {
                                if (term0 == qub[0] && term1 == qub[1]) {
                                    isInList = true;
                                    break;
                                }
                            }
                            if (!isInList) {
                                result.add(cube);
                            }
                            break;
                        }
                    }
                }
            }
        }
        timingLogger.addSplit("Finding duplicates");
        timingLogger.dumpToLog();
        return result;
    }

    /**
     * Hash-based counterpart of findDuplicatesWithLists: groups cubes by cube[0] into sets of
     * cube[1], where a failed add marks a repeat. Returns fresh arrays, one per repeated pair, in
     * hash iteration order rather than list order; an empty list or one without repeats yields an
     * empty list.
     */
    public List<int[]> findDuplicates(List<int[]> tmpList) {
        HashMap<Integer, HashSet<Integer>> primeImplicants = new HashMap<>();
        HashMap<Integer, HashSet<Integer>> duplicatesMap = new HashMap<>();
        List<int[]> duplicates = new ArrayList<>();
        for (int[] cube : tmpList) {
            int term0, term1;
            term0 = cube[0];
            term1 = cube[1];
            if (nInputs - Integer.bitCount(term0) > 1) { // only cubes with more than one literal
                HashSet<Integer> hashSet = primeImplicants.get(term0);
                if (hashSet == null) {
                    hashSet = new HashSet<>();
                    primeImplicants.put(term0, hashSet);
                }
                // add returns false when this pair was already seen, e.g. {100, 010} from Z0 and
                // again from Z1; recording it in a second set reports a pair seen three times only
                // once.
                if (!hashSet.add(term1)) {
                    hashSet = duplicatesMap.get(term0);
                    if (hashSet == null) {
                        hashSet = new HashSet<>();
                        duplicatesMap.put(term0, hashSet);
                    }
                    hashSet.add(term1);
                }
            }
        }
        for (Map.Entry<Integer, HashSet<Integer>> entry : duplicatesMap.entrySet()) {
            int term0 = entry.getKey();
            for (Integer t1 : entry.getValue()) {
                duplicates.add(new int[]{term0, t1});
            }
        }
        return duplicates;
    }

    /**
     * Returns the cached covers of kind type for every output, solving only stale ones, type 0
     * from the K-maps and type 1 from the inverted K-maps; the array returned is the cache itself.
     */
    private ArrayList<int[]>[] solveAll(int type) {
        ArrayList<int[]>[] solution = solutions[type];
        boolean[] changed = solutionChanged[type];
        for (int i = 0; i < nOutputs; i++) {
            if (changed[i]) {
                if (type == 0) {
                    solution[i] = truthTable.getKMaps(i).solve();
                } else {
                    solution[i] = truthTable.getInvertedKMaps(i).solve();
                }
                changed[i] = false;
                // Outputs reported by columnsEqualTo(i) take the same list and are marked fresh,
                // so they are not solved again; editing one later marks only that one stale.
                for (Integer c : truthTable.columnsEqualTo(i)) {
                    solution[c] = solution[i];
                    changed[c] = false;
                }
            }
        }
        return solution;
    }

    /**
     * Single-output form of solveAll: returns the cached cover of output which, solving it first
     * if stale and sharing the result with the outputs columnsEqualTo reports.
     */
    private ArrayList<int[]> solveOne(int which, int type) {
        ArrayList<int[]>[] solution = solutions[type];
        boolean[] changed = solutionChanged[type];
        if (changed[which]) {
            if (type == 0) {
                solution[which] = truthTable.getKMaps(which).solve();
            } else {
                solution[which] = truthTable.getInvertedKMaps(which).solve();
            }
            changed[which] = false;
            for (Integer c : truthTable.columnsEqualTo(which)) {
                solution[c] = solution[which];
                changed[c] = false;
            }
        }
        return solution[which];
    }
}
