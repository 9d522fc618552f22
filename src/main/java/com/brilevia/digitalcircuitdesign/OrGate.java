package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * OR gate outline with ports and paths fixed at construction. The geometry matches NorGate, minus
 * the complement circle.
 */
public class OrGate implements Gate {

    Path strokePath, fillPath;
    float inputHeight;
    PointF out;
    List<PointF> inputs;
    RectF oval;
    float radius = 60, height = 60, flat = 20;
    double stepAngle, baseAngle;
    private float x, y;

    public OrGate(float x, float y, int nInputs) {
        this.x = x;
        this.y = y;
        this.strokePath = new Path();
        this.fillPath = new Path();

        inputHeight = nInputs * height / 2;
        float xSpLeft = x - flat - radius;                                      // x coord of the input arc center
        float ySpUp = y - height / 2, ySpDown = y + height / 2;                 // y coord for up and down sp
        // Makes inputHeight * sin(theta) = 30, so the fill arc meets the top and bottom edges.
        // With 1 input the ratio is 1 and theta is 90 degrees.
        double theta = Math.asin(Math.sin(Math.PI / 6) * radius / inputHeight); // half angle of the filled input arc
        float xSpMid = (float) (xSpLeft + radius * Math.cos(theta)), ySpMid = y;
        float xOutIn = x;
        float xOutOut = (float) (x + radius * Math.sqrt(3) / 2), yOutOut = y;

        // Bounds of the ellipse that holds the input arcs and the input ports.
        this.oval = new RectF(xSpLeft - radius, ySpMid - inputHeight, xSpLeft + radius, ySpMid + inputHeight);

        //construct input ports
        inputs = new ArrayList<>();
        // Splits 60 degrees into one slice per input, with a port at each slice centre. For 2
        // inputs the ports are at -15 and 15 degrees.
        stepAngle = Math.PI / (nInputs * 3);                    // angle = pi / 3
        baseAngle = -Math.PI / 6 + stepAngle / 2;

        for (int i = 0; i < nInputs; i++) {
            double angle = baseAngle + i * stepAngle;
            inputs.add(new PointF(
                    (float) (xSpLeft + radius * Math.cos(angle)),
                    (float) (ySpMid + inputHeight * Math.sin(angle))
            ));
        }

        out = new PointF(xOutOut, yOutOut);

        //Non-filled figure
	// top edge to output
        strokePath.moveTo(xSpMid, ySpUp);
        // The circle's top equals ySpUp, so arcTo first draws the straight top edge. The arc then
        // ends at the output point (x + 52, y).
        strokePath.arcTo(new RectF(xOutIn - radius, ySpDown - height, xOutIn + radius, ySpDown + height), -90, 60);

	// output to bottom edge
        strokePath.arcTo(new RectF(xOutIn - radius, ySpUp - height, xOutIn + radius, ySpUp + height), 30, 60);

	// bottom edge back to the input side
        strokePath.lineTo(xSpMid, ySpDown);

	// input side arc
        strokePath.addArc(new RectF(xSpLeft - radius, ySpMid - inputHeight, xSpLeft + radius, ySpMid + inputHeight),
                -30, 60);

        //filled figure
	// top edge to output
        fillPath.moveTo(xSpMid, ySpUp);
        fillPath.arcTo(new RectF(xOutIn - radius, ySpDown - height, xOutIn + radius, ySpDown + height), -90, 60);

	// output to bottom edge
        fillPath.arcTo(new RectF(xOutIn - radius, ySpUp - height, xOutIn + radius, ySpUp + height), 30, 60);

	// bottom edge back to the input side
        fillPath.lineTo(xSpMid, ySpDown);

	// input side arc
        fillPath.addArc(new RectF(xSpLeft - radius, ySpMid - inputHeight, xSpLeft + radius, ySpMid + inputHeight),
                (float) -Math.toDegrees(theta), (float) Math.toDegrees(2 * theta));

        // Even-odd removes the arc segment that lies inside the body, giving the concave input
        // side.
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
    public PointF getInput(int input) {
        // An out-of-range index yields null.
        return (input >= 0 && input < inputs.size()) ? inputs.get(input) : null;
    }

    @Override
    public RectF getOval() {
        return oval;
    }
}
