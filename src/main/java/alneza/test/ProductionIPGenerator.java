/*
 * Builds synthetic testcases from a seeded Random, writes each one through MultiDatabase to a
 * single file path, then reads the file back and checks the HHH algorithms on it. main turns the
 * command-line arguments and one flag string into the static fields mode, distr and algo, then
 * runs one mode loop. writeTestcase creates the stream and, if asked, also writes the chosen
 * algorithm's hitters and trie dump into the file header. test, compareToExact, streamTest and
 * evaluationStability reread that file and judge the results with HitterPolice, Exact or
 * Evaluation. Within each mode, writeTestcase must run before readPhi, readEpsilon and the checks,
 * because every step reopens the one path held in file.
 */
package alneza.test;

import com.google.common.collect.HashMultiset;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.AbstractHHH;
import alneza.multi.AlgoType;
import alneza.multi.Element;
import alneza.multi.Evaluation;
import alneza.multi.Exact;
import alneza.multi.FullAncHHH;
import alneza.multi.HitterComparator;
import alneza.multi.HitterPolice;
import alneza.multi.MultiDatabase;
import alneza.multi.MultiHitterInfo;
import alneza.multi.MultiStringElement;
import alneza.multi.OLD_AbstractComplexHHH;
import alneza.multi.OLD_FullAncHHH;
import alneza.multi.OLD_PartAncHHH;
import alneza.multi.Parameter;
import alneza.multi.PartAncHHH;
import alneza.multi.StreamReader;
import alneza.tools.LogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 *
 * Erzeugt synthetische Testcases und prueft die HHH-Algorithmen darauf.
 *
 * Mögliche Moden:
 *
 * MULTIPLE: Erzeugt mehrere Testcases nacheinander und testet jeden
 *
 * OLD: Test für den Testfall, der in der Datei steht
 *
 * BATCHOLD: nicht implementiert
 *
 * EXACT: Vergleicht das Ergebnis mit epsilon = 0 mit dem exakten Ergebnis
 *
 * QUALITY: Berechnet precision, recall etc
 *
 * MULTICOMPARE: Verschiedene Parameter parallel getestet
 *
 * MULTICOMPARE_2: Vergleich ohne und mit optimierter Ausgabe
 *
 * STREAM: Fuegt die Daten blockweise ueber einen StreamReader ein.
 *
 * EVALUATION: Stabilitaet des Ergebnisses fuer genau einen Testcase, wenn
 * zufaellig Daten entfernt werden
 *
 * FORKCHECK: Vergleicht Ergebnisse der revidierten Variante mit dem
 * Ergebnis der alten Variante.
 *
 */
public class ProductionIPGenerator {

    /**
     * Separator printed after each bug report, and logged between the runs of one seed when
     * COMPARE logging is active.
     */
    static String DELIMITER = "\n\n************************************\n\n";

    //Modes
    static final int MULTIPLE = 1;
    /**
     * Mode codes kept in mode. Each flag letter in main sets one of them, and modeString turns the
     * code back into its name.
     */
    static final int OLD = 2;
    static final int BATCHOLD = 3;
    static final int MULTICOMPARE = 4;
    static final int STREAM = 5;
    static final int EXACT = 6;
    static final int QUALITY = 7;
    static final int MULTICOMPARE_2 = 8;
    static final int EVALUATION = 9;
    static final int FORKCHECK = 10;

    //Distr
    static final int TINY = 1;
    /**
     * Distribution codes kept in distr and passed to writeTestcase as distrib. They are only
     * compared with == in switch cases, never combined.
     */
    static final int UNIBIG = 2;
    static final int MEDIUM = 3;
    static final int SKEWED = 16;
    static final int EPSI_0 = 32;


    /**
     * Zero means unset, and main throws if mode or distr is still zero after the flags are parsed.
     */
    static int mode = 0;
    static int distr = 0;

    /**
     * Stays null until an 'F' or 'P' flag is given. The overloads without an AlgoType argument,
     * and evaluationStability and streamTest, read this field.
     */
    static AlgoType algo;
    /**
     * Path from args[0]. writeTestcase, readPhi and readEpsilon use this field directly, whatever
     * file argument the other methods receive.
     */
    static String file;


