/*
 * Checks TruthTable without Android: the Karnaugh map of an output, its inverted form, and which
 * other output columns hold identical entries.
 */
package com.brilevia.digitalcircuitdesign;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;
import java.util.Set;

/**
 * The truth table behind both designers: its maps, their inverse for POS, and equal outputs.
 */
public class TruthTableTest {

    @Test
    public void invertedMapsSwapOnesAndZerosAndKeepDontCares() {
        TruthTable table = new TruthTable(2, 1);
        // Only minterm 0 is 1 and minterm 1 is X. Minterms 2 and 3 keep the default 0, so the map
        // reads 1, 0, X, 0.
        table.setElement(0, 0, '1');
        table.setElement(1, 0, 'X');
        // The 2x2 map reads minterms 0, 2, 1, 3.
        assertEquals("10X0", new String(table.getKMaps(0).getMap(0)));
        // Each 1 and 0 is swapped cell by cell, and X is left as it is.
        assertEquals("01X1", new String(table.getInvertedKMaps(0).getMap(0)));
    }

    @Test
    public void anOutputOfDontCaresOnlyIsZeroAndItsInverseOne() {
        TruthTable table = new TruthTable(2, 1, 'X');
        // Unlike in the test above, the X cells here do not stay X: the map is all zeros and its
        // inverse is all ones.
        assertEquals("0000", new String(table.getKMaps(0).getMap(0)));
        assertEquals("1111", new String(table.getInvertedKMaps(0).getMap(0)));
    }

    @Test
    public void columnsEqualToListsTheOtherOutputsWithTheSameEntries() {
        TruthTable table = new TruthTable(2, 3);
        // fillRow sets row 3 to 1 in all three columns. Once column 1 has X in row 0, columns 0
        // and 2 still match each other and column 1 matches neither.
        table.fillRow(3, '1');
        table.setElement(0, 1, 'X');
        assertEquals(Set.of(2), table.columnsEqualTo(0));
        assertEquals(Collections.emptySet(), table.columnsEqualTo(1));
    }
}
