/*
 * Checks the PartAncHHH and FullAncHHH implementations of AbstractComplexHHH. Elements come either
 * from MultiDatabase test files or from counter entries seeded directly with setTest and setN. The
 * checks compare the dumped trie (g, m, delta per element) and the outputSet result (fmin, fmax,
 * F) with hand-written tables or with sorted lines from .res and .data files. The fields d,
 * hitterAlgo and phi are shared and are replaced by load and by every compare helper, so each
 * assertion reads hitterAlgo right after the helper that built it. Expected rows hold an index
 * into a string table and are sorted by those strings, so they line up with entries sorted by
 * Element order.
 */
package alneza.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.DimType;
import alneza.multi.Element;
import alneza.multi.FullAncHHH;
import alneza.multi.MultiDatabase;
import alneza.multi.MultiHitterInfo;
import alneza.multi.MultiStringElement;
import alneza.multi.Parameter;
import alneza.multi.PartAncHHH;
import alneza.multi.SysParameter;
import alneza.tools.Utils;
import alneza.tools.XMLPlotter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import org.junit.Test;

/**
 * Tests PartAncHHH and FullAncHHH against hand-made counter tables and against files under
 * resources/testcase/. Each case there has a .res file of expected alneza and a .data file of the
 * expected trie dump.
 */
public class ComplexHHHTest {

    /**
     * Selectors for load: PART_ANC builds a PartAncHHH and FULL_ANC a FullAncHHH; any other value
     * makes load throw before anything is inserted.
     */
    static final int PART_ANC = 0x1000;
    static final int FULL_ANC = 0x2000;
    /**
     * Relative prefix of every test case; a case name and number are appended, then ".res" or
     * ".data" is added for the expected files.
     */
    String dir = "resources/testcase/";

    /**
     * Replaced by every load call and by several tests; holds the last database opened.
     */
    MultiDatabase d;
    /**
     * The algorithm under test; each test or helper builds a fresh instance, so no state carries
     * over between cases.
     */
    AbstractComplexHHH hitterAlgo;

    /**
     * Empty, so myParams below is built with 2 - 0 = 2 as its first argument, matching the two
     * columns of the string tables used with it.
     */
    byte[][] plength = {};

    Parameter myParams = new Parameter(2-plength.length, plength);
    /**
     * Set by load from the database file and handed to outputSet in the file-driven tests; stays
     * 0.0 until load runs.
     */
    double phi;

    /**
     * Default element table: each row has one string per dimension, with "*" as the most general
     * value. Integer tables in the helpers refer to these rows by their first column.
     */
    String[][] k = { { "*", "*" }, { "/2", "*" }, { "*", "/1" }, { "*", "/2" }, { "/1", "*" }, { "*", "/3" },
            { "/2", "/1" }, { "/2", "/2" }, { "/1", "/1" }, { "/1", "/2" }, { "/1", "/3" } };

    /**
     * Orders expected rows by the strings of the table row they index: first dimension, then
     * second, both with String.compareTo. For example, row 0 {"*","*"} sorts before row 4
     * {"/1","*"} because '*' has a lower code than '/'.
     */
    Comparator<int[]> defaultComparator = new Comparator<int[]>() {

        @Override
        public int compare(int[] a, int[] b) {
            int erg = k[a[0]][0].compareTo(k[b[0]][0]);
            if (erg != 0)
                return erg;
            return k[a[0]][1].compareTo(k[b[0]][1]);
        }
    };
    /**
     * Sorts dumped trie entries by Element.compareTo, so they can be matched position by position
     * against expected rows sorted by the string comparators.
     */
    Comparator<Map.Entry<Element, MultiStringElement>> entryComparator = new Comparator<Map.Entry<Element, MultiStringElement>>() {

        @Override
        public int compare(Map.Entry<Element, MultiStringElement> a, Map.Entry<Element, MultiStringElement> b) {
            return a.getKey().compareTo(b.getKey());
        }
    };

    /**
     * With nothing inserted, both algorithms must return only the all-"*" element with zero fmin,
     * fmax and F for phi 0, 0.3 and 1. The test compares the exact toString text.
     */
    @Test
    public void testEmpty() {
        String res = "{( * (s) | * (s) )= ( fmin = 0, fmax = 0, F = 0 ) }";
        hitterAlgo = new PartAncHHH(0, myParams);
        assertTrue(hitterAlgo.outputSet(0.3).toString().equals(res));
        assertTrue(hitterAlgo.outputSet(1).toString().equals(res));
        assertTrue(hitterAlgo.outputSet(0).toString().equals(res));
        hitterAlgo = new FullAncHHH(0, myParams);
        assertTrue(hitterAlgo.outputSet(0.3).toString().equals(res));
        assertTrue(hitterAlgo.outputSet(1).toString().equals(res));
        assertTrue(hitterAlgo.outputSet(0).toString().equals(res));
    }
    
