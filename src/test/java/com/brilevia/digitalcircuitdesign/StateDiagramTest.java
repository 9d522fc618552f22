/*
 * Drives the state diagram screen under Robolectric with simulated touches and dialog clicks, then
 * checks what the canvas draws: each text with its position, and which circles and arcs are
 * painted red. The private helpers wrap the Ui gestures and dialogs, so each test reads as a
 * user's steps. The tests cover the setup dialog, adding, moving, joining, editing and removing
 * states and transitions, and the checks Design makes before it opens the sequential design and
 * its tables.
 */
package com.brilevia.digitalcircuitdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The state diagram, drawn by touch from the launcher up to Design.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h800dp")
public class StateDiagramTest {
    /**
     * Tapping these points in normal mode adds states whose labels are drawn at 320,150 and
     * 320,400, as the assertions below show.
     */
    private static final PointF A = Machines.TOGGLE_Q0, B = Machines.TOGGLE_Q1;

    private static void design(stateDiagram diagram) {
        // Clearing the toast record first means the assertion after Design reads only the toast
        // that this press raised, not a tip left from an earlier step.
        ShadowToast.reset();
        // Finds the Design button by its exact text anywhere in the window's view tree, not by id.
        Ui.withText(diagram.getWindow().getDecorView(), diagram.getString(R.string.design)).performClick();
    }

