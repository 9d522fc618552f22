/*
 * Precomputes a JK flip-flop symbol laid out like the D version: a 90 by 120 box with its left
 * edge at x, centred on y, a clock triangle, a reset circle below and an output circle on the
 * right. It differs in having two inputs and a clock centred on y.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class JKFlipFlop implements  FlipFlop
{
    private float x, y;
    private Path path;
    private float height, width;
    private PointF CLK, RST;
    private List<PointF> inputs, outputs;

    public JKFlipFlop(float x, float y)
    {
        this.height = 120;
        this.width = 90;
        this.inputs = new ArrayList<>();
        this.outputs = new ArrayList<>();
        this.x = x;
        this.y = y;
        this.path = new Path();
        this.path.addRect(x, y - this.height / 2, x + this.width, y + this.height / 2, Path.Direction.CW);
        this.path.moveTo(x, y - 10);
        // The apex sits about 17.3 right of the edge, between y-10 and y+10, so the clock pin is
        // (x, y).
        this.path.lineTo((float)Math.sin(Math.PI / 3) * 20 + x, y);
        this.path.lineTo(x, y + 10);
        this.CLK = new PointF(x, y);

        // The reset circle hangs below the bottom centre, and its pin is the circle centre, (x+45,
        // y+64).
        this.path.addCircle(x + this.width / 2, y + this.height / 2 + 4, 4, Path.Direction.CW);
        this.RST = new PointF(x + this.width / 2, y + this.height / 2 + 4);

        // Inputs 0 and 1 sit at y-30 and y+30 on the left edge, and getInput returns null for any
        // other index.
        inputs.add(new PointF(x, y - 30));
        inputs.add(new PointF(x, y + 30));
        this.path.addCircle(x + this.width + 4, y + 30, 4, Path.Direction.CW);

        outputs.add(new PointF(x + this.width, y - 30));
        outputs.add(new PointF(x + this.width + 4, y + 30));
    }

    @Override
    public PointF getCLK()
    {
        return CLK;
    }

    @Override
    public PointF getRST()
    {
        return RST;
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
    public PointF getOutput(int index)
    {
        if((index >= 0) && (index < outputs.size()))
        {
            return outputs.get(index);
        }
        return null;
    }

    @Override
    public Path getPath()
    {
        return this.path;
    }
}
