/*
 * Builds orthogonal wire paths between two points once, at construction, and exposes only the
 * path. Three constructors draw horizontal, then vertical, then horizontal with the vertical jog
 * at some column. The constructor taking a Type draws a single L bend. Later changes to the given
 * points do not reshape a path that is already built.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;

public class Connection
{
    private Path path;
    private PointF origin, destination;
    private Type type;

    public Connection(PointF point1, PointF point2)
    {
        // The jog sits at the midpoint, so (0,0) to (100,50) gives (0,0), (50,0), (50,50),
        // (100,50).
        final float middleX = ((point1.x + point2.x) / 2);
        this.origin = point1;
        this.destination = point2;
        this.path = new Path();
        this.type = Type.TWOPOINTS;
        this.path.moveTo(point1.x, point1.y);
        this.path.lineTo(middleX, point1.y);
        this.path.lineTo(middleX, point2.y);
        this.path.lineTo(point2.x, point2.y);
    }

    public Connection(PointF point1, PointF point2, Type type)
    {
        this.origin = point1;
        this.destination = point2;
        this.path = new Path();
        this.type = Type.TWOPOINTS;
        // Goes vertical first at point1's x, then horizontal, so (0,0) to (100,50) bends at
        // (0,50).
        this.path.moveTo(point1.x, point1.y);
        this.path.lineTo(point1.x, point2.y);
        this.path.lineTo(point2.x, point2.y);
    }

    public Connection(PointF origin, PointF destination, float offset, float middleX)
    {
        // Here middleX is an absolute column shifted by offset, so wires given the same column can
        // be pushed apart.
        middleX += offset;
        this.origin = origin;
        this.destination = destination;
        this.path = new Path();
        this.type = Type.TWOPOINTS;
        this.path.moveTo(origin.x, origin.y);
        this.path.lineTo(middleX, origin.y);
        this.path.lineTo(middleX, destination.y);
        this.path.lineTo(destination.x, destination.y);
    }

    public Connection(PointF origin, PointF destination, float offset)
    {
        // Midpoint plus offset, so (0,0) to (100,50) with offset 10 jogs at x=60.
        float middleX = (origin.x + destination.x) / 2;
        middleX += offset;
        this.origin = origin;
        this.destination = destination;
        this.path = new Path();
        this.type = Type.TWOPOINTS;
        this.path.moveTo(origin.x, origin.y);
        this.path.lineTo(middleX, origin.y);
        this.path.lineTo(middleX, destination.y);
        this.path.lineTo(destination.x, destination.y);
    }

    public Path getPath()
    {
        return this.path;
    }

    public enum Type
    {
        ONEPOINT, TWOPOINTS;
    }
}
