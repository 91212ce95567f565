/*
 * Keeps a multiset of every inserted element with its count and the total N, then computes hitters
 * on demand. outputSet walks levels from par.getL() down to 0 and generalizes each stored element
 * to every label from calcLabels. For each label it sums full counts in f and discounted counts in
 * list, where counts already covered by an earlier hitter are left out. Generalized elements whose
 * discounted count reaches phi * N are stored with a MultiHitterInfo. In log mode outputSet also
 * fills trueF and fCounter, which dumpF and dumpf read, and logsUptodate records whether those
 * maps still match the stream.
 */
package alneza.multi;

import com.google.common.collect.HashMultiset;

import alneza.tools.LogService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Simplifies an insertionstream with unit Updates and extracts the phi*N heavy alneza with their f
 */
public class Exact extends AbstractHHH {

    /**
     * Eindeutigen Elemente und ihre Multiplizitäten
     */
    private HashMultiset<Element> streamCopy = HashMultiset.create();
    /**
     * Discounted counts per generalized element, filled only when outputSet runs with log set, and
     * returned by dumpF.
     */
    HashMap<Element, Integer> trueF;
    /**
     * Undiscounted counts per generalized element across all labels, filled only in log mode and
     * read by dumpf.
     */
    HashMultiset<Element> fCounter;
    /**
     * True while trueF and fCounter reflect the current stream; every insert clears it.
     */
    private boolean logsUptodate = false;

    public Exact(Parameter myParams) {
        super(myParams);
    }


    @Override
    public void insert(Element e, int count, boolean increase) {
        increase = false;
        if (increase != false) {
            throw new RuntimeException("Exact: insert: increase = false nicht sinnvoll. ");

        }
        logsUptodate = false;
        // Only counts are stored, so an element inserted twice shares one entry, while N grows by
        // every count.
        streamCopy.add(e, count);
        N += count;

    }

    @Override
    public HashMap<Element, MultiHitterInfo> outputSet(double phi) {
        return outputSet(phi, false);
    }

    @Override
    public HashMap<Element, MultiHitterInfo> outputSet(double phi, boolean log) {
        HashMultiset<Element> list = HashMultiset.create(N);
        HashMultiset<Element> f = HashMultiset.create(N);
        HashMap<Element, MultiHitterInfo> hInfoSet = new HashMap<>();
        Set<Element> usedAlneza = new HashSet<>();
        // Scratch element that is reset from each stored element and generalized in place, so it
        // is cloned before it goes into any multiset.
        Element p = new Element(par);

        if (log) {
            trueF = new HashMap<>();
            fCounter = HashMultiset.create();
        }
        // Levels run from par.getL() down to 0. Alneza found at earlier levels are in hInfoSet
        // when later labels are discounted.
        for (int lv = par.getL(); lv >= 0; lv--) {
            List<int[]> labelList = calcLabels(lv);
            for (int[] label : labelList) {
                list.clear();
                f.clear();
                LogService.log(LogService.EXACT, " *** Exact Label: [" + Arrays.toString(label) + "] ***");

                // Ermittle alle Hitter, die einen Vorgänger mit Label haben
                // für die muss nächstes Mal subtrahiert werden
                if (par.optimizeOutput()) {
                    usedAlneza = trimAlneza(hInfoSet.keySet(), label);
                } else {
                    usedAlneza = hInfoSet.keySet();
                }

                for (Element e : streamCopy.elementSet()) {
                    LogService.log(LogService.EXACT, "Berabeite nun " + e);
                    p.setTo(e);
                    if (p.generalizeTo(label)) {
                        LogService.log(LogService.EXACT, "Exact Absolut: Addiere " + streamCopy.count(e) + " zu f f\u00fcr p=" + p + " wegen " + e);
                        if (log) {
                            fCounter.add(p.clone(), streamCopy.count(e));
                        }
                        f.add(p.clone(), streamCopy.count(e));

                        // Erfordert daher, dass der Outputset sich ein paar Infos speichert wegen Beiträgen.
                        boolean block = false;
                        for (Element hitter : usedAlneza) {
                            // A hitter found earlier that lies between e and p already claims e's
                            // count, so that count stays out of the discounted total in list; f
                            // still includes it.
                            if (hitter.isGenOf(e) && p.isGenOf(hitter)) {
                                block = true;
                            }

                        }
                        if (!block) {// Kein kleinerer Hitter, der diesen Block bereits blockiert
                            list.add(p.clone(), streamCopy.count(e));
                            LogService.log(LogService.EXACT, "Exact Discounted: Addiere " + streamCopy.count(e) + " zu F f\u00fcr p=" + p + " wegen " + e);

                        }
                    }

                }
                for (Element e : list.elementSet()) {
                    if (log) {
                        trueF.put(e.clone(), list.count(e));
                    }
                    // The small tolerance keeps float rounding of phi * N from rejecting an exact
                    // hit; e.g. phi 0.1 and N 50 require a discounted count of 5.
                    if (list.count(e) >= phi * N - 0.000000001) {
                        MultiHitterInfo h = new MultiHitterInfo(f.count(e), f.count(e), list.count(e));
                        hInfoSet.put(e, h);
                        LogService.log(LogService.EXACT, e + " mit h=" + h + " wegen phi * N =" + phi * N);
                    }
                }
            }

            LogService.log(LogService.EXACT, "\nEbene beendet: " + lv);
        }
        LogService.log(LogService.EXACT, "Ergebnis: ");
        for (Element h : hInfoSet.keySet()) {
            LogService.log(LogService.EXACT, h.toShortString() + " " + hInfoSet.get(h));
        }

        logsUptodate = log;
        return hInfoSet;
    }

    @Override
    public int getN() {
        return N;
    }


    @Override
    public int getTupelCount() {
        return streamCopy.elementSet().size();
    }

    @Override
    public int getMaxTupelCount() {
        // Equals the current tuple count because this class only ever adds to streamCopy.
        return getTupelCount();
    }

    @Override
    public HashMap<Element, Integer> dumpF(double phi) {
        // Recomputes with logging on only to refresh trueF; the returned hitter map is discarded.
        outputSet(phi, true);
        return trueF;
    }

    @Override
    public HashMap<Element, Integer> dumpf() {
        HashMap<Element, Integer> truef = new HashMap<>();

        if (!logsUptodate) {
            // Phi 1.0 is used here only to refresh fCounter, and the returned hitters are ignored.
            outputSet(1.0, true);
        }

        for (Element e : fCounter.elementSet()) {
            truef.put(e, fCounter.count(e));
        }
        return truef;
    }

    @Override
    public int instantiateDelta(Element e) {
        return 0;
    }

}
