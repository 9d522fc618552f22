/*
 * Holds a square outline, a label and an input port at (x, y).
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Path;
import android.graphics.PointF;

public class Output {
	private float x,y,height,width;
	private String label;
	private Path path;
	private PointF in;
	
	public Output(float x, float y) {
		height = width = 40;
		this.x = x;
		this.y = y;
		this.path = new Path();
		//input port
		this.in = new PointF(x, y);
		
		// The 40-by-40 square spans x to x + 40 and is centred vertically on y, so the input port
		// sits at the middle of its left edge.
		this.path.addRect(x, y - height / 2, x + width, y + height / 2, Path.Direction.CW);
	}
	
	public PointF getInput() {
		return in;
	}
	
	public Path getPath() {
		return path;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public String getLabel()
	{
		return this.label;
	}
}
