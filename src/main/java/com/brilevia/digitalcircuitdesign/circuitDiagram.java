/*
 * Turns minimised Boolean functions passed in the launching Intent into a drawn two-level gate
 * circuit, optionally feeding D or JK flip-flops. onCreate reads the counts, the system, solution
 * and flip-flop types and the cube lists into fields, then hosts a MyView inside a ScrollView.
 * MyView.onMeasure makes the view tall enough for every function's band, onSizeChanged builds the
 * input columns, flip-flops, outputs, gates and wires once on the first layout, and onDraw paints
 * those lists. Each function gets a horizontal band whose height grows by 30 px per literal of
 * each cube.
 */
package com.brilevia.digitalcircuitdesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled by onCreate and by MyView.onSizeChanged; the inner view reads them directly.
 */
public class circuitDiagram extends Activity
{
	/*List of diagram elements*/
	List<AndGate> andGates = new ArrayList<AndGate>();
	List<OrGate> orGates = new ArrayList<OrGate>();
	List<Connection> connections = new ArrayList<Connection>();
	List<Inverter> inverters = new ArrayList<Inverter>();
	List<Input> inputs = new ArrayList<Input>();
	List<Output> outputs = new ArrayList<Output>();
	List<DFlipFlop> dFlipFlops = new ArrayList<DFlipFlop>();
	List<JKFlipFlop> jkFlipFlops = new ArrayList<JKFlipFlop>();
	/**
	 * Receives every gate onSizeChanged creates through GateFactory, at both logic levels.
	 */
	List<Gate> gates = new ArrayList<Gate>();
	
	int nInputs;
	int nOutputs;
	int nFlipFlops;
	/**
	 * Solution entries per flip-flop: 1 for D, 2 for JK (J then K). It keeps its default 0 for
	 * systems other than Mealy or Moore, so the solution array then holds only the nOutputs output
	 * functions.
	 */
	int flipFlopInputCount;
	
	Options.FlipFlop flipFlopType;
	Options.System systemType;
	Options.Solution solutionType;
	
	/**
	 * One cube list per function: the first nFlipFlops*flipFlopInputCount lists are flip-flop
	 * inputs, the rest are outputs. In each int[] cube, a 1 bit in [0] marks a variable absent
	 * from the term and [1] holds the variable values; the leftmost of nOrderBy bits maps to input
	 * 0.
	 */
	ArrayList<int[]>[] solutions;
	
	/**
	 * Constant source labelled 1. Like the variable inputs it offers two outputs, and the
	 * constant-function wiring below takes output 0 for 1 and output 1 for 0. CLK and RST are
	 * created only for non-combinational systems.
	 */
	Input fixedInput;
	Input CLK;
	Input RST;
	
	/**
	 * Vertical gap after each cube and each function band, and the unit step of
	 * generateOffsetArray.
	 */
	static final float OFFSET = 10f;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
                
		// First we need to get the intent carrying the options
        Intent intent = getIntent();
        
        // Then the number of Inputs and Outputs
        nInputs = intent.getIntExtra(getString(R.string.app_name) + ".nInputs", 2);
        nOutputs = intent.getIntExtra(getString(R.string.app_name) + ".nOutputs", 1);
        nFlipFlops = intent.getIntExtra(getString(R.string.app_name) + ".nFlipFlops", 0);

		// The type of solution used
        solutionType = (Options.Solution)intent.getSerializableExtra(getString(R.string.app_name) + ".solutionType");
	    systemType = (Options.System)intent.getSerializableExtra(getString(R.string.app_name) + ".systemType");

	    if (systemType == Options.System.MEALY || systemType == Options.System.MOORE)
	    {
	    	flipFlopType = (Options.FlipFlop)intent.getSerializableExtra(getString(R.string.app_name) + ".flipFlopType");
			flipFlopInputCount = 1;
		    if (flipFlopType == Options.FlipFlop.JK)
		    {
	    		flipFlopInputCount = 2;
		    }
	    }