    /**
     * Expects args as: testcase file, number of testcases, optional offset (first seed), optional
     * debug level, and an optional string of flag letters.
     */
    public static void main(String[] args) {


        // With no rows, the first Parameter argument is 2 - 0 = 2. This matches the MULTICOMPARE
        // set-ups, where the first argument is always 2 minus the number of rows.
        byte[][] plength = {
        };
        Parameter par = new Parameter(2 - plength.length, plength);

        // Defaults that OLD, STREAM and QUALITY only print through printSetup. Other modes
        // overwrite them before use.
        boolean writeSolution = true;
        boolean compareToFileSolution = false;
        int offset = 0;
        // Once set, stays true for the rest of the run, so the final "Bugs" line reports whether
        // any seed failed.
        boolean bug = false;
        double phi;
        double epsilon;
        Parameter par1, par2, par3;

        System.out.println("Start: " + new Date());


        // Fewer than two arguments stops at once; a non-numeric count or offset throws
        // NumberFormatException from parseInt.
        if (args.length < 2)
            throw new RuntimeException("Dateinamen für Testcase(s) und Zahl "
                + "der Fälle und Offset in Kommandozeile angeben!");

        file = args[0].trim();
        int numberOfTestcases = Integer.parseInt(args[1].trim());
        if (args.length > 2)
            offset = Integer.parseInt(args[2].trim());

        //DEBUGOUTPUT AN / AUS
        if (args.length > 3) {
            // The number is stored as is, with no range check; without a fourth argument logging
            // is SILENT.
            LogService.DEBUG = Integer.parseInt(args[3].trim());
        } else {
            LogService.DEBUG = LogService.SILENT;
        }

        // Optionen
        if (args.length > 4) {
            // Letters are read left to right, so a later mode, distribution or algorithm letter
            // replaces an earlier one: "mFc" ends as MULTICOMPARE with FULL_ANC. Letters not in
            // the switch are ignored. 'B' and 'M' change only par, so they have no effect in modes
            // that build their own Parameter.
            char[] flags = args[4].toCharArray();
            for (char c : flags) {
                switch (c) {

                case '2':
                    mode = MULTICOMPARE_2;
                    break;
                case 'B':
                    par.setBProb(true);
                    break;
                case 'F':
                    algo = AlgoType.FULL_ANC;
                    break;
                case 'M':
                    par.setMBug(true);
                    break;
                case 'P':
                    algo = AlgoType.PART_ANC;
                    break;
                case 'b':
                    mode = BATCHOLD;
                    break;
                case 'c':
                    mode = MULTICOMPARE;

                    break;
                case 'd':
                    distr = MEDIUM;
                    break;
                case 'e':
                    mode = EXACT;
                    break;
                case 'f':
                    mode = FORKCHECK;
                    break;
                case 'm':
                    mode = MULTIPLE;
                    break;
                case 'o':
                    mode = OLD;
                    break;
                case 'q':
                    mode = QUALITY;
                    break;
                case 's':
                    mode = STREAM;
                    break;
                case 't':
                    distr = TINY;
                    break;
                case 'u':
                    distr = UNIBIG;
                    break;
                case 'v':
                    mode = EVALUATION;
                    break;
                case 'w':
                    distr = SKEWED;
                    break;
                }
            }
        }

        // EXACT always uses the EPSI_0 distribution, so any d, t, u or w flag is overwritten and
        // none is needed.
        if (mode == EXACT) {//setze eps-null!
            distr = EPSI_0;
        }

        // algo is required in every mode, even FORKCHECK, which passes its AlgoType values
        // explicitly.
        if (mode == 0 || distr == 0 || algo == null)
            throw new RuntimeException("Parameter angeben!");

        switch (mode) {
        case MULTIPLE:
            // MULTIPLE writes only the stream. With compareToFileSolution false, test runs only
            // HitterPolice.check, without a file solution.
            writeSolution = false;//Soll der Algo laufen, oder nur
            //die Testfälle geschrieben werden?
            compareToFileSolution = false;
            printSetup(par, numberOfTestcases, offset, writeSolution, compareToFileSolution);
            // Seeds run from offset to offset + numberOfTestcases - 1: offset 5 and count 3 give
            // 5, 6, 7, and count 0 runs nothing. Each seed overwrites the same file.
            for (long seed = offset; seed <= (offset - 1 + numberOfTestcases); seed++) {
                writeTestcase(par, seed, distr, writeSolution);
                // phi and epsilon are drawn inside writeTestcase and are only available here by
                // reading them back from the file just written.
                phi = readPhi(par);
                epsilon = readEpsilon(par);
                if (!test(file, par, phi, epsilon, compareToFileSolution))
                {
                    bug = true;
                    System.out.println(" BUG BEI : " + seed + DELIMITER);
                }
                System.out.println("Fortschritt: " + seed + " phi " + phi + " epsilon " + epsilon);
            }
            System.out.println("Habe fertig: " + "(" + par.getDimS()
                + ", " + par.getDimI() + ") " + numberOfTestcases + " " +
                "mit Offset " + offset + " berechnet.");
            System.out.println("Bugs: " + bug);
            break;
        case OLD:

            // OLD writes nothing and tests a file that already exists, so that file must already
            // carry phi and epsilon.
            System.out.println("mode = old: Lese Datei " + file);

            printSetup(par, numberOfTestcases, offset, writeSolution, compareToFileSolution);

            if (!test(file, par, readPhi(par), readEpsilon(par), compareToFileSolution)) {
                bug = true;
                System.out.println(" BUG " + DELIMITER);
            }
            System.out.println("Bugs: " + bug);
            System.out.println(" done");
            break;

        case BATCHOLD:
            throw new RuntimeException("BATCHOLD not impl");

        case MULTICOMPARE:
            // par1 writes the file and its solution. par2 and par3 are then also checked against
            // that stored solution, while par1 is only checked by HitterPolice.
            par1 = new Parameter(2, new byte[][]{});
            par2 = new Parameter(1, new byte[][]{{0, 32}});
            par3 = new Parameter(0, new byte[][]{{0, 16, 32}, {0, 32}});
            writeSolution = true;//Soll der Algo laufen, oder nur
            //die Testfälle geschrieben werden?
            compareToFileSolution = true;
            printSetup(par1, numberOfTestcases, offset, writeSolution, compareToFileSolution);
            printSetup(par2, numberOfTestcases, offset, writeSolution, compareToFileSolution);
            printSetup(par3, numberOfTestcases, offset, writeSolution, compareToFileSolution);
            for (long seed = offset; seed <= (offset - 1 + numberOfTestcases); seed++) {
                writeTestcase(par1, seed, distr, writeSolution);
                phi = readPhi(par1);
                epsilon = readEpsilon(par1);
                if (!test(file, par1, phi, epsilon, false)) {
                    bug = true;
                    System.out.println(" BUG BEI : " + seed + " mit par 1 " + DELIMITER);
                }
                if (LogService.shouldLog(LogService.COMPARE)) {
                    LogService.log(LogService.COMPARE, DELIMITER);
                }
                if (!test(file, par2, phi, epsilon, true)) {
                    bug = true;
                    System.out.println(" BUG BEI : " + seed + " mit par 2"
                        + ", evtl. im Vgl. mit par1 " + DELIMITER);
                }
                if (LogService.shouldLog(LogService.COMPARE)) {
                    LogService.log(LogService.COMPARE, DELIMITER);
                }
                if (!test(file, par3, phi, epsilon, true)) {
                    bug = true;
                    System.out.println(" BUG BEI : " + seed + " mit par 3, evtl. "
                        + "im Vgl. mit par1 " + DELIMITER);
                }
                if (LogService.shouldLog(LogService.COMPARE)) {
                    LogService.log(LogService.COMPARE, DELIMITER);
                }

                System.out.println("Fortschritt: " + seed + " phi " + phi + " epsilon " + epsilon);
            }
            System.out.println("Habe fertig: " + "(" + par1.getDimS()
                + ", " + par1.getDimI() + ") " + numberOfTestcases + " " +
                "mit Offset " + offset + " berechnet."
                + "\n" + par2 + par3);
            System.out.println("Bugs: " + bug);

            break;
        case MULTICOMPARE_2:
            writeSolution = true;//Soll der Algo laufen, oder nur
            //die Testfälle geschrieben werden?
            compareToFileSolution = true;

            // The flag is reset to false before each writeTestcase because the previous seed's
            // second test left it true. So the stored solution always comes from the unoptimized
            // setting, and only the second test compares the optimized output against it.
            par.setOptimizeOutput(false);
            printSetup(par, numberOfTestcases, offset, writeSolution, compareToFileSolution);
            for (long seed = offset; seed <= (offset - 1 + numberOfTestcases); seed++) {
                par.setOptimizeOutput(false);
                writeTestcase(par, seed, distr, writeSolution);
                phi = readPhi(par);
                epsilon = readEpsilon(par);
                if (!test(file, par, phi, epsilon, false)) {
                    bug = true;
                    System.out.println(" BUG BEI : " + seed + DELIMITER);
                }
                if (LogService.shouldLog(LogService.COMPARE)) {
                    LogService.log(LogService.COMPARE, DELIMITER);
                }
                par.setOptimizeOutput(true);
                if (!test(file, par, phi, epsilon, true)) {
                    bug = true;
                    System.out.println(" BUG BEI : " + seed + DELIMITER);
                }
                if (LogService.shouldLog(LogService.COMPARE)) {
                    LogService.log(LogService.COMPARE, DELIMITER);
                }
                // Prints only every 100th seed, at seed 99, 199 and so on, whatever the offset.
                if ((seed + 1) % 100 == 0) {
                    System.out.println("Fortschritt: " + seed + " phi " + phi + " epsilon " + epsilon);
                }
            }
            System.out.println("Habe fertig: " + "(" + par.getDimS()
                + ", " + par.getDimI() + ") " + numberOfTestcases + " " +
                "mit Offset " + offset + " berechnet."
                + "\n");
            System.out.println("Bugs: " + bug);

            break;

        case STREAM:
        	printSetup(par, numberOfTestcases, offset, writeSolution, compareToFileSolution);

             // STREAM uses fixed phi and epsilon instead of the file header and tests the existing
             // file once. numberOfTestcases is only printed.
             phi = .01;
             epsilon =.001;
             System.out.println("Arbeite mit phi = " + phi + ", epsilon = " + epsilon);
             if (!streamTest(file, par, phi, epsilon)) {
                 bug = true;
                 System.out.println(" BUG " + DELIMITER);
             }
             System.out.println("Habe fertig: " + "(" + par.getDimS()
                     + ", " + par.getDimI() + ") "
                     + " mit Offset " + offset + " berechnet.");
             System.out.println("Bugs: " + bug);
             break;

        case EXACT:
        	// A fresh Parameter replaces par here, so 'B' and 'M' flags do not apply in EXACT
        	// mode.
        	par = new Parameter(2, new byte[][]{});
        	printSetup(par, numberOfTestcases, offset, writeSolution, compareToFileSolution);
        	for (long seed = offset; seed <= (offset - 1 + numberOfTestcases); seed++) {
            	// Testcase erzeugen: nur Approx
        		System.out.println("Start appr  "+new Date());
            	// The file solution is written by the approximate algorithm running with epsilon
            	// 0, and is then checked against Exact below.
            	writeTestcase(par, seed, EPSI_0, true);
            	System.out.println("Stop appr  "+new Date());
            	phi = readPhi(par);
            	epsilon = readEpsilon(par);
            	// Stops the run if the epsilon read back from the file is not zero within 1e-9.
            	if(epsilon > 1e-9) {
            		throw new RuntimeException("Epsilon ist groesser 0");
            	}
            	if(!test(file, par, phi, epsilon,false))
            	{
            		bug = true;
            		System.out.println(" BUG BEI : " + seed + " mit Approx. " + DELIMITER);
            	}
            	if(LogService.shouldLog(LogService.COMPARE)) {
            		LogService.log(LogService.COMPARE, DELIMITER);
            	}
            	System.out.println("Start ex  "+new Date());
            	if(!compareToExact(file, par, phi)){
            		bug = true;
            		System.out.println(" BUG BEI : " + seed + " im Vgl. mit Exact " + DELIMITER);
            	}
            	System.out.println("Stop ex  "+new Date());
            	System.out.println("Fortschritt: " + seed + " phi " + phi + " epsilon " + epsilon);
        	}
        	System.out.println("Habe fertig: " + numberOfTestcases + " Testcase " +
        			" mit Offset " + offset + " berechnet und mit Exact vergl.");
        	System.out.println("Bugs: " + bug);
        	break;

        case QUALITY:
        	printSetup(par, numberOfTestcases, offset, writeSolution, compareToFileSolution);
        	for (long seed = offset; seed <= (offset - 1 + numberOfTestcases); seed++) {
        		// Writes only the stream. Exact is filled once per seed, but the approximate
        		// algorithm is refilled for every epsilon.
        		writeTestcase(par, seed, distr, false);

        		Exact myExact = fillExact(file, par);
        		AbstractComplexHHH hitterAlgo;
        		// epsilon starts at .005 and grows by .005 while below .05. For each epsilon, phi
        		// starts at 2*epsilon and grows by .01 while below .1, so epsilon .005 gives phi
        		// .01, .02 and up, while epsilon .045 gives only phi .09.
        		for (double myEps = .005; myEps < .05; myEps += .005) {
					hitterAlgo = fillApprox(file, par, myEps);
        			for (double myPhi = 2*myEps; myPhi < .1; myPhi += .01) {
        				HashMap<Element, MultiHitterInfo> exact = myExact.outputSet(myPhi);
        				HashMap<Element, MultiHitterInfo> approx = hitterAlgo.outputSet(myPhi);

        				Evaluation.precision(approx.keySet(), exact.keySet());
        				Evaluation.recall(approx.keySet(), exact.keySet());
        				Evaluation.jaccard(approx.keySet(), exact.keySet());
        				Evaluation.dice(approx.keySet(), exact.keySet());
        				Evaluation.ogmGanesan(approx.keySet(), exact.keySet());
        				// One line per (epsilon, phi) pair compares the approximate hitter keys
        				// with the exact ones, and a blank line ends each epsilon.
        				System.out.println(Evaluation.compactAll(approx.keySet(), exact.keySet()));
        			}
        			System.out.println();
        		}


        	}
        	break;
        case FORKCHECK:
        	 // FORKCHECK writes the file solution with OLD_PART_ANC and checks that run alone,
        	 // because test throws when an OLD_ type is asked to compare. It then checks PART_ANC
        	 // against the stored OLD_PART_ANC solution.
        	 par = new Parameter(2, new byte[][]{});
        	 writeSolution = true;
             compareToFileSolution = true;
        	 printSetup(par, numberOfTestcases, offset, writeSolution, compareToFileSolution);
        	 for (long seed = offset; seed <= (offset - 1 + numberOfTestcases); seed++) {
        		 writeTestcase(par, seed, distr, writeSolution, AlgoType.OLD_PART_ANC);
                 phi = readPhi(par);
                 epsilon = readEpsilon(par);
                 if (!test(file, par, phi, epsilon, false, AlgoType.OLD_PART_ANC)) {
                     bug = true;
                     System.out.println(" BUG BEI : " + seed + ", erste Impl rechnet falsch." + DELIMITER);
                 }
                 if (LogService.shouldLog(LogService.COMPARE)) {
                     LogService.log(LogService.COMPARE, DELIMITER);
                 }
                 if (!test(file, par, phi, epsilon, true, AlgoType.PART_ANC)) {
                     bug = true;
                     System.out.println(" BUG BEI : " + seed + " zweite Impl. falsch, oder "
                         + "erste hat falsches Ergebnis in Datei geschr." + DELIMITER);
                 }
                 if (LogService.shouldLog(LogService.COMPARE)) {
                     LogService.log(LogService.COMPARE, DELIMITER);
                 }
                 System.out.println("Fortschritt: " + seed + " phi " + phi + " epsilon " + epsilon);
             }
             System.out.println("Habe fertig: " + "(" + par.getDimS()
                 + ", " + par.getDimI() + ") " + numberOfTestcases + " " +
                 "mit Offset " + offset + " berechnet."
                 + "\n");
             System.out.println("Bugs: " + bug);
        	break;

        case EVALUATION:
            writeSolution = false;//Soll der Algo laufen, oder nur
            //die Testfälle geschrieben werden?
            compareToFileSolution = false;
            printSetup(par, numberOfTestcases, offset, writeSolution, compareToFileSolution);

            // offset is the single seed here, used both to generate the testcase and inside
            // evaluationStability to choose which elements to remove.
            writeTestcase(par, offset, distr, writeSolution);
            phi = readPhi(par);
            epsilon = readEpsilon(par);
            evaluationStability(file, par, phi, epsilon,offset);
        	break;
        }

        LogService.logDBClose();
        System.out.println("Stop: " + new Date());
    }


