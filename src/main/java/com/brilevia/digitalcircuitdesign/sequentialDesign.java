/*
 * Turns the deserialized states of a Moore or Mealy machine into binary-encoded transition,
 * excitation and output truth tables, shows them across five tabs, and hands minimized covers to
 * the schematic activity. onCreate builds the fixed transition and encoding views and gives each
 * state its list index as its default code, which the user may then edit or clear from the
 * encoding tab. Any accepted edit sets encodingChanged, and the next tab change or circuit request
 * reruns updateTableData. That method rebuilds transitionMap and the D, JK and output truth
 * tables, which every later table, equation and schematic reads. Tabs are redrawn lazily through
 * tabsChanged, and no step past encoding runs while any state holds the code -1.
 */
package com.brilevia.digitalcircuitdesign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**This activity is used to solve the states table to a sequential circuit and generate the truth tables. The potential solutions can be displayed depending of the user options. The circuit can also be generated.
 * Locals:
 * nInputs: Number of circuit inputs.
 * nFlipFlops: Number of necessary flip-flops.
 * nOutputs: Number of circuit outputs.
 * highInput: Number of possible input combinations.
 * highState: Number of possible states.
 * solutionType: This variable is used to identify which kind of solution is needed. It can be POS, NOR, SOP or NAND. By default is assigned SOP.
 * states: It is an array of SimpleStates that represent the states transitions table of the circuit.
 * outputTruthTable: It is an instance of TruthTable object that represents the output truth table.
 * outputTerms: Outputs labels.
 * dTruthTable: It is an instance of TruthTable object that represents the D flip-flips truth table.
 * jkTruthTable: It is an instance of TruthTable object that represents the JK flip-flips truth table.
 * dFlipFlop: Represents the whole D flip-flop truth table.
 * jkFlipFlop: Represents the whole JK flip-flop truth table.
 * transitionMap: This map contains the sequential transitions table extended to the number of necessary flip-flops.
 * flipFlopTerms: These strings represents the combinational circuit local variables.
 * tabHost: This is used to allow the user to browse from the different steps
 *      to build the circuit state.*/
public class sequentialDesign extends Activity {
    private int nInputs;
    private int nFlipFlops;
    private int nOutputs;
    /**
     * 2^nInputs, for example 4 for two inputs; the bound of every loop that walks input
     * combinations.
     */
    private int highInput;
    /**
     * 2^nFlipFlops, which can exceed the number of states; codes that no state uses still get
     * rows, filled with X so they act as don't-cares.
     */
    private int highState;
    /**
     * Decides whether outputs depend on the state alone (MOORE) or on input and state together
     * (MEALY), which changes the output table's size and where outputs are written.
     */
    private Options.System systemType;
    /**
     * Only set from the schematic dialog and sent on to circuitDiagram; the solutions tab prints
     * both D and JK equations whatever this holds.
     */
    private Options.FlipFlop flipFlopType = Options.FlipFlop.D;
    /**
     * Also read by coverToString to pick literal polarity, separators and the meaning of the
     * constant covers.
     */
    private Options.Solution solutionType = Options.Solution.SOP;
    /**
     * List order fixes the default codes: the state at index i starts with code i.
     */
    private ArrayList<SimpleState> states;
    /**
     * Filled in updateTableData; for MOORE its rows are state codes, for MEALY they are input bits
     * followed by state bits.
     */
    private TruthTable outputTruthTable;
    /**
     * Variable names for the output equations; index i names the i-th most significant bit of an
     * output table row.
     */
    private String[] outputTerms;
    /**
     * One column per flip-flop; row index is the input bits followed by the current-state bits.
     */
    private TruthTable dTruthTable;
    /**
     * Two columns per flip-flop: J of flip-flop k in column 2k, K in column 2k+1.
     */
    private TruthTable jkTruthTable;
    /**
     * Key is the current bit followed by the next bit; the value is the D input, which always
     * equals the next bit, and an X next bit gives an X.
     */
    private static final Map<String, Character> dFlipFlop = new HashMap<>();
    /**
     * Same key as dFlipFlop; the value holds J then K as two characters.
     */
    private static final Map<String, String> jkFlipFlop;
    /**
     * Keys are "input_state", such as "01_110"; values are the next-state code, followed for MEALY
     * by "/" and the output bits, such as "011/10".
     */
    private Map<String, String> transitionMap = new HashMap<>();
    /**
     * E0.. then q0.., in the same bit order as row = parseInt(input + currentState), so term i
     * names bit i counted from the most significant end.
     */
    private String[] flipFlopTerms;
    private TabHost tabHost;
    /**
     * Starts true so the first tab change or circuit request computes every table before anything
     * reads them.
     */
    private boolean encodingChanged = true;
    /**
     * Index 0 is the encoded transitions tab, 1 the excitation table and 2 the solutions tab; all
     * are set after a recompute and each is cleared when its tab is redrawn.
     */
    private boolean[] tabsChanged = new boolean[3];

    /*Static initializer for excitation tables*/
    static {
        /*D Flip-flop*/
        dFlipFlop.put("00", '0');
        dFlipFlop.put("01", '1');
        dFlipFlop.put("10", '0');
        dFlipFlop.put("11", '1');
        dFlipFlop.put("0X", 'X');
        dFlipFlop.put("1X", 'X');

        /*JK Flip-flop*/
        jkFlipFlop = new HashMap<>();
        // Hold at 0 gives J=0 with K free, 0 to 1 gives J=1, 1 to 0 gives K=1, hold at 1 gives
        // K=0; an unknown next bit leaves both free.
        jkFlipFlop.put("00", "0X");
        jkFlipFlop.put("01", "1X");
        jkFlipFlop.put("10", "X1");
        jkFlipFlop.put("11", "X0");
        jkFlipFlop.put("0X", "XX");
        jkFlipFlop.put("1X", "XX");
    }

