/*
 * Models a circular state on a drawing canvas. It keeps a centre, radius, label, output string,
 * self-transition count and a Paint whose colour marks hit and selection status. The constructor
 * puts the state in one of nine screen regions through updateOctant. setCenter does not refresh
 * that region, so updateOctant must be called again with the canvas size after a move. Paint is
 * transient and comes back null after deserialisation, so newPaint must run before getPaint,
 * isSelected, select or unselect.
 */
package com.brilevia.digitalcircuitdesign;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;

public class State implements Serializable{
	
	private transient Paint paint;
	private String label;
	private String output;
	private int radius;
	private float x, y;
    private int octant;
    private int nSelfTransitions = 0;
	
	public State(float x, float y, int radius, String label, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.label = label;
		// Output starts as "_" until setOutput replaces it.
		this.output = "_";
		
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.CYAN);

        updateOctant(width, height);
	}

    public int getSelfTransitionsCount()
    {
        return nSelfTransitions;
    }

    public void incSelfTransitionsCount()
    {
        nSelfTransitions++;
    }

    public void decSelfTransitionsCount()
    {
        nSelfTransitions--;
    }

    public void updateOctant(int width, int height)
    {
        // The region is row * 3 + column, in the range 0–8. With integer division, width 900 gives
        // xThreshold 300: x below 300 is column 0, x from 300 to 600 is column 1, and x above 600
        // is column 2. A point exactly at 600 stays in the centre column, and a bottom-right point
        // gives 6 + 2 = 8.
        float xThreshold = width/3, yThreshold = height/3;
        if (this.y < yThreshold)
        {
            this.octant = 0;
        }
        else if (this.y > yThreshold*2)
        {
            this.octant = 6;
        }
        else
        {
            this.octant = 3;
        }

        if (!(this.x < xThreshold)) //center or right
        {
            if (this.x > xThreshold*2)
                this.octant += 2;
            else
                this.octant += 1;
        }
    }

    public int getOctant()
    {
        return this.octant;
    }
	
	public boolean isSelected(float xMouse, float yMouse)
	{
		boolean isSelected = false;
		// Tests against the bounding square rather than the circle. The inequalities are strict,
		// so a point exactly on the square's edge misses. A hit also turns the paint green.
		if (xMouse < this.x + this.radius && xMouse > this.x - this.radius &&
				yMouse < this.y + this.radius && yMouse > this.y - this.radius)
		{
			isSelected = true;
			paint.setColor(Color.GREEN);
		}
		
		return isSelected;
	}
	
	public void changeOrientation()
	{
		
	}
	
	public void unselect()
	{
		paint.setColor(Color.CYAN);
	}
	
	public void select()
	{
		paint.setColor(Color.RED);
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public float getX()
	{
		return this.x;
	}
	
	public float getY()
	{
		return this.y;
	}
	
	public int getRadius()
	{
		return this.radius;
	}
	
	public void setCenter(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public Paint getPaint()
	{
		return this.paint;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public String getOutput()
	{
		return this.output;
	}
	
	public void setOutput(String output)
	{
		this.output = output;
	}

    public void newPaint()
    {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.CYAN);
    }
	
}
