/*
 * Computes and caches the drawing geometry of one transition from the positions and radius of its
 * states. The caller sets the end state, then the transition number, which for an arc fixes how
 * far it bulges, then calls updateTransition. That call fills the oval, start angle, tag center,
 * rotated arrow bitmap and arrow position returned by the getters. A loop instead takes one of
 * eight slots around its state. Selection is kept only as the paint color.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Directed edge between two states, drawn as a circular arc with a rotated arrow bitmap and an
 * input/output tag, or as a loop when start and end are the same state. The paint, bitmaps and
 * geometry are transient, so after deserialization they are null.
 */
public class StateTransition implements Serializable {
    /**
     * Cells 0 to 8 of a 3x3 grid, numbered row by row as the offsets in updateTransition show,
     * listed in order around the ring with cell 4 left out, so the next array entry is the
     * neighbouring slot.
     */
    private static final Integer[] octantArray = {0, 1, 2, 5, 8, 7, 6, 3};
    /**
     * Reference arc angle in degrees; its bulge, scaled by the transition number, sets each arc's
     * real sweep in setTransitionNumber.
     */
    private static final float SWEEP_ANGLE = 45;
    /**
     * Source arrow image; updateTransition only reads it, producing a rotated copy in bMapRotated.
     */
    transient Bitmap bMap;
    transient Bitmap bMapRotated = null;
    private State startState, endState;
    private transient PointF tagCenter;
    private transient RectF oval;
    private float startAngle;
    private float sweepAngle;

    private transient Paint paint;

    private transient PointF arrowCenter;
    private String input, output;
    private transient Path arrowPath;
    private float arrowAngle;
    private int transitionNumber;

    /**
     * The end state stays null until setEndState is called, so the geometry methods must wait for
     * it.
     */
    public StateTransition(State startState, Bitmap bMap) {
        this.startState = startState;
        this.input = "_";
        this.output = "_";
        this.transitionNumber = 0;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        this.bMap = bMap;
    }


    /**
     * The end state must already be set; for a loop only the number is stored and the sweep stays
     * at 360.
     */
    public void setTransitionNumber(int n) {
        transitionNumber = n;
        if (startState != endState) {
            //x0 start conditions to draw the arc
            float x0 = startState.getX(), y0 = startState.getY();
            //x1 final conditions to draw the arc
            float x1 = endState.getX(), y1 = endState.getY();
            double theta = Math.toRadians(StateTransition.SWEEP_ANGLE);
            double c = Math.sqrt((double) (x1 - x0) * (x1 - x0) + (double) (y1 - y0) * (y1 - y0)) / 2;
            double R = c / Math.sin(theta / 2);
            double b = c / Math.tan(theta / 2);
            // R - b is the bulge of a 45 degree arc over this chord and a scales it by 1.5 per
            // step; an arc of sweep s over half-chord c bulges c * tan(s / 4), so the sweep is 4 *
            // atan(a / c). The ratio ignores distance: transition 0 gives about 66.5 degrees,
            // transition 1 about 123.3.
            double a = 1.5 * (transitionNumber + 1) * (R - b);
            sweepAngle = (float) Math.toDegrees(4 * Math.atan(a / c));
        }
    }

    public int getTransitionNumber() {
        return transitionNumber;
    }

    public void setEndState(State dest) {
        endState = dest;
        // A loop is a full circle; arcs get their sweep later from setTransitionNumber.
        if (startState == endState) sweepAngle = 360;
    }