    /** The colours the states are drawn in, then those of the transitions. */
    private static String highlights(View canvas) {
        // Redraws the canvas onto a fresh bitmap. Circles stand for states and arcs for
        // transitions, so ".R RR" reads: first state plain, second red, both transitions red.
        ShadowCanvas drawn = Ui.drawn(canvas);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            // Only exact red counts as highlighted; every other colour becomes a dot.
            s.append(drawn.getDrawnCircle(i).paint.getColor() == Color.RED ? 'R' : '.');
        }
        // The space keeps the state marks apart from the transition marks.
        s.append(' ');
        for (int i = 0; i < drawn.getArcPaintHistoryCount(); i++) {
            s.append(drawn.getDrawnArc(i).paint.getColor() == Color.RED ? 'R' : '.');
        }
        return s.toString();
    }

    private static void remove(View canvas, PointF at, boolean apply) {
        Ui.longPress(canvas, at);
        AlertDialog dialog = Ui.dialog();
        // Clicks the first entry of the long-press list, which these tests use as the Remove
        // choice.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        if (apply) {
            Ui.apply(dialog);
        } else {
            // Cancelling instead of pressing Apply must leave the item in place, which the later
            // edit and assertion rely on.
            dialog.cancel();
            Ui.idle(10);
        }
    }

    @Test
    public void setupDialogSetsTheSizesAndTheKindAndBackCloses() {
        stateDiagram diagram = Ui.fromLauncher(R.id.sequentialButton, stateDiagram.class);
        AlertDialog setup = Ui.dialog();
        ((SeekBar) setup.findViewById(R.id.seekBarSeqNInputs)).setProgress(1);
        ((SeekBar) setup.findViewById(R.id.seekBarSeqNOutputs)).setProgress(2);
        // Progress 1 reads as 2 inputs and progress 2 as 3 outputs: each label shows one more than
        // the seek bar's position.
        assertEquals("Inputs: 2", Ui.text(setup.findViewById(R.id.textViewSeqNInputs)));
        assertEquals("Outputs: 3", Ui.text(setup.findViewById(R.id.textViewSeqNOutputs)));
        Ui.apply(setup);
        // Applying the setup leaves the normal-mode tip as the latest toast.
        assertEquals(diagram.getString(R.string.tip_normal_mode), ShadowToast.getTextOfLatestToast());
        View canvas = Machines.canvas(diagram);
        Ui.tap(canvas, A);
        // The state label is name/output, with _ marking an output not yet set.
        assertEquals(List.of("Q0/_@320,150"), Ui.texts(canvas));
        Ui.longPress(canvas, A);
        AlertDialog edit = Ui.dialog();
        // The edit dialog has one cell per output and one per input, matching the 3 and 2 chosen
        // above.
        assertEquals(3, ((TableRow) edit.findViewById(R.id.outputTableRow)).getChildCount());
        assertEquals(2, ((TableRow) edit.findViewById(R.id.inputTableRow)).getChildCount());
        edit.cancel();
        Ui.idle(10);

        // With the last argument true, the state label has no output part, just as the Mealy
        // detector's labels further down have none.
        stateDiagram mealy = Machines.open(1, 1, true);
        Ui.tap(Machines.canvas(mealy), A);
        assertEquals(List.of("Q0@320,150"), Ui.texts(Machines.canvas(mealy)));

        // Backing out of the setup dialog finishes the screen.
        assertTrue(Ui.cancelSetup(R.id.sequentialButton, stateDiagram.class).isFinishing());
    }

    @Test
    public void tapsAddStatesDragsMoveThemAndTransitionModeJoinsThem() {
        stateDiagram diagram = Machines.open(1, 1, false);
        View canvas = Machines.canvas(diagram);
        Ui.tap(canvas, A);
        // A tap on empty space adds a second state there. The drag then moves it onto B, so its
        // label ends at 320,400.
        Ui.tap(canvas, new PointF(100, 600));
        Ui.drag(canvas, new PointF(100, 600), B);
        assertEquals(List.of("Q0/_@320,150", "Q1/_@320,400"), Ui.texts(canvas));

        Machines.transitionMode(diagram);
        assertEquals(diagram.getString(R.string.tip_transition_mode), ShadowToast.getTextOfLatestToast());
        Ui.tap(canvas, new PointF(100, 600)); // nothing there: no state in this mode
        // Taps pair up: A then B joins A to B, the next two taps on B make a loop on B, and the
        // double tap on A makes a loop on A.
        Ui.tap(canvas, A);
        Ui.tap(canvas, B);
        Ui.tap(canvas, B);
        Ui.tap(canvas, B);
        Ui.doubleTap(canvas, A);
        // Transition labels are drawn before state labels, in the order they were made. The loop
        // on B is drawn below it (400 + 100) and the loop on A above it (150 - 100).
        assertEquals(List.of("_@397,275", "_@320,500", "_@320,50", "Q0/_@320,150", "Q1/_@320,400"), Ui.texts(canvas));

        // Seven more loops on A bring it to eight, the limit.
        for (int i = 1; i < 8; i++) {
            Ui.doubleTap(canvas, A);
        }
        ShadowToast.reset();
        // A ninth loop is refused with a toast, whether it comes from a double tap or from two
        // single taps.
        Ui.doubleTap(canvas, A);
        assertEquals("Only up to 8 autotransitions supported", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Ui.tap(canvas, A);
        Ui.tap(canvas, A);
        assertEquals("Only up to 8 autotransitions supported", ShadowToast.getTextOfLatestToast());
        // The count: A to B, the loop on B, eight loops on A and the two state labels.
        assertEquals(1 + 1 + 8 + 2, Ui.texts(canvas).size());
    }

    @Test
    public void longPressEditsOrRemovesStatesAndTransitions() {
        stateDiagram diagram = Machines.toggle();
        View canvas = Machines.canvas(diagram);
        // In this Moore diagram, transition labels show only the input, and state labels show
        // name/output.
        assertEquals(List.of("1@397,275", "1@243,275", "0@320,50", "0@320,500", "Q0/0@320,150", "Q1/1@320,400"),
                Ui.texts(canvas));
        // The arguments after the point are a new name, input and output, and null leaves that
        // field unchanged. Here Q0 becomes Off with output 1, and the transition labelled at
        // 397,275 gets input X.
        Machines.edit(canvas, A, "Off", null, "1");
        Machines.edit(canvas, new PointF(397, 275), null, "X", null);
        assertEquals(List.of("X@397,275", "1@243,275", "0@320,50", "0@320,500", "Off/1@320,150", "Q1/1@320,400"),
                Ui.texts(canvas));

        // Removes the loop on Q1, whose label was at 320,500.
        remove(canvas, new PointF(320, 500), true);
        remove(canvas, B, false); // Remove checked, then the dialog closed without Apply
        Machines.edit(canvas, B, "On", null, null);
        assertEquals(List.of("X@397,275", "1@243,275", "0@320,50", "Off/1@320,150", "On/1@320,400"), Ui.texts(canvas));
        // Removing Off also takes away every transition that touches it, so only On is left.
        remove(canvas, A, true);
        assertEquals(List.of("On/1@320,400"), Ui.texts(canvas));

        // Mealy: the transitions carry the outputs.
        assertEquals(List.of("1/0@320,393", "0/0@160,307", "1/1@269,318", "0/0@364,308", "0/0@320,100", "1/1@580,300",
                "Q0@320,200", "Q1@160,500", "Q2@480,300"), Ui.texts(Machines.canvas(Machines.detector())));
    }

    @Test
    public void designRefusesAnEmptyIncompleteOrNondeterministicDiagram() {
        stateDiagram diagram = Machines.open(1, 1, false);
        View canvas = Machines.canvas(diagram);
        // With no states, Design stops at the no-states toast.
        design(diagram);
        assertEquals(diagram.getString(R.string.no_states), ShadowToast.getTextOfLatestToast());

        Ui.tap(canvas, A);
        Ui.tap(canvas, B);
        Machines.transitionMode(diagram);
        // Taps A, B, B, A pair up into A to B and B to A.
        Ui.tap(canvas, A);
        Ui.tap(canvas, B);
        Ui.tap(canvas, B);
        Ui.tap(canvas, A);
        Machines.transitionMode(diagram);
        // Only Q0 gets an output here; Q1's output and both transition inputs stay unset.
        Machines.edit(canvas, A, null, null, "0");
        design(diagram);
        assertEquals(diagram.getString(R.string.not_fully_specified), ShadowToast.getTextOfLatestToast());
        // The unset parts are painted red: Q1, which has no output, and both transitions, which
        // have no input.
        assertEquals(".R RR", highlights(canvas));

        Machines.edit(canvas, B, null, null, "1");
        // Ui.at takes the first drawn _ label. After the previous edit, that label is the next
        // transition still unset.
        Machines.edit(canvas, Ui.at(canvas, "_", 0), null, "X", null); // A -> B on any input
        Machines.edit(canvas, Ui.at(canvas, "_", 0), null, "1", null); // B -> A on 1 only
        design(diagram);
        assertEquals(diagram.getString(R.string.not_deterministic), ShadowToast.getTextOfLatestToast());
        // This time only Q1 is red: the state whose one outgoing transition was set to input 1.
        assertEquals(".R ..", highlights(canvas));

        // With B to A also on X, Design goes on to open the sequential design.
        Machines.edit(canvas, Ui.at(canvas, "1", 0), null, "X", null);
        sequentialDesign design = Machines.design(diagram);
        // Next-state rows per state, with columns for inputs 0 and 1: Q0 goes to Q1 and Q1 goes to
        // Q0 on either input.
        assertEquals(List.of(" 0 1", "Q0 Q1 Q1", "Q1 Q0 Q0"),
                Ui.rows((TableLayout) design.findViewById(R.id.tableLayoutStateTransitions)));
        // One state bit qi encodes Q0 as 0 and Q1 as 1, next to the outputs 0 and 1 set earlier.
        assertEquals(List.of(" qi Output", "Q0 0 0", "Q1 1 1"),
                Ui.rows((TableLayout) design.findViewById(R.id.tableLayoutEncoding)));
    }
}