    //region Initialization

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sequential_design);

        /*Retrieving parameters from previous activity*/
        Intent intent = getIntent();
        // Extras are keyed by the app name plus a suffix, the same scheme used for the extras sent
        // to circuitDiagram.
        systemType = (Options.System) intent.getSerializableExtra(getString(R.string.app_name) + ".systemType");
        nInputs = intent.getIntExtra(getString(R.string.app_name) + ".nInputs", 1);
        nOutputs = intent.getIntExtra(getString(R.string.app_name) + ".nOutputs", 1);
        try {
            // The states list arrives as a Java-serialized byte array and is read back with
            // ObjectInputStream.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(intent.getByteArrayExtra(getString(R.string.app_name) + ".states")));
            try {
                states = (ArrayList<SimpleState>) in.readObject();
            } catch (ClassNotFoundException ignored) {
            }
        } catch (IOException ignored) {
        }

        /*Calculating the number of necessary flip-flops*/
        nFlipFlops = (int) Math.ceil(Math.log(states.size()) / Math.log(2));
        // ceil(log2 n) bits encode n states: 5 states give ceil(2.32) = 3 flip-flops and highState
        // 8. A single state gives log 0 = 0, which is raised to 1 flip-flop.
        nFlipFlops = nFlipFlops == 0 ? 1 : nFlipFlops;
        highInput = 1 << nInputs;
        highState = 1 << nFlipFlops;

        /*Initializing necessary truth tables*/
        dTruthTable = new TruthTable(nInputs + nFlipFlops, nFlipFlops, 'X');
        // Both excitation tables share the same input variables; JK needs twice the output columns
        // of D.
        jkTruthTable = new TruthTable(nInputs + nFlipFlops, nFlipFlops * 2, 'X');
        // Inputs come first so that their bits are the high bits of a truth table row.
        flipFlopTerms = new String[nInputs + nFlipFlops];
        for (int i = 0; i < nInputs; i++) {
            flipFlopTerms[i] = "E" + i;
        }
        for (int i = 0; i < nFlipFlops; i++) {
            flipFlopTerms[nInputs + i] = "q" + i;
        }
        // A MOORE output table needs only the state bits as inputs, so its terms are q0..; MEALY
        // reuses the flipFlopTerms array itself.
        if (systemType == Options.System.MOORE) {
            outputTruthTable = new TruthTable(nFlipFlops, nOutputs, 'X');
            outputTerms = new String[nFlipFlops];
            for (int i = 0; i < nFlipFlops; i++) {
                outputTerms[i] = "q" + i;
            }
        } else if (systemType == Options.System.MEALY) {
            outputTruthTable = new TruthTable(nInputs + nFlipFlops, nOutputs, 'X');
            outputTerms = flipFlopTerms;
        }

        /*Initializing the TabHost*/
        tabHost = ((TabHost) findViewById(R.id.tabHostSeq));
        // setup() must run before addTab on a TabHost taken from the layout with findViewById.
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("stateTransitions");
        tabSpec.setContent(R.id.tabStateTransitions);
        tabSpec.setIndicator(getString(R.string.state_transitions));
        tabHost.addTab(tabSpec);
        // The tag is spelled "stateEncondig", and the tab listener compares against that exact
        // string, so both must stay identical.
        tabSpec = tabHost.newTabSpec("stateEncondig");
        tabSpec.setContent(R.id.tabStateEncoding);
        tabSpec.setIndicator(getString(R.string.state_encoding));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("encodedStateTransitions");
        tabSpec.setContent(R.id.tabEncodedStateTransitions);
        tabSpec.setIndicator(getString(R.string.encoded_transitions));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("flipFlops");
        tabSpec.setContent(R.id.tabFlipFlops);
        tabSpec.setIndicator(getString(R.string.excitation_table));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("solutions");
        tabSpec.setContent(R.id.tabSolutions);
        tabSpec.setIndicator(getString(R.string.solutions));
        tabHost.addTab(tabSpec);
        // Set after every tab has been added, so building the tabs does not reach the listener.
        tabHost.setOnTabChangedListener(new myTabListener());

        /*Generating states transition table*/
        List<TableRow> rows = new ArrayList<>();
        int nStates = states.size();
        LayoutInflater inflater = getLayoutInflater();
        // Header row: an empty corner cell, then one column per input combination.
        TableRow newRow = new TableRow(this);
        TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
        newRow.addView(tv1);
        for (int j = 0; j < highInput; j++) {
            TextView tv = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            // Zero-padded binary: j = 2 with nInputs = 3 gives "10", formatted as " 10", then
            // "010".
            tv.setText(String.format("%" + nInputs + "s", Integer.toBinaryString(j)).replace(' ', '0'));
            newRow.addView(tv);
        }
        rows.add(newRow);
        for (int i = 0; i < nStates; i++) {
            newRow = new TableRow(this);
            SimpleState state = states.get(i);
            tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv1.setText(state.getLabel());
            newRow.addView(tv1);
            for (int j = 0; j < highInput; j++) {
                TextView tv = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                // The first transition whose input set covers this combination fills the cell; if
                // none does, the cell stays blank.
                for (SimpleTransition t : state.getTransitions()) {
                    if (t.containsInput(String.format("%" + nInputs + "s", Integer.toBinaryString(j)).replace(' ', '0'))) {
                        String text = t.getEndState().getLabel();
                        // MEALY cells read "next/output", because the output belongs to the
                        // transition rather than the state.
                        if (systemType == Options.System.MEALY) {
                            text += "/" + t.getOutput();
                        }
                        tv.setText(text);
                        break;
                    }
                }
                newRow.addView(tv);
            }
            rows.add(newRow);
        }

        TableLayout table = (TableLayout) findViewById(R.id.tableLayoutStateTransitions);
        for (TableRow r : rows)
            table.addView(r);

        /*Generating states codification tab content*/
        rows.clear();
        // Header row of the encoding table: empty corner, the code column, and for MOORE an output
        // column.
        newRow = new TableRow(this);
        tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
        newRow.addView(tv1);

        tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
        tv1.setText("qi");
        newRow.addView(tv1);
        if (systemType == Options.System.MOORE) {
            tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv1.setText(getString(R.string.output));
            newRow.addView(tv1);
        }
        rows.add(newRow);
        for (int i = 0; i < nStates; i++) {
            newRow = new TableRow(this);
            final SimpleState stateFinal = states.get(i);
            // Index order gives every state a distinct code from the start, so the encoding is
            // complete until the user edits it.
            stateFinal.setCode(i);
            TextView tv = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv.setText(stateFinal.getLabel());
            newRow.addView(tv);

            final TextView tvCode = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            // The code is padded to nFlipFlops digits, which the dialog below relies on to build
            // one toggle cell per bit.
            tvCode.setText(String.format("%" + nFlipFlops + "s", Integer.toBinaryString(i)).replace(' ', '0'));
            tvCode.setOnClickListener(new View.OnClickListener() {
                private final String[] items = {getString(R.string.clear)};
                // Records whether the dialog's clear checkbox is ticked; the apply handler reads
                // it.
                boolean clear = false;

                @Override
                public void onClick(View v) {
                    // Reset on each open, because the checkbox list is built unchecked (null) and
                    // must agree with this flag.
                    clear = false;
                    final LayoutInflater inflater = getLayoutInflater();
                    final LinearLayout encodingDialog = (LinearLayout) inflater.inflate(R.layout.sequential_design_encoding_dialog, null);
                    final TableRow trCode = (TableRow) encodingDialog.findViewById(R.id.tableRowCode);
                    final TextView cellFinal = (TextView) v;
                    // A coded cell yields one toggle cell per existing bit; a cleared, empty cell
                    // starts from nFlipFlops zeros.
                    if (!TextUtils.isEmpty(((TextView) v).getText().toString())) {
                        for (char c : ((TextView) v).getText().toString().toCharArray()) {
                            TextView tv = (TextView) inflater.inflate(R.layout.cell, trCode, false);
                            tv.setText(String.valueOf(c));
                            tv.setOnClickListener(new onDialogCellClick());
                            trCode.addView(tv);
                        }
                    } else {
                        for (int i = 0; i < nFlipFlops; i++) {
                            TextView tv = (TextView) inflater.inflate(R.layout.cell, trCode, false);
                            tv.setText("0");
                            tv.setOnClickListener(new onDialogCellClick());
                            trCode.addView(tv);
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(sequentialDesign.this);
                    builder.setTitle(getString(R.string.assign_new_codification));
                    builder.setView(encodingDialog);
                    builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            clear = isChecked;
                        }
                    });
                    builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Replaced after show() so the dialog can stay open on an invalid code
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With clear unticked, the code is rebuilt from the toggle cells;
                            // otherwise the state is left uncoded.
                            String binaryCode = "";
                            boolean codeAvailable = true;
                            if (!clear) {
                                for (int i = 0; i < trCode.getChildCount(); i++) {
                                    // Cells are read left to right, most significant bit first:
                                    // cells 1,0,1 give "101" and code 5.
                                    binaryCode += ((TextView) trCode.getChildAt(i)).getText().charAt(0);
                                }

                                int code = Integer.valueOf(binaryCode, 2);
                                for (SimpleState s : states) {
                                    // The edited state may keep its own code, but any other
                                    // state holding that code, whatever its label, blocks the
                                    // change.
                                    if (s != stateFinal && s.getCode() == code) {
                                        codeAvailable = false;
                                        break;
                                    }
                                }

                                // On a clash the dialog stays open and every bit cell turns red
                                // until the next toggle clears the colour.
                                if (codeAvailable) {
                                    cellFinal.setText(binaryCode);
                                    stateFinal.setCode(code);
                                    // Flags the tables as stale; the next tab change or circuit
                                    // request rebuilds them from the new codes.
                                    encodingChanged = true;
                                    dialog.dismiss();
                                } else {
                                    for (int i = 0; i < trCode.getChildCount(); i++) {
                                        trCode.getChildAt(i).setBackgroundColor(Color.RED);
                                    }
                                }
                            } else {
                                // -1 marks the state as uncoded; the tab listener and the circuit
                                // button both refuse to continue while any state holds it.
                                cellFinal.setText("");
                                stateFinal.setCode(-1);
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
            newRow.addView(tvCode);

            // MOORE outputs belong to the state, so they are listed next to its code.
            if (systemType == Options.System.MOORE) {
                TextView tvOutput = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                tvOutput.setText(stateFinal.getOutput());
                newRow.addView(tvOutput);
            }

            rows.add(newRow);
        }

        table = (TableLayout) findViewById(R.id.tableLayoutEncoding);
        for (TableRow r : rows)
            table.addView(r);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //endregion

    //region Methods

    /**
     * principal: Transforms a list of prime implicants that represents a minimized expression of "terminos" into a string of it.
     */
    private String coverToString(List<int[]> cover, String[] terms) {
        String s = "";
        // The cover values are read as bit strings of this width, so terms must have one name per
        // bit in the same order as the truth table rows.
        int termBitCount = terms.length;
        boolean firstElement = false;
        // An empty cover is the constant 0, and a cube of every cell the constant 1. POS and NOR
        // covers come from the inverted maps, so for them the constants swap.
        boolean inverted = solutionType == Options.Solution.POS || solutionType == Options.Solution.NOR;
        if (cover.size() == 0) {
            s += inverted ? "1" : "0";
        } else if (cover.size() == 1 && cover.get(0)[0] == ((1 << termBitCount) - 1)) {
            s += inverted ? "0" : "1";
        } else {
            // In each implicant, a 1 bit in pi[0] drops that variable and pi[1] holds the values
            // of the rest. SOP example with terms E0,q0,q1: pi[0] = 010 and pi[1] = 100 keep E0
            // (value 1) and q1 (value 0), giving "E0~q1".
            Iterator<int[]> it = cover.iterator();
            while (it.hasNext()) {
                int[] pi = it.next(); //prime implicant
                String term1 = String.format("%" + termBitCount + "s", Integer.toBinaryString(pi[0])).replace(' ', '0');
                String term2;
                if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND) {
                    term2 = String.format("%" + termBitCount + "s", Integer.toBinaryString(pi[1])).replace(' ', '0');
                } else {
                    // For POS and NOR the value bits are complemented within the width, so a 0
                    // value prints as the plain variable. The same implicant as above gives 7 - 4
                    // = 3, or "011", and prints as "(~E0 + q1)".
                    term2 = String.format("%" + termBitCount + "s", Integer.toBinaryString(((1 << termBitCount) - 1) - pi[1])).replace(' ', '0');
                }
                if (solutionType == Options.Solution.POS || solutionType == Options.Solution.NOR) {
                    // Set again for each clause, so the first literal of every sum has no leading
                    // " + ".
                    firstElement = true;
                    s += "(";
                }
                for (int i = 0; i < termBitCount; i++) {
                    if (term1.charAt(i) == '0') {
                        if (solutionType == Options.Solution.POS || solutionType == Options.Solution.NOR) {
                            if (!firstElement) {
                                s += " + ";
                            }
                            firstElement = false;
                        }
                        if (term2.charAt(i) == '0') {
                            s += "~";
                        }
                        s += terms[i];
                    }
                }
                if (solutionType == Options.Solution.POS || solutionType == Options.Solution.NOR) {
                    s += ")";
                } else {
                    // Products are joined by " + " and their literals sit side by side, while POS
                    // clauses follow one another directly.
                    if (it.hasNext()) {
                        s += " + ";
                    }
                }
            }
        }
        return s;
    }

    /**
     * Displays the minimized flip-flop and output expressions of the circuit
     */
    public void displaySolutions() {
        TextView tv = (TextView) findViewById(R.id.textViewFlipFlopSolutions);
        String s = "\n";
        // Both D and JK equations are printed for every flip-flop, whatever flipFlopType holds.
        for (int i = 0; i < nFlipFlops; i++) {
            // SOP and NAND are solved from the plain map; POS and NOR from the inverted map, which
            // coverToString writes as sums.
            if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND) {
                s += "D" + i + " = " + coverToString(dTruthTable.getKMaps(i).solve(), flipFlopTerms) + "\n";
            } else {
                s += "D" + i + " = " + coverToString(dTruthTable.getInvertedKMaps(i).solve(), flipFlopTerms) + "\n";
            }
        }
        s += "\n";
        for (int i = 0; i < nFlipFlops; i++) {
            if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND) {
                // J of flip-flop i is column 2i and K is column 2i+1, matching how updateTableData
                // fills jkTruthTable.
                s += "J" + i + " = " + coverToString(jkTruthTable.getKMaps(i * 2).solve(), flipFlopTerms) + "\n";
                s += "K" + i + " = " + coverToString(jkTruthTable.getKMaps(i * 2 + 1).solve(), flipFlopTerms) + "\n";
            } else {
                s += "J" + i + " = " + coverToString(jkTruthTable.getInvertedKMaps(i * 2).solve(), flipFlopTerms) + "\n";
                s += "K" + i + " = " + coverToString(jkTruthTable.getInvertedKMaps(i * 2 + 1).solve(), flipFlopTerms) + "\n";
            }
        }
        tv.setText(s);

        tv = (TextView) findViewById(R.id.textViewOutputSolutions);
        s = "\n";
        // Output equations use outputTerms, so MOORE outputs mention only q variables.
        for (int i = 0; i < nOutputs; i++) {
            if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND) {
                s += "Z" + i + " = " + coverToString(outputTruthTable.getKMaps(i).solve(), outputTerms) + "\n";
            } else {
                s += "Z" + i + " = " + coverToString(outputTruthTable.getInvertedKMaps(i).solve(), outputTerms) + "\n";
            }
        }
        tv.setText(s);
    }

    /**
     * Generates a TableLayout to show the state transition table in binary
     */
    public void generateEncodedTransitionsTable() {
        // Reads transitionMap, so updateTableData must have run first; the tab listener ensures
        // this before calling.
        TableLayout table = (TableLayout) findViewById(R.id.tableLayoutEncodedStateTransitions);
        LayoutInflater inflater = getLayoutInflater();
        List<TableRow> rows = new ArrayList<>();
        TableRow newRow = new TableRow(this);
        TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
        newRow.addView(tv1);
        for (int j = 0; j < highInput; j++) {
            TextView tv = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv.setText(String.format("%" + nInputs + "s", Integer.toBinaryString(j)).replace(' ', '0'));
            newRow.addView(tv);
        }

        rows.add(newRow);
        // Every one of the highState codes gets a row, including unused ones, which show the all-X
        // defaults from updateTableData.
        for (int i = 0; i < highState; i++) {
            String currentState = String.format("%" + nFlipFlops + "s", Integer.toBinaryString(i)).replace(' ', '0');
            newRow = new TableRow(this);
            tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv1.setText(currentState);
            newRow.addView(tv1);
            for (int j = 0; j < highInput; j++) {
                String input = String.format("%" + nInputs + "s", Integer.toBinaryString(j)).replace(' ', '0');
                TextView tv = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                tv.setText(transitionMap.get(input + "_" + currentState));
                newRow.addView(tv);
            }

            rows.add(newRow);
        }

        for (TableRow r : rows)
            table.addView(r);
    }

    /**
     * Updates the existing state transition table with the new transitions
     */
    public void updateEncodedTransitionsTable() {
        TableLayout table = (TableLayout) findViewById(R.id.tableLayoutEncodedStateTransitions);
        for (int i = 0; i < highState; i++) {
            String currentState = String.format("%" + nFlipFlops + "s", Integer.toBinaryString(i)).replace(' ', '0');
            // Child i + 1 skips the header row; the row count matches
            // generateEncodedTransitionsTable because highState is fixed in onCreate.
            TableRow tr = (TableRow) table.getChildAt(i + 1);
            ((TextView) tr.getChildAt(0)).setText(currentState);
            for (int j = 0; j < highInput; j++) {
                String input = String.format("%" + nInputs + "s", Integer.toBinaryString(j)).replace(' ', '0');
                ((TextView) tr.getChildAt(j + 1)).setText(transitionMap.get(input + "_" + currentState));
            }
        }
    }

    /**
     * Generates a TableLayout to show the excitation table entirely
     */
    public void generateFlipFlopTable() {
        String output = "";
        LayoutInflater inflater = getLayoutInflater();
        TableLayout table = (TableLayout) findViewById(R.id.tableLayoutFlipFlops);
        List<TableRow> rows = new ArrayList<>();

        // Column order is inputs, current state q, next state Q, D, J/K pairs, then MEALY outputs;
        // updateFlipFlopTable writes cells by these same positions.
        TableRow newRow = new TableRow(this);
        for (int i = 0; i < nInputs; i++) {
            TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv1.setText("E" + i);
            newRow.addView(tv1);
        }

        for (int i = 0; i < nFlipFlops; i++) {
            TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv1.setText("q" + i);
            newRow.addView(tv1);
        }

        for (int i = 0; i < nFlipFlops; i++) {
            TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv1.setText("Q" + i);
            newRow.addView(tv1);
        }

        for (int i = 0; i < nFlipFlops; i++) {
            TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv1.setText("D" + i);
            newRow.addView(tv1);
        }

        for (int i = 0; i < nFlipFlops; i++) {
            TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv1.setText("J" + i);
            newRow.addView(tv1);
            tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
            tv1.setText("K" + i);
            newRow.addView(tv1);
        }

        if (systemType == Options.System.MEALY) {
            for (int i = 0; i < nOutputs; i++) {
                TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                tv1.setText("Z" + i);
                newRow.addView(tv1);
            }
        }

        rows.add(newRow);
        // Input is the outer loop and state the inner one, so the row for input i and state j is i
        // * highState + j after the header.
        for (int i = 0; i < highInput; i++) {
            String input = String.format("%" + nInputs + "s", Integer.toBinaryString(i)).replace(' ', '0');
            for (int j = 0; j < highState; j++) {
                String currentState = String.format("%" + nFlipFlops + "s", Integer.toBinaryString(j)).replace(' ', '0');
                String nextState = transitionMap.get(input + "_" + currentState);
                if (systemType == Options.System.MEALY) {
                    // MEALY entries carry "next/output", such as "01/1"; MOORE entries hold only
                    // the next state.
                    output = nextState.split("/")[1];
                    nextState = nextState.split("/")[0];
                }

                newRow = new TableRow(this);
                for (int k = 0; k < nInputs; k++) {
                    TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                    tv1.setText("" + input.charAt(k));
                    newRow.addView(tv1);
                }

                for (int k = 0; k < nFlipFlops; k++) {
                    TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                    tv1.setText("" + currentState.charAt(k));
                    newRow.addView(tv1);
                }

                for (int k = 0; k < nFlipFlops; k++) {
                    TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                    tv1.setText("" + nextState.charAt(k));
                    newRow.addView(tv1);
                }

                for (int k = 0; k < nFlipFlops; k++) {
                    TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                    // Each flip-flop is looked up bit by bit: current '0' and next '1' give key
                    // "01" and D = 1.
                    tv1.setText("" + dFlipFlop.get("" + currentState.charAt(k) + nextState.charAt(k)));
                    newRow.addView(tv1);
                }

                for (int k = 0; k < nFlipFlops; k++) {
                    TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                    // Same key for JK: current '1' and next '0' give "10", so J = X and K = 1.
                    tv1.setText("" + jkFlipFlop.get("" + currentState.charAt(k) + nextState.charAt(k)).charAt(0));
                    newRow.addView(tv1);
                    tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                    tv1.setText("" + jkFlipFlop.get("" + currentState.charAt(k) + nextState.charAt(k)).charAt(1));
                    newRow.addView(tv1);
                }

                if (systemType == Options.System.MEALY) {
                    for (int k = 0; k < nOutputs; k++) {
                        TextView tv1 = (TextView) inflater.inflate(R.layout.cell, newRow, false);
                        tv1.setText("" + output.charAt(k));
                        newRow.addView(tv1);
                    }
                }

                rows.add(newRow);
            }
        }

        for (TableRow r : rows)
            table.addView(r);
    }

    /**
     * Updates the existing excitation table with the new characteristics inputs
     */
    public void updateFlipFlopTable() {
        String output = "";
        TableLayout table = (TableLayout) findViewById(R.id.tableLayoutFlipFlops);
        for (int i = 0; i < highInput; i++) {
            String input = String.format("%" + nInputs + "s", Integer.toBinaryString(i)).replace(' ', '0');
            for (int j = 0; j < highState; j++) {
                String currentState = String.format("%" + nFlipFlops + "s", Integer.toBinaryString(j)).replace(' ', '0');
                String nextState = transitionMap.get(input + "_" + currentState);
                if (systemType == Options.System.MEALY) {
                    output = nextState.split("/")[1];
                    nextState = nextState.split("/")[0];
                }

                // One row per input/state pair, after the header row
                TableRow tr = (TableRow) table.getChildAt(i * highState + j + 1);
                for (int k = 0; k < nInputs; k++) {
                    ((TextView) tr.getChildAt(k)).setText("" + input.charAt(k));
                }

                // Column offsets for 2 inputs and 2 flip-flops: q starts at 2, Q at 4, D at 6, J0
                // K0 J1 K1 at 8 to 11 and MEALY outputs at 12.
                int offset = nInputs;
                for (int k = 0; k < nFlipFlops; k++) {
                    ((TextView) tr.getChildAt(k + offset)).setText("" + currentState.charAt(k));
                }

                offset += nFlipFlops;
                for (int k = 0; k < nFlipFlops; k++) {
                    ((TextView) tr.getChildAt(k + offset)).setText("" + nextState.charAt(k));
                }

                offset += nFlipFlops;
                for (int k = 0; k < nFlipFlops; k++) {
                    ((TextView) tr.getChildAt(k + offset)).setText("" + dFlipFlop.get("" + currentState.charAt(k) + nextState.charAt(k)));
                }

                offset += nFlipFlops;
                for (int k = 0; k < nFlipFlops; k++) {
                    ((TextView) tr.getChildAt(k * 2 + offset)).setText("" + jkFlipFlop.get("" + currentState.charAt(k) + nextState.charAt(k)).charAt(0));
                    ((TextView) tr.getChildAt(k * 2 + 1 + offset)).setText("" + jkFlipFlop.get("" + currentState.charAt(k) + nextState.charAt(k)).charAt(1));
                }

                if (systemType == Options.System.MEALY) {
                    offset += nFlipFlops * 2;
                    for (int k = 0; k < nOutputs; k++) {
                        ((TextView) tr.getChildAt(k + offset)).setText("" + output.charAt(k));
                    }
                }
            }
        }
    }

    /**
     * Updates the states transitions table using the codification previously made
     */
    public void updateTableData() {
        /*Initializing some variables*/
        String output = null;
        // The default next value is all X, such as "XX", and for MEALY also an all-X output, such
        // as "XX/X".
        char[] ns = new char[nFlipFlops];
        char[] nz = new char[nOutputs];
        Arrays.fill(ns, 'X');
        Arrays.fill(nz, 'X');
        String nextState = new String(ns);
        if (systemType == Options.System.MEALY) {
            nextState += "/" + new String(nz);
        }

        // Cleared first so that codes no state holds, and transitions no state defines, stay
        // don't-cares in every table.
        transitionMap.clear();
        outputTruthTable.fillTable('X');

        /*This code creates the extended transition table. All states are transited with a new 'X' to the state 'XXX...'*/
        for (int i = 0; i < highInput; i++) {
            String input = String.format("%" + nInputs + "s", Integer.toBinaryString(i)).replace(' ', '0');
            for (int j = 0; j < highState; j++) {
                String currentState = String.format("%" + nFlipFlops + "s", Integer.toBinaryString(j)).replace(' ', '0');
                // Every input/state key gets the default before the real transitions overwrite it,
                // so later lookups always find an entry.
                transitionMap.put(input + "_" + currentState, nextState);
            }
        }
        for (SimpleState s : states) {
            // For MOORE the output row is the state code itself, since that table has only state
            // bits as inputs.
            String currentState = String.format("%" + nFlipFlops + "s", Integer.toBinaryString(s.getCode())).replace(' ', '0');
            if (systemType == Options.System.MOORE) {
                output = s.getOutput();
                for (int i = 0; i < nOutputs; i++) {
                    outputTruthTable.setElement(Integer.parseInt(currentState, 2), i, output.charAt(i));
                }
            }
            for (int j = 0; j < highInput; j++) {
                String input = String.format("%" + nInputs + "s", Integer.toBinaryString(j)).replace(' ', '0');
                // The first matching transition wins, the same rule the transition table in
                // onCreate uses.
                for (SimpleTransition t : s.getTransitions()) {
                    if (t.containsInput(input)) {
                        nextState = String.format("%" + nFlipFlops + "s", Integer.toBinaryString(t.getEndState().getCode())).replace(' ', '0');
                        if (systemType == Options.System.MEALY) {
                            nextState += "/" + t.getOutput();
                        }

                        transitionMap.put(input + "_" + currentState, nextState);
                        break;
                    }
                }
            }
        }

        /*Expanding flip-flop truth tables, for the different inputs, by setting new excitations depending on the state transitions table*/
        dTruthTable.fillTable('X');
        // Both tables are reset before refilling, so stale entries from an earlier encoding can't
        // remain.
        jkTruthTable.fillTable('X');
        for (int i = 0; i < highInput; i++) {
            String input = String.format("%" + nInputs + "s", Integer.toBinaryString(i)).replace(' ', '0');
            for (int j = 0; j < highState; j++) {
                String currentState = String.format("%" + nFlipFlops + "s", Integer.toBinaryString(j)).replace(' ', '0');
                nextState = transitionMap.get(input + "_" + currentState);
                if (systemType == Options.System.MEALY) {
                    output = nextState.split("/")[1];
                    nextState = nextState.split("/")[0];
                }
                // Input bits form the high part of the row: input "10" with state "011" gives
                // "10011", which is row 19.
                int row = Integer.parseInt(input + currentState, 2);
                for (int k = 0; k < nFlipFlops; k++) {
                    dTruthTable.setElement(row, k, dFlipFlop.get("" + currentState.charAt(k) + nextState.charAt(k)));
                    jkTruthTable.setElement(row, k * 2, jkFlipFlop.get("" + currentState.charAt(k) + nextState.charAt(k)).charAt(0));
                    jkTruthTable.setElement(row, k * 2 + 1, jkFlipFlop.get("" + currentState.charAt(k) + nextState.charAt(k)).charAt(1));
                }
                // MEALY outputs use the same row as the excitation tables, because their output
                // table has the same input variables.
                if (systemType == Options.System.MEALY) {
                    for (int k = 0; k < nOutputs; k++) {
                        outputTruthTable.setElement(row, k, output.charAt(k));
                    }
                }
            }
        }
    }
    //endregion

    //region Event managers

    /**
     * principal: onClick method for the SOP/POS radio buttons of the solutions tab.
     */
    public void onClickRadioButtonSeq(View v) {
        // Only the SOP button selects SOP; any other view selects POS, and the equations are
        // redrawn at once.
        if (v.getId() == R.id.radioButtonSeqSOP) {
            solutionType = Options.Solution.SOP;
        } else {
            solutionType = Options.Solution.POS;
        }
        displaySolutions();
    }

    /**
     * Displays a new Dialog where the user can select the options for the circuit schematic
     */
    public void onClickButtonCircuit(View v) {
        // Same rule as the tab listener: one uncoded state blocks the schematic.
        boolean correctEncoding = true;
        for (SimpleState s : states) {
            if (s.getCode() == -1) {
                correctEncoding = false;
                break;
            }
        }
        if (correctEncoding) {
            // Recomputes only after an encoding edit, and marks every tab stale so each one
            // redraws when it is next shown.
            if (encodingChanged) {
                Arrays.fill(tabsChanged, true);
                encodingChanged = false;
                updateTableData();
            }
            final View schematicOptionsLayout = getLayoutInflater().inflate(R.layout.schematic_options_dialog, null);
            final RadioGroup flipFlopRG = (RadioGroup) schematicOptionsLayout.findViewById(R.id.radioGroupFlipFlopType);
            // The dialog opens with the current flip-flop and solution choices already selected.
            switch (flipFlopType) {
                case D:
                    flipFlopRG.check(R.id.radioD);
                    break;
                case JK:
                    flipFlopRG.check(R.id.radioJK);
                    break;
                default:
                    break;
            }
            final RadioGroup solutionRG = (RadioGroup) schematicOptionsLayout.findViewById(R.id.radioGroupSolutionType);
            switch (solutionType) {
                case SOP:
                    solutionRG.check(R.id.radioSOP);
                    break;
                case POS:
                    solutionRG.check(R.id.radioPOS);
                    break;
                case NAND:
                    solutionRG.check(R.id.radioNAND);
                    break;
                case NOR:
                    solutionRG.check(R.id.radioNOR);
                    break;
                default:
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.schematic_options));
            builder.setView(schematicOptionsLayout);
            builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    switch (flipFlopRG.getCheckedRadioButtonId()) {
                        case R.id.radioD:
                            flipFlopType = Options.FlipFlop.D;
                            break;
                        case R.id.radioJK:
                            flipFlopType = Options.FlipFlop.JK;
                            break;
                        default:
                            break;
                    }

                    switch (solutionRG.getCheckedRadioButtonId()) {
                        case R.id.radioSOP:
                            solutionType = Options.Solution.SOP;
                            break;
                        case R.id.radioPOS:
                            solutionType = Options.Solution.POS;
                            break;
                        case R.id.radioNAND:
                            solutionType = Options.Solution.NAND;
                            break;
                        case R.id.radioNOR:
                            solutionType = Options.Solution.NOR;
                            break;
                        default:
                            break;
                    }

                    /*This code solves the circuit and opens the schematic*/
                    int flipFlopInputCount = 1;
                    if (flipFlopType == Options.FlipFlop.JK) {
                        flipFlopInputCount = 2;
                    }
                    // Flip-flop covers come first and outputs after them. For JK with 2 flip-flops
                    // and 1 output the length is 5: J0, K0, J1, K1, then Z0 at index 4.
                    ArrayList<int[]>[] solutions = new ArrayList[nFlipFlops * flipFlopInputCount + nOutputs];
                    Intent intent = new Intent(getApplicationContext(), circuitDiagram.class);
                    intent.putExtra(getString(R.string.app_name) + ".nInputs", nInputs);
                    intent.putExtra(getString(R.string.app_name) + ".nOutputs", nOutputs);
                    intent.putExtra(getString(R.string.app_name) + ".nFlipFlops", nFlipFlops);
                    intent.putExtra(getString(R.string.app_name) + ".solutionType", solutionType);
                    intent.putExtra(getString(R.string.app_name) + ".flipFlopType", flipFlopType);
                    intent.putExtra(getString(R.string.app_name) + ".systemType", systemType);
                    for (int i = 0; i < nFlipFlops; i++) {
                        if (flipFlopType == Options.FlipFlop.D) {
                            if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND) {
                                solutions[i] = dTruthTable.getKMaps(i).solve();
                            } else if (solutionType == Options.Solution.POS || solutionType == Options.Solution.NOR) {
                                solutions[i] = dTruthTable.getInvertedKMaps(i).solve();
                            }
                        } else if (flipFlopType == Options.FlipFlop.JK) {
                            if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND) {
                                solutions[i * 2] = jkTruthTable.getKMaps(i * 2).solve();
                                solutions[i * 2 + 1] = jkTruthTable.getKMaps(i * 2 + 1).solve();
                            } else if (solutionType == Options.Solution.POS || solutionType == Options.Solution.NOR) {
                                solutions[i * 2] = jkTruthTable.getInvertedKMaps(i * 2).solve();
                                solutions[i * 2 + 1] = jkTruthTable.getInvertedKMaps(i * 2 + 1).solve();
                            }
                        }
                    }
                    // Subtracting the flip-flop block gives the output column, so index 4 in the
                    // example above reads output 0.
                    for (int i = nFlipFlops * flipFlopInputCount; i < nOutputs + nFlipFlops * flipFlopInputCount; i++) {
                        if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND) {
                            solutions[i] = outputTruthTable.getKMaps(i - nFlipFlops * flipFlopInputCount).solve();
                        } else if (solutionType == Options.Solution.POS || solutionType == Options.Solution.NOR) {
                            solutions[i] = outputTruthTable.getInvertedKMaps(i - nFlipFlops * flipFlopInputCount).solve();
                        }
                    }
                    intent.putExtra(getString(R.string.app_name) + ".solution", solutions);
                    startActivity(intent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(this, R.string.incorrect_encoding, Toast.LENGTH_LONG).show();
        }
    }

    /*This class is used by the TabHost. onTabChanged method is called to generate the correct tables (generate, update) to the corresponding tab.*/
    public class myTabListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            boolean correctEncoding = true;
            for (SimpleState s : states) {
                if (s.getCode() == -1) {
                    correctEncoding = false;
                    break;
                }
            }
            if (correctEncoding) {
                if (encodingChanged) {
                    Arrays.fill(tabsChanged, true);
                    encodingChanged = false;
                    updateTableData();
                }
                // Only these three tags have data that depends on the encoding; any other tab
                // leaves type at -1 and does nothing more.
                int type = -1;
                switch (tabId) {
                    case "encodedStateTransitions":
                        type = 0;
                        break;
                    case "flipFlops":
                        type = 1;
                        break;
                    case "solutions":
                        type = 2;
                        break;
                    default:
                        break;
                }
                switch (type) {
                    case 0:
                        if (tabsChanged[0]) {
                            tabsChanged[0] = false;
                            TableLayout table = (TableLayout) findViewById(R.id.tableLayoutEncodedStateTransitions);
                            // An empty layout is built the first time; after that its cells are
                            // rewritten in place, so rows are not added twice.
                            if (table.getChildCount() == 0) {
                                generateEncodedTransitionsTable();
                            } else {
                                updateEncodedTransitionsTable();
                            }
                        }
                        break;
                    case 1:
                        if (tabsChanged[1]) {
                            tabsChanged[1] = false;
                            TableLayout table = (TableLayout) findViewById(R.id.tableLayoutFlipFlops);
                            if (table.getChildCount() == 0) {
                                generateFlipFlopTable();
                            } else {
                                updateFlipFlopTable();
                            }
                        }
                        break;
                    case 2:
                        if (tabsChanged[2]) {
                            tabsChanged[2] = false;
                            // The solutions tab follows its own SOP/POS radio button, so a NAND or
                            // NOR choice from the schematic dialog is replaced here by SOP or POS.
                            RadioButton rb = (RadioButton) findViewById(R.id.radioButtonSeqSOP);
                            if (rb.isChecked()) {
                                solutionType = Options.Solution.SOP;
                            } else {
                                solutionType = Options.Solution.POS;
                            }
                            displaySolutions();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Sends the user back to the encoding tab while any state lacks a code. Once
                // there, it is not selected again, which would call this listener without end.
                if (!tabId.equals("stateEncondig")) tabHost.setCurrentTabByTag("stateEncondig");
                Toast.makeText(sequentialDesign.this, R.string.incorrect_encoding, Toast.LENGTH_LONG).show();
            }
        }
    }

    public class onDialogCellClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Every cell in the row goes back to white, which removes the red marks from a
            // rejected code before the clicked bit flips between 0 and 1.
            TableRow trCode = (TableRow) v.getParent();
            for (int i = 0; i < trCode.getChildCount(); i++) {
                trCode.getChildAt(i).setBackgroundColor(Color.WHITE);
            }
            TextView cellFinal = (TextView) v;
            if (cellFinal.getText().charAt(0) == '0') {
                cellFinal.setText("1");
            } else {
                cellFinal.setText("0");
            }
        }
    }
    //endregion
}
