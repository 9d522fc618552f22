/*
 * Contract for flip-flop symbols: clock, reset, indexed input and output pin points, and one path
 * for the whole outline.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;

public interface FlipFlop
{
    public PointF getCLK();
    public PointF getRST();
    public PointF getInput(int index);
    public PointF getOutput(int index);
    public Path getPath();
}
