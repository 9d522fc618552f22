/*
 * Robolectric tests that drive the combinational designer through its own widgets, from the
 * launcher button and setup dialog through the truth table, K-maps and equations tabs to the
 * circuit it draws. The design activity and its truth table are the shared state; open sets both,
 * so each test starts with open or the launcher path before any other helper. The fill, tab and
 * selectOutput helpers act as a user would, by tapping cells until they read a value, switching
 * tabs and picking an output. The tests then compare texts, row strings and colours with formulas
 * worked out by hand. The circuit helper chains the Circuit button, the kind chooser and the
 * started circuitDiagram, so the wiring checks can name which pin feeds which.
 */
package com.brilevia.digitalcircuitdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The combinational designer from the launcher to the circuit.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinationalDesignTest {
    /** Z = AB + C', by rows ABC = 000 to 111. */
    private static final String AB_OR_NOT_C = "10101011";

    /**
     * The activity under test, replaced on every open; each helper below reads its views, so none
     * may run before open.
     */
    private combinationalDesign design;
    /**
     * Indexed with row 0 as the header and column 0 as the input bits, so minterm m of output k is
     * cell (m + 1, k + 1).
     */
    private TableLayout truthTable;

    /**
     * The sliders hold counts minus their minimum, so progress is nInputs - 2 and nOutputs - 1;
     * the setup test shows progress 3 reading "Inputs: 5".
     */
    private void open(int nInputs, int nOutputs) {
        design = Ui.fromLauncher(R.id.combinationalButton, combinationalDesign.class);
        AlertDialog setup = Ui.dialog();
        ((SeekBar) setup.findViewById(R.id.seekBarCombNInputs)).setProgress(nInputs - 2);
        ((SeekBar) setup.findViewById(R.id.seekBarCombNOutputs)).setProgress(nOutputs - 1);
        // The table is read only after the setup is applied, when its size follows the chosen
        // counts (33 rows for five inputs).
        Ui.apply(setup);
        truthTable = design.findViewById(R.id.tableLayoutTruthTable);
    }

    /** Taps each cell of an output until it reads its value, rows in order. */
    private void fill(int output, String values) {
        // values holds one character per minterm, so its length must be 2^inputs; row + 1 skips
        // the header row.
        for (int row = 0; row < values.length(); row++) {
            TextView cell = Ui.cell(truthTable, row + 1, output + 1);
            // A cell cycles 0, 1, X and back to 0, so values may hold only those three characters;
            // each stops within three taps.
            while (cell.getText().charAt(0) != values.charAt(row)) {
                cell.performClick();
            }
        }
    }

    /**
     * Index 0 is the truth table, 1 the K-maps and 2 the equations, as the callers' lookups show.
     */
    private void tab(int index) {
        ((TabHost) design.findViewById(R.id.tabHostComb)).setCurrentTab(index);
        Ui.idle(10);
    }

    /**
     * The output list sits on the K-maps tab, so that tab is shown first; position and id both
     * equal the output index.
     */
    private void selectOutput(int output) {
        tab(1);
        ListView list = design.findViewById(R.id.listViewKMaps);
        list.performItemClick(list.getChildAt(output), output, output);
    }

    /**
     * With no output selected, the press only raises the "Select an output first" toast checked in
     * the solving test.
     */
    private String solve(int buttonId) {
        design.findViewById(buttonId).performClick();
        return Ui.text(design.findViewById(R.id.textViewFormula));
    }

    /** The K-maps tab: captions as they read, each map as its cells row by row. */
    private List<String> maps() {
        LinearLayout gallery = design.findViewById(R.id.linearLayoutKMaps);
        List<String> maps = new ArrayList<>();
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View v = gallery.getChildAt(i);
            if (v instanceof TableLayout) {
                List<String> rows = Ui.rows((TableLayout) v);
                StringBuilder map = new StringBuilder();
                for (String row : rows.subList(1, rows.size())) {
                    // A row such as "01 0 0 1 0" loses its row header before the first space and
                    // its spaces, giving "0010"; the first row gets no separator.
                    map.append(map.length() == 0 ? "" : "/").append(row.substring(row.indexOf(' ') + 1).replace(" ", ""));
                }
                maps.add(map.toString());
            } else {
                maps.add(Ui.text(v));
            }
        }
        return maps;
    }

    /**
     * Only TableLayout children count, so a caption never uses up an index: the post-decrement
     * runs only after the instanceof test passes.
     */
    private TableLayout map(int index) {
        LinearLayout gallery = design.findViewById(R.id.linearLayoutKMaps);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if (gallery.getChildAt(i) instanceof TableLayout && index-- == 0) {
                return (TableLayout) gallery.getChildAt(i);
            }
        }
        // Reached when the gallery holds fewer than index + 1 maps, which fails the calling test.
        throw new AssertionError("no such map");
    }

    /** A cell of a map, rows and columns counted from its first cell. */
    private TextView mapCell(int map, int row, int col) {
        // Adding 1 on both axes skips the header row and column, so mapCell(0, 0, 0) is the first
        // map's top-left value cell.
        return Ui.cell(map(map), row + 1, col + 1);
    }

    private String equations() {
        return Ui.text(design.findViewById(R.id.textViewEquations));
    }

    /**
     * A hidden view means no shared terms; otherwise each line is one term, held in a set so line
     * order does not matter.
     */
    private HashSet<String> duplicates() {
        TextView duplicates = design.findViewById(R.id.textViewDuplicates);
        return duplicates.getVisibility() == View.VISIBLE
                ? new HashSet<>(Arrays.asList(Ui.text(duplicates).split("\n"))) : new HashSet<String>();
    }

    /**
     * Progress 3 and 1 mean five inputs and two outputs, so the table expects a header plus 2^5 =
     * 32 rows. Row 6 is minterm 5, written 00101, with both outputs still 0.
     */
    @Test
    public void setupDialogSizesTheTableAndBackClosesTheDesigner() {
        design = Ui.fromLauncher(R.id.combinationalButton, combinationalDesign.class);
        AlertDialog setup = Ui.dialog();
        ((SeekBar) setup.findViewById(R.id.seekBarCombNInputs)).setProgress(3);
        ((SeekBar) setup.findViewById(R.id.seekBarCombNOutputs)).setProgress(1);
        assertEquals("Inputs: 5", Ui.text(setup.findViewById(R.id.textViewCombNInputs)));
        assertEquals("Outputs: 2", Ui.text(setup.findViewById(R.id.textViewCombNOutputs)));
        Ui.apply(setup);
        List<String> rows = Ui.rows((TableLayout) design.findViewById(R.id.tableLayoutTruthTable));
        assertEquals(33, rows.size());
        assertEquals("ABCDE Z0 Z1", rows.get(0));
        assertEquals("00101 0 0", rows.get(6));

        // Cancelling the setup instead of applying it is expected to leave the designer finishing.
        assertTrue(Ui.cancelSetup(R.id.combinationalButton, combinationalDesign.class).isFinishing());
    }

    @Test
    public void cellsCycleAndFillButtonsFillTheSelectionOrTheTable() {
        open(3, 2);
        TextView cell = Ui.cell(truthTable, 1, 1);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            cell.performClick();
            seen.append(cell.getText());
        }
        // From a fresh 0, three taps read 1, X, 0, which fixes the cycle that fill relies on.
        assertEquals("1X0", seen.toString());

        // Tapping an input cell selects row 010, so the "1" button fills that row's outputs, and
        // its Z1 cell is expected in cyan.
        Ui.cell(truthTable, 3, 0).performClick(); // row 010
        Ui.withText(design.findViewById(R.id.tabTruthTable), "1").performClick();
        assertEquals(Color.CYAN, Ui.color(Ui.cell(truthTable, 3, 2)));
        // The second tap deselects the row before the header tap selects column Z1. X therefore
        // lands only in Z1, and row 010 keeps the 1 in Z0.
        Ui.cell(truthTable, 3, 0).performClick();
        Ui.cell(truthTable, 0, 2).performClick(); // column Z1
        Ui.withText(design.findViewById(R.id.tabTruthTable), "X").performClick();
        Ui.cell(truthTable, 0, 2).performClick();
        List<String> rows = Ui.rows(truthTable);
        assertEquals("000 0 X", rows.get(1));
        assertEquals("010 1 X", rows.get(3));
        tab(2);
        // Z0 has a single 1 at 010, giving A̅BC̅; Z1 is all don't-cares and solves to the constant
        // 0.
        assertEquals("Z0: f(A, B, C) = A̅BC̅\nZ1: f(A, B, C) = 0\n", equations());

        // With nothing selected, the "1" button fills the whole table, so both outputs become the
        // constant 1.
        tab(0);
        Ui.withText(design.findViewById(R.id.tabTruthTable), "1").performClick();
        assertEquals("111 1 1", Ui.rows(truthTable).get(8));
        tab(2);
        assertEquals("Z0: f(A, B, C) = 1\nZ1: f(A, B, C) = 1\n", equations());
    }

    @Test
    public void kMapsPlaceEachMintermUnderItsGrayCodedHeaders() {
        // Each case gives the input count, the Z0 column and the expected tab split on '|': the
        // corner header, then each map, with A captions for five inputs. For three inputs, ones at
        // 001 and 110 sit in row C = 1, column AB = 00 and row C = 0, column AB = 11 (third in
        // Gray order 00, 01, 11, 10), giving "0010/1000".
        String[][] cases = {
                // inputs, ones, expected tab
                {"2", "0100", "B \\ A|00/10"},
                {"3", "01000010", "C \\ AB|0010/1000"},
                {"4", "0000001000010000", "CD \\ AB|0000/0000/0001/0100"},
                {"5", "00100000000000000100000000000000", "DE \\ BC|A = 0|0000/0000/0000/1000|A = 1|0000/1000/0000/0000"},
        };
        for (String[] c : cases) {
            // Each case reopens the designer, which replaces design and truthTable.
            open(Integer.parseInt(c[0]), 1);
            fill(0, c[1]);
            selectOutput(0);
            String[] expected = c[2].split("\\|");
            assertEquals(expected[0], Ui.text(Ui.cell(map(0), 0, 0)));
            assertEquals(Arrays.asList(expected).subList(1, expected.length), maps());
        }
    }

    @Test
    public void eachMapStaysUnderItsCaptionOnEveryVisitAndWhenColoured() {
        // Six inputs give four 4x4 maps captioned by AB in Gray order; minterm 32 (100000) is AB =
        // 10 with all else 0, so it lands in the first cell of the last map.
        open(6, 1);
        char[] ones = new char[64];
        Arrays.fill(ones, '0');
        ones[32] = '1'; // AB = 10, every other input 0
        fill(0, new String(ones));
        selectOutput(0);
        List<String> expected = Arrays.asList("AB = 00", "0000/0000/0000/0000", "AB = 01", "0000/0000/0000/0000",
                "AB = 11", "0000/0000/0000/0000", "AB = 10", "1000/0000/0000/0000");
        assertEquals(expected, maps());
        // Leaving the tab and coming back is expected to rebuild the same order of captions and
        // maps.
        tab(0);
        tab(1);
        assertEquals(expected, maps());

        assertEquals("f(A, B, C, D, E, F) = AB̅C̅D̅E̅F̅", solve(R.id.buttonMintermSolve));
        // Map index 3 is the AB = 10 map, which holds the solved cube; the same cell of the AB =
        // 11 map stays uncoloured (0).
        assertNotEquals(0, Ui.color(mapCell(3, 0, 0)));
        assertEquals(0, Ui.color(mapCell(2, 0, 0)));
    }

    /**
     * AB_OR_NOT_C has ones at 000, 010, 100, 110 and 111, which gives AB + C̅.
     */
    @Test
    public void solvingShowsTheFormulaColoursItsCubesAndAsksForAnOutputFirst() {
        open(3, 1);
        fill(0, AB_OR_NOT_C);
        tab(1);
        design.findViewById(R.id.buttonMintermSolve).performClick();
        // The press comes before any output is selected, so only the toast appears.
        assertEquals("Select an output first", ShadowToast.getTextOfLatestToast());

        selectOutput(0);
        assertEquals("f(A, B, C) = AB + C̅", solve(R.id.buttonMintermSolve));
        TextView formula = design.findViewById(R.id.textViewFormula);
        assertEquals(View.VISIBLE, formula.getVisibility());
        assertEquals("fonts/stix_regular.otf",
                ((ShadowTypeface) Shadow.extract(formula.getTypeface())).getFontDescription().getFamilyName());
        // One palette entry for each of the two cubes, AB and C̅.
        assertEquals(2, ((LinearLayout) design.findViewById(R.id.linearLayoutKMapPalette)).getChildCount());
        // 2x4 map: rows C = 0, 1; columns AB = 00, 01, 11, 10
        StringBuilder coloured = new StringBuilder();
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 4; col++) {
                coloured.append(Ui.color(mapCell(0, row, col)) == 0 ? '.' : '#');
            }
        }
        assertEquals("####..#.", coloured.toString());

        // The maxterm cover colours the zeros 1, 3 and 5 instead, leaving row C = 0 blank and
        // giving "##.#" in row C = 1.
        assertEquals("f(A, B, C) = (A + C̅)(B + C̅)", solve(R.id.buttonMaxtermSolve));
        coloured.setLength(0);
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 4; col++) {
                coloured.append(Ui.color(mapCell(0, row, col)) == 0 ? '.' : '#');
            }
        }
        assertEquals("....##.#", coloured.toString());
    }

    @Test
    public void paletteTogglesHideAndShowTheirOwnCubes() {
        open(3, 1);
        fill(0, AB_OR_NOT_C);
        selectOutput(0);
        solve(R.id.buttonMintermSolve);
        LinearLayout palette = design.findViewById(R.id.linearLayoutKMapPalette);
        ToggleButton ab = (ToggleButton) palette.getChildAt(0), notC = (ToggleButton) palette.getChildAt(1);
        int abColour = ((GradientDrawable) ab.getBackground()).getColor().getDefaultColor();
        int notCColour = ((GradientDrawable) notC.getBackground()).getColor().getDefaultColor();
        assertNotEquals(abColour, notCColour);
        // m7 (111) is at row C = 1, column AB = 11. m6 (110) is in both AB and C̅, so its colour
        // with both cubes shown is kept as the mixed value.
        TextView m7 = mapCell(0, 1, 2), m6 = mapCell(0, 0, 2);
        int mixed = Ui.color(m6);

        // Hiding AB leaves m7 uncoloured and m6 with C̅'s colour alone; showing AB again restores
        // both colours.
        ab.performClick();
        assertEquals(0, Ui.color(m7));
        assertEquals(notCColour, Ui.color(m6));
        ab.performClick();
        assertEquals(abColour, Ui.color(m7));
        assertEquals(mixed, Ui.color(m6));
        // The toggle's own background keeps its cube colour after being switched off and on.
        assertEquals(abColour, ((GradientDrawable) ab.getBackground()).getColor().getDefaultColor());
    }

    /**
     * NATIVE graphics mode is requested so that text layout yields a real line count for the long
     * formula.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingTheFormulaFoldsItToOneLineAndBack() {
        open(4, 1);
        // No two ones are adjacent in odd parity, so the cover is eight four-literal cubes, enough
        // to wrap onto several lines.
        fill(0, "0110100110010110"); // odd parity: eight cubes of four literals
        selectOutput(0);
        solve(R.id.buttonMintermSolve);
        TextView formula = design.findViewById(R.id.textViewFormula);
        Ui.idle(10);
        int lines = formula.getLineCount();
        assertTrue(lines > 1);
        // One tap limits the formula to one line; a second tap restores the limit to the wrapped
        // line count.
        formula.performClick();
        assertEquals(1, formula.getMaxLines());
        Ui.idle(10);
        formula.performClick();
        assertEquals(lines, formula.getMaxLines());
    }

    /**
     * Z1 has ones at 000, 001, 110 and 111, giving A̅B̅ + AB. Z2 is C̅. AB appears in both Z0 and
     * Z1, so it is the one shared term listed.
     */
    @Test
    public void solutionsTabListsEveryOutputAndTheTermsTheyShare() {
        open(3, 3);
        fill(0, AB_OR_NOT_C);
        fill(1, "11000011"); // A'B' + AB
        fill(2, "10101010"); // C'
        tab(2);
        assertEquals("Z0: f(A, B, C) = AB + C̅\nZ1: f(A, B, C) = AB + A̅B̅\nZ2: f(A, B, C) = C̅\n", equations());
        assertEquals(new HashSet<>(Arrays.asList("f(A, B, C) = AB")), duplicates());

        // In maxterm form no shared terms are expected: the label is gone and the set is empty.
        design.findViewById(R.id.radioButtonMaxterms).performClick();
        assertEquals("Z0: f(A, B, C) = (A + C̅)(B + C̅)\nZ1: f(A, B, C) = (A̅ + B)(A + B̅)\nZ2: f(A, B, C) = (C̅)\n",
                equations());
        assertEquals(View.GONE, design.findViewById(R.id.textViewDuplicatesLabel).getVisibility());
        assertTrue(duplicates().isEmpty());
    }

    /** Opens the circuit of the equations as the Circuit button's dialog chooses it. */
    private circuitDiagram circuit(int kind) {
        // kind is the chooser's list position; the expected gate lists show 0 as sum of products,
        // 1 as product of sums, 2 as NAND and 3 as NOR. Each call presses the button again and
        // returns the circuit that the design starts next.
        tab(2);
        Ui.withText(design.findViewById(R.id.tabEquations), design.getString(R.string.schematic)).performClick();
        AlertDialog choice = Ui.dialog();
        choice.getListView().performItemClick(choice.getListView().getChildAt(kind), kind, kind);
        Ui.apply(choice);
        return Ui.next(design, circuitDiagram.class);
    }

    /**
     * Z0 = AB + C̅, Z1 = AB and Z2 = 0. AB gets one AND gate for each of Z0 and Z1, so the
     * sum-of-products list is one OR and two ANDs.
     */
    @Test
    public void circuitButtonDrawsTheChosenKindOfCircuit() {
        open(3, 3);
        fill(0, AB_OR_NOT_C);
        fill(1, "00000011"); // AB
        // Z2 stays 0

        circuitDiagram sop = circuit(0);
        assertEquals("OrGate2 AndGate2 AndGate2", Ui.gates(sop));
        // The fourth input is a constant 1 source. An input's pin 0 carries the plain signal and
        // pin 1 the complement, which is why C̅ leaves c through pin 1.
        Input a = sop.inputs.get(0), b = sop.inputs.get(1), c = sop.inputs.get(2), one = sop.inputs.get(3);
        assertEquals("ABC1", a.getLabel() + b.getLabel() + c.getLabel() + one.getLabel());
        assertEquals("Z2", sop.outputs.get(2).getLabel());
        Gate or = sop.gates.get(0), and = sop.gates.get(1);
        assertTrue(Ui.wired(sop.connections, a.getOutput(0), and.getInput(0)));
        assertTrue(Ui.wired(sop.connections, b.getOutput(0), and.getInput(1)));
        assertTrue(Ui.wired(sop.connections, and.getOutput(), or.getInput(0)));
        assertTrue(Ui.wired(sop.connections, c.getOutput(1), or.getInput(1)));
        assertTrue(Ui.wired(sop.connections, or.getOutput(), sop.outputs.get(0).getInput()));
        assertTrue(Ui.wired(sop.connections, sop.gates.get(2).getOutput(), sop.outputs.get(1).getInput()));
        // The constant-0 output Z2 is fed from the complemented pin of the 1 source.
        assertTrue(Ui.wired(sop.connections, one.getOutput(1), sop.outputs.get(2).getInput()));

        // In product-of-sums form, Z0 = (A + C̅)(B + C̅) needs one AND and two ORs, and Z1 =
        // (A)(B) adds a second AND; C̅ enters the first OR's second input.
        circuitDiagram pos = circuit(1);
        assertEquals("AndGate2 OrGate2 OrGate2 AndGate2", Ui.gates(pos));
        assertTrue(Ui.wired(pos.connections, pos.inputs.get(2).getOutput(1), pos.gates.get(1).getInput(1)));
        assertTrue(Ui.wired(pos.connections, pos.inputs.get(3).getOutput(1), pos.outputs.get(2).getInput()));

        circuitDiagram nand = circuit(2);
        assertEquals("NandGate2 NandGate2 NandGate2 NandGate2", Ui.gates(nand));
        // C' enters the last NAND through C's plain pin; AB alone passes a NAND fed twice.
        assertTrue(Ui.wired(nand.connections, nand.inputs.get(2).getOutput(0), nand.gates.get(0).getInput(1)));
        // The same NAND output drives both inputs of the next NAND, which inverts it once.
        assertTrue(Ui.wired(nand.connections, nand.gates.get(3).getOutput(), nand.gates.get(2).getInput(0)));
        assertTrue(Ui.wired(nand.connections, nand.gates.get(3).getOutput(), nand.gates.get(2).getInput(1)));
        // The AND and NAND outlines' top edge ends where their arc begins, over the oval's centre.
        for (Gate g : Arrays.asList(and, nand.gates.get(0))) {
            ShadowPath.Point corner = ((ShadowPath) Shadow.extract(g.getStrokePath())).getPoints().get(2);
            assertEquals(g.getOval().centerX(), corner.getX(), 0.01);
        }

        // Every gate becomes a two-input NOR, and Z1 is built from the complemented pins of A and
        // B.
        circuitDiagram nor = circuit(3);
        assertEquals("NorGate2 NorGate2 NorGate2 NorGate2", Ui.gates(nor));
        // (A)(B) is a NOR of A' and B'.
        assertTrue(Ui.wired(nor.connections, nor.inputs.get(0).getOutput(1), nor.gates.get(3).getInput(0)));
        assertTrue(Ui.wired(nor.connections, nor.inputs.get(1).getOutput(1), nor.gates.get(3).getInput(1)));
        assertTrue(Ui.wired(nor.connections, nor.gates.get(3).getOutput(), nor.outputs.get(1).getInput()));
    }
}
