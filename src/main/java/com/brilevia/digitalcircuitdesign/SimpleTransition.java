package com.brilevia.digitalcircuitdesign;

import java.io.Serializable;

public class SimpleTransition implements Serializable{
	private String input;
	private String output;
	private SimpleState endState;
	
	public SimpleTransition(String input, String output, SimpleState endState)
	{
		this.input = input;
		this.output = output;
		this.endState = endState;
	}
	
	public String getOutput()
	{
		return this.output;
	}
	
	public SimpleState getEndState()
	{
		return this.endState;
	}
	
	/**
	 * 
	 * @param currentInput the input to test; 'X' in this transition's input matches any value
	 * @return true, if a transition occurs for the current given Input
	 * 		   false, otherwise 
	 */
	public boolean containsInput(String currentInput)
	{
		// The two strings must be the same length to match. An 'X' in this transition's input is a
		// wildcard, so "1X" matches "10" and "11". An 'X' in currentInput matches only an 'X'
		// here.
		boolean containsInput = true;
		int inputSize = this.input.length();
		if (inputSize != currentInput.length())
		{
			containsInput = false;
		}
		else
		{
			for (int i = 0; i < inputSize; i++)
			{
				char c = this.input.charAt(i);
				if (c != 'X' && c != currentInput.charAt(i))
				{
					containsInput = false;
				}
			}
		}
		return containsInput;
	}
}
