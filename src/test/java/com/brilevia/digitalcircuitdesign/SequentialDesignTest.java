/*
 * Robolectric tests of the sequential design screen, reached through the Machines helpers, which
 * draw a Mealy two-ones detector or a Moore toggle by touch and press Design. The screen qualifier
 * fixes the 640dp width that those touch coordinates assume. Tabs 1 to 4 are the encoding, encoded
 * transitions, flip-flop excitations and solutions, and the tab, rows, solutions and circuit
 * helpers read them back as text. The tests follow the data in order: state codes, then encoded
 * transitions, then excitation tables, then equations, then drawn circuits.
 */
package com.brilevia.digitalcircuitdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The design screen that Design opens, from its tables to the circuit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h800dp")
public class SequentialDesignTest {
    /**
     * Replaced by each Machines.design call; every helper reads its views.
     */
    private sequentialDesign design;

    private void tab(int index) {
        ((TabHost) design.findViewById(R.id.tabHostSeq)).setCurrentTab(index);
        Ui.idle(10);
    }

    private List<String> rows(int tableId) {
        return Ui.rows((TableLayout) design.findViewById(tableId));
    }

    /**
     * Flip-flop equations come first and output equations second, joined with no separator, so the
     * expected strings start with a blank line and keep that order.
     */
    private String solutions() {
        return Ui.text(design.findViewById(R.id.textViewFlipFlopSolutions)) + Ui.text(design.findViewById(R.id.textViewOutputSolutions));
    }

    /**
     * Clearing the toast record first means a toast seen afterwards came from this press.
     */
    private void pressCircuit() {
        ShadowToast.reset();
        Ui.withText(design.findViewById(R.id.tabSolutions), design.getString(R.string.schematic)).performClick();
    }

    /** Chooses the flip-flop and the kind of circuit and opens the circuit drawn for them. */
    private circuitDiagram circuit(int flipFlopId, int solutionId) {
        // The dialog sets the flip-flop kind and the solution form together before applying, and
        // the circuit started next is returned.
        pressCircuit();
        AlertDialog options = Ui.dialog();
        ((RadioGroup) options.findViewById(R.id.radioGroupFlipFlopType)).check(flipFlopId);
        ((RadioGroup) options.findViewById(R.id.radioGroupSolutionType)).check(solutionId);
        Ui.apply(options);
        return Ui.next(design, circuitDiagram.class);
    }

    @Test
    public void codesAreEditedRefusedWhenTakenAndAClearedCodeBlocksTheOtherTabs() {
        design = Machines.design(Machines.detector());
        // Columns are inputs 0 and 1, each entry is next state/output, and the default codes are
        // the state's index in two bits.
        assertEquals(List.of(" 0 1", "Q0 Q0/0 Q1/0", "Q1 Q0/0 Q2/1", "Q2 Q0/0 Q2/1"), rows(R.id.tableLayoutStateTransitions));
        assertEquals(List.of(" qi", "Q0 00", "Q1 01", "Q2 10"), rows(R.id.tableLayoutEncoding));
        TableLayout encoding = design.findViewById(R.id.tableLayoutEncoding);

        // Q2's code is set to Q0's 00, so applying keeps the editor open and both bit cells are
        // expected to show 0xffff0000.
        Ui.cell(encoding, 3, 1).performClick();
        AlertDialog editor = Ui.dialog();
        TableRow bits = editor.findViewById(R.id.tableRowCode);
        Machines.set(bits, "00"); // Q0's code
        Ui.apply(editor);
        assertTrue(editor.isShowing());
        assertEquals(0xffff0000, Ui.color(bits.getChildAt(0)));
        assertEquals(0xffff0000, Ui.color(bits.getChildAt(1)));
        // Once the code is 11, the changed second bit no longer shows the refusal colour, and
        // applying closes the editor.
        Machines.set(bits, "11");
        assertEquals(0xffffffff, Ui.color(bits.getChildAt(1)));
        Ui.apply(editor);
        assertFalse(editor.isShowing());
        assertEquals("Q2 11", rows(R.id.tableLayoutEncoding).get(3));
        // With Q2 at 11, code 10 belongs to no state, so its row is all don't-cares, and Q1 (01)
        // on input 1 now goes to 11/1.
        tab(2);
        assertEquals(List.of(" 0 1", "00 00/0 01/0", "01 00/0 11/1", "10 XX/X XX/X", "11 00/0 11/1"),
                rows(R.id.tableLayoutEncodedStateTransitions));

        tab(1);
        // Clearing Q0's code, the chooser's first item, leaves its row blank. The excitation tab
        // then refuses with the incorrect-encoding toast and stays on tab 1, and the Circuit
        // button gives the same toast with no options dialog.
        Ui.cell(encoding, 1, 1).performClick();
        editor = Ui.dialog();
        editor.getListView().performItemClick(editor.getListView().getChildAt(0), 0, 0); // Clear
        Ui.apply(editor);
        assertEquals("Q0 ", rows(R.id.tableLayoutEncoding).get(1));
        ShadowToast.reset();
        tab(3);
        assertEquals(design.getString(R.string.incorrect_encoding), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((TabHost) design.findViewById(R.id.tabHostSeq)).getCurrentTab());
        pressCircuit();
        assertEquals(design.getString(R.string.incorrect_encoding), ShadowToast.getTextOfLatestToast());
        assertFalse(Ui.dialog().isShowing()); // no circuit options

        // Two states labelled alike are still two states: the second may not take the first's code.
        stateDiagram diagram = Machines.toggle();
        // Renaming the toggle's second state to Q0 gives two states with the same label; the
        // refusal that follows shows that codes are checked per state, not per label.
        Machines.edit(Machines.canvas(diagram), Machines.TOGGLE_Q1, "Q0", null, null);
        design = Machines.design(diagram);
        encoding = design.findViewById(R.id.tableLayoutEncoding);
        Ui.cell(encoding, 2, 1).performClick();
        editor = Ui.dialog();
        bits = editor.findViewById(R.id.tableRowCode);
        Machines.set(bits, "0"); // the first Q0's code
        Ui.apply(editor);
        assertTrue(editor.isShowing());
        assertEquals(0xffff0000, Ui.color(bits.getChildAt(0)));
        Machines.set(bits, "1");
        Ui.apply(editor);
        assertFalse(editor.isShowing());
        // Each row reads label, code and Moore output, so the two Q0 rows keep codes 0 and 1.
        assertEquals(List.of("Q0 0 0", "Q0 1 1"), rows(R.id.tableLayoutEncoding).subList(1, 3));
    }

