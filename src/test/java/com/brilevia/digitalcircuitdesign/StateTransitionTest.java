package com.brilevia.digitalcircuitdesign;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Where self loops go: away from the middle of the view, then round the state clockwise. And a
 * drawn transition can be written to an object stream.
 */
@RunWith(RobolectricTestRunner.class)
public class StateTransitionTest {

    /** The centre of the loop, relative to the state's centre, in state radii. */
    private static String loop(State state, int number) {
        StateTransition loop = new StateTransition(state, null);
        loop.setEndState(state);
        loop.setTransitionNumber(number);
        loop.updateTransition();
        RectF oval = loop.getOval();
        return Math.round((oval.centerX() - state.getX()) / state.getRadius()) + ","
                + Math.round((oval.centerY() - state.getY()) / state.getRadius());
    }

    @Test
    public void selfLoopsPointAwayFromTheMiddleAndStepRoundTheState() {
        // A 900 x 600 view is cut into thirds at x = 300, 600 and y = 200, 400.
        assertEquals("-1,-1", loop(new State(100, 100, 40, "Q0", 900, 600), 0));
        assertEquals("1,0", loop(new State(800, 300, 40, "Q1", 900, 600), 0));
        State middle = new State(450, 300, 40, "Q2", 900, 600);
        assertEquals("0,1", loop(middle, 0)); // the middle third takes the place below
        assertEquals("-1,1", loop(middle, 1));
        assertEquals("-1,0", loop(middle, 2));
        // From the third loop on, the first one moves back a place so that they spread both ways.
        for (int i = 0; i < 3; i++) {
            middle.incSelfTransitionsCount();
        }
        assertEquals("1,1", loop(middle, 0));
    }

    @Test
    public void aDrawnTransitionCanBeWrittenToAnObjectStream() throws IOException {
        State a = new State(100, 100, 40, "Q0", 900, 600), b = new State(400, 300, 40, "Q1", 900, 600);
        StateTransition t = new StateTransition(a, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        t.setEndState(b);
        t.setTransitionNumber(0);
        t.updateTransition();
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(t);
    }
}
