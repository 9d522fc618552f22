/*
 * Precomputes a triangle symbol with its 40-high left side at x, centred on y, and its apex about
 * 34.6 to the right. A radius-4 circle is centred on the apex. The input pin is the midpoint of
 * the left side and the output pin is the apex.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;

public class Inverter
{
    private float x, y;
    private Path path;
    float inverterHeight = 40;
    /**
     * Field initialisers run in order before the constructor body, so the length is 40·sin(60°),
     * about 34.64.
     */
    float inverterLength = (float)(inverterHeight * Math.sin(Math.PI / 3));
    private PointF in, out;

    public Inverter(float x, float y)
    {
        this.path = new Path();
        this.x = x;
        this.y = y;
        this.in = new PointF(x, y);
        this.out = new PointF(x + this.inverterLength, y);
        this.path.moveTo(x, y);
        this.path.lineTo(x, y - inverterHeight / 2);
        this.path.lineTo(x + this.inverterLength, y);
        this.path.lineTo(x, y + inverterHeight / 2);
        this.path.lineTo(x, y);
        this.path.addCircle(this.out.x, this.out.y, 4, Path.Direction.CW);
    }

    public Path getPath()
    {
        return path;
    }

    public PointF getInput()
    {
        return this.in;
    }

    public PointF getOutput()
    {
        return this.out;
    }
}