    /**
     * Default codes are Q0 = 00, Q1 = 01, Q2 = 10, so the unused 11 row is all don't-cares.
     */
    @Test
    public void encodedTransitionsAndExcitationTablesFollowTheCodes() {
        design = Machines.design(Machines.detector());
        tab(2);
        assertEquals(List.of(" 0 1", "00 00/0 01/0", "01 00/0 10/1", "10 00/0 10/1", "11 XX/X XX/X"),
                rows(R.id.tableLayoutEncodedStateTransitions));
        tab(3);
        // Columns are input, current code q, next code Q, D, J/K and Z0. Take the row 1 0 1: Q1 on
        // input 1 goes to 10, so D0 D1 = 1 0. q0 goes 0 to 1, giving J0 = 1 with K0 free, and q1
        // goes 1 to 0, giving K1 = 1 with J1 free.
        assertEquals(List.of("E0 q0 q1 Q0 Q1 D0 D1 J0 K0 J1 K1 Z0",
                "0 0 0 0 0 0 0 0 X 0 X 0",
                "0 0 1 0 0 0 0 0 X X 1 0",
                "0 1 0 0 0 0 0 X 1 0 X 0",
                "0 1 1 X X X X X X X X X",
                "1 0 0 0 1 0 1 0 X 1 X 0",
                "1 0 1 1 0 1 0 1 X X 1 1",
                "1 1 0 1 0 1 0 X 0 0 X 1",
                "1 1 1 X X X X X X X X X"), rows(R.id.tableLayoutFlipFlops));

        // Moore outputs stay in the encoding tab.
        design = Machines.design(Machines.toggle());
        // The toggle is Moore, so its excitation table has no Z column.
        tab(3);
        assertEquals(List.of("E0 q0 Q0 D0 J0 K0", "0 0 0 0 0 X", "0 1 1 1 X 0", "1 0 1 1 1 X", "1 1 0 0 X 1"),
                rows(R.id.tableLayoutFlipFlops));
    }

    @Test
    public void solutionsShowTheFlipFlopAndOutputEquationsAsSopOrPos() {
        design = Machines.design(Machines.detector());
        tab(4);
        // D0 is 1 only when E0 = 1 and q is 01 or 10, with 11 free, giving E0q0 + E0q1. K1 is 1 or
        // X in every row, so it solves to the constant 1.
        assertEquals("\nD0 = E0q0 + E0q1\nD1 = E0~q0~q1\n\nJ0 = E0q1\nK0 = ~E0\nJ1 = E0~q0\nK1 = 1\n"
                + "\nZ0 = E0q0 + E0q1\n", solutions());
        design.findViewById(R.id.radioButtonSeqPOS).performClick();
        // The constant K1 = 1 keeps its plain form, with no parentheses, in the product-of-sums
        // view.
        assertEquals("\nD0 = (q0 + q1)(E0)\nD1 = (E0)(~q0)(~q1)\n\nJ0 = (E0)(q1)\nK0 = (~E0)\nJ1 = (E0)(~q0)\nK1 = 1\n"
                + "\nZ0 = (q0 + q1)(E0)\n", solutions());

        design = Machines.design(Machines.toggle());
        tab(4);
        // D0 = E0 XOR q0 needs both two-literal terms, J0 and K0 both equal E0, and Z0 = q0 is
        // read straight from the state.
        assertEquals("\nD0 = E0~q0 + ~E0q0\n\nJ0 = E0\nK0 = E0\n\nZ0 = q0\n", solutions());
    }