    /**
     * Uses the static algo chosen by the flags.
     */
    public static void writeTestcase(Parameter par, long seed, int distrib, boolean writeSolution) {
        writeTestcase(par, seed, distrib, writeSolution, algo);
    }

    /**
     * With the same seed and distrib, the file gets the same stream and header values; only the
     * date line differs. The algo parameter hides the static field inside this method.
     */
    public static void writeTestcase(Parameter par, long seed, int distrib, boolean writeSolution, AlgoType algo) {
        // All random draws come from this generator in a fixed order, so adding or reordering any
        // draw changes every testcase built from that seed.
        Random gen = new Random(seed);

        // Only created here; the file is opened for writing at the end, after the whole stream and
        // solution have been built in memory.
        MultiDatabase d = new MultiDatabase(file, par);

        List<Element> res = new LinkedList<Element>();

        String[] s = new String[par.getDim()];
        String[] sStr = new String[par.getDimS()];
        String[] iStr = new String[par.getDimI()];

        String[][] hit = null;
        List<Map.Entry<Element, MultiStringElement>> dump = null;
        HashMap<Element, MultiHitterInfo> partAncAlneza = null;

        double epsilon = 0d;
        double phi = 0d;
        int N = 0;
        int rep = -1;
        // erste Zufallswerte verwerfen
        for (int i = 0; i < 10; i++) {
            gen.nextDouble();
        }

        // Each branch sets phi, N, epsilon and the planted pairs. TINY: N = 15 + seed/10000, since
        // the cast applies to seed before the division, so seed 25000 gives N 17. UNIBIG, SKEWED
        // and EPSI_0: phi lies in [0.005, 0.055) and is multiplied by 4 when nextInt(10) gives 8
        // or 9. UNIBIG also multiplies N by ten when nextInt(10) gives 9.
        switch (distrib) {
        case TINY:
            phi = gen.nextDouble() * 0.35;
            N = 15 + (int) seed / 10000;
            epsilon = gen.nextDouble() * phi;
            hit = getTinyAlneza();
            break;
        case UNIBIG:
            phi = gen.nextDouble() * 0.05 + 0.005;
            if (gen.nextInt(10) > 7)
                phi *= 4;
            epsilon = gen.nextDouble() * phi;
            N = 100000;
            if (gen.nextInt(10) > 8) {
                N *= 10;
            }
            hit = getAlneza();
            break;
        case MEDIUM:
            phi = gen.nextDouble() * 0.30;
            N = 10000 + (int) seed / 100;
            epsilon = gen.nextDouble() * phi;
            hit = getMediumAlneza();
            break;
        case SKEWED:
            phi = gen.nextDouble() * 0.05 + 0.005;
            if (gen.nextInt(10) > 7)
                phi *= 4;
            epsilon = gen.nextDouble() * phi;
            N = 10000;
            hit = getAlneza();
            break;
        case EPSI_0:
            phi = gen.nextDouble() * 0.05 + 0.005;
            if (gen.nextInt(10) > 7)
                phi *= 4;
            epsilon = 0d;
            N = 10000;
            hit = getAlneza();
            break;
        }

        // Copies per planted pair, rounded up so each pair reaches phi*N: phi 0.02 with N 10000
        // gives 200, and phi 0.123 with N 17 gives ceil(2.091) = 3.
        int min = (int) Math.ceil(phi * N);

        // Every copy of a planted pair keeps the pair's leading segments and gets its own random
        // completion, so the copies share a prefix but differ in their tails.
        for (int i = 0; i < hit.length; i++) {

            for (int k = 0; k < min; k++) {
            	s = new String[par.getDim()];
                s[0] = hit[i][0];
                s[1] = hit[i][1];
                // 'ganze' Dim mit Zufallszeug auffüllen, so dass korrekte Dim raus kommt
                switch (distrib) {
                case TINY:
                    s = randomTinyCompletion(s, gen);
                    break;
                case UNIBIG:
                case SKEWED:
                case EPSI_0:
                    s = randomCompletion(s, gen);
                    break;
                case MEDIUM:
                    s = randomMediumCompletion(s, gen);
                    break;
                }
                if (LogService.shouldLog(LogService.NORMAL)) {
                    LogService.log(LogService.NORMAL, s[0] + ", " + s[1]);
                }
                // String in 2 Dim(-> String[]) umwandeln
                sStr = new String[par.getDimS()];
                iStr = new String[par.getDimI()];
                for (int p = 0; p < par.getDimS(); p++) {
                    sStr[p] = s[p];
                }
                for (int q = 0; q < par.getDimI(); q++) {
                    iStr[q] = s[q + par.getDimS()];
                }
                res.add(Element.createElement(sStr, iStr, par));
            }
        }

        // Filler elements start from empty strings and are fully random. Each is repeated rep
        // times, but the inner check stops exactly at N. For example, N 10000 with 800 planted
        // copies leaves 9200, which is 1533 groups of 6 plus 2. If the planted copies already
        // reach N, no filler is added and the stream holds more than N elements.
        int counter = res.size();
        while (counter < N) {
            s = new String[par.getDim()];
            s[0] = "";
            s[1] = "";
            // 'ganze' Dim mit Zufallszeug auffüllen, so dass korrekte Dim raus kommt
            switch (distrib) {
            case TINY:
                s = randomTinyCompletion(s, gen);
                break;
            case UNIBIG:
            case SKEWED:
            case EPSI_0:
                s = randomCompletion(s, gen);
                break;
            case MEDIUM:
                s = randomMediumCompletion(s, gen);
                break;
            }
            // Element mehrfach schreiben: 6 mal, bei SKEWED zufaellig oft
            if (distrib == SKEWED)
                rep = gen.nextInt(20);
            else
                rep = 6;
            for (int i = 0; i < rep; i++) {
                if (counter < N) {
                    // String in 2 Dim(-> String[]) umwandeln
                    sStr = new String[par.getDimS()];
                    iStr = new String[par.getDimI()];
                    for (int p = 0; p < par.getDimS(); p++) {
                        sStr[p] = s[p];
                    }
                    for (int q = 0; q < par.getDimI(); q++) {
                        iStr[q] = s[q + par.getDimS()];
                    }
                    res.add(Element.createElement(sStr, iStr, par));
                    counter += 1;
                }
            }
        }
        // Without the shuffle, all planted alneza would sit at the front of the stream. Using the
        // same generator keeps the order reproducible.
        Collections.shuffle(res, gen);

        // The hitters are computed on the shuffled stream, so the solution refers to the same
        // order of elements that is written below.
        if (writeSolution) {
            //Hitter finden (intern, Lösungsdatei erzeugen)
            AbstractHHH hitterAlgo;
            switch (algo) {
            case FULL_ANC:
                hitterAlgo = new alneza.multi.FullAncHHH(epsilon, par);
                break;
            case PART_ANC:
                hitterAlgo = new alneza.multi.PartAncHHH(epsilon, par);
                break;
            case OLD_FULL_ANC:
                hitterAlgo = new alneza.multi.OLD_FullAncHHH(epsilon, par);
                break;
            case OLD_PART_ANC:
                hitterAlgo = new alneza.multi.OLD_PartAncHHH(epsilon, par);
                break;
            default:
                throw new RuntimeException("Kein Algorithmus gewaehlt");
            }
            for (Element element : res) {
                // Each element is inserted as a clone with count 1, so the algorithm gets copies
                // of the elements in res that are written out below.
                hitterAlgo.insert(element.clone(), 1, true);
            }
            // The new and the OLD_ algorithm families have different base classes, so the cast
            // follows the algo type chosen in the switch above.
            if (algo == AlgoType.PART_ANC || algo == AlgoType.FULL_ANC) {
			dump = ((AbstractComplexHHH)hitterAlgo).dumpTrie();
            } else {
                dump = ((OLD_AbstractComplexHHH)hitterAlgo).dumpTrie();
            }
			// Uses the same phi that the header records, so a later check with readPhi uses
			// matching values.
			partAncAlneza = hitterAlgo.outputSet(phi);
        }// END: Lösungsdatei-Erzeugung
        // Schreibe Testcase ////////////////////////////////////////////
        d.openWrite();
        // File layout: lines starting with '#' form the header. "#$" gives the string and int
        // dimensions, "#%" gives N, phi and epsilon, "#@" gives each planted pair with min, "#="
        // gives solution hitters with fmin, fmax and F, and "#*" gives trie nodes with g, m and
        // delta. The data lines "first | second" come last.
        d.println("# Synthetische Daten, erzeugt: " + new Date());
        d.println("#");
        d.println("#? Geschrieben von ProductionIP-Generator (Generic) mit seed " + seed);
        d.println("#");
        d.println("# Parameter: \n" + par);
        // (char) 228 and (char) 252 put the characters ä and ü into the text.
        d.println("# Tats" + (char) 228 + "chliche Dimensionen f" + (char) 252 + "r String und Int:");
        d.println("#$ " + par.getDimS() + " | " + par.getDimI());
        d.println("#");
        d.println("# N, phi, Epsilon");
        d.println("#% " + N + " | " + phi + " | " + epsilon);
        d.println("#");
        d.println("#");
        for (int i = 0; i < hit.length; i++) {
            // Every planted pair is listed with the same min, the number of copies it received.
            d.println("#@ " + hit[i][0] + " | " + hit[i][1] + " | " + min);
        }
        d.println("#\n#\n#");
        if (writeSolution) {
            d.println("# Algo: " + algo);
            d.println("# Epsilon: " + epsilon);
            d.println("# Phi: " + phi);
            //Ausgabe schreiben
            d.println("# Ausgegebene HHH: Praefix, fmin, fmax, F");
            // Only the first two components of each hitter key are written, alongside its fmin,
            // fmax and F.
            for (Map.Entry<Element, MultiHitterInfo> hitter : partAncAlneza.entrySet()) {
                d.println("#= " + hitter.getKey().get(0) + " | " + hitter.getKey().get(1) + " | " + hitter.getValue().fmin + " | " + hitter.getValue().fmax + " | " + hitter.getValue().F);
            }
            d.println("#\n#\n#");
            //Trie ausgeben
            d.println("# Datenstruktur nach Einf" + (char) 252 + "gen aller Items: Praefix, g, m, delta");
            for (Map.Entry<Element, MultiStringElement> node : dump) {
                d.println("#* " + node.getKey().get(0) + " | " + node.getKey().get(1) + " | " + node.getValue().g + " | " + node.getValue().m + " | " + node.getValue().delta);
            }
            d.println("#\n#\n#");
        }
        // Test schreiben
        for (Element element : res) {
            d.println(element.get(0) + " | " + element.get(1));
        }
        // Schreib Testcase-Ende /////////////////////////////////////////
        d.closeWrite();
    }/////////////////////////////////////// ENDE writeTestcase /////////////////

