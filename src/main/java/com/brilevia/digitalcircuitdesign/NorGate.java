package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Gate drawn as an OR outline with a small circle just right of the output point marking the
 * complement. Ports and both paths are fixed at construction.
 */
public class NorGate implements Gate{
    Path strokePath, fillPath;
    RectF oval;
    float inputHeight;
    PointF out;
    List<PointF> inputs;
    float radius = 60, height = 60, flat = 20;
    double stepAngle, baseAngle;
    private float x,y;

    public NorGate(float x, float y, int nInputs) {
        this.x = x;
        this.y = y;
        this.strokePath = new Path();
        this.fillPath = new Path();

        // Half height of the input-side ellipse, growing with the input count: 3 inputs give 3 *
        // 60 / 2 = 90.
        inputHeight = nInputs * height / 2;
        float xSpLeft = x - flat - radius;                                      // x coord of the input arc center
        float ySpUp = y - height / 2, ySpDown = y + height / 2;                 // y coord for up and down sp
        // Chosen so the fill arc ends at the y of the top and bottom edges: inputHeight *
        // sin(theta) = 30. With 2 inputs the ratio is 0.5 and theta is 30 degrees, so xSpMid is
        // about xSpLeft + 52.
        double theta = Math.asin(Math.sin(Math.PI / 6) * radius / inputHeight); // half angle of the filled input arc
        float xSpMid = (float) (xSpLeft + radius * Math.cos(theta)), ySpMid = y;
        float xOutIn = x;
        float xOutOut = (float) (x + radius * Math.sqrt(3) / 2), yOutOut = y;

        this.oval = new RectF(xSpLeft - radius, ySpMid - inputHeight, xSpLeft + radius, ySpMid + inputHeight);

        //construct input ports
        inputs = new ArrayList<>();
        // The 60 degree input span is split into one slice per input, with each port at the middle
        // of its slice. For 3 inputs the steps are 20 degrees and the ports sit at -20, 0 and 20
        // degrees.
        stepAngle = Math.PI / (nInputs * 3);                    // angle = pi / 3
        baseAngle = -Math.PI / 6 + stepAngle / 2;

        for (int i = 0; i < nInputs; i++) {
            double angle = baseAngle + i * stepAngle;
            // x uses radius and y uses inputHeight, so ports lie on the same ellipse as oval and
            // the input arcs.
            inputs.add(new PointF(
                    (float) (xSpLeft + radius * Math.cos(angle)),
                    (float) (ySpMid + inputHeight * Math.sin(angle))
            ));
        }
        out = new PointF(xOutOut, yOutOut);

        //Non-filled figure
        // top edge to output
        strokePath.moveTo(xSpMid, ySpUp);
        // This circle's top is (x, ySpUp), so arcTo first adds the flat top edge. The arc ends at
        // (x + 52, y), which is the output point.
        strokePath.arcTo(new RectF(xOutIn - radius, ySpDown - height, xOutIn + radius, ySpDown + height), -90, 60);

        // output to bottom edge
        strokePath.arcTo(new RectF(xOutIn - radius, ySpUp - height, xOutIn + radius, ySpUp + height), 30, 60);

        // bottom edge back to the input side
        strokePath.lineTo(xSpMid, ySpDown);

        // input side arc
        strokePath.addArc(new RectF(xSpLeft - radius, ySpMid - inputHeight, xSpLeft + radius, ySpMid + inputHeight),
                          -30, 60);

        //Complement output port
        strokePath.addCircle(out.x + 4, out.y, 4, Path.Direction.CW);

        //filled figure
        // top edge to output
        fillPath.moveTo(xSpMid, ySpUp);
        // The fill must trace the same outline as the stroke so both line up when drawn.
        fillPath.arcTo(new RectF(xOutIn - radius, ySpDown - height, xOutIn + radius, ySpDown + height), -90, 60);

        // output to bottom edge
        fillPath.arcTo(new RectF(xOutIn - radius, ySpUp - height, xOutIn + radius, ySpUp + height), 30, 60);

        // bottom edge back to the input side
        fillPath.lineTo(xSpMid, ySpDown);

        // input side arc
        fillPath.addArc(new RectF(xSpLeft - radius, ySpMid - inputHeight, xSpLeft + radius, ySpMid + inputHeight),
                (float) -Math.toDegrees(theta), (float) Math.toDegrees(2 * theta));

        //Complement output port
        fillPath.addCircle(out.x + 4, out.y, 4, Path.Direction.CW);

        // The fill arc's end points are the body's left corners and it bulges into the body.
        // Even-odd therefore cuts that segment out, leaving a concave input side.
        fillPath.setFillType(Path.FillType.EVEN_ODD);

    }

    @Override
    public Path getStrokePath() {
        return strokePath;
    }

    @Override
    public Path getFillPath() {
        return fillPath;
    }

    @Override
    public PointF getOutput() {
        return out;
    }

    @Override
    public PointF getInput(int in) {
        // An out-of-range index returns null instead of throwing.
        return (in >= 0 && in < inputs.size()) ? inputs.get(in) : null;
    }

    @Override
    public RectF getOval() {
        return oval;
    }
}
