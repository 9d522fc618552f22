package com.brilevia.digitalcircuitdesign;

import android.app.AlertDialog;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Draws state diagrams by touch, as a user does, on a screen 640dp wide: a Moore toggle and a
 * Mealy detector of two ones in a row.
 */
final class Machines {
    static final PointF TOGGLE_Q0 = new PointF(320, 150), TOGGLE_Q1 = new PointF(320, 400);
    static final PointF DETECTOR_Q0 = new PointF(320, 200), DETECTOR_Q1 = new PointF(160, 500),
            DETECTOR_Q2 = new PointF(480, 300);

    private Machines() {
    }

    /** Opens the diagram from the launcher and applies its setup dialog. */
    static stateDiagram open(int nInputs, int nOutputs, boolean mealy) {
        stateDiagram diagram = Ui.fromLauncher(R.id.sequentialButton, stateDiagram.class);
        AlertDialog setup = Ui.dialog();
        ((SeekBar) setup.findViewById(R.id.seekBarSeqNInputs)).setProgress(nInputs - 1);
        ((SeekBar) setup.findViewById(R.id.seekBarSeqNOutputs)).setProgress(nOutputs - 1);
        if (mealy) {
            setup.findViewById(R.id.mealyRadioButton).performClick();
        }
        Ui.apply(setup);
        return diagram;
    }

    static View canvas(stateDiagram diagram) {
        return ((LinearLayout) diagram.findViewById(R.id.stateDiagramLayout)).getChildAt(0);
    }

    static void transitionMode(stateDiagram diagram) {
        Ui.withText(diagram.getWindow().getDecorView(), diagram.getString(R.string.add_transitions)).performClick();
    }

    /** Long-presses a state or a tag and applies its edit dialog; null leaves a field as it is. */
    static void edit(View canvas, PointF at, String label, String input, String output) {
        Ui.longPress(canvas, at);
        AlertDialog dialog = Ui.dialog();
        if (label != null) {
            ((EditText) dialog.findViewById(R.id.labelEditText)).setText(label);
        }
        set((TableRow) dialog.findViewById(R.id.inputTableRow), input);
        set((TableRow) dialog.findViewById(R.id.outputTableRow), output);
        Ui.apply(dialog);
    }

    /** Taps each cell until it reads its character of the value. */
    static void set(TableRow cells, String value) {
        for (int i = 0; value != null && i < value.length(); i++) {
            TextView cell = (TextView) cells.getChildAt(i);
            while (cell.getText().charAt(0) != value.charAt(i)) {
                cell.performClick();
            }
        }
    }

    /** Moore, one input and one output: the state flips on 1 and shows 0 in Q0, 1 in Q1. */
    static stateDiagram toggle() {
        stateDiagram diagram = open(1, 1, false);
        View canvas = canvas(diagram);
        Ui.tap(canvas, TOGGLE_Q0);
        Ui.tap(canvas, TOGGLE_Q1);
        transitionMode(diagram);
        Ui.tap(canvas, TOGGLE_Q0);
        Ui.tap(canvas, TOGGLE_Q1);
        Ui.tap(canvas, TOGGLE_Q1);
        Ui.tap(canvas, TOGGLE_Q0);
        Ui.doubleTap(canvas, TOGGLE_Q0);
        Ui.doubleTap(canvas, TOGGLE_Q1);
        transitionMode(diagram);
        String[] inputs = {"1", "1", "0", "0"};
        for (String input : inputs) {
            edit(canvas, Ui.at(canvas, "_", 0), null, input, null);
        }
        edit(canvas, TOGGLE_Q0, null, null, "0");
        edit(canvas, TOGGLE_Q1, null, null, "1");
        return diagram;
    }

    /** Mealy, one input and one output: 1 after two ones in a row, Q1 after one, Q2 after two. */
    static stateDiagram detector() {
        stateDiagram diagram = open(1, 1, true);
        View canvas = canvas(diagram);
        Ui.tap(canvas, DETECTOR_Q0);
        Ui.tap(canvas, DETECTOR_Q1);
        Ui.tap(canvas, DETECTOR_Q2);
        transitionMode(diagram);
        PointF[][] pairs = {{DETECTOR_Q0, DETECTOR_Q1}, {DETECTOR_Q1, DETECTOR_Q0}, {DETECTOR_Q1, DETECTOR_Q2},
                {DETECTOR_Q2, DETECTOR_Q0}};
        for (PointF[] pair : pairs) {
            Ui.tap(canvas, pair[0]);
            Ui.tap(canvas, pair[1]);
        }
        Ui.doubleTap(canvas, DETECTOR_Q0);
        Ui.doubleTap(canvas, DETECTOR_Q2);
        transitionMode(diagram);
        String[][] tags = {{"1", "0"}, {"0", "0"}, {"1", "1"}, {"0", "0"}, {"0", "0"}, {"1", "1"}};
        for (String[] tag : tags) {
            edit(canvas, Ui.at(canvas, "_/_", 0), null, tag[0], tag[1]);
        }
        return diagram;
    }

    /** Presses Design and opens the design screen that it starts. */
    static sequentialDesign design(stateDiagram diagram) {
        Ui.withText(diagram.getWindow().getDecorView(), diagram.getString(R.string.design)).performClick();
        return Ui.next(diagram, sequentialDesign.class);
    }
}