    /////////////// Data Creation Utility Methods ////////////////////////
    static private String[] randomTinyCompletion(String[] s, Random gen) {
        // Each "/digit" segment takes two characters, so the loop starts at length/2 and adds only
        // the segments still missing: "/1" becomes "/1/x" and "" gets two segments. The second
        // part gets at most one segment, with digits 1 or 2.
        for (int j = s[0].length() / 2; j < 2; j++)//String[0]
        s[0] = s[0] + "/" + (gen.nextInt(2) + 1);

        for (int j = s[1].length() / 2; j < 1; j++)//int[0]
        s[1] = s[1] + "/" + (gen.nextInt(2) + 1);


        return s;
    }

    static private String[] randomMediumCompletion(String[] s, Random gen) {
        // Both parts are filled up to two segments, with digits 1 to 4; "/2" gains one segment and
        // "" gains two.
        for (int j = s[0].length() / 2; j < 2; j++)//String[0]
        s[0] = s[0] + "/" + (gen.nextInt(4) + 1);

        for (int j = s[1].length() / 2; j < 2; j++)//int[0]
        s[1] = s[1] + "/" + (gen.nextInt(4) + 1);


        return s;
    }

    static private String[] randomCompletion(String[] s, Random gen) {
        // Both parts are filled up to five segments, with digits 1 to 4; "/1" gains four segments
        // and an empty filler string gains five.
        for (int j = s[0].length() / 2; j < 5; j++)//String[0]
        s[0] = s[0] + "/" + (gen.nextInt(4) + 1);

        for (int j = s[1].length() / 2; j < 5; j++)//int[0]
        s[1] = s[1] + "/" + (gen.nextInt(4) + 1);


        return s;
    }

