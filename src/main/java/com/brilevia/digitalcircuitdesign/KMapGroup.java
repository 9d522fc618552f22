/*
 * Builds Karnaugh maps from a truth table of '1', 'X' and other output characters, and minimises
 * the '1' cells into a sum of product cubes. The constructor lays out each block of outputs in a
 * Gray-ordered grid and records the '1' cells and the '1' plus 'X' cells; getMap reads a grid back
 * row by row. solve asks findPrimeImplicantsWithMaps for the prime implicants, which are built by
 * merging cubes that differ in one bit. It then chooses a cover through essential picks, row and
 * column dominance, and forced picks. Each cube is an int pair {mask, term}: mask holds the free
 * bits and term the fixed ones, so minterm m is covered when (mask & m | term) == m.
 */
package com.brilevia.digitalcircuitdesign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KMapGroup {
    /**
     * Cell values indexed as [map][row][column]; in the 4x4 layout each map holds one block of 16
     * consecutive minterms.
     */
    private char[][][] kMaps;
    /**
     * Number of maps: nElems / 16 in the 4x4 layout, otherwise 1.
     */
    private int nOffsets;
    private int nRows;
    private int nCols;
    /**
     * Number of input variables, the base-2 logarithm of the table length.
     */
    private int nInputs;
    /**
     * Indices of the '1' cells, in map scan order rather than numeric order.
     */
    private List<Integer> minterms = new ArrayList<>();
    /**
     * The '1' and 'X' cells together; these are the cells the implicant search may merge.
     */
    private List<Integer> mintermsAndDCs = new ArrayList<>();
    /**
     * Maps a row-major cell index of a 4x4 map to its minterm within the 16-block. Rows and
     * columns follow Gray order, so neighbouring cells differ in one bit: row 0 holds 0, 4, 12, 8
     * and column 0 holds 0, 1, 3, 2.
     */
    private static final int[] vkIndex4 = {0, 4, 12, 8, 1, 5, 13, 9, 3, 7, 15, 11, 2, 6, 14, 10};
    /**
     * 2x4 layout: the row picks bit 0, and the columns walk bits 1 and 2 in Gray order 0, 2, 6, 4.
     */
    private static final int[] vkIndex3 = {0, 2, 6, 4, 1, 3, 7, 5};
    /**
     * 2x2 layout: the row selects bit 0 and the column selects bit 1, so cell (1,0) holds minterm
     * 1.
     */
    private static final int[] vkIndex2 = {0, 2, 1, 3};
    private static final int[] vkIndex1 = {0, 1};
    /**
     * Layout table chosen by the constructor for the current table size.
     */
    private int[] vkIndex;
    private int[] lookupTable;

    /**
     * elements is indexed by minterm. Lengths 2, 4 and 8 give a single 1x2, 2x2 or 2x4 map; any
     * other length is cut into nElems / 16 maps of 4x4, so a 32-entry table gives two maps.
     */
    public KMapGroup(char[] elements) {
        int nElems = elements.length;

        /* Set partitioning of k-map */
        if (nElems == 2) {
            vkIndex = vkIndex1;
            nOffsets = 1;
            nRows = 1;
            nCols = 2;
        } else if (nElems == 4) {
            vkIndex = vkIndex2;
            nOffsets = 1;
            nRows = 2;
            nCols = 2;
        } else if (nElems == 8) {
            vkIndex = vkIndex3;
            nOffsets = 1;
            nRows = 2;
            nCols = 4;
        } else {
            vkIndex = vkIndex4;
            nOffsets = nElems / 16;
            nRows = 4;
            nCols = 4;
        }

        // Counts halvings until one remains, which assumes a power-of-two length: 16 gives 4
        // inputs.
        nInputs = 0;
        while (nElems != 1) {
            nElems >>= 1;
            nInputs++;
        }

        kMaps = new char[nOffsets][nRows][nCols];

        for (int offset = 0; offset < nOffsets; offset++) {
            for (int i = 0; i < nRows; i++) {
                for (int j = 0; j < nCols; j++) {
                    // Each map adds 16 to the index; for example, offset 1, cell (0,1) of a 4x4
                    // map reads minterm 16 + 4 = 20.
                    int minterm = offset * 16 + vkIndex[nCols * i + j];
                    char output = elements[minterm];
                    kMaps[offset][i][j] = output;
                    // A '1' goes into both lists and an 'X' only into mintermsAndDCs; any other
                    // character counts as a zero and is kept in the map only.
                    if (output == '1') {
                        minterms.add(minterm);
                        mintermsAndDCs.add(minterm);
                    }
                    if (output == 'X') {
                        mintermsAndDCs.add(minterm);
                    }
                }
            }
        }
    }

    public int getNMaps() {
        return nOffsets;
    }

    /**
     * @param offset one of the maps in the set.
     * @return a flat array with the elements of the given map organized within
     * a row of cell values.
     */
    public char[] getMap(int offset) {
        // Returns a new array laid out row-major, so position nCols * i + j holds cell (i, j); an
        // offset outside 0..getNMaps()-1 throws ArrayIndexOutOfBoundsException.
        char[] elements = new char[nRows * nCols];

        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                elements[nCols * i + j] = kMaps[offset][i][j];
            }
        }
        return elements;
    }

    /**
     * Solves the K-map using a K-map aware Quine-McCluskey algorithm.
     * 
     * @return an ArrayList with the array {mask, term} that represents
     * the prime implicants which are required to cover the terms of
     * the boolean expression.
     */
    public ArrayList<int[]> solve() {
        ArrayList<int[]> cover = new ArrayList<>();
        
        // With no '1' cells, the empty cover stands for a constant 0.
        if (minterms.size() == 0) {
            return cover;
        }
        /* Every cell is a minterm or don't care: the expression is always true */
        if (mintermsAndDCs.size() == (1 << nInputs)) {
            // A full mask with term 0 covers every minterm, for example {7, 0} for three inputs.
            cover.add(new int[] { (1 << nInputs) - 1, 0 });
            return cover;
        }
        
        // The list comes back sorted by CustomComparator; the forced pick below takes the first
        // remaining entry, so this order decides which cube is chosen in a cyclic table.
        ArrayList<int[]> primeImplicants = findPrimeImplicantsWithMaps();

        Map<Integer, List<int[]>> mintermsMap = new HashMap<>();
        // Rows of the covering table, keyed by the cube arrays. int[] keys hash and compare by
        // identity, which works because every lookup uses the same array objects held in
        // primeImplicants and cover.
        Map<int[], List<Integer>> qmRows = new HashMap<>();
        List<int[]> toRemove = new ArrayList<>();
        int[] nImplicant;
        int nOccurrences;
        boolean isMapCyclic;
        int[] imp = null;
        List<Integer> mintermsToRemove = new ArrayList<>();
        // Minterms still to be covered; rebuilt at the end of each outer pass from the rows that
        // remain.
        List<Integer> localMinterms = new ArrayList<>(minterms);

        // Each pass finds essential implicants and strikes the minterms they cover, then either
        // reduces the table by dominance or forces one pick before rebuilding it.
        while (!primeImplicants.isEmpty()) {
            toRemove.clear();
            /* Prepare minterms table */
            qmRows.clear();
            for (Integer minterm : localMinterms) {
                nOccurrences = 0;
                for (int[] cube : primeImplicants) {
                    // Free bits of the minterm are masked in, then the fixed bits must match
                    // exactly; for example, {2, 1} covers 1 and 3 but not 0.
                    if ((cube[0] & minterm | cube[1]) == minterm) {
                        List<Integer> mtList = qmRows.get(cube);
                        if (mtList == null) {
                            mtList = new ArrayList<>();
                            qmRows.put(cube, mtList);
                        }
                        mtList.add(minterm);
                        imp = cube;
                        nOccurrences++;
                    }
                }
                // imp holds the last cube that covered the minterm, which is the only one when
                // nOccurrences is 1, so that cube is essential; contains stops it being added
                // twice when it is essential for several minterms.
                if (1 == nOccurrences) {
                    if (!cover.contains(imp)) {
                        cover.add(imp);
                    }
                }
            }
            // Cover cubes from earlier passes have no row here, so mtList is null for them and
            // their removal from primeImplicants does nothing.
            for (int[] cube : cover) {
                List<Integer> mtList = qmRows.get(cube);
                primeImplicants.remove(cube);
                qmRows.remove(cube);
                for (Map.Entry<int[], List<Integer>> entry : qmRows.entrySet()) {
                    /* If the row is not in the cover */
                    if (!cover.contains(entry.getKey())) {
                        /* Remove any minterm that is included in the original group */
                        if (mtList != null) {
                            // Minterms already covered by this cover cube no longer need any other
                            // row.
                            entry.getValue().removeAll(mtList);
                        }
                        /* Check is this Prime Implicant needs to be deleted. */
                        if (entry.getValue().isEmpty()) {
                            // An emptied row covers nothing still needed; it may be listed in
                            // toRemove more than once, which the removal loop tolerates.
                            toRemove.add(entry.getKey());
                        }
                    }
                }
            }
            for (int[] cube : toRemove) {
                qmRows.remove(cube);
                primeImplicants.remove(cube);
            }

            if (primeImplicants.isEmpty()) {
                break;
            }

            /* Detect and remove cyclic Prime Implicants */
            do {
                // The do-loop repeats only after a forced pick leaves isMapCyclic true; a pass
                // that finds toRemove non-empty sets it false and hands control back to the outer
                // loop, which rebuilds the table.
                isMapCyclic = true;
                /* Detect if prime implicants are repeated */
                for (Map.Entry<int[], List<Integer>> entry : qmRows.entrySet()) {
                    List<Integer> mtList = entry.getValue();
                    nImplicant = entry.getKey();
                    for (Map.Entry<int[], List<Integer>> et : qmRows.entrySet()) {
                        // Skipping rows already marked keeps one of two rows with equal minterm
                        // lists: the first gets marked and can then no longer eliminate the
                        // second.
                        if ((nImplicant != et.getKey()) && !toRemove.contains(et.getKey())) {
                            // Row dominance drops a row whose minterms all lie in another row,
                            // since that row covers at least as much; rows {3} and {3, 7} leave
                            // only {3, 7}.
                            if (et.getValue().containsAll(mtList)) {
                                toRemove.add(nImplicant);
                                break;
                            }
                        }
                    }
                }
                if (!toRemove.isEmpty()) {
                    isMapCyclic = false;
                    for (int[] cube : toRemove) {
                        qmRows.remove(cube);
                        primeImplicants.remove(cube);
                    }
                    toRemove.clear();
                }

                /* Detect if minterms are repeated */
                mintermsMap.clear();
                // Inverts the table into a map from each minterm to the rows covering it, the
                // columns of the chart.
                for (Map.Entry<int[], List<Integer>> entry : qmRows.entrySet()) {
                    int[] newCube = entry.getKey();
                    for (Integer minterm : entry.getValue()) {
                        List<int[]> newSubList = mintermsMap.get(minterm);
                        if (newSubList == null) {
                            newSubList = new ArrayList<>();
                            mintermsMap.put(minterm, newSubList);
                        }
                        newSubList.add(newCube);
                    }
                }

                for (Map.Entry<Integer, List<int[]>> entry : mintermsMap.entrySet()) {
                    int minterm = entry.getKey();
                    List<int[]> newSubList = entry.getValue();
                    for (Map.Entry<Integer, List<int[]>> et : mintermsMap.entrySet()) {
                        if ((minterm != et.getKey()) && !mintermsToRemove.contains(et.getKey())) {
                            // Column dominance: if every row covering another minterm also covers
                            // this one, then covering that minterm covers this one too, so this
                            // one is marked. For example, minterm 5 in rows {A, B} and minterm 7
                            // only in {A} marks 5.
                            if (newSubList.containsAll(et.getValue())) {
                                mintermsToRemove.add(minterm);
                                break;
                            }
                        }
                    }
                }

                /* Remove rows that cover exactly the minterms marked for removal */
                for (Map.Entry<int[], List<Integer>> entry : qmRows.entrySet()) {
                    int[] newCube = entry.getKey();
                    List<Integer> mtList = entry.getValue();
                    // The two-way containsAll compares the lists as sets, so only a row whose
                    // remaining minterms are exactly the marked ones is dropped.
                    if (mtList.containsAll(mintermsToRemove) && mintermsToRemove.containsAll(mtList)) {
                        toRemove.add(newCube);
                    }
                }
                if (!toRemove.isEmpty()) {
                    isMapCyclic = false;
                    for (int[] cube : toRemove) {
                        qmRows.remove(cube);
                        primeImplicants.remove(cube);
                    }
                }

                /* If map is still cyclic, pick the first remaining row */
                if (isMapCyclic) {
                    // No reduction was found, so the first remaining prime implicant in sorted
                    // order (one with the fewest mask bits) enters the cover, and its minterms are
                    // struck from the other rows as for an essential cube.
                    int[] newCube = primeImplicants.get(0);
                    cover.add(newCube);
                    primeImplicants.remove(newCube);
                    List<Integer> mtList = qmRows.get(newCube);
                    qmRows.remove(newCube);
                    for (Map.Entry<int[], List<Integer>> entry : qmRows.entrySet()) {
                        if (!cover.contains(entry.getKey())) {
                            entry.getValue().removeAll(mtList);
                            if (entry.getValue().isEmpty()) {
                                toRemove.add(entry.getKey());
                            }
                        }
                    }
                    for (int[] cube : toRemove) {
                        qmRows.remove(cube);
                        primeImplicants.remove(cube);
                    }
                }
            } while (isMapCyclic);

            // Only minterms still listed in some row remain to be covered; contains drops
            // duplicates shared between rows.
            localMinterms.clear();
            for (Map.Entry<int[], List<Integer>> entry : qmRows.entrySet()) {
                for (Integer minterm : entry.getValue()) {
                    if (!localMinterms.contains(minterm)) {
                        localMinterms.add(minterm);
                    }
                }
            }
        }
        // The cover is returned in the same mask-size order as the prime implicants.
        Collections.sort(cover, new CustomComparator());
        return cover;
    }

    /**
     * Tabular Quine-McCluskey over mintermsAndDCs: cubes are grouped by the weight of their term,
     * each cube is compared with every cube in the next group, and cubes that never merge become
     * prime implicants. Only weights that occur get a group, and a pass that merges nothing leaves
     * combinedList null, which ends the loop.
     */
    private ArrayList<int[]> findPrimeImplicantsOriginal() {
        Map<Integer, List<int[]>> mintermsMap = new HashMap<>();
        Map<int[], Integer> combinations = new HashMap<>();
        List<List<int[]>> currentList = new ArrayList<>();
        List<List<int[]>> combinedList = null;
        ArrayList<int[]> primeImplicants = new ArrayList<>();
        int weight;
        for (Integer minterm : mintermsAndDCs) {
            weight = Integer.bitCount(minterm);
            if (!mintermsMap.containsKey(weight)) {
                mintermsMap.put(weight, new ArrayList<int[]>());
            }
            // Every starting cube has mask 0, that is, a single minterm.
            mintermsMap.get(weight).add(new int[] { 0, minterm });
        }

        /* Sort key list */
        for (Map.Entry<Integer, List<int[]>> entry :
                new TreeMap<>(mintermsMap).entrySet()) {
            // TreeMap iteration adds the groups in ascending weight.
            currentList.add(entry.getValue());
        }

        List<int[]> newSubList = null;
        Map<Integer, HashSet<Integer>> termMap = null;

        while (currentList != null) {
            int nLists = currentList.size() - 1;
            int currentSubListCount, nextSubListCount;
            combinations.clear();
            for (List<int[]> subList : currentList) {
                for (int[] cube : subList) {
                    // Merge count per cube at this level, keyed by array identity; a cube still at
                    // 0 after the pass is prime.
                    combinations.put(cube, 0);
                }
            }
            for (int i = 0; i < nLists; i++) {
                List<int[]> currentSubList = currentList.get(i);
                currentSubListCount = currentSubList.size();
                List<int[]> nextSubList = currentList.get(i + 1);
                nextSubListCount = nextSubList.size();
                
                for (int j = 0; j < currentSubListCount; j++) {
                    int[] thisCube = currentSubList.get(j);
                    for (int k = 0; k < nextSubListCount; k++) {
                        int[] nextCube = nextSubList.get(k);
                        // Only cubes with the same free bits can merge.
                        if (thisCube[0] == nextCube[0]) {
                            int xoredTerms = thisCube[1] ^ nextCube[1];
                            // A power-of-two XOR means the terms differ in exactly one bit: 5 ^ 7
                            // = 2 passes, while 5 ^ 6 = 3 fails because 3 & 2 is not 0.
                            if (xoredTerms != 0 && (xoredTerms & (xoredTerms - 1)) == 0) {
                                combinations.put(thisCube, combinations.get(thisCube) + 1);
                                combinations.put(nextCube, combinations.get(nextCube) + 1);
                                // The differing bit becomes free and the term keeps the shared
                                // bits, so {0,5} and {0,7} give {2,5}.
                                int term0 = thisCube[0] | xoredTerms;
                                int term1 = thisCube[1] & nextCube[1];
                                if (newSubList == null) {
                                    newSubList = new ArrayList<>();
                                    termMap = new HashMap<>();
                                }
                                // A set of terms per mask drops duplicates, because the same cube
                                // can come from several pairs: {3,0} comes from both {1,0}+{1,2}
                                // and {2,0}+{2,1}.
                                if (!termMap.containsKey(term0)) {
                                    HashSet<Integer> tmpList = new HashSet<>();
                                    tmpList.add(term1);
                                    termMap.put(term0, tmpList);
                                } else {
                                    termMap.get(term0).add(term1);
                                }
                            }
                        }
                    }
                }
                if (newSubList != null) {
                    for (Map.Entry<Integer, HashSet<Integer>> entry : termMap.entrySet()) {
                        for (Integer t1 : entry.getValue()) {
                            // The merged cubes of this adjacent pair become one list of the next
                            // level; termMap is replaced together with newSubList, so each pair
                            // starts afresh.
                            newSubList.add(new int[] { entry.getKey(), t1 });
                        }
                    }
                    if (combinedList == null) {
                        combinedList = new ArrayList<>();
                    }
                    combinedList.add(newSubList);
                    newSubList = null;
                }
            }

            for (Map.Entry<int[], Integer> entry : combinations.entrySet()) {
                if (entry.getValue() == 0) {
                    /* Filter Prime Implicants to match requested minterms */
                    int[] thisCube = entry.getKey();
                    // A cube made only of 'X' cells is not kept, since no required minterm needs
                    // it.
                    for (Integer minterm : minterms) {
                        if ((thisCube[0] & minterm | thisCube[1]) == minterm) {
                            primeImplicants.add(thisCube);
                            break;
                        }
                    }
                }
            }

            currentList = combinedList;
            combinedList = null;
        }
        return primeImplicants;
    }
    
    /**
     * Same merge as findPrimeImplicantsOriginal, but with a list for every weight from the lowest
     * to the highest, empty ones included, so lists i and i+1 always differ in weight by one. Each
     * pass yields one combined list per adjacent pair, one fewer than before, and the loop stops
     * after a pass with no merge.
     */
    private ArrayList<int[]> findPrimeImplicantsOriginalWithEmptyLists() {
        int minWeight = Integer.MAX_VALUE;
        int maxWeight = Integer.MIN_VALUE;
        int weight;
        boolean atLeastOneCombination = true;
        HashMap<Integer, HashSet<Integer>> sortingMap = new HashMap<>();
        for (Integer minterm : mintermsAndDCs) {
            weight = Integer.bitCount(minterm);
            if (weight < minWeight) {
                minWeight = weight;
            }
            if (weight > maxWeight) {
                maxWeight = weight;
            }
            if (!sortingMap.containsKey(weight)) {
                sortingMap.put(weight, new HashSet<Integer>());
            }
            sortingMap.get(weight).add(minterm);
        }
        
        List<List<int[]>> currentList = new ArrayList<>();
        List<int[]> currentSubList;
        for (int i = minWeight; i <= maxWeight; i++) {
            currentSubList = new ArrayList<>();
            if (sortingMap.containsKey(i)) {
                for (Integer minterm : sortingMap.get(i)) {
                    currentSubList.add(new int[] { 0, minterm });
                }
            }
            currentList.add(currentSubList);
        }
        
        Map<Integer, HashSet<Integer>> combinedHashMap = new HashMap<>();
        Map<int[], Integer> combinations = new HashMap<>();
        int term0, term1;
        
        HashSet<Integer> combinedHashSet;
        ArrayList<int[]> primeImplicants = new ArrayList<>();

        int nLists, currentSubListCount, nextSubListCount;
        int xoredTerms;
        List<int[]> nextSubList, combinedSubList;
        while (atLeastOneCombination) {
            atLeastOneCombination = false;
            nLists = currentList.size() - 1;
            combinations.clear();
            for (List<int[]> subList : currentList) {
                for (int[] cube : subList) {
                    combinations.put(cube, 0);
                }
            }

            List<List<int[]>> combinedList = new ArrayList<>();
            for (int i = 0; i < nLists; i++) {
                currentSubList = currentList.get(i);
                currentSubListCount = currentSubList.size();
                nextSubList = currentList.get(i + 1);
                nextSubListCount = nextSubList.size();

                combinedHashMap.clear();
                combinedSubList = new ArrayList<>();

                // A pair with an empty side still adds an empty list, which keeps the next level's
                // indices aligned with weight.
                if (currentSubListCount > 0 && nextSubListCount > 0) {
                    for (int j = 0; j < currentSubListCount; j++) {
                        int[] thisCube = currentSubList.get(j);
                        for (int k = 0; k < nextSubListCount; k++) {
                            int[] nextCube = nextSubList.get(k);
                            if (thisCube[0] == nextCube[0]) {
                                xoredTerms = thisCube[1] ^ nextCube[1];
                                if (xoredTerms != 0 && (xoredTerms & (xoredTerms - 1)) == 0) {
                                    // A 0/1 flag is enough here, because only whether a cube
                                    // merged matters.
                                    combinations.put(thisCube, 1);
                                    combinations.put(nextCube, 1);
                                    atLeastOneCombination = true;
                                    term0 = thisCube[0] | xoredTerms;
                                    term1 = thisCube[1] & nextCube[1];
                                    if (!combinedHashMap.containsKey(term0)) {
                                        combinedHashSet = new HashSet<>();
                                        combinedHashMap.put(term0, combinedHashSet);
                                    } else {
                                        combinedHashSet = combinedHashMap.get(term0);
                                    }
                                    combinedHashSet.add(term1);
                                }
                            }
                        }
                    }
                    for (Map.Entry<Integer, HashSet<Integer>> entry : combinedHashMap.entrySet()) {
                        for (Integer t1 : entry.getValue()) {
                            combinedSubList.add(new int[] { entry.getKey(), t1 });
                        }
                    }
                }
                combinedList.add(combinedSubList);
            }

            for (Map.Entry<int[], Integer> entry : combinations.entrySet()) {
                if (entry.getValue() == 0) {
                    /* Filter Prime Implicants to match requested minterms */
                    int[] thisCube = entry.getKey();
                    for (Integer minterm : minterms) {
                        if ((thisCube[0] & minterm | thisCube[1]) == minterm) {
                            primeImplicants.add(thisCube);
                            break;
                        }
                    }
                }
            }
            currentList = combinedList;
        }
        return primeImplicants;
    }

    /**
     * Produces the prime implicants that solve uses. Like the empty-list variant, it keeps one
     * entry per weight from lowest to highest, but each entry maps a mask to the cubes having it,
     * so a cube is compared only with next-weight cubes sharing its mask. Cubes are taken out of
     * combinations when they merge, whatever is left at each level is prime, and the loop stops
     * after a level with no merge.
     */
    private ArrayList<int[]> findPrimeImplicantsWithMaps() {
        int minWeight = Integer.MAX_VALUE;
        int maxWeight = Integer.MIN_VALUE;
        int weight;
        
        HashMap<Integer, HashSet<int[]>> sortingMap = new HashMap<>();
        HashSet<int[]> thisHashSet;
        for (Integer minterm : mintermsAndDCs) {
            weight = Integer.bitCount(minterm);
            if (weight < minWeight) {
                minWeight = weight;
            }
            if (weight > maxWeight) {
                maxWeight = weight;
            }
            thisHashSet = sortingMap.get(weight);
            if (thisHashSet == null) {
                thisHashSet = new HashSet<>();
                sortingMap.put(weight, thisHashSet);
            }
            thisHashSet.add(new int[] { 0, minterm });
        }

        ArrayList<HashMap<Integer, HashSet<int[]>>> currentList = new ArrayList<>();
        HashMap<Integer, HashSet<int[]>> currentMap;
        for (int i = minWeight; i <= maxWeight; i++) {
            currentMap = new HashMap<>();
            thisHashSet = sortingMap.get(i);
            if (thisHashSet != null) {
                // All starting cubes have mask 0, so each weight holds a single key.
                currentMap.put(0, thisHashSet);
            }
            currentList.add(currentMap);
        }

        HashMap<Integer, HashSet<Integer>> tmpCombinedMap = new HashMap<>();
        HashSet<Integer> tmpCombinedHashSet;
        // Starts each pass as every cube of the level and loses each cube that merges. As a
        // HashSet of arrays it compares by identity, which works because each distinct cube is
        // built once per level.
        HashSet<int[]> combinations = new HashSet<>();
        HashSet<int[]> primeImplicants = new HashSet<>();
        ArrayList<int[]> result = new ArrayList<>();
        int term0, term1;
        boolean atLeastOneCombination;

        do {
            atLeastOneCombination = false;
            combinations.clear();
            for (HashMap<Integer, HashSet<int[]>> hm : currentList) {
                for (HashSet<int[]> hs : hm.values()) {
                    for (int[] cube : hs) {
                        combinations.add(cube);
                    }
                }
            }

            ArrayList<HashMap<Integer, HashSet<int[]>>> combinedList = new ArrayList<>();
            int nMaps = currentList.size() - 1;
            for (int i = 0; i < nMaps; i++) {
                currentMap = currentList.get(i);
                HashMap<Integer, HashSet<int[]>> nextMap = currentList.get(i + 1);
                HashMap<Integer, HashSet<int[]>> combinedMap = new HashMap<>();

                tmpCombinedMap.clear();
                if (!currentMap.isEmpty() && !nextMap.isEmpty()) {
                    for (Map.Entry<Integer, HashSet<int[]>> entry : currentMap.entrySet()) {
                        int thisT0 = entry.getKey();

                        HashSet<int[]> nextHashSet = nextMap.get(thisT0);
                        if (nextHashSet != null) {
                            HashSet<int[]> thisHashSet1 = entry.getValue();

                            for (int[] thisCube : thisHashSet1) {
                                int thisT1 = thisCube[1];
                                for (int[] nextCube : nextHashSet) {
                                    int nextT1 = nextCube[1];
                                    int xoredTerms = thisT1 ^ nextT1;
                                    if (xoredTerms != 0 && (xoredTerms & (xoredTerms - 1)) == 0) {
                                        combinations.remove(thisCube);
                                        combinations.remove(nextCube);
                                        atLeastOneCombination = true;
                                        term0 = thisT0 | xoredTerms;
                                        // thisT1 has the lower weight, so the AND equals thisT1
                                        // and the merged cube keeps weight minWeight + i; it can
                                        // therefore only appear in combined list i.
                                        term1 = thisT1 & nextT1;
                                        tmpCombinedHashSet = tmpCombinedMap.get(term0);
                                        if (tmpCombinedHashSet == null) {
                                            tmpCombinedHashSet = new HashSet<>();
                                            tmpCombinedMap.put(term0, tmpCombinedHashSet);
                                        }
                                        tmpCombinedHashSet.add(term1);
                                    }
                                }
                            }
                        }
                    }
                }

                for (Map.Entry<Integer, HashSet<Integer>> entry : tmpCombinedMap.entrySet()) {
                    int t0 = entry.getKey();
                    HashSet<int[]> combinedHashSet = new HashSet<>();
                    for (Integer t1 : entry.getValue()) {
                        combinedHashSet.add(new int[] { t0, t1 });
                    }
                    combinedMap.put(t0, combinedHashSet);
                }
                combinedList.add(combinedMap);
            }

            // In the final pass nothing merges, so every cube of that level is added.
            primeImplicants.addAll(combinations);
            currentList = combinedList;
        } while (atLeastOneCombination);

        /* Filter Prime Implicants to match requested minterms */
        for (int[] cube : primeImplicants) {
            for (Integer minterm : minterms) {
                if ((cube[0] & minterm | cube[1]) == minterm) {
                    result.add(cube);
                    break;
                }
            }
        }

        /* Sort PIs by mask size, mask and term */
        Collections.sort(result, new CustomComparator());
        return result;
    }

    /**
     * Orders cubes by number of free bits ascending, then by mask value ascending, then by term
     * descending; {1,0} comes before {3,0}, and {1,2} comes before {1,0}.
     */
    private class CustomComparator implements Comparator<int[]> {

        @Override
        public int compare(int[] o1, int[] o2) {
            // Masks and terms are built from minterm indices and stay non-negative, so these
            // subtractions do not overflow.
            int result = Integer.bitCount(o1[0]) - Integer.bitCount(o2[0]);
            if (result == 0) {
                result = o1[0] - o2[0];
            }
            if (result == 0) {
                result = o2[1] - o1[1];
            }
            return result;
        }
    }

    private String binaryString(int i, int length) {
        // Left-pads with zeros, so binaryString(5, 4) gives "0101"; longer values are not cut.
        return String.format("%" + length + "s", Integer.toBinaryString(i)).replace(' ', '0');
    }
}
