/*
 * Computes the geometry of a NAND gate symbol sized by its input count for Android drawing: input
 * points, an output point, and one Path with a flat back, a half-oval front and a bubble. The
 * getters return those shared objects.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class NandGate implements Gate {
    private List<PointF> inputs;
    private PointF out;
    private float x;
    private float y;
    private Path path;
    private RectF oval;
    private float andGateLength = 80f;
    private float andGateHeight = 60f;

    public NandGate(float x, float y, int nInputs) {
        int nInX2 = nInputs * 2;
        // Each input adds 30 units of height, and inputs sit at odd multiples of height / (2 *
        // nInputs); two inputs give y - 15 and y + 15.
        andGateHeight = 30 * nInputs;
        andGateLength = 80f;
        float separation = andGateHeight / nInX2;
        oval = new RectF(x - andGateLength / 4, y - andGateHeight / 2,
                3 * andGateLength / 4 + x,
                andGateHeight / 2 + y);
        this.x = x;
        this.y = y;
        path = new Path();
        inputs = new ArrayList<>();
        for (int i = 1; i < nInX2; i += 2)
            inputs.add(new PointF(x, y - andGateHeight / 2 + i * separation));
        out = new PointF(3 * andGateLength / 4 + x, y);
        path.moveTo(x, andGateHeight / 2 + y);
        path.lineTo(x, y - andGateHeight / 2);
        path.lineTo(andGateLength / 4 + x, y - andGateHeight / 2);
        // This is the right half of the oval, from top to bottom, and addArc starts a new contour.
        // The radius-4 bubble is centred 4 past out, so it touches the body there.
        path.addArc(oval, -90, 180);
        path.lineTo(x, andGateHeight / 2 + y);
        path.addCircle(out.x + 4, out.y, 4, Path.Direction.CW);
    }

    @Override
    public PointF getInput(int index) {
        if (index < 0 || index >= inputs.size()) {
            return null;
        } else {
            return inputs.get(index);
        }
    }

    @Override
    public PointF getOutput() {
        return out;
    }

    @Override
    public Path getStrokePath() {
        return path;
    }

    @Override
    public Path getFillPath() {
        return path;
    }

    @Override
    public RectF getOval() {
        return oval;
    }

}