    /**
     * Two planted pairs that differ only in the first part. The empty second part is filled at
     * random for every copy.
     */
    private static String[][] getTinyAlneza() {
        String[][] hit = {
            {"/1", ""},
            {"/2", ""}
        };
        return hit;
    }

    /**
     * Same two pairs as TINY, but randomMediumCompletion extends them to two segments on each
     * side.
     */
    private static String[][] getMediumAlneza() {
        String[][] hit = {
            {"/1", ""},
            {"/2", ""}
        };

        return hit;
    }

    /**
     * Four planted pairs combine prefixes of the two parts, and each gets min copies in
     * writeTestcase.
     */
    private static String[][] getAlneza() {
        // Jeder Eintrag = ein Teil von einem/mehreren Hittern
        String[][] hit = {
            //Jeder Eintrag - zusamm.gesetzt - soll HH sein
            {"/1", ""},
            {"", "/2"},
            {"/1", "/3"},
            {"/2", "/4"}
        };
        return hit;
    }
    //////////// /Data Creation Utility Methods END ///////////////////////

    public static boolean test(String file, Parameter par, double phi, double epsilon, boolean compareToFileSolution) {
        // Uses the static algo chosen by the flags.
        return test(file, par, phi, epsilon, compareToFileSolution, algo);
    }

