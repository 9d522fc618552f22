/*
 * Contract for gate symbols: indexed input pins, one output pin, separate stroke and fill paths,
 * and an oval rectangle.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public interface Gate
{
    PointF getInput(int index);
    PointF getOutput();
    Path getStrokePath();
    Path getFillPath();
    RectF getOval();
}
