/*
 * Precomputes an AND gate symbol with its flat left edge at x and its vertical centre at y. The
 * height grows by 30 per input, inputs are spaced down the left edge, and the output is the
 * rightmost point of the arc. The getters only return the stored objects.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class AndGate implements Gate
{
    private float andGateHeight = 60;
    private float andGateLength = 80;
    private float x, y;
    private RectF oval;
    private Path path;
    private List<PointF> inputs;
    private PointF out;

    public AndGate(float x, float y, int inputsNumber)
    {
        int doubledInputs = inputsNumber * 2;
        // Two inputs give height 60 and separation 15, so the pins land at y-15 and y+15. Zero
        // inputs leave the input list empty.
        this.andGateHeight = 30 * inputsNumber;
        this.andGateLength = 80;
        float separation = andGateHeight / doubledInputs;
        // The oval spans x-20 to x+60, so its top point at x+20 is where the straight top edge
        // ends, and its right extreme at x+60 is the output.
        oval = new RectF(x - andGateLength / 4,
                y - andGateHeight / 2, andGateLength * 3 / 4 + x, y + andGateHeight / 2);
        this.x = x;
        this.y = y;
        path = new Path();
        inputs = new ArrayList<>();
        // Inputs sit at the odd multiples of half the spacing, centred along the left edge
        for(int i = 1; i < doubledInputs; i += 2)
        {
            inputs.add(new PointF(x, y - andGateHeight / 2 + i * separation));
        }
        out = new PointF(andGateLength * 3 / 4 + x, y);
        path.moveTo(x, y + andGateHeight / 2);
        path.lineTo(x, y - andGateHeight / 2);
        path.lineTo(x + andGateLength / 4, y - andGateHeight / 2);
        // Sweeping 180 degrees from -90 draws the right half of the oval, from top to bottom. The
        // next line joins its bottom end back to the left edge.
        path.addArc(oval, -90, 180);
        path.lineTo(x, y + andGateHeight / 2);
    }

    @Override
    public PointF getInput(int index)
    {
        if((index >= 0) && (index < inputs.size()))
        {
            return inputs.get(index);
        }
        return null;
    }

    @Override
    public PointF getOutput()
    {
        return out;
    }

    @Override
    public Path getStrokePath()
    {
        return this.path;
    }

    @Override
    public Path getFillPath()
    {
        return this.path;
    }

    @Override
    public RectF getOval()
    {
        return oval;
    }
}
