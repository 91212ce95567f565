/*
 * Runs command-line benchmarks for hierarchical heavy hitter algorithms and writes the results as
 * semicolon-separated rows to a result file. main reads the input file, the output file and a
 * string of letters that picks one mode, and sometimes the algorithm, plus numeric settings that
 * depend on the mode. Each mode parses log lines into Element lists through parseElements and
 * SysParser, streams them into instances made by getAlgo, and records timings and tuple counts.
 * Several modes also score the approximate output against Exact's output with Evaluation. The
 * static fields mode and algo are shared state: main sets algo before every getAlgo call, and
 * getAlgo reads it.
 */
package alneza.multi;

import com.google.common.collect.HashMultiset;

import alneza.tools.LogService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members; nothing here creates an instance, and main runs as a single thread.
 */
public class ControlRoom {
    static String DELIMITER = "\n\n************************************\n\n";

    /**
     * Mode codes matched by main's switch. The letters s, d, b, c, a, m, e, t and n in args[2]
     * select codes 1 to 9 in that order.
     */
    final static int SPEED_MAXSPACE = 1; //zeit und platz über eps sinnvoll
    final static int SPACE_DYN = 2; //platz im verlauf des streams
    final static int SPEED_BUF = 3; //naive vs !naive
    final static int SPEED_CAP = 4; //capacity testen über cap für alle
    final static int ALL_CAP = 5; //capacity testen
    final static int ALL = 6; //alle dimensionskombinationen über alle dateien
    final static int EVALUATION = 7; //precision, recall, f-measure
    final static int TMP = 8; // Big data set
    final static int ALL_CAP_NEU = 9; // Make statistics for each data set depending on capacity and number of dimensions

    /**
     * Starts at 0, which no case in main matches. If args[2] holds no mode letter, main writes
     * nothing, and only the finally block runs, leaving an empty result file.
     */
    static int mode;
    /**
     * The letters F and P set this field, but every mode also assigns it inside its own loop
     * before it calls getAlgo. So the mode decides which algorithm runs, and a letter given on the
     * command line is replaced.
     */
    static AlgoType algo;