	    // Then read Solution
        solutions = new ArrayList[nFlipFlops*flipFlopInputCount + nOutputs];
        // The extra must be an array holding at least this many lists; System.arraycopy throws if
        // it is null, not an array, or too short.
        System.arraycopy(intent.getSerializableExtra(getString(R.string.app_name) + ".solution"), 0, solutions, 0, nFlipFlops*flipFlopInputCount + nOutputs);
        
        // onMeasure sums all function bands, so the view can be taller than the screen and scrolls
        // vertically.
        View v = new MyView(this);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(v);

        setContentView(scrollView);
        
    }
    	
	/**
	 * Holds only the paints; all geometry lives in the activity's lists, so the view draws
	 * whatever onSizeChanged built.
	 */
	public class MyView extends View
	{
	    Paint gateFill = new Paint();
	    Paint gateStroke = new Paint();
	    Paint wirePaint = new Paint();
	    Paint textPaint = new Paint();
 
		public MyView(Context context)
		{
			super(context);
			gateStroke.setColor(Color.BLACK);
			gateStroke.setStyle(Paint.Style.STROKE);
			gateStroke.setAntiAlias(true);
			gateStroke.setStrokeWidth(1.5f);
			gateFill.setColor(Color.LTGRAY);
			gateFill.setStyle(Paint.Style.FILL);
			gateFill.setAntiAlias(true);
			wirePaint.setColor(Color.RED);
			wirePaint.setStyle(Paint.Style.STROKE);
		    wirePaint.setStrokeWidth(2f);
		    wirePaint.setAntiAlias(true);
			textPaint.setTextSize(20);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(Color.RED);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setAntiAlias(true);			
		}
        /**
         * Height is a 100 px header plus one band per function. Each cube adds 30 per literal plus
         * 10, where the literal count is nOrderBy minus the set bits of cube[0]. Flip-flop bands
         * are at least 140 high and output bands at least 60; an empty list counts 70 before that
         * floor. Example: 2 inputs, no flip-flops, one output with masks 0 and 1 gives 70 + 40 =
         * 110, so the height is 210.
         */
        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
        	int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        	int nFFViewHeight = 0;
        	int nOViewHeight = 0;
        	int viewHeaderHeight = 100;
        	int nOrderBy = nInputs + nFlipFlops;
        	int nFlipFlopInputs = flipFlopInputCount * nFlipFlops;
	    	for (int i=0; i<nFlipFlopInputs; i++)
	        {
		    	int viewHeight = 0;
	        	if (solutions[i].size() == 0)
	        	{
    				viewHeight += 70;
        		}
		        for (int[] j : solutions[i])
		        {
					viewHeight += ((nOrderBy-Integer.bitCount(j[0]))*30 + 10);
		        }
		        nFFViewHeight += Math.max(viewHeight,140);
        	}        	
	    	int nSolutions = nFlipFlopInputs + nOutputs;
	    	// Moore outputs depend only on the flip-flop states, so their cubes span nFlipFlops
	    	// variables.
	    	if (systemType == Options.System.MOORE) nOrderBy = nFlipFlops;
	    	for (int i=nFlipFlopInputs; i<nSolutions; i++)
	        {
		    	int viewHeight = 0;
	        	if (solutions[i].size() == 0)
	        	{
    				viewHeight += 70;
        		}
		        for (int[] j : solutions[i])
		        {
					viewHeight += ((nOrderBy-Integer.bitCount(j[0]))*30 + 10);
		        }
		        nOViewHeight += Math.max(viewHeight,60);
        	}
	        setMeasuredDimension(viewWidth, nFFViewHeight + viewHeaderHeight + nOViewHeight);
        }
        
        @Override protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
        	// Builds the scene only on the first layout, when the old size is 0x0; later size
        	// changes keep the existing lists instead of adding a second copy, and positions stay
        	// based on the first width.
        	if (oldw == 0 && oldh == 0)
        	{
	        	float wirePos;
	        	float viewOffset = 65;
	        	float viewYPos = viewOffset;
	        	float perOutputHeight = (h-viewOffset-nFlipFlops*140)/(nOutputs+1);
	        	// Variable columns are 50 apart starting at x = 5, so first-level gates start 20
	        	// px right of where the next column would be: with 3 variables the columns are at
	        	// 5, 55 and 105, and the gates are at 175.
	        	float solutionXPos = (nInputs + nFlipFlops)*50 + 25;
	        	float FFBlockXPos = w -110;
	        	float connectionXPos = w - 200;
	        	float outputXPos = w - 45;	        	
	        	
	        	if (systemType != Options.System.COMBINATIONAL)
	        	{
	        		// Sequential systems need room for the constant, CLK and RST columns (w-260,
	        		// w-210, w-160) and the flip-flop block at w-110, so second-level gates move
	        		// 170 px further left.
	        		connectionXPos = w - 370;
	        	}
	        	
	    		for (int i=0; i<nInputs; i++)
	    		{
	    			// List order matters: variables, then q state inputs, then CLK and RST, then
	    			// the constant. Literal wiring indexes this list by cube bit position.
	    			inputs.add(new Input(i*50+5, 25, Input.Orientation.VERTICAL));
	    			if (systemType == Options.System.COMBINATIONAL)
	    			{
	    				// Combinational variables are lettered from A upwards, since char 65 is
	    				// 'A'.
	    				inputs.get(i).setLabel(String.valueOf((char)(i+65)));
	    			}
	    			else
	    			{
	    				inputs.get(i).setLabel("e" + i);
	    			}
	    		}
				for (int i=nInputs; i<nInputs + nFlipFlops; i++)
				{
					inputs.add(new Input(i*50+5, 25, Input.Orientation.VERTICAL));
					inputs.get(i).setLabel("q"+(i-nInputs));
				}
	    		if (systemType == Options.System.COMBINATIONAL)
	    		{
		    		fixedInput = new Input(w-90, 25, Input.Orientation.VERTICAL);
		    		fixedInput.setLabel("1");
		    		
	    		}
	    		else
	    		{
		    		fixedInput = new Input(w-260, 25, Input.Orientation.VERTICAL);
		    		fixedInput.setLabel("1");
		    		CLK = new Input(w-210, 25, Input.Orientation.VERTICAL);
		    		CLK.setLabel("CLK");
		    		inputs.add(CLK);
		    		RST = new Input(w-160, 25, Input.Orientation.VERTICAL);
		    		RST.setLabel("RST");
		    		inputs.add(RST);
	    		}
				inputs.add(fixedInput);								
	    		GateFactory.Type lowType = null;
	    		GateFactory.Type highType = null;
	    		// lowType is the first-level gate per cube and highType the second-level gate per
	    		// function; NAND and NOR use the same gate at both levels.
	    		switch (solutionType)
	        	{
	        	case SOP:
	        		lowType = GateFactory.Type.AND;
	        		highType = GateFactory.Type.OR;
	        		break;
	        	case POS:
	        		lowType = GateFactory.Type.OR;
	        		highType = GateFactory.Type.AND;
	        		break;
	        	case NAND:
	        		lowType = GateFactory.Type.NAND;
	        		highType = GateFactory.Type.NAND;
	        		break;
	        	case NOR:
	        		lowType = GateFactory.Type.NOR;
	        		highType = GateFactory.Type.NOR;
	        		break;
	        	}
	    	    float[] offset = null;
				PointF outPointF = null;
	    	    Gate gate = null;
				Gate gateTmp;
				int nSolutions = nOutputs + flipFlopInputCount*nFlipFlops;
				int nOrderBy = nInputs + nFlipFlops;
				int nVariableInputs = 0;
				for (int i=0; i<nSolutions; i++)
				{
			        int nCubesSolution = solutions[i].size();
					// From the first Moore output on, cubes cover only state variables, so bit k
					// maps to input k + nInputs, skipping the external inputs.
					if (i>= flipFlopInputCount*nFlipFlops && systemType == Options.System.MOORE)
					{
						nOrderBy = nFlipFlops;
						nVariableInputs = nInputs;
					}
		    		// Starting at -OFFSET leaves n-1 gaps between n cubes. The OFFSET added after the
		    		// cube loop restores the trailing gap.
		    		float heightTmp = -OFFSET;
			        for (int[] j : solutions[i])
			        {
		    			heightTmp += ((nOrderBy-Integer.bitCount(j[0]))*30 + OFFSET);
			        }
	    			// Entries before the outputs feed flip-flop pins; outPointF becomes the pin or
	    			// output input that this function must drive.
	    			if (i<flipFlopInputCount*nFlipFlops)
	    			{
		    			// Only a flip-flop's first entry (D, or J) creates it and raises the band
		    			// to 140. A K entry reuses the JK flip-flop at index i/2 and keeps its own
		    			// unclamped height.
		    			if (i%flipFlopInputCount == 0)
		    			{
		    				// D FF (1 input)
		    	    		heightTmp = Math.max(heightTmp,140);
		    				if (flipFlopType == Options.FlipFlop.D)
		    				{
		    					dFlipFlops.add(new DFlipFlop(FFBlockXPos, viewYPos + heightTmp/2));
		    					// For D, flipFlopInputCount is 1, so the solution index i equals
		    					// the flip-flop index. CLK and RST exist here because this branch
		    					// runs only for Mealy or Moore systems.
		    					connections.add(new Connection(CLK.getOutput(0), dFlipFlops.get(i).getCLK(), Connection.Type.ONEPOINT));
		    					connections.add(new Connection(RST.getOutput(0), dFlipFlops.get(i).getRST(), Connection.Type.ONEPOINT));
		    					outPointF = dFlipFlops.get(i).getInput(0);
		    				}
		    				// JK FF (2 inputs) first = J, second = K
		    				else if (flipFlopType == Options.FlipFlop.JK)
		    				{
		    					jkFlipFlops.add(new JKFlipFlop(FFBlockXPos, viewYPos + heightTmp/2));
		    					connections.add(new Connection(CLK.getOutput(0), jkFlipFlops.get(i/flipFlopInputCount).getCLK(), Connection.Type.ONEPOINT));
		    					connections.add(new Connection(RST.getOutput(0), jkFlipFlops.get(i/flipFlopInputCount).getRST(), Connection.Type.ONEPOINT));
		    					outPointF = jkFlipFlops.get(i/flipFlopInputCount).getInput(0);
		    				}
		    			}
		    			else
		    			{
		    				if (flipFlopType == Options.FlipFlop.JK)
		    				{
			    				outPointF = jkFlipFlops.get(i/flipFlopInputCount).getInput(1);
		    				}
		    			}
	    			}
	    			else
	    			{
	    	    		// Output band is at least 60 high; the pin is centred in it and labelled Z
	    	    		// with the output's own index, counting from 0.
	    	    		heightTmp = Math.max(heightTmp,60);
	    				Output o = new Output(outputXPos, viewYPos + heightTmp/2);
	    				outputs.add(o);
	    				o.setLabel("Z" + (i-flipFlopInputCount*nFlipFlops));
	    				outPointF = o.getInput();
	    			}
	    			// wirePos starts at the band top and walks down cube by cube, while viewYPos
	    			// moves on to the next band.
	    			wirePos = viewYPos;
	    	        viewYPos += heightTmp;
		        	// With several cubes, a second-level gate with one input per cube, centred in
		        	// the band, drives the target.
		        	if (nCubesSolution > 1)
		        	{
		        		gate = GateFactory.getGate(highType, connectionXPos, wirePos + heightTmp/2, nCubesSolution);
		        		connections.add(new Connection(gate.getOutput(), outPointF));
		        		gates.add(gate);
		        		offset = generateOffsetArray(nCubesSolution);
		        	}
		        	else if (nCubesSolution == 0)
		        	{
		        		// Connect fixed 0 for SOP and NAND, and fixed 1 for POS and NOR
		        		if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND)
		        		{
		        			connections.add(new Connection(fixedInput.getOutput(1), outPointF, Connection.Type.ONEPOINT));
		        		}
		        		else
		        		{
		        			connections.add(new Connection(fixedInput.getOutput(0), outPointF, Connection.Type.ONEPOINT));
		        		}
		        	}
		        	else
		        	{
		        		// A single cube whose mask has all nOrderBy bits set has no literals (mask
		        		// 7 for 3 variables), so the function is constant: 1 for SOP and NAND, 0
		        		// for POS and NOR.
		        		if (solutions[i].get(0)[0] == (1<<nOrderBy) - 1)
		        		{
		            		if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND)
		            		{
		            			connections.add(new Connection(fixedInput.getOutput(0), outPointF, Connection.Type.ONEPOINT));
		            		}
		            		else
		            		{
		            			connections.add(new Connection(fixedInput.getOutput(1), outPointF, Connection.Type.ONEPOINT));
		            		}
		            		
		            		// Zeroing the count makes the cube loop add nothing for a constant
		            		// function.
		            		nCubesSolution = 0;
		        		}
		        		// A lone NAND or NOR first-level gate yields the inverted term, so a
		        		// 2-input gate of the same type, fed that gate's output on both inputs,
		        		// inverts it back.
		        		if (solutionType == Options.Solution.NOR || solutionType == Options.Solution.NAND)
		        		{
		        			if (nOrderBy-Integer.bitCount(solutions[i].get(0)[0]) > 1)
		        			{
				        		gate = GateFactory.getGate(highType, connectionXPos, wirePos + heightTmp/2, 2);
				        		connections.add(new Connection(gate.getOutput(), outPointF));
				        		gates.add(gate);
				        		offset = generateOffsetArray(2);
		        			}
		        		}
		        	}
		        	for (int j=0; j<nCubesSolution; j++)
		        	{
		        		int[] cube = solutions[i].get(j);
		        		int nVariablesTmp = nOrderBy-Integer.bitCount(cube[0]);
		        		// Moves to the middle of this cube's slot, 30 px per literal high. The
		        		// step after the wiring adds the other half plus OFFSET, so a 3-literal
		        		// cube advances 45 + 55 = 100, its 3*30 + 10 share of the band.
		        		wirePos += nVariablesTmp*15;
		        		// Strings are padded to nOrderBy digits with leading zeros, so character k
		        		// is variable k, most significant first. In comb1 a '0' means the variable
		        		// appears: with 3 variables, mask 2 gives 010, so variables 0 and 2
		        		// appear.
		        		String comb1 = String.format("%" + nOrderBy + "s",Integer.toBinaryString(cube[0])).replace(' ', '0');
			            // For POS and NOR the value bits are inverted within nOrderBy bits,
			            // because a sum term uses a variable uncomplemented where its value is 0:
			            // value 5 with 3 variables gives 7 - 5 = 2, string 010.
			            String comb0 = String.format("%" + nOrderBy + "s",Integer.toBinaryString((1<<nOrderBy)-1-cube[1])).replace(' ', '0');
		            	if (solutionType == Options.Solution.SOP || solutionType == Options.Solution.NAND)
		            	{
		            		comb0 = String.format("%" + nOrderBy + "s",Integer.toBinaryString(cube[1])).replace(' ', '0');
		            	}
			            // Two or more literals get their own first-level gate; a single literal is
			            // wired through a bend point instead.
			            if (nVariablesTmp > 1)
			            {
			            	gateTmp = GateFactory.getGate(lowType, solutionXPos, wirePos, nVariablesTmp);
			            	if (nCubesSolution > 1)
			            	{
				            	// offset[j] from generateOffsetArray spaces this wire for gate
				            	// input j.
				            	connections.add(new Connection(gateTmp.getOutput(), gate.getInput(j), offset[j]));
			            	}
			            	else
			            	{
			            		if (solutionType == Options.Solution.NOR || solutionType == Options.Solution.NAND)
			            	    {
			            			connections.add(new Connection(gateTmp.getOutput(), gate.getInput(0), offset[0]));
						        	connections.add(new Connection(gateTmp.getOutput(), gate.getInput(1), offset[1]));
			            	    }
			            		else
			            		{
			            			connections.add(new Connection(gateTmp.getOutput(), outPointF));
			            		}
			            	}
			            	gates.add(gateTmp);
			            	// Gate inputs are filled in order, one per present variable, taking
			            	// output 0 where comb0 is '1' and output 1 where it is '0'.
			            	int inputCount = 0;
			            	for (int k=0; k<nOrderBy; k++)
			            	{
			            		if (comb1.charAt(k) == '0')
			            		{
			            			if (comb0.charAt(k) == '1')
			            			{
			            				connections.add(new Connection(inputs.get(k + nVariableInputs).getOutput(0), gateTmp.getInput(inputCount), Connection.Type.ONEPOINT));
			            			}
			            			else if (comb0.charAt(k) == '0')
			            			{
			            				connections.add(new Connection(inputs.get(k + nVariableInputs).getOutput(1), gateTmp.getInput(inputCount), Connection.Type.ONEPOINT));
										
									}
			            			inputCount++;
			            		}
			            	}
			            }
			            else
			            {
		    				// Stands in for a gate output 60 px right of the first-level column,
		    				// so the single literal's wire bends there before reaching the second
		    				// level or the target.
		    				PointF auxPointF = new PointF(solutionXPos + 60, wirePos); 
				            for (int k=0; k<nOrderBy; k++)
				            {
				        		if (comb1.charAt(k) == '0')
				        		{
					        		if (comb0.charAt(k) == '1')
					        		{
						            	if (nCubesSolution > 1)
						            	{
						            		// Before a NAND or NOR second level the literal is
						            		// taken from the opposite output, because that level
						            		// inverts each input it combines.
						            		if (solutionType == Options.Solution.NAND || solutionType == Options.Solution.NOR)
									    	{
										    	connections.add(new Connection(inputs.get(k + nVariableInputs).getOutput(1), auxPointF, Connection.Type.ONEPOINT));
									    	}
						            		else
						            		{
						    		    		connections.add(new Connection(inputs.get(k + nVariableInputs).getOutput(0), auxPointF, Connection.Type.ONEPOINT));
						            		}
						            		connections.add(new Connection(auxPointF, gate.getInput(j), offset[j]));
						            	}
						            	else
						            	{
						            		// A function consisting of one single-literal cube is
						            		// wired straight to the target without inversion for
						            		// every solution type.
						            		connections.add(new Connection(inputs.get(k + nVariableInputs).getOutput(0), auxPointF, Connection.Type.ONEPOINT));
						            		connections.add(new Connection(auxPointF, outPointF));
						            	}
					        		}
					        		else if (comb0.charAt(k) == '0')
					        		{
						            	if (nCubesSolution > 1)
						            	{
						            		if (solutionType == Options.Solution.NAND || solutionType == Options.Solution.NOR)
									    	{
										    	connections.add(new Connection(inputs.get(k + nVariableInputs).getOutput(0), auxPointF, Connection.Type.ONEPOINT));
									    	}
						            		else
						            		{
						    		    		connections.add(new Connection(inputs.get(k + nVariableInputs).getOutput(1), auxPointF, Connection.Type.ONEPOINT));
						            		}
						            		connections.add(new Connection(auxPointF, gate.getInput(j), offset[j]));
						            	}
						            	else
						            	{
						            		connections.add(new Connection(inputs.get(k + nVariableInputs).getOutput(1), auxPointF, Connection.Type.ONEPOINT));
						            		connections.add(new Connection(auxPointF, outPointF));
						            	}
		    						}
				        		}			            	
				            }
			            }
			            wirePos += nVariablesTmp*15 + OFFSET;
		        	}
			        // Gap after each band, balancing the -OFFSET start of heightTmp.
			        viewYPos += OFFSET;
	        	}    
        	}
        }

        /**
         * Wires are drawn first so gate and pin bodies cover the wire ends; each shape is filled
         * and then outlined with the same path.
         */
        @Override public void onDraw(Canvas canvas)
        {
    		for (Connection i : connections)
    		{
				canvas.drawPath(i.getPath(), wirePaint);
    		}
    		for (Input i : inputs)
    		{
    			canvas.drawPath(i.getPath(), gateFill);
    			canvas.drawPath(i.getPath(), gateStroke);
				canvas.drawText(i.getLabel(), i.getX() +20, i.getY() + 10, textPaint);
    		}
    		for (Output i : outputs)
    		{
    			canvas.drawPath(i.getPath(), gateFill);
    			canvas.drawPath(i.getPath(), gateStroke);
				canvas.drawText(i.getLabel(), i.getX() +20, i.getY() + 10, textPaint);
    		}
    		for (AndGate i : andGates)
    		{
    			canvas.drawPath(i.getFillPath(), gateFill);
    			canvas.drawPath(i.getStrokePath(), gateStroke);
    		}
    		for (OrGate i : orGates)
    		{
    			canvas.drawPath(i.getFillPath(), gateFill);
    			canvas.drawPath(i.getStrokePath(), gateStroke);
    		}
    		for (Gate i : gates)
    		{
    			canvas.drawPath(i.getFillPath(), gateFill);
    			canvas.drawPath(i.getStrokePath(), gateStroke);
    		}
    		for (Inverter i : inverters)
    		{
    			canvas.drawPath(i.getPath(), gateFill);
    			canvas.drawPath(i.getPath(), gateStroke);
    		}
    		for (DFlipFlop i : dFlipFlops)
    		{
    			canvas.drawPath(i.getPath(), gateFill);
    			canvas.drawPath(i.getPath(), gateStroke);
				// Pin labels sit 10 px inside the D, J and K inputs and left of the Q outputs; ~Q
				// moves 20 px left because it is wider.
				canvas.drawText("D", i.getInput(0).x + 10, i.getInput(0).y +10, textPaint);
				canvas.drawText("Q", i.getOutput(0).x - 10, i.getOutput(0).y +10, textPaint);
				canvas.drawText("~Q", i.getOutput(1).x - 20, i.getOutput(1).y +10, textPaint);
    		}
    		for (JKFlipFlop i : jkFlipFlops)
    		{
    			canvas.drawPath(i.getPath(), gateFill);
    			canvas.drawPath(i.getPath(), gateStroke);
				canvas.drawText("J", i.getInput(0).x + 10, i.getInput(0).y +10, textPaint);
				canvas.drawText("K", i.getInput(1).x + 10, i.getInput(1).y +10, textPaint);
				canvas.drawText("Q", i.getOutput(0).x - 10, i.getOutput(0).y +10, textPaint);
				canvas.drawText("~Q", i.getOutput(1).x - 20, i.getOutput(1).y +10, textPaint);
    		}
        }
	    /**
    	 * Generate an offset array with the distance of each input curve,
    	 * symmetric around the middle input of the gate.
    	 * 
    	 * @param nInputs Number of inputs of a gate in our point of view 
    	 * @return offset	Array with distance of each input curve to the gate's input
    	 */
		private float[] generateOffsetArray(int nInputs)
		{
			float[] offset = new float[nInputs];
			
			// The index runs from loop0 = -(n-1)/2, truncated toward zero, for n steps. For even
			// counts the positive half is shifted down by one, so the two middle inputs share the
			// smallest factor. Traced results: 2 inputs give 0,0; 3 give 10,0,10; 4 give
			// 10,0,0,10; 5 give 10,0,-10,0,10.
			int loop0 = -(nInputs-1)/2;
			int loop1 = nInputs + loop0; 
			int offsetValueFactor = 1;
			for (int i=loop0; i<loop1; i++)
			{
				if (nInputs % 2 != 0 || i<=0)
				{
					offsetValueFactor = Math.abs(i);
				}
				else
				{
					offsetValueFactor = i-1;
				}
				// loop0/2 also truncates toward zero: it is 0 for up to 4 inputs and -1 for 5 to
				// 8, which shifts every value down by one OFFSET.
				offset[i-loop0] = ((offsetValueFactor+loop0/2)*OFFSET);
			}
			return offset;
		}
	}
}