    /**
     * Runs the algorithm on the file and returns the HitterPolice check. For the new types, &&
     * skips compareToSolution once the check has failed. For any other type, fillOld throws unless
     * the type is OLD_FULL_ANC or OLD_PART_ANC.
     */
    public static boolean test(String file, Parameter par, double phi, double epsilon, boolean compareToFileSolution, AlgoType algo) {
        boolean erg;
        if (algo != AlgoType.PART_ANC && algo != AlgoType.FULL_ANC) {
            OLD_AbstractComplexHHH oldHitter = fillOld(file, par, epsilon, algo);
            erg = HitterPolice.check(file, oldHitter, par, phi, false);
            if (compareToFileSolution)
                throw new RuntimeException("Nicht impl.: Test fuer OLD_ ohne compareToFileSolution starten.");
        }
        else {
            ///////////////////////////////// APPROX /////////////////////////////
            AbstractComplexHHH hitter = fillApprox(file, par, epsilon, algo);
            erg = HitterPolice.check(file, hitter, par, phi, false);
            if (compareToFileSolution) {
                erg = erg && HitterPolice.compareToSolution(file, hitter, par, phi, false);
            }
        }
        return erg;
    }

    /**
     * Vergleicht die Loesung in der Datei mit dem exakten Ergebnis.
     * @param file
     * @param par
     * @param phi
     * @return true, wenn beide Hitter-Mengen gleich sind
     */
    public static boolean compareToExact(String file, Parameter par, double phi) {

        // Reads the stored solution, phi and epsilon in one open/close cycle. It throws unless phi
        // matches within 1e-10 and the stored epsilon is zero within 1e-10.
        HitterComparator hitterComparator = new HitterComparator();

        MultiDatabase d = new MultiDatabase(file, par);

        // Loesung, Phi und Epsilon aus der Datei lesen
        d.openRead();
        HashMap<Element, MultiHitterInfo> solutionAlneza = d.readSolution();
        double filePhi = d.getPhi();
        double fileEpsilon = d.getEpsilon();
        d.closeRead();

        if (Math.abs(phi - filePhi) > 1e-10)
            throw new RuntimeException("Verschiedene Phi-Werte in Datei und Methodenaufruf: " + phi + ", " + filePhi);
        if (Math.abs(fileEpsilon) > 1e-10)
            throw new RuntimeException("Epsilon > 0");

        HashMap<Element, MultiHitterInfo> exactAlneza = calcExact(file, par, phi);
        ArrayList<Map.Entry<Element, MultiHitterInfo>> exHitterList = new ArrayList<Map.Entry<Element, MultiHitterInfo>>(exactAlneza.entrySet());
        ArrayList<Map.Entry<Element, MultiHitterInfo>> solHitterList = new ArrayList<Map.Entry<Element, MultiHitterInfo>>(solutionAlneza.entrySet());
        Collections.sort(exHitterList, hitterComparator);
        Collections.sort(solHitterList, hitterComparator);
		// HashMap.equals requires the same hitter keys and equal MultiHitterInfo values for each,
		// so the result depends on MultiHitterInfo's equals.
		return solutionAlneza.equals(exactAlneza);
    }