    public void updateTransition() {
        if (startState != endState) {
            //x0 start conditions to draw the arc
            float x0 = startState.getX(), y0 = startState.getY();
            //x1 final conditions to draw the arc
            float x1 = endState.getX(), y1 = endState.getY();
            int r = startState.getRadius();
            double theta = Math.toRadians(sweepAngle);
            double c = Math.sqrt((double) (x1 - x0) * (x1 - x0) + (double) (y1 - y0) * (y1 - y0)) / 2;
            double x_m = (x0 + x1) / 2;
            double y_m = (y0 + y1) / 2;
            // R is the circle radius for this sweep and b the distance from its center to the
            // chord midpoint; above 180 degrees b turns negative and the center moves to the other
            // side of the chord.
            double R = c / Math.sin(theta / 2);
            double b = c / Math.tan(theta / 2);
            double alpha = Math.atan2(y1 - y0, x1 - x0);
            double beta = (Math.PI / 2) - alpha;
            // The center lies on the perpendicular bisector, b along the normal (-sin alpha, cos
            // alpha), since cos(beta) = sin(alpha) and sin(beta) = cos(alpha).
            double sX = x_m - b * Math.cos(beta);
            double sY = y_m + b * Math.sin(beta);
            // Angle of the start state seen from the center, so the arc begins at that state.
            startAngle = (float) Math.toDegrees(Math.atan2(y0 - sY, x0 - sX));
            oval = new RectF((float) (sX - R), (float) (sY - R), (float) (sX + R), (float) (sY + R));
            // The circle point opposite along the same normal is the arc's midpoint; the tag sits
            // one state radius beyond it.
            tagCenter = new PointF((float) ((sX + (r + R) * Math.cos(beta))), (float) (sY - (r + R) * Math.sin(beta)));

            Matrix matrix = new Matrix();
            // At its midpoint the arc runs parallel to the chord, so rotating by alpha points the
            // arrow from start to end.
            matrix.postRotate((float) Math.toDegrees(alpha));
            bMapRotated = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
            // Half the rotated size is subtracted to get the top-left corner that centers the
            // bitmap on the arc midpoint; rotated bounds are used because rotation can enlarge the
            // bitmap.
            arrowCenter = new PointF((float) (sX + R * Math.cos(beta) - bMapRotated.getWidth() / 2), (float) (sY - R * Math.sin(beta) - bMapRotated.getHeight() / 2));
        } else {
            int r = startState.getRadius();
            int sO = startState.getOctant();
            int nSTC = startState.getSelfTransitionsCount();
            int offset = 0;
            // More loops on one state shift the first back by up to three slots, keeping the set
            // around the state's own octant.
            if (nSTC > 6) offset = 3;
            else if (nSTC > 4) offset = 2;
            else if (nSTC > 2) offset = 1;
            // Cell 4 has no place in the ring, so it is handled as the cell below, 7.
            if (sO == 4) sO = 7;
            // Example: octant 1 with three loops gives offset 1, so transitions 0, 1 and 2 land on
            // cells 0, 1 and 2. Adding 8 keeps the sum non-negative, as index minus offset can
            // reach -3.
            sO = octantArray[(8 + Arrays.asList(octantArray).indexOf(sO) - offset + transitionNumber) % 8];

            // Unit x and y offsets of the chosen cell; diagonal cells move on both axes.
            int positionCoeff[] = new int[2];
            switch (sO) {
                case 0:
                    positionCoeff[0] = -1;
                    positionCoeff[1] = -1;
                    break;
                case 1:
                    positionCoeff[0] = 0;
                    positionCoeff[1] = -1;
                    break;
                case 2:
                    positionCoeff[0] = 1;
                    positionCoeff[1] = -1;
                    break;
                case 3:
                    positionCoeff[0] = -1;
                    positionCoeff[1] = 0;
                    break;
                case 4:
                    positionCoeff[0] = 0;
                    positionCoeff[1] = 1;
                    break;
                case 5:
                    positionCoeff[0] = 1;
                    positionCoeff[1] = 0;
                    break;
                case 6:
                    positionCoeff[0] = -1;
                    positionCoeff[1] = 1;
                    break;
                case 7:
                    positionCoeff[0] = 0;
                    positionCoeff[1] = 1;
                    break;
                case 8:
                    positionCoeff[0] = 1;
                    positionCoeff[1] = 1;
                    break;
            }
            // The loop circle is centered r from the state along that offset, r on each axis for
            // diagonals, with radius r * sqrt(2); its tag sits 2.5 r out on the same line.
            double x_m = startState.getX() + positionCoeff[0] * r;
            double y_m = startState.getY() + positionCoeff[1] * r;
            double tagX = startState.getX() + positionCoeff[0] * 2.5 * r;
            double tagY = startState.getY() + positionCoeff[1] * 2.5 * r;
            double z = Math.sqrt(2.0 * r * r);
            oval = new RectF((float) (x_m - z), (float) (y_m - z), (float) (x_m + z), (float) (y_m + z));
            tagCenter = new PointF((float) tagX, (float) tagY);
            // With sweepAngle at 360, starting from 0 draws the whole circle.
            startAngle = 0;

        }
    }

    public Bitmap getArrowBitmap() {
        return bMapRotated;
    }

    /**
     * Hit test over the 3r by 2r box around the tag; a hit also turns the paint green, a miss
     * leaves the color. tagCenter exists only after updateTransition.
     */
    public boolean isTagSelected(float x, float y) {
        boolean r = false;
        int R = startState.getRadius();
        if (x > tagCenter.x - (1.5 * R) && x < tagCenter.x + (1.5 * R) && y > tagCenter.y - (R) && y < tagCenter.y + (R)) {
            r = true;
            paint.setColor(Color.GREEN);
        }
        return r;
    }

    public void unselect() {
        paint.setColor(Color.BLACK);
    }

    public void select() {
        paint.setColor(Color.RED);
    }

    public Paint getPaint() {
        return paint;
    }

    public PointF getTagCenter() {
        return tagCenter;
    }

    public RectF getOval() {
        return oval;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public State getStartState() {
        return startState;
    }

    public State getEndState() {
        return endState;
    }

    /**
     * Identity of both end states, not an ordering: 0 for the same pair, otherwise -1, never
     * positive.
     */
    public int compareTo(StateTransition t) {
        if (startState == t.getStartState() && endState == t.getEndState()) return 0;
        else return -1;
    }

    public PointF getArrowCenter() {
        return arrowCenter;
    }

    public String getInput() {
        return this.input;
    }

    public String getOutput() {
        return this.output;
    }

    public void setInput(String s) {
        this.input = s;
    }

    public void setOutput(String s) {
        this.output = s;
    }

    public RectF getTagRect() {
        int r = startState.getRadius();
        // A box 3r wide and 2r high around the tag center, built anew on each call.
        return new RectF(tagCenter.x - 3 * r / 2, tagCenter.y - r, tagCenter.x + 3 * r / 2, tagCenter.y + r);
    }

    public boolean containsState(State s) {
        // Reference comparison, so a distinct State with equal content does not count.
        return s == startState || s == endState;
    }

    /**
     * Treats input as a pattern where 'X' matches any character and lengths must match: "1X0"
     * accepts "100" and "110" but not "101" or "10".
     */
    public boolean containsInput(String s) {
        boolean contains = true;
        int l = input.length();
        if (l != s.length()) contains = false;
        else
            for (int i = 0; i < l; i++) {
                if (input.charAt(i) != 'X' && input.charAt(i) != s.charAt(i)) contains = false;
            }
        return contains;
    }
}
