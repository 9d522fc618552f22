/*
 * Stores a truth table as one char array per output, holding a value for each of the 2^inputs
 * input combinations, with 'X' handled specially. Values are written per output ("column") or per
 * combination ("row"), getKMaps and getInvertedKMaps turn one output into a KMapGroup, and
 * columnsEqualTo finds outputs with identical values.
 */
package com.brilevia.digitalcircuitdesign;

import java.util.Arrays;
import java.util.HashSet;

public class TruthTable {
    /**
     * table[o][c] is output o at combination c; 3 inputs and 2 outputs give a 2 by 8 array.
     */
    private char table[][];
    private int nRows, nCols;

    public TruthTable(int inputs, int outputs) {
        nRows = outputs;
        nCols = 1 << inputs;
        table = new char[nRows][nCols];
        for (char[] column : table) {
            Arrays.fill(column, '0');
        }
    }

    public TruthTable(int inputs, int outputs, char element) {
        nRows = outputs;
        nCols = 1 << inputs;
        table = new char[nRows][nCols];
        for (char[] column : table) {
            Arrays.fill(column, element);
        }
    }

    public void setElement(int row, int col, char element) {
        // The indices swap: row is the input combination and col the output, as in fillRow and
        // fillColumn.
        table[col][row] = element;
    }

    public void fillTable(char element) {
        // New arrays are allocated, so arrays earlier returned by getColumn are no longer part of
        // the table.
        table = new char[nRows][nCols];
        for (char[] column : table) {
            Arrays.fill(column, element);
        }
    }

    public void fillColumn(int col, char element) {
        Arrays.fill(table[col], element);
    }

    public void fillRow(int row, char element) {
        for (char[] col : table) col[row] = element;
    }

    public char[] getColumn(int n) {
        // Returns the live array, so writes to it change the table.
        return table[n];
    }

    public KMapGroup getKMaps(int n) {
        KMapGroup r;
        char e[] = new char[nCols];
        boolean notAllX = false;
        for (char element : table[n]) {
            if (element != 'X') notAllX = true;
        }
        // An all-'X' output is passed on as all '0'; otherwise KMapGroup gets a copy.
        if (notAllX) System.arraycopy(table[n], 0, e, 0, nCols);
        else Arrays.fill(e, '0');
        r = new KMapGroup(e);
        return r;
    }

    public KMapGroup getInvertedKMaps(int n) {
        KMapGroup r;
        char e[] = new char[nCols];
        boolean notAllX = false;
        int i = 0;
        for (char element : table[n]) {
            switch (element) {
                case 'X':
                    e[i++] = 'X';
                    break;
                case '1':
                    e[i++] = '0';
                    notAllX = true;
                    break;
                case '0':
                    e[i++] = '1';
                    notAllX = true;
                    break;
            }
        }
        // All-'X' inverts to all '1'. Characters other than '0', '1' and 'X' do not advance i, so
        // later values shift left and the tail stays at char 0.
        if (!notAllX) Arrays.fill(e, '1');
        r = new KMapGroup(e);
        return r;
    }

    public HashSet<Integer> columnsEqualTo(int n) {
        HashSet<Integer> r = new HashSet<>();
        char[] src = table[n];
        int i = 0;
        for (char[] col : table) {
            // col != src compares references, so output n itself is skipped while identical
            // outputs are listed by index.
            if (col != src && Arrays.equals(col, src)) r.add(i);
            i++;
        }
        return r;
    }
}