    /**
     * Baseline hitters come from the full file. Then 30 rounds each build a new algorithm, using
     * the static algo, on the same data vector with more elements removed. Removals add up: after
     * r rounds, up to 399*r elements are gone.
     */
    public static void evaluationStability(String file, Parameter par, double phi, double epsilon, long seed) {
    	Random gen = new Random(seed);
    	AbstractComplexHHH fastPA = fillApprox(file, par, epsilon);
    	HashSet<Element> original = new HashSet<Element>();
    	HashSet<Element> noise = new HashSet<Element>();
    	// keySet is copied into a HashSet, so original stays fixed while noise is refilled in each
    	// round.
    	Set<Element> tmp = fastPA.outputSet(phi).keySet();
    	for (Element el : tmp) {
			original.add(el);
		}

    	// Lese Daten
    	MultiDatabase d = new MultiDatabase(file, par);

    	d.openRead();
        Vector<Element> data = d.readElements();
        d.closeRead();

    	for (int round = 0; round < 30; round++) {
    		AbstractComplexHHH noisePA;
			switch (algo) {
	        case FULL_ANC:
	        	noisePA = new alneza.multi.FullAncHHH(epsilon, par);
	            break;
	        case PART_ANC:
	        	noisePA = new alneza.multi.PartAncHHH(epsilon, par);
	            break;
	        default:
	            throw new RuntimeException("Kein Algorithmus gewaehlt");
	        }
    		// Entferne zufaellig bis zu 399 Elemente
    		int toRemove = gen.nextInt(400);
    		for (int k = 0; k < toRemove; k++) {
				data.remove(gen.nextInt(data.size()));
			}

    		// Befuelle Algo
    		for (Element element : data) {
				noisePA.insert(element, 1, true);
			}

    		// Fuelle noise
    		noise.clear();
    		tmp = noisePA.outputSet(phi).keySet();
        	for (Element el : tmp) {
    			noise.add(el);
    		}
        	// Zeig Guete
        	System.out.println(Evaluation.compactHierarch(original, noise));
    	}


    }

    /**
     * Fuegt alle Elemente der Datei in einen exakten Algorithmus ein.
     * @param file
     * @param par
     * @return befuellter Exact
     */
    public static Exact fillExact(String file, Parameter par)
    {
        // Reads every element first, closes the file, then inserts each with count 1; a file
        // without data lines yields an empty Exact.
        Exact myExact = new alneza.multi.Exact(par);
        MultiDatabase d = new MultiDatabase(file, par);

        d.openRead();
        Vector<Element> data = d.readElements();
        d.closeRead();

        for (Element element : data) {
            myExact.insert(element, 1, true);
        }

        return myExact;
    }

    /**
     * Params werden gelesen
     * @param file
     * @param par
     * @param phi
     * @return HitterMap (key -> hitter, info)
     */
    public static HashMap<Element, MultiHitterInfo> calcExact(String file, Parameter par, double phi)
    {
    	// Rereads the file on every call, so calls with several phi values each scan it again.
    	Exact myExact = fillExact(file, par);
        return myExact.outputSet(phi);
    }

    public static AbstractComplexHHH fillApprox(String file, Parameter par, double epsilon) {
    	// Uses the static algo chosen by the flags.
    	return fillApprox(file, par, epsilon, algo);
    }

    /**
     * Only FULL_ANC and PART_ANC build a filled algorithm; every other type throws before any
     * insert.
     */
    public static AbstractComplexHHH fillApprox(String file, Parameter par, double epsilon, AlgoType algo) {
    	  MultiDatabase d = new MultiDatabase(file, par);
          d.openRead();
          Vector<Element> data = d.readElements();
          d.closeRead();
          AbstractComplexHHH fastPA;
          switch (algo) {
          case FULL_ANC:
              fastPA = new alneza.multi.FullAncHHH(epsilon, par);
              break;
          case PART_ANC:
              fastPA = new alneza.multi.PartAncHHH(epsilon, par);
              break;
          default:
              throw new RuntimeException("Kein Algorithmus gewaehlt");
          }

          for (Element element : data) {
              fastPA.insert(element, 1, true);
          }
          return fastPA;
    }

