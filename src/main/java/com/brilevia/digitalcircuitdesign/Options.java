/*
 * Groups three nested enums listing the system, flip-flop and solution choices.
 */
package com.brilevia.digitalcircuitdesign;

public class Options {

    public enum System {
        COMBINATIONAL, MOORE, MEALY
    }

    public enum FlipFlop {
        D, JK
    }

    public enum Solution {
        SOP, POS, NAND, NOR
    }

}