    @Test
    public void circuitDrawsTheFlipFlopsWithClockAndResetAndTheGates() {
        design = Machines.design(Machines.toggle());
        tab(4);
        // D0 = E0~q0 + ~E0q0 gives one OR and two ANDs. The inputs are e0, q0, CLK, RST and a
        // constant 1 source.
        circuitDiagram d = circuit(R.id.radioD, R.id.radioSOP);
        assertEquals("OrGate2 AndGate2 AndGate2", Ui.gates(d));
        assertEquals(1, d.dFlipFlops.size());
        DFlipFlop ff = d.dFlipFlops.get(0);
        Input e0 = d.inputs.get(0), q0 = d.inputs.get(1), clk = d.inputs.get(2), rst = d.inputs.get(3);
        assertEquals("e0q0CLKRST1", e0.getLabel() + q0.getLabel() + clk.getLabel() + rst.getLabel() + d.inputs.get(4).getLabel());
        assertTrue(Ui.wired(d.connections, clk.getOutput(0), ff.getCLK()));
        assertTrue(Ui.wired(d.connections, rst.getOutput(0), ff.getRST()));
        assertTrue(Ui.wired(d.connections, d.gates.get(0).getOutput(), ff.getInput(0)));
        // Z0 = q0 needs no gate, so the output is wired straight from the q0 input.
        assertTrue(Ui.wired(d.connections, q0.getOutput(0), d.outputs.get(0).getInput())); // Moore: Z0 = q0
        assertEquals("AndGate2 OrGate2 OrGate2", Ui.gates(circuit(R.id.radioD, R.id.radioPOS)));
        assertEquals("NandGate2 NandGate2 NandGate2", Ui.gates(circuit(R.id.radioD, R.id.radioNAND)));
        assertEquals("NorGate2 NorGate2 NorGate2", Ui.gates(circuit(R.id.radioD, R.id.radioNOR)));

        design = Machines.design(Machines.detector());
        tab(4);
        // J0 and J1 take one AND each, and Z0 = E0q0 + E0q1 takes an OR and two ANDs, giving five
        // gates; inputs run e0, q0, q1, CLK, RST and the 1 source.
        circuitDiagram jk = circuit(R.id.radioJK, R.id.radioSOP);
        assertEquals("AndGate2 AndGate2 OrGate2 AndGate2 AndGate2", Ui.gates(jk));
        assertEquals(2, jk.jkFlipFlops.size());
        Input je0 = jk.inputs.get(0), jclk = jk.inputs.get(3), jrst = jk.inputs.get(4), one = jk.inputs.get(5);
        // Both flip-flops share the single CLK and RST inputs.
        for (JKFlipFlop f : jk.jkFlipFlops) {
            assertTrue(Ui.wired(jk.connections, jclk.getOutput(0), f.getCLK()));
            assertTrue(Ui.wired(jk.connections, jrst.getOutput(0), f.getRST()));
        }
        JKFlipFlop ff0 = jk.jkFlipFlops.get(0), ff1 = jk.jkFlipFlops.get(1);
        assertTrue(Ui.wired(jk.connections, jk.gates.get(0).getOutput(), ff0.getInput(0))); // J0 = E0q1
        // K0 = ~E0 comes straight from e0's complemented pin, and K1 = 1 from the constant source,
        // so neither needs a gate.
        assertTrue(Ui.wired(jk.connections, je0.getOutput(1), ff0.getInput(1))); // K0 = ~E0
        assertTrue(Ui.wired(jk.connections, jk.gates.get(1).getOutput(), ff1.getInput(0))); // J1 = E0~q0
        assertTrue(Ui.wired(jk.connections, one.getOutput(0), ff1.getInput(1))); // K1 = 1
        assertTrue(Ui.wired(jk.connections, jk.gates.get(2).getOutput(), jk.outputs.get(0).getInput())); // Mealy Z0
        assertEquals("NorGate2 NorGate2 NorGate2 NorGate2", Ui.gates(circuit(R.id.radioJK, R.id.radioNOR)));
    }
}
