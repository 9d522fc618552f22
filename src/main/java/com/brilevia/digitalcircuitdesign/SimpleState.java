/*
 * Serializable state record with a label, an output string, an integer code and a list of
 * SimpleTransition objects whose end states point to other SimpleState instances.
 */
package com.brilevia.digitalcircuitdesign;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleState implements Serializable{
	
	private String label;
	private String output;
	/**
	 * Null until setTransitions is called, because the constructor does not set it.
	 */
	private ArrayList<SimpleTransition> transitions;
    /**
     * Stays 0 until setCode is called.
     */
    private int code;

	
	public void setTransitions(ArrayList<SimpleTransition> transitions)
	{
		this.transitions = transitions;
	}
	
	public ArrayList<SimpleTransition> getTransitions()
	{
		return this.transitions;
	}
	
	public SimpleState(String label, String output)
	{
		this.label = label;
		this.output = output;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public String getOutput()
	{
		return this.output;
	}

    public void setCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return this.code;
    }
}