    /**
     * Counterpart of fillApprox for OLD_FULL_ANC and OLD_PART_ANC; any other type throws.
     */
    public static OLD_AbstractComplexHHH fillOld(String file, Parameter par, double epsilon, AlgoType algo) {

        MultiDatabase d = new MultiDatabase(file, par);
        d.openRead();
        Vector<Element> data = d.readElements();
        d.closeRead();
        OLD_AbstractComplexHHH hitterAlgo;

        switch (algo) {
        case OLD_FULL_ANC:
            hitterAlgo = new alneza.multi.OLD_FullAncHHH(epsilon, par);
            break;
        case OLD_PART_ANC:
            hitterAlgo = new alneza.multi.OLD_PartAncHHH(epsilon, par);
            break;
        default:
            throw new RuntimeException("Kein Algorithmus gewaehlt");
        }

        for (Element element : data) {
            hitterAlgo.insert(element, 1, true);
        }

        return hitterAlgo;
    }

    /**
     * Params werden gelesen
     * @param file
     * @param par
     * @return HitterMap
     */
    public static HashMap<Element, MultiHitterInfo> calcApprox(String file, Parameter par, double phi, double epsilon) {
    	// Combines fillApprox and outputSet. The algorithm follows the static algo field.
    	AbstractComplexHHH fastPA = fillApprox(file, par, epsilon);
        return fastPA.outputSet(phi);

    }


    /**
     * Fuegt die Daten blockweise ueber einen StreamReader in den Algorithmus
     * ein und prueft das Ergebnis.
     * @param file
     * @param par
     * @return boolean
     */
    public static boolean streamTest(String file, Parameter par, double phi, double epsilon)
    {
        // Reads at most buffersize elements per round. The file is read once through MultiDatabase
        // only to learn lines, the total number of elements.
        int buffersize = 100;
        int count = 0;

        // TestcaseDaten lesen
        MultiDatabase d = new MultiDatabase(file, par);
        d.openRead();
        Vector<Element> data = d.readElements();
        d.closeRead();
        long lines = data.size();

        // The multiset holds the current block, so repeated elements are inserted once with their
        // multiplicity.
        HashMultiset<Element> container = HashMultiset.create();
        StreamReader reader = new StreamReader(par);

       AbstractComplexHHH fastPA;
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


        if (LogService.shouldLog(LogService.NORMAL))
        	LogService.log(LogService.NORMAL, "Start: " + new Date());

        while(count < lines) {
        	// The block size is capped at buffersize and at what is left: with 250 lines and count
        	// 200, remaining is 50.
        	int remaining = Math.min(buffersize, (int)lines - count);
        	reader.readLoop(container, remaining);
        	// size() of a HashMultiset counts every occurrence, so count advances by all elements
        	// in the block, including duplicates.
        	count += container.size();
        	// Füge alle vorhandenen an TRIE an
        	for(Element e : container.elementSet()) {
                // Each distinct element is inserted once, with its count in the block as the
                // weight.
                fastPA.insert(e, container.count(e), true);
            }
        } // ENDE TRIE/Stream reading
        reader.close();

        System.out.println("Stop: " + new Date());
        if (LogService.shouldLog(LogService.NORMAL)) {
        	LogService.log(LogService.NORMAL, "Stop: " + new Date());
         	// The tuple count and the reach and unreach fields are logged only at NORMAL level.
         	LogService.log(LogService.NORMAL, "tupel: = " + fastPA.getTupelCount() + "  "+ new Date() +
         			"reach= " + fastPA.reach + "  unreach "+ fastPA.unreach + "Stop Insert");
        }

        // The stream-filled algorithm goes through the same HitterPolice check as test, without
        // comparing to the file solution.
        return HitterPolice.check(file, fastPA, par, phi, false);
    }


    // Lese Methoden /////////////////////////////////////////////
    static double readPhi(Parameter par) {
        // Asks a fresh MultiDatabase on the static file; the par argument only configures that
        // database.
        MultiDatabase d = new MultiDatabase(file, par);
        return d.getPhi();
    }

    /**
     * Same as readPhi, returning the stored epsilon.
     */
    static double readEpsilon(Parameter par) {
        MultiDatabase d = new MultiDatabase(file, par);

        return d.getEpsilon();
    }

    /**
     * Prints the static algo, file, mode and distr together with the given values, and warns if
     * the mBug or bProb flag is set on par.
     */
    private static void printSetup(Parameter par,
        int numberOfTestcases, int offset, boolean writeSolution,
        boolean compareToFileSolution) {
        System.out.println("\nAlgo = " + algo
            + "\nBenutze Datei " + file
            + " NumberOfTestcases: " + numberOfTestcases + " mit Offset " +
                offset + "\nParameter:\n"
            + par
            + "\nmode=" + modeString(mode)
            + "\ndistr=" + distrString(distr)
            + "\nWriteSolution=" + writeSolution
            + "\nCompareToFileSolution=" + compareToFileSolution
            + "\n");
        if (par.mBug())
            System.out.println("\n\n ************* MBUG ist eingeschaltet! *****************\n\n");
        if (par.bProb())
            System.out.println("\n\n ************* BPROB ist eingeschaltet! *****************\n\n");
    }

    /**
     * Inverse of the mode constants; an unknown code gives an empty string.
     */
    private static String modeString(int mode) {
        String s = "";
        switch (mode) {
        case MULTIPLE:
            s = "MULTIPLE";
            break;
        case OLD:
            s = "OLD";
            break;
        case BATCHOLD:
            s = "BATCHOLD";
            break;
        case MULTICOMPARE:
            s = "MULTICOMPARE";
            break;
        case STREAM:
            s = "STREAM";
            break;
        case EXACT:
            s = "EXACT";
            break;
        case QUALITY:
            s = "QUALITY";
            break;
        case MULTICOMPARE_2:
        	s = "MULTICOMPARE_2";
        	break;
        case EVALUATION:
        	s = "EVALUATION";
        	break;
        case FORKCHECK:
        	s = "FORKCHECK";
        	break;
        }
        return s;
    }

    /**
     * Inverse of the distribution constants; an unknown code, including 0, gives an empty string.
     */
    private static String distrString(int distr) {

        String s = "";
        switch (distr) {
        case TINY:
            s = "TINY";
            break;
        case UNIBIG:
            s = "UNIBIG";
            break;
        case MEDIUM:
            s = "MEDIUM";
            break;
        case SKEWED:
            s = "SKEWED";
            break;
        case EPSI_0:
            s = "EPSI_0";
            break;
        }
        return s;
    }

}
