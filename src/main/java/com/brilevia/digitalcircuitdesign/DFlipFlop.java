/*
 * Precomputes a D flip-flop symbol: a 90 by 120 box with its left edge at x, centred on y. One
 * path holds the box, a clock triangle, a reset circle below and an output circle on the right,
 * and the matching pin points are stored alongside it.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class DFlipFlop implements  FlipFlop
{
    private float x, y;
    private Path path;
    private float height, width;
    private PointF CLK, RST, in;
    private List<PointF> outputs;

    public DFlipFlop(float x, float y)
    {
        this.height = 120;
        this.width = 90;
        this.outputs = new ArrayList<>();
        this.x = x;
        this.y = y;
        this.path = new Path();
        this.path.addRect(x, y - this.height / 2, x + this.width, y + this.height / 2, Path.Direction.CW);
        this.path.moveTo(x, y + 20);
        // The apex sits 20·sin(60°), about 17.3, right of the edge, between y+20 and y+40. The
        // clock pin is at the base midpoint, y+30.
        this.path.lineTo((float)Math.sin(Math.PI / 3) * 20 + x, y + 30);
        this.path.lineTo(x, y + 40);
        this.CLK = new PointF(x, y + 30);

        this.path.addCircle(x + this.width / 2, y + this.height / 2 + 4, 4, Path.Direction.CW);
        this.RST = new PointF(x + this.width / 2, y + this.height / 2 + 4);

        // There is a single data input, and getInput returns this point for every index.
        this.in = new PointF(x, y - 30);
        this.path.addCircle(x + this.width + 4, y + 30, 4, Path.Direction.CW);

        // Output 0 is on the box edge at y-30, and output 1 is at the circle centre, (x+94, y+30).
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
        return in;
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
