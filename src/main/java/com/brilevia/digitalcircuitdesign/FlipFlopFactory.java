/*
 * Creates a JK or D flip-flop at (x, y) from the Type. Both values have a case, so the result is
 * non-null, while a null type throws NullPointerException at the switch.
 */
package com.brilevia.digitalcircuitdesign;

public class FlipFlopFactory
{
    public enum Type
    {
        D, JK
    }

    public static FlipFlop getFlipFlop(Type type, float x, float y)
    {
        FlipFlop flipFlop = null;
        switch (type)
        {
            case JK:
            {
                flipFlop = new JKFlipFlop(x, y);
                break;
            }
            case D:
            {
                flipFlop = new DFlipFlop(x, y);
                break;
            }
        }
        return flipFlop;
    }
}