    /**
     * One-dimensional SEQUENCE run over system calls, with the call set containing only "brk"
     * passed through setUsedCalls. epsilon is 0.007 and phi is 3 * 0.007 = 0.021. The result is
     * printed, not asserted.
     */
    @Test
    public void testWTF() {
        double epsilon = 0.007;
        double phi = 3 * epsilon;
        DimType[] dims = { DimType.SEQUENCE };
        SysParameter par = new SysParameter(dims);
        HashSet<String> calls = new HashSet<String>();
        calls.add("brk");
        par.setUsedCalls(calls);
        hitterAlgo = new FullAncHHH(epsilon, par);
        d = new MultiDatabase("D:/ws/HHH/resources/data/ge4", par);
        d = new MultiDatabase("D:/ws/HHH/resources/data/ff1", par);
        // openRead must come before readSystemCalls.
        d.openRead();
        Vector<Element> data = d.readSystemCalls();        
        for (Element e : data) {
            hitterAlgo.insert(e, 1, true);
        }        
        
        HashMap<Element, MultiHitterInfo> res = hitterAlgo.outputSet(phi);
        List<String> list = new ArrayList<String>();
        for (Element e : res.keySet()) {
            list.add(e.toShortString() + " " + res.get(e).toShortString());
        }
        // Sorted because the HashMap returned by outputSet has no stable iteration order.
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            System.out.println(list.get(i));
        }         
        
        
    }    

    /**
     * Inserts the 15 elements of PA6 with weight 1, so N = 15 and 7 tuples. A second pass inserts
     * clones with weight 9, giving N = 15 + 9 * 15 = 150. The tuple count stays 7, so repeated
     * elements add to existing entries instead of creating new ones.
     */
    @Test
    public void testInsert() {
        d = new MultiDatabase(dir + "PATest/PA6", myParams);
        d.openRead();
        Vector<Element> data = d.readElements();
        hitterAlgo = new PartAncHHH(0, myParams);
        for (Element e : data) {
            hitterAlgo.insert(e, 1, true);
        }
        assertTrue(hitterAlgo.getN() == 15);
        assertTrue(hitterAlgo.getTupelCount() == 7);
        assertTrue(hitterAlgo.getMaxTupelCount() == 7);

        for (Element e : data) {
            hitterAlgo.insert(e.clone(), 9, true);
        }
        assertTrue(hitterAlgo.getN() == 150);
        assertTrue(hitterAlgo.getTupelCount() == 7);
        assertTrue(hitterAlgo.getMaxTupelCount() == 7);

        // FullAncHHH gets the same two passes, but only N is checked here.
        hitterAlgo = new FullAncHHH(0, myParams);
        for (Element e : data) {
            hitterAlgo.insert(e, 1, true);
        }
        assertTrue(hitterAlgo.getN() == 15);
        for (Element e : data) {
            hitterAlgo.insert(e.clone(), 9, true);
        }
        assertTrue(hitterAlgo.getN() == 150);

    }

    /**
     * Runs cases PA1..PA7 and FA2..FA8. Each case is loaded twice on fresh instances: once for
     * outputSet without compression, once with compression. In the second load, outputSet is
     * called twice and both results must match the same .res file, so a second compression must
     * not change the alneza.
     */
    @Test
    public void testOutputSetBatch() {
        String file = "PATest/PA";
        for (int i = 1; i < 8; i++) {
            load(file + i, PART_ANC);
            HashMap<Element, MultiHitterInfo> res = hitterAlgo.outputSet(phi, false);
            validateHitter(res, file, i);
            // The dump after the uncompressed output must match the same .data file as the dump
            // after compressing twice.
            List<Entry<Element, MultiStringElement>> dump = hitterAlgo.dumpTrie();
            validateDump(dump, file, i);
            // mit compress, zweimaliges Komprimieren
            load(file + i, PART_ANC);
            res = hitterAlgo.outputSet(phi, true);
            validateHitter(res, file, i);
            res = hitterAlgo.outputSet(phi, true);
            validateHitter(res, file, i);
            dump = hitterAlgo.dumpTrie();
            validateDump(dump, file, i);

        }
        file = "FATest/FA";
        for (int i = 2; i < 9; i++) {
            load(file + i, FULL_ANC);
            HashMap<Element, MultiHitterInfo> res = hitterAlgo.outputSet(phi, false);
            validateHitter(res, file, i);
            List<Entry<Element, MultiStringElement>> dump = hitterAlgo.dumpTrie();
            validateDump(dump, file, i);
            // mit compress, zweimaliges Komprimieren
            load(file + i, FULL_ANC);
            res = hitterAlgo.outputSet(phi, true);
            validateHitter(res, file, i);
            res = hitterAlgo.outputSet(phi, true);
            validateHitter(res, file, i);
            dump = hitterAlgo.dumpTrie();
            validateDump(dump, file, i);

        }

    }

    /**
     * Only checks getH for a one-dimension Parameter (13) and for a CALL plus SEQUENCE
     * SysParameter (35).
     */
    @Test
    public void testPar() {
        Parameter p = new Parameter(1);
        assertTrue(p.getH() == 13);
        DimType[] dims = { DimType.CALL, DimType.SEQUENCE };
        p = new SysParameter(dims);
        assertTrue(p.getH() == 35);

    }

    /**
     * Only checks that constructing with two SEQUENCE dimensions and calling getEpsilon does not
     * throw.
     */
    @Test
    public void testBits() {
        DimType[] dims = { DimType.SEQUENCE, DimType.SEQUENCE };
        Parameter p = new SysParameter(dims);
        AbstractComplexHHH hitter = new PartAncHHH(0.1, p);
        hitter.getEpsilon();
    }

    /**
     * calcLabels(n) must list every way to split n into one non-negative part per dimension, in
     * lexicographic order. With one dimension, n = 3 gives only {3}. With two dimensions, n = 3
     * gives C(4,1) = 4 arrays. With three dimensions, n = 2 gives C(4,2) = 6 arrays.
     */
    @Test
    public void testCalcLabels() {
        Parameter p = new Parameter(1);
        AbstractComplexHHH hitter = new PartAncHHH(0.1, p);
        List<int[]> labels = hitter.calcLabels(3);
        int[] a = { 3 };
        List<int[]> res = new ArrayList<int[]>();
        res.add(a);
        // arrayListEquals compares position by position, so the order of calcLabels output must
        // match the expected order exactly.
        assertTrue(arrayListEquals(labels, res));
        res.clear();
        p = new Parameter(2);
        hitter = new PartAncHHH(0.1, p);
        labels = hitter.calcLabels(3);
        int[][] b = { { 0, 3 }, { 1, 2 }, { 2, 1 }, { 3, 0 } };
        for (int i = 0; i < b.length; i++) {
            res.add(b[i]);
        }
        assertTrue(arrayListEquals(labels, res));
        res.clear();
        p = new Parameter(3);
        hitter = new PartAncHHH(0.1, p);
        labels = hitter.calcLabels(2);
        int[][] c = { { 0, 0, 2 }, { 0, 1, 1 }, { 0, 2, 0 }, { 1, 0, 1 }, { 1, 1, 0 }, { 2, 0, 0 } };
        for (int i = 0; i < c.length; i++) {
            res.add(c[i]);
        }
        assertTrue(arrayListEquals(labels, res));
        // Prints 6 when all assertions pass.
        System.out.println(labels.size());
    }

    /**
     * Same double-load pattern as the batch test, for one-dimensional cases PA1D1..PA1D3; the
     * one-dimension Parameter goes to load in place of myParams.
     */
    @Test
    public void test1D() {
        Parameter p = new Parameter(1);
        String file = "PATest/1D/PA1D";
        for (int i = 1; i < 4; i++) {
            load(file + i, PART_ANC, p);
            HashMap<Element, MultiHitterInfo> res = hitterAlgo.outputSet(phi, false);
            validateHitter(res, file, i);
            List<Entry<Element, MultiStringElement>> dump = hitterAlgo.dumpTrie();
            validateDump(dump, file, i);
            // mit compress, zweimaliges Komprimieren
            load(file + i, PART_ANC, p);
            res = hitterAlgo.outputSet(phi, true);
            validateHitter(res, file, i);
            res = hitterAlgo.outputSet(phi, true);
            validateHitter(res, file, i);
            dump = hitterAlgo.dumpTrie();
            validateDump(dump, file, i);

        }

    }

    /**
     * Builds one three-dimensional element from path strings and writes it with XMLPlotter to the
     * given graphml path; nothing is asserted.
     */
    @Test
    public void testPlotter() {
        Parameter p = new Parameter(3);

        String[] eStr = { "/a/b", "/1/2", "/3/4" };
        Element e = Element.createElement(eStr, p);

        List<Element> list = new java.util.ArrayList<Element>();
        list.add(e);

        XMLPlotter pl = new XMLPlotter("tmp/gt.graphml");
        pl.addItems3D(list);

        pl.plot();

    }

    /**
     * Same double-load pattern for the three-dimensional cases PA3D1 and PA3D2.
     */
    @Test
    public void test3D() {
        Parameter p = new Parameter(3);
        String file = "PATest/3D/PA3D";
        for (int i = 1; i < 3; i++) {
            load(file + i, PART_ANC, p);
            HashMap<Element, MultiHitterInfo> res = hitterAlgo.outputSet(phi, false);
            validateHitter(res, file, i);
            List<Entry<Element, MultiStringElement>> dump = hitterAlgo.dumpTrie();
            validateDump(dump, file, i);
            // mit compress, zweimaliges Komprimieren
            load(file + i, PART_ANC, p);
            res = hitterAlgo.outputSet(phi, true);
            validateHitter(res, file, i);
            res = hitterAlgo.outputSet(phi, true);
            validateHitter(res, file, i);
            dump = hitterAlgo.dumpTrie();
            validateDump(dump, file, i);

        }
        // Case 2 is loaded once more and its dump and alneza are printed for inspection; nothing
        // is asserted here.
        int i = 2;
        load(file + i, PART_ANC, p);
        HashMap<Element, MultiHitterInfo> res = hitterAlgo.outputSet(phi, false);
        List<Entry<Element, MultiStringElement>> dump = hitterAlgo.dumpTrie();
        for (Entry<Element, MultiStringElement> me : dump) {
            System.out.println(me.getKey().toShortString() + " " + me.getValue().toShortString());
        }
        System.out.println();
        for (Element e : res.keySet()) {
            System.out.println(e.toShortString() + " " + res.get(e).toShortString());
        }

    }

    /**
     * Seeds the first 17 rows of t with (g, m, delta) from d0 and N = 170; row 17 has g = 0 and is
     * skipped. It then inserts row 17, ("/1/2/3/4/5", "/1/2/3/4"). With the initial table,
     * instantiateDelta and the stored delta after insertion are both 3.
     */
    @Test
    public final void testAncestorInsert() {
        String[][] t = { { "/1/2/3/4/5", "*" }, { "/1/2/3/4", "*" }, { "/1/2/3", "*" }, { "/1/2", "*" }, { "/1", "*" },
                { "*", "*" }, { "/1/2/3/4/5", "/1" }, { "/1/2/3", "/1" }, { "/1/2", "/1" }, { "/1", "/1" },
                { "*", "/1" }, { "/1/2/3/4", "/1/2" }, { "*", "/1/2" }, { "/1/2/3/4", "/1/2/3" }, { "/1/2", "/1/2/3" },
                { "/1", "/1/2/3" }, { "*", "/1/2/3/4" }, { "/1/2/3/4/5", "/1/2/3/4" } };
        // Initialisierung g, m, delta
        int[][] d0 = { { 4, 1, 1 }, { 4, 1, 1 }, { 4, 1, 1 }, { 4, 1, 1 }, { 4, 1, 1 }, { 4, 1, 1 }, { 6, 3, 4 },
                        { 6, 3, 4 }, { 6, 3, 4 }, { 6, 3, 4 }, { 4, 1, 1 }, { 6, 3, 4 }, { 6, 3, 4 }, { 6, 3, 4 },
                        { 6, 3, 4 }, { 6, 3, 4 }, { 6, 3, 4 }, { 0, 0, 0 } };
        hitterAlgo = new PartAncHHH(0.1, myParams);
        hitterAlgo.setN(170);
        // Rows with g = 0 are placeholders and are never seeded.
        for (int i = 0; i < 18; i++) {
            Element a = Element.createElement(t[i], null, myParams);
            MultiStringElement m = new MultiStringElement(d0[i][0], d0[i][1], d0[i][2]);
            if (d0[i][0] != 0) {
            hitterAlgo.setTest(a, m);
            }
        }
        Element a = Element.createElement(t[17], null, myParams);
        assertTrue(3 == hitterAlgo.instantiateDelta(a));
        hitterAlgo.insertWithoutCompress(a, 1, true);
        MultiStringElement m = hitterAlgo.dumpElement(a);
        assertTrue(m.delta == 3);
        // Each loop pass lowers m to x = 2 on exactly one row k in 7..16 and sets the previous row
        // back to 3. For example, at k = 8, row 7 returns to 3 and row 8 becomes 2. Row 10 starts
        // with m = 1, so from k = 11 on it holds 3 rather than its original value.
        int x = 2;
        for (int k = 7; k < 17; k++) {
            if (k > 7) {
                d0[k - 1][1] = 3;
            }
            d0[k][1] = x;
            // A fresh instance is seeded on every pass, so no insertion from an earlier pass leaks
            // in.
            hitterAlgo = new PartAncHHH(0.1, myParams);
            hitterAlgo.setN(170);
            for (int i = 0; i < 18; i++) {
                a = Element.createElement(t[i], null, myParams);
                m = new MultiStringElement(d0[i][0], d0[i][1], d0[i][2]);
                if (d0[i][0] != 0) {
                    hitterAlgo.setTest(a, m);
                }
            }
            a = Element.createElement(t[17], null, myParams);
            // At k = 10, row ("*", "/1") with m = 2 does not lower the result; instantiateDelta is
            // not checked there and the stored delta stays 3.
            if (k != 10)
                assertTrue(x == hitterAlgo.instantiateDelta(a));
            hitterAlgo.insertWithoutCompress(a, 1, true);
            m = hitterAlgo.dumpElement(a);
            if (k != 10)
                assertTrue(m.delta == x);
            else
                assertTrue(m.delta == 3);
        }

    }

    /**
     * ins rows are {row of k, weight}. Repeated rows add up: row 7 gets 1 + 9 + 2 = 12, row 9 gets
     * 4 + 8 = 12 and row 6 gets 1 + 5 = 6. N must be the total weight, 32.
     */
    @Test
    public final void testInsertNoCompress() {
        int[][] ins = { { 6, 1 }, { 7, 1 }, { 8, 1 }, { 7, 9 }, { 9, 4 }, { 6, 5 }, { 7, 2 }, { 10, 1 }, { 9, 8 } }, exp = {
                // index g m/delta
                { 8, 1, 0 }, { 9, 12, 1 }, { 10, 1, 2 }, { 6, 6, 0 }, { 7, 12, 0 } };
        compareInsert(ins, exp, 0.1, false, null);
        // Second case: each of six rows is inserted once, so each g equals its weight, m and delta
        // are 0, and N = 4 + 5 + 3 + 9 + 4 + 5 = 30.
        String[][] str = { { "*", "*" }, { "*", "/1" }, { "/1", "*" }, { "*", "/2" }, { "/2", "*" }, { "*", "/3" } };
        int[][] ins1 = { { 0, 4 }, { 4, 5 }, { 1, 3 }, { 2, 9 }, { 3, 4 }, { 5, 5 } }, exp1 = {
                // index g m/delta
                { 0, 4, 0 }, { 4, 5, 0 }, { 1, 3, 0 }, { 2, 9, 0 }, { 3, 4, 0 }, { 5, 5, 0 } };
        compareInsert(ins1, exp1, 0.1, false, str);
    }

    /**
     * Shorthand that passes the field plength.
     */
    private void compareInsert(int[][] insr, int[][] expc, double eps, boolean compress, String[][] s) {
        compareInsert(insr, expc, eps, compress, s, plength);
    }

    /**
     * Inserts weighted rows, then checks each dumped entry's g, m and delta against expected rows.
     * Without compress, offset is 0 and column 2 is checked as both m and delta; with compress, a
     * fourth column holds delta.
     */
    private void compareInsert(int[][] insr, int[][] expc, double eps, boolean compress, final String[][] s,
            byte[][] myPlength) {
        int counter = 0;
        int offset = 0;
        if (compress)
            offset = 1;

        hitterAlgo = new PartAncHHH(0.1, myParams);
        String[][] str;
        Comparator<int[]> arrayComparator;
        // A null s selects the default table k with its matching comparator; otherwise the
        // comparator indexes s the same way.
        if (s == null) {
            str = k;
            arrayComparator = defaultComparator;
        } else {
            str = s;
            arrayComparator = new Comparator<int[]>() {

                @Override
                public int compare(int[] a, int[] b) {
                    int erg = s[a[0]][0].compareTo(s[b[0]][0]);
                    if (erg != 0)
                        return erg;
                    return s[a[0]][1].compareTo(s[b[0]][1]);
                }
            };
        }

        // Sorts expected rows by the strings they index so they line up with the dump after it is
        // sorted by entryComparator.
        Arrays.sort(expc, arrayComparator);
        for (int i = 0; i < insr.length; i++) {
            // Running sum of all weights, checked against getN at the end.
            counter += insr[i][1];
            Element a = Element.createElement(str[insr[i][0]], null, myParams);
            // insert may compress the trie while adding; insertWithoutCompress only adds.
            if (compress) {
                hitterAlgo.insert(a, insr[i][1], true);
            } else {
                hitterAlgo.insertWithoutCompress(a, insr[i][1], true);
            }
        }
        List<Entry<Element, MultiStringElement>> trie = hitterAlgo.dumpTrie();
        Collections.sort(trie, entryComparator);

        // Vergleich der Ergebnisse, sortiert
        assertTrue(trie.size() == expc.length);

        for (int i = 0; i < expc.length; i++) {
            Element a = trie.get(i).getKey();
            MultiStringElement m = trie.get(i).getValue();
            assertTrue(a.equals(Element.createElement(str[expc[i][0]], null, myParams)));
            assertTrue(m.g == expc[i][1]);
            assertTrue(m.m == expc[i][2]);
            assertTrue(m.delta == expc[i][2 + offset]);
        }
        // N
        assertTrue(hitterAlgo.getN() == counter);
        // attention, sorting changes expc

    }

    /**
     * 
     * In diesem Test wird die Funktionalitaet des Komprimierens getestet.
     */
    @Test
    public final void testCompress() {
        // Entries with g = 0 (rows 2 and 8) are placeholders and are not seeded.
        String[][] str = { { "*", "*" }, { "*", "/1" }, { "/1", "*" }, { "*", "/2" }, { "/2", "*" }, { "*", "/3" },
                { "/1", "/1" }, { "/2", "/1" }, { "/1", "/2" }, { "/1", "/3" }, { "/2", "/2" }, { "/2", "/3" } };

        int[][] d0 = { // Testdaten g m delta
                { 5, 1, 1 }, { 2, 2, 2 }, { 0, 0, 0 }, { 1, 2, 2 }, { 3, 4, 3 }, { 5, 5, 5 }, { 1, 3, 3 }, { 2, 2, 2 },
                { 0, 0, 0 }, { 1, 0, 0 }, { 3, 0, 0 }, { 1, 3, 3 } },
        // index g m delta
        expc = { { 1, 2, 2, 2 }, { 3, 4, 3, 2 }, { 4, 6, 4, 3 }, { 5, 6, 5, 5 }, { 6, 1, 3, 3 }, { 7, 2, 2, 2 },
                { 11, 1, 3, 3 } };

        // Of the ten seeded rows, 0, 9 and 10 are missing from expc. Since the sizes must match,
        // compress with N = 22 has to remove them. The remaining rows are checked with their new
        // g, m and delta.
        compareCompress(d0, expc, 0.1, 22, str);

    }

    /**
     * Seeds the table directly, sets N, runs compress once and compares the sorted dump column by
     * column with expc (index, g, m, delta). N is set after seeding and before compress.
     */
    private void compareCompress(int[][] data, int[][] expc, double eps, int N, String[][] s) {

        final String[][] str;
        Comparator<int[]> arrayComparator;
        if (s == null) {
            str = k;
            arrayComparator = defaultComparator;
        } else {
            str = s;
            arrayComparator = new Comparator<int[]>() {

                @Override
                public int compare(int[] a, int[] b) {
                    int erg = s[a[0]][0].compareTo(s[b[0]][0]);
                    if (erg != 0)
                        return erg;
                    return s[a[0]][1].compareTo(s[b[0]][1]);
                }
            };
        }

        Arrays.sort(expc, arrayComparator);
        // und jetzt der Rest wie immer
        hitterAlgo = new PartAncHHH(0.1, myParams);
        for (int i = 0; i < data.length; i++) {
            Element a = Element.createElement(str[i], null, myParams);
            MultiStringElement m = new MultiStringElement(data[i][0], data[i][1], data[i][2]);
            // g = 0 marks an unused row.
            if (data[i][0] != 0) {
                hitterAlgo.setTest(a, m);
            }
        }

        hitterAlgo.setN(N);

        // Single explicit compression; nothing is inserted in this path.
        hitterAlgo.compress();

        List<Entry<Element, MultiStringElement>> trie = hitterAlgo.dumpTrie();
        Collections.sort(trie, entryComparator);

        // Vergleich der Ergebnisse, sortiert
        assertTrue(trie.size() == expc.length);

        for (int i = 0; i < expc.length; i++) {
            Element a = trie.get(i).getKey();
            MultiStringElement m = trie.get(i).getValue();
            assertTrue(a.equals(Element.createElement(str[expc[i][0]], null, myParams)));
            assertTrue(m.g == expc[i][1]);
            assertTrue(m.m == expc[i][2]);
            assertTrue(m.delta == expc[i][3]);
        }
    }

    @Test
    public final void testOutputSet() {
        // First case: N = 8 and phi = 0.5, so phi * N = 4. Expected F for ("*", "/1") is 4,
        // matching the g values of ("/2", "/1") 3 and ("/3", "/1") 1. For ("/1", "*") it is also
        // 4, from ("/1", "/2") 1 and ("/1", "/3") 3.
        String[][] t = { { "*", "*" }, { "/2", "*" }, { "*", "/1" }, { "*", "/2" }, { "/1", "*" }, { "*", "/3" },
                { "/2", "/1" }, { "/2", "/2" }, { "/1", "/1" }, { "/1", "/2" }, { "/1", "/3" }, { "/3", "/1" },
                { "/3", "*" } };
        // Initialisierung g, m, delta
        int[][] d0 = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 3, 0, 0 }, { 0, 0, 0 },
                { 0, 0, 0 }, { 1, 0, 0 }, { 3, 0, 0 }, { 1, 0, 0 }, { 0, 0, 0 } },
        // index fmin fmax F
        expc = { { 2, 4, 4, 4 }, { 4, 4, 4, 4 } };
        compareOutput(d0, expc, 0, 8, 0.5, t);

        // Later cases use the default table k with d rows {g, 0, delta}. phi is written as count /
        // N, so phi * N is the whole number 7, 7 and 4 for N = 40, 49 and 36.
        int[][] d = { { 9, 0, 6 }, { 6, 0, 1 }, { 1, 0, 1 }, { 4, 0, 7 }, { 3, 0, 3 }, { 5, 0, 0 }, { 5, 0, 1 },
                { 1, 0, 7 }, { 4, 0, 3 }, { 1, 0, 1 }, { 1, 0, 0 } }, ex = { { 0, 34, 46, 38 }, { 2, 9, 11, 9 },
                { 3, -1, 13, 12 }, { 4, 6, 12, 8 }, { 8, 1, 7, 4 }, { 1, 11, 13, 18 }, { 7, -6, 8, 1 } };
        compareOutput(d, ex, 0, 40, 7.0 / 40, null);

        int[][] d2 = { { 6, 0, 99 }, { 4, 0, 6 }, { 3, 0, 2 }, { 4, 0, 1 }, { 6, 0, 1 }, { 5, 0, 2 }, { 5, 0, 1 },
                { 6, 0, 2 }, { 1, 0, 7 }, { 4, 0, 0 }, { 5, 0, 1 } }, ex2 = { { 0, -50, 148, 29 }, { 1, 9, 21, 11 },
                { 2, 7, 11, 15 }, { 3, 13, 15, 10 }, { 4, 15, 17, 22 }, { 5, 8, 12, 10 }, { 7, 4, 8, 6 },
                { 8, -6, 8, 1 } };
        compareOutput(d2, ex2, 0, 49, 7.0 / 49, null);

        int[][] d3 = { { 6, 0, 1 }, { 3, 0, 1 }, { 2, 0, 0 }, { 3, 0, 2 }, { 3, 0, 3 }, { 2, 0, 1 }, { 4, 0, 1 },
                { 3, 0, 2 }, { 3, 0, 1 }, { 4, 0, 0 }, { 3, 0, 0 } }, ex3 = { { 0, 35, 37, 17 }, { 1, 9, 11, 6 },
                { 2, 9, 9, 4 }, { 3, 8, 12, 5 }, { 4, 10, 16, 7 }, { 5, 4, 6, 5 }, { 6, 3, 5, 4 }, { 7, 1, 5, 3 },
                { 8, 2, 4, 3 }, { 9, 4, 4, 4 } };
        compareOutput(d3, ex3, 0, 36, 4.0 / 36, null);

        // t4 adds row ("/2", "/3") to the default rows; ex4 differs from ex3 only where that extra
        // entry with g = 1 counts in.
        String[][] t4 = { { "*", "*" }, { "/2", "*" }, { "*", "/1" }, { "*", "/2" }, { "/1", "*" }, { "*", "/3" },
                { "/2", "/1" }, { "/2", "/2" }, { "/1", "/1" }, { "/1", "/2" }, { "/1", "/3" }, { "/2", "/3" } };
        // Initialisierung g, m, delta
        int[][] d4 = { { 6, 0, 1 }, { 3, 0, 1 }, { 2, 0, 0 }, { 3, 0, 2 }, { 3, 0, 3 }, { 2, 0, 1 }, { 4, 0, 1 },
                        { 3, 0, 2 }, { 3, 0, 1 }, { 4, 0, 0 }, { 3, 0, 0 }, { 1, 0, 1 } },
                // index fmin fmax F
                ex4 = { { 0, 36, 38, 18 }, { 1, 10, 12, 7 }, { 2, 9, 9, 4 }, { 3, 8, 12, 5 }, { 4, 10, 16, 7 },
                        { 5, 5, 7, 6 }, { 6, 3, 5, 4 }, { 7, 1, 5, 3 }, { 8, 2, 4, 3 }, { 9, 4, 4, 4 } };
        compareOutput(d4, ex4, 0, 36, 4.0 / 36, t4);

    }

    /**
     * Seeds (g, m, delta) rows, sets N and calls the single-argument outputSet. Each reported
     * element must match an expected row by position, with fmin, fmax and F in columns 1 to 3.
     */
    public void compareOutput(int[][] d, int[][] exp, double eps, int N, double phi, String[][] s) {
        final String[][] str;
        Comparator<int[]> arrayComparator;
        if (s == null) {
            str = k;
            arrayComparator = defaultComparator;
        } else {
            str = s;
            arrayComparator = new Comparator<int[]>() {

                @Override
                public int compare(int[] a, int[] b) {
                    int erg = s[a[0]][0].compareTo(s[b[0]][0]);
                    if (erg != 0)
                        return erg;
                    return s[a[0]][1].compareTo(s[b[0]][1]);
                }
            };
        }

        Arrays.sort(exp, arrayComparator);
        // und jetzt der Rest wie immer
        hitterAlgo = new PartAncHHH(0.1, myParams);
        for (int i = 0; i < d.length; i++) {
            Element a = Element.createElement(str[i], null, myParams);
            MultiStringElement m = new MultiStringElement(d[i][0], d[i][1], d[i][2]);
            // Null ist Platzhalter
            if (d[i][0] != 0) {
                hitterAlgo.setTest(a, m);
            }
        }
        hitterAlgo.setN(N);
        // Uses the outputSet overload without a compress flag, unlike the file-driven tests.
        HashMap<Element, MultiHitterInfo> res = hitterAlgo.outputSet(phi);

        // Vergleich
        ArrayList<Element> ls = new ArrayList<Element>(res.keySet());
        // Alneza are ordered by Element's natural order, while exp was sorted by arrayComparator.
        // The positional checks below need both orders to agree.
        Collections.sort(ls);
        // Equal sizes are needed before the loop reads exp by the index of ls.
        assertTrue(ls.size() == exp.length);
        for (int i = 0; i < ls.size(); i++) {
            Element a = ls.get(i);
            MultiHitterInfo h = res.get(a);
            assertTrue(a.equals(Element.createElement(str[exp[i][0]], null, myParams)));
            assertTrue(h.fmin == exp[i][1]);
            assertTrue(h.fmax == exp[i][2]);
            assertTrue(h.F == exp[i][3]);
        }

    }

    /**
     * Utils.exp(base, exponent) must give integer powers, including 0^3 = 0 and 0^0 = 1.
     */
    @Test
    public final void testExp() {
        assertTrue(Utils.exp(2, 3) == 8);
        assertTrue(Utils.exp(2, 5) == 32);
        assertFalse(Utils.exp(2, 2) == 8);

        assertTrue(Utils.exp(1, 3) == 1);
        assertTrue(Utils.exp(0, 3) == 0);
        assertTrue(Utils.exp(2, 0) == 1);
        assertTrue(Utils.exp(0, 0) == 1);
    }

    /**
     * Reads all elements plus phi and epsilon from the test case file, builds the selected
     * algorithm with that epsilon and inserts each element with weight 1. Afterwards d, phi and
     * hitterAlgo all belong to this case.
     */
    private void load(String testcase, int algo, Parameter theParams) {
        d = new MultiDatabase(dir + testcase, theParams);
        // openRead must come before readElements, getPhi and getEpsilon.
        d.openRead();
        Vector<Element> data = d.readElements();
        phi = d.getPhi();
        switch (algo) {
        case PART_ANC:
            hitterAlgo = new PartAncHHH(d.getEpsilon(), theParams);
            break;
        case FULL_ANC:
            hitterAlgo = new FullAncHHH(d.getEpsilon(), theParams);
            break;
        default:
            // Thrown before any insert when algo is neither selector.
            throw new RuntimeException("Algorithmus angeben!");
        }

        for (Element e : data) {
            hitterAlgo.insert(e, 1, true);
        }
    }

    private void load(String testcase, int algo) {
        load(testcase, algo, myParams);
    }

    /**
     * Formats each result as "element info" short strings, sorts them and compares them line by
     * line with the sorted lines of the .res file, ignoring leading and trailing whitespace. For
     * example, ("PATest/PA", 3) reads PATest/PA3.res.
     */
    private void validateHitter(HashMap<Element, MultiHitterInfo> res, String testcase, int nr) {
        String s = null;
        List<String> list = new ArrayList<String>();
        testcase = testcase + nr;
        for (Element e : res.keySet()) {
            list.add(e.toShortString() + " " + res.get(e).toShortString());
        }
        Collections.sort(list);
        List<String> solution = loadSolution(dir + testcase + ".res");
        // Checked first, so the loop never reads past the end of solution.
        assertTrue("Problem: Testcase " + nr + " Hitter Groessen unterschiedl.", list.size() == solution.size());
        for (int i = 0; i < list.size(); i++) {
            s = list.get(i);
            String pre = "Problem: Hitter Testcase " + nr + " Zeile " + i + ": ";
            String message = pre + " Berechnet: " + list.get(i);
            message = message + "\nGelesen: " + solution.get(i);
            assertTrue(message, s.trim().equals(solution.get(i).trim()));
        }
    }

    /**
     * Same check as validateHitter, for trie dump entries against the .data file.
     */
    private void validateDump(List<Entry<Element, MultiStringElement>> dump, String testcase, int nr) {
        String s = null;
        List<String> list = new ArrayList<String>();
        testcase = testcase + nr;
        for (Entry<Element, MultiStringElement> entry : dump) {
            list.add(entry.getKey().toShortString() + " " + entry.getValue().toShortString());
        }
        Collections.sort(list);
        List<String> solution = loadSolution(dir + testcase + ".data");
        assertTrue("Problem: Testcase " + nr + " Dump Groessen unterschiedl.", list.size() == solution.size());
        for (int i = 0; i < list.size(); i++) {
            s = list.get(i);
            String pre = "Problem: Dump Testcase " + nr + " Zeile " + i + ": ";
            String message = pre + " Berechnet: " + list.get(i);
            message = message + "\nGelesen: " + solution.get(i);
            assertTrue(message, s.trim().equals(solution.get(i).trim()));
        }
    }

    /**
     * Loads expected lines, skipping lines of two characters or fewer and lines starting with "#".
     * The lines are sorted, so their order in the file does not matter.
     */
    private List<String> loadSolution(String file) {
        List<String> list = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.length() > 2 && !line.startsWith("#")) {
                    list.add(line);
                }
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so a missing file fails the test as an error.
            throw new RuntimeException(e);
        }
        Collections.sort(list);
        return list;
    }

    /**
     * The lists must have the same size and the same arrays in the same positions; each pair is
     * compared over the indices of the array from a.
     */
    private boolean arrayListEquals(List<int[]> a, List<int[]> b) {
        boolean equal = true;
        if (a.size() != b.size())
            return false;
        for (int j = 0; j < a.size(); j++) {
            int[] aArr = a.get(j);
            int[] bArr = b.get(j);
            for (int i = 0; i < aArr.length; i++) {
                if (aArr[i] != bArr[i]) {
                    equal = false;
                }
            }
        }
        return equal;
    }
}
