package com.brilevia.digitalcircuitdesign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Random;

/**
 * The minimal sums of products that the designers show and draw. A cube is {mask, term}: mask
 * bits are the variables it leaves free.
 */
public class KMapGroupTest {

    private static boolean covers(int[] cube, int minterm) {
        return ((cube[0] & minterm) | cube[1]) == minterm;
    }

    private static boolean covers(List<int[]> cover, int minterm) {
        for (int[] cube : cover) {
            if (covers(cube, minterm)) {
                return true;
            }
        }
        return false;
    }

    /** The cover is 1 on every '1' and 0 on every '0', and none of its cubes can grow. */
    private static void assertPrimeCover(char[] elements, List<int[]> cover) {
        for (int m = 0; m < elements.length; m++) {
            if (elements[m] != 'X') {
                assertEquals("minterm " + m + " of " + new String(elements), elements[m] == '1', covers(cover, m));
            }
        }
        for (int[] cube : cover) {
            for (int bit = 1; bit < elements.length; bit <<= 1) {
                if ((cube[0] & bit) == 0) {
                    int[] grown = {cube[0] | bit, cube[1] & ~bit};
                    boolean growsOntoAZero = false;
                    for (int m = 0; m < elements.length; m++) {
                        growsOntoAZero |= covers(grown, m) && elements[m] == '0';
                    }
                    assertTrue("cube could grow in " + new String(elements), growsOntoAZero);
                }
            }
        }
    }

    @Test
    public void coverHoldsTheOnesNoneOfTheZerosAndOnlyPrimeCubes() {
        Random random = new Random(7);
        for (int inputs = 2; inputs <= 8; inputs++) {
            for (int trial = 0; trial < 40; trial++) {
                char[] elements = new char[1 << inputs];
                for (int m = 0; m < elements.length; m++) {
                    elements[m] = "0011X".charAt(random.nextInt(trial % 2 == 0 ? 4 : 5));
                }
                assertPrimeCover(elements, new KMapGroup(elements.clone()).solve());
            }
        }
    }

    @Test
    public void constantsAndDontCares() {
        assertTrue(new KMapGroup("0000".toCharArray()).solve().isEmpty());
        assertTrue(new KMapGroup("XX0X".toCharArray()).solve().isEmpty());
        assertArrayEquals(new int[]{3, 0}, new KMapGroup("1111".toCharArray()).solve().get(0));
        assertArrayEquals(new int[]{7, 0}, new KMapGroup("1X1XX11X".toCharArray()).solve().get(0));
        // Ones at ABC = 000 and 001, don't-cares at 010 and 011: the cube A'.
        List<int[]> cover = new KMapGroup("11XX0000".toCharArray()).solve();
        assertEquals(1, cover.size());
        assertArrayEquals(new int[]{3, 0}, cover.get(0));
    }

    @Test
    public void cyclicMapGetsTheFewestCubes() {
        // Ones at 0, 1, 2, 5, 6, 7: every one lies in two prime cubes, and three of them do.
        List<int[]> cover = new KMapGroup("11100111".toCharArray()).solve();
        assertEquals(3, cover.size());
        assertPrimeCover("11100111".toCharArray(), cover);
    }

    @Test
    public void moreThanFourInputsMakeOneMapPerSixteenMintermsAndCubesSpanThem() {
        char[] elements = new char[32];
        java.util.Arrays.fill(elements, '0');
        elements[3] = elements[19] = '1';
        elements[29] = 'X';
        KMapGroup maps = new KMapGroup(elements);
        assertEquals(2, maps.getNMaps());
        // A picks the map; rows run DE = 00, 01, 11, 10 and columns BC the same way.
        assertEquals("0000000010000000", new String(maps.getMap(0))); // 3 = 0 00 11
        assertEquals("0000001010000000", new String(maps.getMap(1)).replace('X', '1')); // 19 = 1 00 11, 29 = 1 11 01
        assertEquals('X', maps.getMap(1)[6]);
        List<int[]> cover = maps.solve();
        assertEquals(1, cover.size());
        assertArrayEquals(new int[]{16, 3}, cover.get(0));
    }
}
