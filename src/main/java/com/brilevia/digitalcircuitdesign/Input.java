/*
 * Precomputes an input box symbol: a 40 by 40 square with its left edge at x and centred on y, two
 * output pins, and a radius-4 circle beside one of them. Orientation picks whether the pins leave
 * through the right side or the bottom. The label is only stored and the path never draws it.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Input
{
    private float height, width, x, y;
    private Path path;
    private List<PointF> outputs;
    private Orientation orientation;
    private String label;

    public Input(float x, float y)
    {
        // The default layout is horizontal, with pins at (x+40, y-10) and (x+40, y+10) and the
        // circle centred at (x+44, y+10).
        this.label = "";
        this.height = 40;
        this.width = 40;
        this.x = x;
        this.y = y;
        this.path = new Path();
        this.orientation = Orientation.HORIZONTAL;
        outputs = new ArrayList<>();
        outputs.add(new PointF(x + this.width, y - 10));
        outputs.add(new PointF(x + this.width, y + 10));
        this.path.addRect(x, y - this.height / 2, x + this.width, y + this.height / 2, Path.Direction.CW);
        this.path.addCircle(x + this.width + 4, y + 10, 4, Path.Direction.CW);
    }

    public Input(float x, float y, Orientation orientation)
    {
        this.label = "";
        this.height = 40;
        this.width = 40;
        this.x = x;
        this.y = y;
        this.path = new Path();
        this.orientation = orientation;
        outputs = new ArrayList<>();
        // Here pin 1 sits at the circle centre, (x+44, y+10). A null orientation matches neither
        // branch and leaves no pins, so getOutput then returns null for every index.
        if(orientation == Orientation.HORIZONTAL)
        {
            outputs.add(new PointF(x + this.width, y - 10));
            outputs.add(new PointF(x + this.width + 4, y + 10));
            this.path.addCircle(x + this.width + 4, y + 10, 4, Path.Direction.CW);
        }
        else if(orientation == Orientation.VERTICAL)
        {
            // Vertical pins are on the bottom edge at x+10 and at the circle centre, (x+30, y+24).
            outputs.add(new PointF(x + 10, y + this.height / 2));
            outputs.add(new PointF(x + 30, y + this.height / 2 + 4));
            this.path.addCircle(x + 30, y + this.height / 2 + 4, 4, Path.Direction.CW);
        }

        this.path.addRect(x, y - this.height / 2, x + this.width, y + this.height / 2, Path.Direction.CW);
    }

    public PointF getOutput(int index)
    {
        if((index >= 0) && (index < outputs.size()))
        {
            return outputs.get(index);
        }
        return null;
    }

    public Path getPath()
    {
        return this.path;
    }

    public float getX()
    {
        return this.x;
    }

    public float getY()
    {
        return this.y;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return this.label;
    }

    public enum Orientation
    {
        HORIZONTAL, VERTICAL
    }
}
