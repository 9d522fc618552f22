/*
 * Creates the gate class matching the Type at (x, y) with the given input count. NOT has no case,
 * so it falls through and getGate returns null, which callers must check. A null type throws
 * NullPointerException at the switch.
 */
package com.brilevia.digitalcircuitdesign;

public class GateFactory
{
    public enum Type
    {
        AND, NOT, OR, NAND, NOR
    }

    public static Gate getGate(Type type, float x, float y, int inputsNumber)
    {
        Gate gate = null;
        switch(type)
        {
            case AND:
            {
                gate = new AndGate(x, y, inputsNumber);
                break;
            }
            case OR:
            {
                gate = new OrGate(x, y, inputsNumber);
                break;
            }
            case NAND:
            {
                gate = new NandGate(x, y, inputsNumber);
                break;
            }
            case NOR:
            {
                gate = new NorGate(x, y, inputsNumber);
                break;
            }
        }
        return gate;
    }
}