    /**
     * Expects args[0] to be the input log, args[1] the result file and args[2] the letter string.
     * args[3] and later hold the numbers that each mode parses, such as epsilon, an epsilon range
     * with a step count, or phi.
     */
    public static void main(String[] args) throws IOException {
        // Echoes the raw arguments as a comment line, so console output can be matched to a run.
        System.out.println("# " + Arrays.toString(args));

        String file = args[0];
        String outFile = args[1];

        if (args.length > 0) {
            // Letters are read left to right, and a later letter overrides an earlier one of the
            // same kind. For example, "sdP" ends with mode SPACE_DYN and algo PART_ANC. Characters
            // that match no case are ignored.
            for (char c : args[2].toCharArray()) {
                switch (c) {
                    case 's':
                        mode = SPEED_MAXSPACE;
                        break;
                    case 'd':
                        mode = SPACE_DYN;
                        break;
                    case 'b':
                        mode = SPEED_BUF;
                        break;
                    case 'c':
                        mode = SPEED_CAP;
                        break;
                    case 'a':
                        mode = ALL_CAP;
                        break;
                    case 'm':
                        mode = ALL;
                        break;
                    case 'e':
                        mode = EVALUATION;
                        break;
                    case 'F':
                        algo = AlgoType.FULL_ANC;
                        break;
                    case 'P':
                        algo = AlgoType.PART_ANC;
                        break;
                    case 't':
                        mode = TMP;
                        break;
                    case 'n':
                        mode = ALL_CAP_NEU;
                        break;
                }
            }
        }

        // Opened before the try block, so if this constructor fails, the finally block does not
        // run. Once it succeeds, the finally block always closes it.
        BufferedWriter out = new BufferedWriter(new FileWriter(outFile));
        // dims stays null until a round's switch sets it. Every case below assigns it before
        // building a SysParameter.
        DimType[] dims = null;
        AbstractComplexHHH hitterAlgo = null;
        int n;
        double epsmin;
        double epsmax;

        int step;
        double stepsize;
        double[] points;
        double pos;

        double phi;
        double eps;
        List<int[]> caps;
        String prefix;
        String[] files;
        List<String> allfiles;

        // The try wraps the whole mode switch so that the log connection and the writer are closed
        // even when a mode throws, such as the RuntimeException from the buffered check.
        try {
        switch (mode) {
            case SPEED_MAXSPACE:
                // Times n fresh runs per epsilon point and divides by n, so one slow run counts
                // for less.
                n = 3; //number of runs
                epsmin = Double.parseDouble(args[3]);
                epsmax = Double.parseDouble(args[4]);
                step = Integer.parseInt(args[5]);
                // Example: epsmin 0.001, epsmax 0.005 and step 4 give stepsize 0.001 and five
                // points, from 0.001 through 0.005. Both ends are included because the loop runs
                // step + 1 times. The points are built by repeated addition, so they can carry
                // small floating-point rounding in their printed values.
                stepsize = (epsmax - epsmin) / step;

                points = new double[step + 1];
                pos = epsmin;
                for (int i = 0; i < step + 1; i++) {
                    points[i] = pos;
                    pos = pos + stepsize;
                }

                // Writes the epsilon grid once as a '#' line ahead of the data rows.
                out.write("# " + Arrays.toString(points));
                out.newLine();

                // The two values of a select the two algorithm variants in turn: 0 gives FULL_ANC
                // and 1 gives PART_ANC.
                for (int a = 0; a < 2; a++) {
                    if (a == 0) {
                        algo = AlgoType.FULL_ANC;
                    } else {
                        algo = AlgoType.PART_ANC;
                    }

                    // Rounds 0, 1 and 2 use one, two and three dimensions: CALL, then PATH and
                    // CALL, then PATH, CALL and SEQUENCE.
                    for (int round = 0; round < 3; round++) {

                        switch (round) {
                            case 0:
                                dims = new DimType[]{DimType.CALL};
                                break;
                            case 1:
                                dims = new DimType[]{DimType.PATH, DimType.CALL};
                                break;
                            case 2:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE};
                                break;
                            case 3:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE, DimType.RETURN};
                                break;
                        }

                        // The list is parsed once per round and reused for every epsilon point, so
                        // parsing time is never inside the timed section.
                        SysParameter par = new SysParameter(dims);
                        List<Element> list = parseElements(file, par);

                        for (double point : points) {
                            // Starting from the negated clock and adding the clock again later
                            // leaves the elapsed milliseconds in time.
                            long time = -System.currentTimeMillis();
                            int sumTupelCount = 0;
                            out.write(algo + ";" + round + ";" + point + ";");
                            for (int i = 0; i < n; i++) {
                                // A fresh instance is made for each run, so no run sees state from
                                // an earlier one. sumTupelCount is overwritten each time and so
                                // holds the maximum tuple count of the last run.
                                hitterAlgo = getAlgo(point, par);
                                for (Element e : list) {
                                    hitterAlgo.insert(e, 1);
                                }
                                sumTupelCount = hitterAlgo.getMaxTupelCount();
                            }
                            time += System.currentTimeMillis();
                            // The average uses long integer division. For example, 100 ms over 3
                            // runs is written as 33. A row reads
                            // algo;round;epsilon;avgMs;maxTupelCount.
                            out.write("" + (time / n) + ";" + sumTupelCount);
                            out.newLine();
                        }
                    }
                }
                break;
            case SPACE_DYN:
                // SPACE_DYN does one run per round at a fixed epsilon and samples getTupelCount as
                // the stream grows, showing how space develops over time rather than its maximum.
                n = 1; //number of runs
                eps = Double.parseDouble(args[3]);

                for (int a = 0; a < 2; a++) {
                    if (a == 0) {
                        algo = AlgoType.FULL_ANC;
                    } else {
                        algo = AlgoType.PART_ANC;
                    }

                    for (int round = 0; round < 3; round++) {
                        switch (round) {
                            case 0:
                                dims = new DimType[]{DimType.CALL};
                                break;
                            case 1:
                                dims = new DimType[]{DimType.PATH, DimType.CALL};
                                break;
                            case 2:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE};
                                break;
                            case 3:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE, DimType.RETURN};
                                break;
                        }

                        SysParameter par = new SysParameter(dims);
                        List<Element> list = parseElements(file, par);

                        for (int i = 0; i < n; i++) {
                            // Flushing before each run puts the rows of earlier rounds on disk
                            // while the next round works.
                            out.flush();
                            hitterAlgo = getAlgo(eps, par);

                            int count = 0;
                            for (Element e : list) {
                                hitterAlgo.insert(e, 1);
                                count++;
                                // Samples after every 20th insert. A stream of 55 elements writes
                                // rows at counts 20 and 40, and the last 15 elements produce no
                                // row.
                                if (count % 20 == 0) {
                                    out.write(algo + ";" + round + ";" + eps + ";" + count + ";" + hitterAlgo.getTupelCount());
                                    out.newLine();
                                }
                            }
                        }
                    }
                }
                break;
            case SPEED_BUF:
                // SPEED_BUF compares direct insertion with weight 1 against buffered insertion.
                // The buffered path first collects elements in a multiset and then inserts each
                // distinct element once, with its count as the weight.
                n = 5; //number of runs

                // A placeholder with a large capacity. It is replaced for every round by a
                // multiset sized for that round's buffer limit.
                HashMultiset<Element> buffer = HashMultiset.create(1000000);
                // Epsilon takes the values 1e-6, 1e-4 and 1e-2, since multiplying by 100 once more
                // reaches 1, which fails the test. buf takes 3, 9 and 27. With two algorithms and
                // three rounds, this writes 54 rows.
                for (eps = 0.000001; eps < 0.02; eps = eps * 100) {
                    for (double buf = 3; buf < 28; buf = buf * 3) {
                        for (int a = 0; a < 2; a++) {
                            if (a == 0) {
                                algo = AlgoType.FULL_ANC;
                            } else {
                                algo = AlgoType.PART_ANC;
                            }

                            for (int round = 0; round < 3; round++) {

                                switch (round) {
                                    case 0:
                                        dims = new DimType[]{DimType.CALL};
                                        break;
                                    case 1:
                                        dims = new DimType[]{DimType.PATH, DimType.CALL};
                                        break;
                                    case 2:
                                        dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE};
                                        break;
                                    case 3:
                                        dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE, DimType.RETURN};
                                        break;
                                }

                                SysParameter par = new SysParameter(dims);
                                List<Element> list = parseElements(file, par);

                                // Begins the row. The three timing columns are appended after both
                                // paths have run.
                                out.write(algo + ";" + buf + ";" + round + ";" + eps + ";");
                                long time = -System.currentTimeMillis();
                                // This direct path leaves hitterAlgo holding its last instance.
                                // The element-count check further down compares the buffered
                                // instance against it.
                                for (int i = 0; i < n; i++) {
                                    hitterAlgo = getAlgo(eps, par);
                                    for (Element e : list) {
                                        hitterAlgo.insert(e, 1);
                                    }
                                }
                                time += System.currentTimeMillis();

                                // The buffer limit is buf times the window of 1/epsilon, floored.
                                // For example, epsilon 0.01 and buf 3 give a window of 100 and a
                                // max of 300. The multiset gets capacity 2*max.
                                int window = (int) Math.floor(1 / eps);
                                int max = (int) Math.floor(window * buf);
                                buffer =   HashMultiset.create(2*max);
                                // timeBuf covers the whole buffered run, including adding to and
                                // clearing the multiset. timeAlgoBuf adds up only the time spent
                                // inside buffAlgo.insert.
                                long timeBuf = -System.currentTimeMillis();
                                long timeAlgoBuf = 0L;

                                for (int i = 0; i < n; i++) {
                                    AbstractComplexHHH buffAlgo = getAlgo(eps, par);
                                    int counter = 0;
                                    // Clearing at the start of each run keeps leftover elements
                                    // from a previous run out of this one.
                                    buffer.clear();
                                    for (Element e : list) {
                                        buffer.add(e);
                                        // Because the counter is post-incremented, a flush happens
                                        // on the element where the counter was already max. With
                                        // max 300, elements 1 to 300 only fill the buffer, element
                                        // 301 triggers the flush, and each full batch holds max +
                                        // 1 additions.
                                        if (counter++ >= max) {
                                            long tmp = -System.currentTimeMillis();
                                            // Each distinct element is inserted once with its
                                            // multiplicity as the weight. The total weight
                                            // inserted equals the number of elements buffered.
                                            for (Element bufEl : buffer.elementSet()) {
                                                buffAlgo.insert(bufEl, buffer.count(bufEl));
                                            }
                                            tmp += System.currentTimeMillis();
                                            timeAlgoBuf += tmp;
                                            counter = 0;
                                            buffer.clear();
                                        }
                                    }
                                    // Flushes the tail, which holds fewer than max + 1 elements.
                                    // If the buffer is empty, the loop inserts nothing and the
                                    // cost is near zero.
                                    long tmp = -System.currentTimeMillis();
                                    for (Element bufEl : buffer.elementSet()) {
                                        buffAlgo.insert(bufEl, buffer.count(bufEl));
                                    }
                                    tmp += System.currentTimeMillis();
                                    timeAlgoBuf += tmp;

                                    // Both paths must have counted the same total weight. If they
                                    // differ, the RuntimeException ends the whole program, after
                                    // the finally block closes the writer.
                                    if (buffAlgo.getN() != hitterAlgo.getN()) {
                                        throw new RuntimeException("buffAlgo.getN() != hitterAlgo.getN()");
                                    }
                                }
                                timeBuf += System.currentTimeMillis();
                                // The row ends with three averages: direct time, total buffered
                                // time, and buffered insertion time alone. Each is integer-divided
                                // by n.
                                out.write("" + (time / n) + ";" + (timeBuf / n) + ";" + (timeAlgoBuf / n));
                                out.newLine();
                                out.flush();
                            }
                        }
                    }
                }
                break;
            // SPEED_CAP repeats the run for each capacity array. Each array has one entry per
            // dimension in dims, and every array in a round matches that round's dimension count.
            case SPEED_CAP: // capacity test

                n = 1; //number of runs
                eps = Double.parseDouble(args[3]);

                caps = new ArrayList<>();

                for (int a = 0; a < 2; a++) {
                    if (a == 0) {
                        algo = AlgoType.FULL_ANC;
                    } else {
                        algo = AlgoType.PART_ANC;
                    }
                    for (int round = 0; round < 2; round++) {

                        // Cleared each round, so a round runs only its own capacity arrays.
                        caps.clear();

                        switch (round) {
                            case 0:
                                dims = new DimType[]{DimType.CALL};
                                for (int i = 1; i < 7; i++) {
                                    caps.add(new int[]{i});
                                }
                                break;
                            case 1:
                                dims = new DimType[]{DimType.PATH, DimType.CALL};
                                // Round 1 first varies the CALL capacity from 1 to 6 with PATH at
                                // 12, and then varies PATH from 1 to 12 with CALL at 6. The pair
                                // [12, 6] appears in both passes, so it produces two rows.
                                for (int i = 1; i < 7; i++) {
                                    caps.add(new int[]{12, i});
                                }
                                for (int i = 1; i < 13; i++) {
                                    caps.add(new int[]{i, 6});
                                }
                                break;
                            case 2:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE};
                                for (int i = 1; i < 7; i++) {
                                    caps.add(new int[]{12, i, 4});
                                }
                                for (int i = 1; i < 13; i++) {
                                    caps.add(new int[]{i, 6, 4});
                                }
                                for (int i = 1; i < 5; i++) {
                                    caps.add(new int[]{12, 6, i});
                                }
                                break;
                        }

                        for (int[] cap : caps) {
                            // The list is parsed again for each capacity, because the parser is
                            // built from par and so depends on the capacity array. This parsing
                            // stays outside the timed section.
                            SysParameter par = new SysParameter(dims, cap);
                            List<Element> list = parseElements(file, par);
                            long time = -System.currentTimeMillis();
                            int sumTupelCount = 0;
                            // The capacity array is written in bracketed form, such as "[12, 3]".
                            // Its commas do not clash with the semicolon separators.
                            out.write(algo + ";" + round + ";" + eps + ";" + Arrays.toString(cap) + ";");
                            for (int i = 0; i < n; i++) {
                                hitterAlgo = getAlgo(eps, par);
                                for (Element e : list) {
                                    hitterAlgo.insert(e, 1);
                                }
                                sumTupelCount = hitterAlgo.getMaxTupelCount();

                            }
                            time += System.currentTimeMillis();
                            out.write("" + (time / n) + ";" + sumTupelCount);
                            out.newLine();
                        }
                    }

                }

                break;
            // ALL_CAP runs every capacity pair over a fixed set of input files and averages time
            // and tuple counts across them. The input file given in args[0] is not used in this
            // mode.
            case ALL_CAP: // capacity test /w all files
                n = 1; //number of runs
                eps = Double.parseDouble(args[3]);


                caps = new ArrayList<>();

                // files
                prefix = "J:/log/";
                // Eleven codes. Each file path is the fixed prefix, then one code, then "1".
                files = "ff;tp;rb;gy;ne;vg;xe;ka;xt;tb;ep".split(";");

                allfiles = new ArrayList<>();
                for (String s : files) {
                    allfiles.add(prefix + s + "1");
                }


                for (int a = 0; a < 2; a++) {
                    if (a == 0) {
                        algo = AlgoType.FULL_ANC;
                    } else {
                        algo = AlgoType.PART_ANC;
                    }
                    // The seven rounds cover every non-empty combination of PATH, CALL and
                    // SEQUENCE. Each round tries two capacity arrays, where the second halves
                    // every entry of the first (12 to 6, 6 to 3, 4 to 2).
                    for (int round = 0; round < 7; round++) {

                        caps.clear();
                        switch (round) {
                            case 0:
                                dims = new DimType[]{DimType.CALL};
                                caps.add(new int[]{6});
                                caps.add(new int[]{3});
                                break;
                            case 1:
                                dims = new DimType[]{DimType.PATH};
                                caps.add(new int[]{12});
                                caps.add(new int[]{6});
                                break;
                            case 2:
                                dims = new DimType[]{DimType.SEQUENCE};
                                caps.add(new int[]{4});
                                caps.add(new int[]{2});
                                break;
                            case 3:
                                dims = new DimType[]{DimType.PATH, DimType.CALL};
                                caps.add(new int[]{12, 6});
                                caps.add(new int[]{6, 3});
                                break;
                            case 4:
                                dims = new DimType[]{DimType.PATH, DimType.SEQUENCE};
                                caps.add(new int[]{12, 4});
                                caps.add(new int[]{6, 2});
                                break;
                            case 5:
                                dims = new DimType[]{DimType.CALL, DimType.SEQUENCE};
                                caps.add(new int[]{6, 4});
                                caps.add(new int[]{3, 2});
                                break;
                            case 6:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE};
                                caps.add(new int[]{12, 6, 4});
                                caps.add(new int[]{6, 3, 2});
                                break;
                        }

                        for (int[] cap : caps) {
                            SysParameter par = new SysParameter(dims, cap);

                            out.write(algo + ";" + round + ";" + eps + ";" + Arrays.toString(cap) + ";");

                            System.out.println(algo + ";" + round + ";" + eps + ";" + Arrays.toString(cap) + ";");

                            // Unlike the single-file modes, time and sumTupelCount add up over all
                            // files with +=, and they are divided only when the row is written.
                            long time = 0;

                            int sumTupelCount = 0;

                            for (String aFile : allfiles) {
                                List<Element> list = parseElements(aFile, par);
                                long tmp = -System.currentTimeMillis();
                                for (int i = 0; i < n; i++) {
                                    hitterAlgo = getAlgo(eps, par);
                                    for (Element e : list) {
                                        hitterAlgo.insert(e, 1);
                                    }
                                    sumTupelCount += hitterAlgo.getMaxTupelCount();
                                }
                                tmp += System.currentTimeMillis();
                                time += tmp;
                            }
                            // With n = 1 and eleven files, a total of 2200 ms is written as 200.
                            // The tuple count is an integer average in the same way.
                            out.write("" + (time / (n * allfiles.size())) + ";" + (sumTupelCount / (n * allfiles.size())));
                            System.out.println("" + (time / (n * allfiles.size())) + ";" + (sumTupelCount / (n * allfiles.size())));
                            out.newLine();
                        }
                    }
                }

                break;
            case ALL:
                // The header names the sixteen columns of each row. The last four columns hold
                // bracketed per-file lists.
                out.write("algo;round;eps;time;sumTupCount;ogm;cor;bgm;bgm2;length;sizeExact;sizeApprox;timeV;approxV;dssizeV;hhhsizeV");
                out.newLine();
                n = 1; //number of runs
                eps = Double.parseDouble(args[3]);
                // The output threshold is tied to epsilon. For example, epsilon 0.001 gives phi
                // 0.004 for both the approximate and the exact output sets.
                phi = 4 * eps;

                // files
                prefix = "J:/log/";
                files = "ff;tp;rb;gy;ne;vg;xe;ka;xt;tb;ep".split(";");

                allfiles = new ArrayList<>();
                for (String s : files) {
                    allfiles.add(prefix + s + "1");
                }

                for (int a = 0; a < 2; a++) {
                    if (a == 0) {
                        algo = AlgoType.FULL_ANC;
                    } else {
                        algo = AlgoType.PART_ANC;
                    }
                    for (int round = 0; round < 7; round++) {

                        // vectorwrite
                        double[] t_vect = new double[files.length];
                        // The per-file vectors are indexed by fileNr in the order of allfiles, and
                        // are allocated fresh for each round. t_vect holds times, a_vect bgm2
                        // scores, s_vect max tuple counts and h_vect approximate output sizes.
                        double[] a_vect = new double[files.length];
                        int[] s_vect = new int[files.length];
                        int[] h_vect = new int[files.length];

                        switch (round) {
                            case 0:
                                dims = new DimType[]{DimType.CALL};
                                break;
                            case 1:
                                dims = new DimType[]{DimType.PATH};
                                break;
                            case 2:
                                dims = new DimType[]{DimType.SEQUENCE};
                                break;
                            case 3:
                                dims = new DimType[]{DimType.PATH, DimType.CALL};
                                break;
                            case 4:
                                dims = new DimType[]{DimType.PATH, DimType.SEQUENCE};
                                break;
                            case 5:
                                dims = new DimType[]{DimType.CALL, DimType.SEQUENCE};
                                break;
                            case 6:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE};
                                break;
                        }

                        // Built without capacities and shared by every file in the round.
                        SysParameter par = new SysParameter(dims);
                        out.write(algo + ";" + round + ";" + eps + ";");

                        System.out.println(algo + ";" + round + ";" + eps + ";");

                        long time = 0;
                        int sumTupelCount = 0;
                        double ogm = 0;
                        double cor = 0;
                        double bgm = 0;
                        double bgm2 = 0;
                        int length = 0;
                        int sizeExact = 0;
                        int sizeApprox = 0;
                        int fileNr = 0;


                        for (String aFile : allfiles) {
                            List<Element> list = parseElements(aFile, par);
                            // Adds up the number of parsed elements. It is later integer-divided
                            // by the file count to give the average stream length.
                            length += list.size();

                            long tmp = -System.currentTimeMillis();
                            for (int i = 0; i < n; i++) {
                                hitterAlgo = getAlgo(eps, par);
                                for (Element e : list) {
                                    hitterAlgo.insert(e, 1);
                                }
                                sumTupelCount += hitterAlgo.getMaxTupelCount();
                            }
                            tmp += System.currentTimeMillis();
                            time += tmp;

                            // The exact reference is built after the timing stops, so its cost
                            // does not count toward the reported time. It is fed the same list the
                            // timed run saw.
                            Exact exactAlgo = new Exact(par);
                            for (Element e : list) {
                                exactAlgo.insert(e, 1);
                            }
                            // Only the key sets are compared, so the scores depend on which
                            // elements are reported and not on their counts. hitterAlgo is the
                            // instance from the last timed run.
                            Set<Element> exact = exactAlgo.outputSet(phi).keySet();

                            Set<Element> approx = hitterAlgo.outputSet(phi).keySet();

                            // All four scores are added up per file and divided by n times the
                            // file count when the row is written.
                            ogm += Evaluation.ogmGanesan(approx, exact);
                            cor += Evaluation.ogmCormode(approx, exact);
                            bgm += Evaluation.bgm(approx, exact);
                            double tmpA = Evaluation.bgm2(approx, exact);
                            bgm2 += tmpA;

                            sizeExact += exact.size();
                            sizeApprox += approx.size();

                            // Werte ausgeben
                            t_vect[fileNr] = (tmp);
                            // The per-file columns record the same file's time, bgm2, max tuple
                            // count and approximate output size, so single outliers can be seen
                            // behind the averages.
                            a_vect[fileNr] = tmpA;
                            s_vect[fileNr] = hitterAlgo.getMaxTupelCount();
                            h_vect[fileNr] = approx.size();
                            fileNr++;
                        }

                        // The time and count columns use integer division, and the score columns
                        // use double division. length and the size columns are divided by the file
                        // count alone, so 55000 elements over eleven files is written as 5000.
                        out.write("" + (time / (n * allfiles.size())) + ";" + (sumTupelCount / (n * allfiles.size())));

                        out.write(";" + (ogm / (n * allfiles.size())));
                        out.write(";" + (cor / (n * allfiles.size())));
                        out.write(";" + (bgm / (n * allfiles.size())));
                        out.write(";" + (bgm2 / (n * allfiles.size())));

                        out.write(";" + (length / allfiles.size()));
                        out.write(";" + (sizeExact / allfiles.size()));
                        out.write(";" + (sizeApprox / allfiles.size()));

                        // Arrays.toString writes each vector as one bracketed, comma-separated
                        // column, which keeps the row in line with the sixteen header names.
                        out.write(";" + Arrays.toString(t_vect)); // ohne output und exact
                        out.write(";" + Arrays.toString(a_vect));
                        out.write(";" + Arrays.toString(s_vect));
                        out.write(";" + Arrays.toString(h_vect));

                        System.out.println("" + (time / (n * allfiles.size())) + ";" + (sumTupelCount / (n * allfiles.size())) + ";" + (bgm2 / (n * allfiles.size())));
                        System.out.println(";" + (length / allfiles.size()) + ";" + (sizeExact / allfiles.size()) + ";" + (sizeApprox / allfiles.size()));
                        out.newLine();
                        // Flushing after each row keeps finished rows on disk if a later round
                        // throws or the process is stopped.
                        out.flush();
                    }
                }
                break;
            // EVALUATION measures only accuracy on the single input file, over the epsilon grid,
            // with phi fixed at 0.001. It does no timing, and each row reads
            // algo;round;epsilon;ogm;cor;bgm;bgm2.
            case EVALUATION:
                n = 1; //number of runs
                epsmin = Double.parseDouble(args[3]);
                epsmax = Double.parseDouble(args[4]);
                step = Integer.parseInt(args[5]);
                phi = 0.001;
                stepsize = (epsmax - epsmin) / step;

                points = new double[step + 1];
                pos = epsmin;
                for (int i = 0; i < step + 1; i++) {
                    points[i] = pos;
                    pos = pos + stepsize;
                }

                out.write("# " + Arrays.toString(points));
                out.newLine();

                for (int a = 0; a < 2; a++) {
                    if (a == 0) {
                        algo = AlgoType.FULL_ANC;
                    } else {
                        algo = AlgoType.PART_ANC;
                    }

                    for (int round = 0; round < 3; round++) {

                        switch (round) {
                            case 0:
                                dims = new DimType[]{DimType.CALL};
                                break;
                            case 1:
                                dims = new DimType[]{DimType.PATH, DimType.CALL};
                                break;
                            case 2:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE};
                                break;
                            case 3:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE, DimType.RETURN};
                                break;
                        }

                        SysParameter par = new SysParameter(dims);
                        List<Element> list = parseElements(file, par);

                        for (double point : points) {

                            double ogm = 0;
                            double cor = 0;
                            double bgm = 0;
                            double bgm2 = 0;

                            out.write(algo + ";" + round + ";" + point + ";");
                            System.out.println(algo + ";" + round + ";" + point + ";");

                            // With n = 1, one instance is filled, and the hitterAlgo left after
                            // the loop is the one whose output is scored.
                            for (int i = 0; i < n; i++) {
                                hitterAlgo = getAlgo(point, par);
                                for (Element e : list) {
                                    hitterAlgo.insert(e, 1);
                                }
                            }

                            // The exact set depends only on the list and phi, not on the epsilon
                            // point, so every point in a round is compared against the same
                            // reference.
                            Exact exactAlgo = new Exact(par);
                            for (Element e : list) {
                                exactAlgo.insert(e, 1);
                            }
                            Set<Element> exact = exactAlgo.outputSet(phi).keySet();
                            Set<Element> approx = hitterAlgo.outputSet(phi).keySet();

                            ogm = Evaluation.ogmGanesan(approx, exact);
                            cor = Evaluation.ogmCormode(approx, exact);
                            bgm = Evaluation.bgm(approx, exact);
                            bgm2 = Evaluation.bgm2(approx, exact);

                            out.write(ogm + ";" + cor + ";" + bgm + ";" + bgm2);
                            out.newLine();
                            System.out.println(ogm + ";" + cor + ";" + bgm + ";" + bgm2);

                        }

                    }
                }
                break;
            // TMP runs a single configuration on the input file: FULL_ANC only, and round 3 only
            // (PATH with CALL). Both loops run exactly once, and phi comes from args[4] instead of
            // being derived from epsilon.
            case TMP:
                n = 1; //number of runs
                eps = Double.parseDouble(args[3]);
                phi = Double.parseDouble(args[4]);

                allfiles = new ArrayList<>();
                allfiles.add(file);

                for (int a = 0; a < 1; a++) {
                    if (a == 0) {
                        algo = AlgoType.FULL_ANC;
                    } else {
                        algo = AlgoType.PART_ANC;
                    }

                    for (int round = 3; round < 4; round++) {

                        switch (round) {
                            case 0:
                                dims = new DimType[]{DimType.CALL};
                                break;
                            case 1:
                                dims = new DimType[]{DimType.PATH};
                                break;
                            case 2:
                                dims = new DimType[]{DimType.SEQUENCE};
                                break;
                            case 3:
                                dims = new DimType[]{DimType.PATH, DimType.CALL};
                                break;
                            case 4:
                                dims = new DimType[]{DimType.PATH, DimType.SEQUENCE};
                                break;
                            case 5:
                                dims = new DimType[]{DimType.CALL, DimType.SEQUENCE};
                                break;
                            case 6:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE};
                                break;
                        }

                        SysParameter par = new SysParameter(dims);


                        out.write(algo + ";" + round + ";" + eps + ";");

                        System.out.println(algo + ";" + round + ";" + eps + ";");

                        long time = 0;

                        int sumTupelCount = 0;
                        double ogm = 0;
                        double cor = 0;
                        double bgm = 0;
                        double bgm2 = 0;
                        int length = 0;
                        int sizeExact = 0;
                        int sizeApprox = 0;

                        for (String aFile : allfiles) {
                            // Console lines with timestamps mark each phase: parsing, streaming,
                            // output, exact counting and evaluation. This helps show which phase
                            // takes longest on a big input.
                            System.out.println(algo + ";" + round + "start parse " + new Date());
                            List<Element> list = parseElements(aFile, par);
                            length += list.size();
                            System.out.println(algo + ";" + round + "start stream " + new Date());

                            long tmp = -System.currentTimeMillis();
                            for (int i = 0; i < n; i++) {
                                hitterAlgo = getAlgo(eps, par);
                                for (Element e : list) {
                                    hitterAlgo.insert(e, 1);
                                }
                                sumTupelCount += hitterAlgo.getMaxTupelCount();
                            }
                            tmp += System.currentTimeMillis();
                            time += tmp;
                            System.out.println(algo + ";" + round + "start output " + new Date());
                            // Here the approximate output set is taken right after streaming,
                            // before the exact pass. The ALL mode takes it the other way round.
                            Set<Element> approx = hitterAlgo.outputSet(phi).keySet();

                            System.out.println(algo + ";" + round + "start exact " + new Date());
                            Exact exactAlgo = new Exact(par);
                            for (Element e : list) {
                                exactAlgo.insert(e, 1);
                            }
                            System.out.println(algo + ";" + round + "start output exact" + new Date());
                            Set<Element> exact = exactAlgo.outputSet(phi).keySet();
                            System.out.println(algo + ";" + round + "start Evaluation " + new Date());
                            ogm += Evaluation.ogmGanesan(approx, exact);
                            cor += Evaluation.ogmCormode(approx, exact);
                            bgm += Evaluation.bgm(approx, exact);
                            bgm2 += Evaluation.bgm2(approx, exact);
                            System.out.println(algo + ";" + round + "stop Evaluation " + new Date());
                            sizeExact += exact.size();
                            sizeApprox += approx.size();

                        }

                        // allfiles holds one file and n is 1, so every average written here equals
                        // the total for that file.
                        out.write("" + (time / (n * allfiles.size())) + ";" + (sumTupelCount / (n * allfiles.size())));

                        out.write(";" + (ogm / (n * allfiles.size())));
                        out.write(";" + (cor / (n * allfiles.size())));
                        out.write(";" + (bgm / (n * allfiles.size())));
                        out.write(";" + (bgm2 / (n * allfiles.size())));

                        out.write(";" + (length / allfiles.size()));
                        out.write(";" + (sizeExact / allfiles.size()));
                        out.write(";" + (sizeApprox / allfiles.size()));

                        System.out.println("" + (time / (n * allfiles.size())) + ";" + (sumTupelCount / (n * allfiles.size())) + ";" + (bgm2 / (n * allfiles.size())));
                        System.out.println(";" + (length / allfiles.size()) + ";" + (sizeExact / allfiles.size()) + ";" + (sizeApprox / allfiles.size()));
                        out.newLine();
                        out.flush();

                    }
                }

                break;
            // ALL_CAP_NEU combines the capacity pairs of ALL_CAP with the accuracy scores and
            // per-file vectors of ALL, and adds a vector of exact output sizes. The header names
            // eighteen columns, including the capacity.
            case ALL_CAP_NEU: // capacity test

                caps = new ArrayList<>();

                out.write("algo;round;eps;cap;time;sumTupCount;ogm;cor;bgm;bgm2;length;sizeExact;sizeApprox;timeV;approxV;dssizeV;hhhsizeV;hhhexactV");
                out.newLine();
                n = 1; //number of runs
                eps = Double.parseDouble(args[3]);
                phi = 4 * eps;

                // files
                prefix = "J:/log/";
                files = "ff;tp;rb;gy;ne;vg;xe;ka;xt;tb;ep".split(";");

                allfiles = new ArrayList<>();
                for (String s : files) {
                    allfiles.add(prefix + s + "1");
                }
                //all files

                for (int a = 0; a < 2; a++) {
                    if (a == 0) {
                        algo = AlgoType.FULL_ANC;
                    } else {
                        algo = AlgoType.PART_ANC;
                    }
                    for (int round = 0; round < 7; round++) {

                        // vectorwrite
                        double[] t_vect = new double[files.length];
                        double[] a_vect = new double[files.length];
                        int[] s_vect = new int[files.length];
                        int[] h_vect = new int[files.length];
                        // Holds the exact output size per file, the one column this mode adds to
                        // the layout used by ALL.
                        int[] e_vect = new int[files.length];

                        caps.clear();
                        switch (round) {
                            case 0:
                                dims = new DimType[]{DimType.CALL};
                                caps.add(new int[]{6});
                                caps.add(new int[]{3});
                                break;
                            case 1:
                                dims = new DimType[]{DimType.PATH};
                                caps.add(new int[]{12});
                                caps.add(new int[]{6});
                                break;
                            case 2:
                                dims = new DimType[]{DimType.SEQUENCE};
                                caps.add(new int[]{4});
                                caps.add(new int[]{2});
                                break;
                            case 3:
                                dims = new DimType[]{DimType.PATH, DimType.CALL};
                                caps.add(new int[]{12, 6});
                                caps.add(new int[]{6, 3});
                                break;
                            case 4:
                                dims = new DimType[]{DimType.PATH, DimType.SEQUENCE};
                                caps.add(new int[]{12, 4});
                                caps.add(new int[]{6, 2});
                                break;
                            case 5:
                                dims = new DimType[]{DimType.CALL, DimType.SEQUENCE};
                                caps.add(new int[]{6, 4});
                                caps.add(new int[]{3, 2});
                                break;
                            case 6:
                                dims = new DimType[]{DimType.PATH, DimType.CALL, DimType.SEQUENCE};
                                caps.add(new int[]{12, 6, 4});
                                caps.add(new int[]{6, 3, 2});
                                break;
                        }

                        // The vectors are allocated once per round and shared by both capacity
                        // arrays. This works because fileNr restarts at 0 for each capacity and
                        // the file loop overwrites every entry before the row is written.
                        for (int[] cap : caps) {
                            SysParameter par = new SysParameter(dims, cap);

                            out.write(algo + ";" + round + ";" + eps + ";" + Arrays.toString(cap) + ";");

                            // The console echo leaves out the capacity, but the result row
                            // includes it.
                            System.out.println(algo + ";" + round + ";" + eps + ";");

                            long time = 0;
                            int sumTupelCount = 0;
                            double ogm = 0;
                            double cor = 0;
                            double bgm = 0;
                            double bgm2 = 0;
                            int length = 0;
                            int sizeExact = 0;
                            int sizeApprox = 0;
                            int fileNr = 0;

                            for (String aFile : allfiles) {
                                List<Element> list = parseElements(aFile, par);
                                length += list.size();

                                long tmp = -System.currentTimeMillis();
                                for (int i = 0; i < n; i++) {
                                    hitterAlgo = getAlgo(eps, par);
                                    for (Element e : list) {
                                        hitterAlgo.insert(e, 1);
                                    }
                                    sumTupelCount += hitterAlgo.getMaxTupelCount();
                                }
                                tmp += System.currentTimeMillis();
                                time += tmp;

                                Exact exactAlgo = new Exact(par);
                                for (Element e : list) {
                                    exactAlgo.insert(e, 1);
                                }
                                Set<Element> exact = exactAlgo.outputSet(phi).keySet();

                                Set<Element> approx = hitterAlgo.outputSet(phi).keySet();

                                ogm += Evaluation.ogmGanesan(approx, exact);
                                cor += Evaluation.ogmCormode(approx, exact);
                                bgm += Evaluation.bgm(approx, exact);
                                double tmpA = Evaluation.bgm2(approx, exact);
                                bgm2 += tmpA;

                                sizeExact += exact.size();
                                sizeApprox += approx.size();

                                // Werte ausgeben
                                t_vect[fileNr] = (tmp);
                                a_vect[fileNr] = tmpA;
                                s_vect[fileNr] = hitterAlgo.getMaxTupelCount();
                                h_vect[fileNr] = approx.size();
                                e_vect[fileNr] = exact.size();
                                fileNr++;
                            }

                            out.write("" + (time / (n * allfiles.size())) + ";" + (sumTupelCount / (n * allfiles.size())));

                            out.write(";" + (ogm / (n * allfiles.size())));
                            out.write(";" + (cor / (n * allfiles.size())));
                            out.write(";" + (bgm / (n * allfiles.size())));
                            out.write(";" + (bgm2 / (n * allfiles.size())));

                            out.write(";" + (length / allfiles.size()));
                            out.write(";" + (sizeExact / allfiles.size()));
                            out.write(";" + (sizeApprox / allfiles.size()));

                            out.write(";" + Arrays.toString(t_vect)); // ohne output und exact
                            out.write(";" + Arrays.toString(a_vect));
                            out.write(";" + Arrays.toString(s_vect));
                            out.write(";" + Arrays.toString(h_vect));
                            out.write(";" + Arrays.toString(e_vect));

                            System.out.println("" + (time / (n * allfiles.size())) + ";" + (sumTupelCount / (n * allfiles.size())) + ";" + (bgm2 / (n * allfiles.size())));
                            System.out.println(";" + (length / allfiles.size()) + ";" + (sizeExact / allfiles.size()) + ";" + (sizeApprox / allfiles.size()));
                            out.newLine();
                            out.flush();
                        }
                    }
                }

                break;

        }
        } finally {
            // Called once after the chosen mode finishes or fails, before the result file is closed.
            LogService.logDBClose();
            // Closing flushes any rows still buffered. Modes that never call flush, such as
            // SPEED_MAXSPACE, rely on this to get their output onto disk.
            out.close();
        }
    }

    /**
     * Builds a new instance of the variant named by the static algo field, using the given epsilon
     * and parameters. main always passes a SysParameter. If algo is null, the enum switch itself
     * throws a NullPointerException; the default branch only handles any other AlgoType constant.
     */
    static AbstractComplexHHH getAlgo(double epsilon, Parameter par){
        AbstractComplexHHH hitterAlgo;
        switch (algo) {
            case FULL_ANC:
                hitterAlgo = new FullAncHHH(epsilon, par);
                break;
            case PART_ANC:
                hitterAlgo = new PartAncHHH(epsilon, par);
                break;
            default:
                throw new RuntimeException("Kein Algorithmus gewaehlt");
        }
        return hitterAlgo;
    }

    /**
     * Empty lines and lines starting with '#' are skipped, and so are lines for which the parser
     * returns null. If the file cannot be opened or read, a RuntimeException is thrown.
     */
    public static List<Element> parseElements(String file, SysParameter par) {
        // The list keeps the input order, which the timed loops replay element by element.
        List<Element> list = new ArrayList<>();
        BufferedReader in = null;
        int counter = 0;
        // A new parser is made for each call from par, so the dimensions and any capacities in par
        // shape every element it builds.
        SysParser parser = new SysParser(par);
        try {
            in = new BufferedReader(new FileReader(file));
            String line;
            while ((line = in.readLine()) != null) {
                // The length check comes before startsWith and skips blank lines. Lines made only
                // of spaces still reach the parser.
                if (line.length() > 0 && !line.startsWith("#")) {
                    SysElement el = parser.createElement(line);
                    if (el != null) {
                        // SysElement objects are stored in a list of Element, so callers see only
                        // the Element type.
                        list.add(el);
                        counter++;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Wrapping the checked exceptions lets callers skip throws clauses. It also means a
            // missing input file ends the whole benchmark instead of producing an empty list.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs after every parse, whether it succeeded or failed, and before the reader is
            // closed. In main it is therefore called once per parsed file as well as in main's own
            // finally block.
            LogService.logDBClose();
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // A failure to close the reader is only printed. The list that was already built
                // is still returned.
                System.out.println("CloseWrite: Error: " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Parses the input file and inserts each parsed element into a new HHH algorithm instance.
     *
     * @param file input file.
     * @return {@link AbstractComplexHHH} object filled with elements
     */
    private static AbstractComplexHHH fillApprox(String file, SysParameter par, double epsilon, AlgoType algo) {
        // Builds and fills a single instance from a file without keeping the elements. It prints
        // the file, epsilon, algorithm and parameters first.
        BufferedReader in = null;
        BufferedWriter out = null;
        int counter = 0;
        SysParser parser = new SysParser(par);
        System.out.println("\n# Datei = " + file);
        System.out.println("\n# Epsilon = " + epsilon);
        System.out.println("\n# Algo = " + algo);
        System.out.println(par);
        AbstractComplexHHH fastPA;
        // Uses the same mapping as getAlgo, but reads the algorithm from its parameter instead of
        // the static field, so it does not depend on main's state.
        switch (algo) {
            case FULL_ANC:
                fastPA = new FullAncHHH(epsilon, par);
                break;
            case PART_ANC:
                fastPA = new PartAncHHH(epsilon, par);
                break;
            default:
                throw new RuntimeException("Kein Algorithmus gewaehlt");
        }
        try {
            in = new BufferedReader(new FileReader(file));
            // FileWriter creates tmp/out, or truncates it if it exists, and fails if the tmp
            // directory does not exist. That failure is caught below like any read error.
            out = new BufferedWriter(new FileWriter("tmp/out"));
            String line;
            while ((line = in.readLine()) != null) {
                // Unlike parseElements, this method does not filter lines starting with '#'. Such
                // lines reach the parser, and they are skipped only if it returns null.
                if (line.length() > 0) {
                    SysElement el = parser.createElement(line);
                    if (el != null) {
                        fastPA.insert(el, 1);
                        counter++;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Errors are printed and not rethrown. The method goes on and returns the instance
            // with whatever it held when reading stopped.
            System.out.print(e.getMessage());
        } catch (IOException e) {
            System.out.print(e.getMessage());
        }
        System.out.println("counter = " + counter);
        System.out.println("ParserCounter = " + parser.getCounter());
        // Prints the ratio of inserted elements to the parser's own counter. For example, 900 and
        // 1000 print 0.9. Because this is double division, a parser count of zero prints NaN or
        // Infinity instead of throwing.
        System.out.println(((double) counter / parser.getCounter()));
        // Closes the log connection before the streams, as parseElements does, and returns the
        // filled instance afterwards.
        LogService.logDBClose();
        try {
            // Each null check covers the case where its stream was never opened because an earlier
            // step failed.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            System.out.println("CloseWrite: Error: " + e.getMessage());
        }
        return fastPA;
    }
}
