/*
 * Scores an approximate set of Element objects against an exact one. The flat measures (precision,
 * recall, jaccard, dice) count only elements present in both sets. The hierarchical ones
 * (ogmGanesan, ogmCormode, bgm, bgm2) pair each element of either set with its bestMatch in the
 * other and weigh the getL() value of their common getLca. dsm compares two count maps. The
 * evaluate and compact methods join scores into text, and distance turns a chosen hierarchical
 * similarity into 1 minus that score.
 */
package alneza.multi;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Evaluation {
    /**
     * Selectors for distance; each value picks one hierarchical measure in its switch.
     */
    public static final int OGM_GANESAN = 0;
    public static final int OGM_CORMODE = 1;
    public static final int BGM = 2;
    public static final int BGM2 = 3;

    /**
     * Intersection size over union size, with the union found by inclusion-exclusion; e.g. 3
     * shared elements and sizes 4 and 5 give 3 / (4 + 5 - 3) = 0.5.
     */
    public static double jaccard(Set<Element> approx, Set<Element> exact) {
        int cut = 0;
        for (Element elem : approx) {
            if (exact.contains(elem)) {
                cut++;
            }
        }
        int join = approx.size() + exact.size() - cut;
        return (double) cut / join;
    }

    public static double dice(Set<Element> approx, Set<Element> exact) {
        int cut = 0;
        for (Element elem : approx) {
            if (exact.contains(elem)) {
                cut++;
            }
        }
        // Twice the overlap over the summed sizes; with 3 shared elements and sizes 4 and 5 this
        // is 6 / 9.
        int sum = approx.size() + exact.size();
        return (double) (2 * cut) / sum;
    }

    public static double precision(Set<Element> approx, Set<Element> exact) {
        int count = 0;
        for (Element elem : approx) {
            if (exact.contains(elem)) {
                count++;
            }
        }
        // An empty approximate set scores 0 rather than dividing by zero.
        if (approx.size() == 0) {
            return 0.0;
        }
        return ((double) count) / approx.size();
    }

    public static double recall(Set<Element> approx, Set<Element> exact) {
        int count = 0;
        // Counts the share of exact elements that approx also contains.
        for (Element elem : exact) {
            if (approx.contains(elem)) {
                count++;
            }
        }
        return ((double) count) / exact.size();
    }

    /**
     * General Overlap Metr. by Ganesan
     */
    public static double ogmGanesan(Set<Element> approx, Set<Element> exact) {
        double sim = 0.0;

        // Every element of both sets contributes one value from elemSimGanesan, so the result is
        // the mean over all exact.size() + approx.size() contributions.
        for (Element elem : exact) {
            sim += elemSimGanesan(elem, approx);
        }
        for (Element elem : approx) {
            sim += elemSimGanesan(elem, exact);
        }

        return sim / (exact.size() + approx.size());
    }

    /**
     * Subtracts from 1 the summed depth differences between each element and its best lca in the other set.
     */
    public static double ogmCormode(Set<Element> approx, Set<Element> exact) {
        double term1 = 0.0;
        double term2 = 0.0;

        for (Element elem : approx) {
            // Each term is the raw absolute difference between the getL() of the best lca and the
            // element's own getL(). The terms are summed without normalisation, so the result
            // falls below 0 once the total exceeds 1.
            term1 += Math.abs(depthLca(elem, exact) - elem.getL());
        }
        for (Element elem : exact) {
            term2 += Math.abs(depthLca(elem, approx) - elem.getL());
        }

        return 1.0 - term1 - term2;
    }

    /**
     * BGM:  d(oe, oi) = g(oe) + g(oi) - 2 * g(lca(oe, oi))
     * g:  depth(o)
     */
    public static double bgm(Set<Element> approx, Set<Element> exact) {
        double term1 = 0.0;
        double term2 = 0.0;

        for (Element elem : approx) {
            // For each pair the distance is elem.getL() + match.getL() - 2 * lca.getL(); e.g.
            // values 3 and 3 with an lca at 2 add 2.
            Element match = bestMatch(elem, exact);
            Element lca = elem.getLca(match);
            double erg = elem.getL() + match.getL() - 2 * lca.getL();
            term1 += erg;
        }
        for (Element elem : exact) {
            Element match = bestMatch(elem, approx);
            Element lca = elem.getLca(match);
            double erg = elem.getL() + match.getL() - 2 * lca.getL();
            term2 += erg;
        }

        return 1.0 - term1 - term2;
    }

    /**
     * Variant of bgm: tuples are compared to their best match and the result is normalised.
     */
    public static double bgm2(Set<Element> approx, Set<Element> exact) {
        double sim = 0.0;

        for (Element elem : approx) {
            Element match = bestMatch(elem, exact);
            // Both values at 0 score 1, and exactly one at 0 scores 0.5. Otherwise the lca's
            // getL() is weighed against both values, e.g. elem 4, match 2 and lca 2 give 0.5 * 2 *
            // (0.25 + 0.5) = 0.75.
            if (elem.getL() == 0 && match.getL() == 0) {
                sim += 1.0;
            } else if (elem.getL() == 0 || match.getL() == 0) {
                sim += 0.5;
            } else {
                Element lca = elem.getLca(match);
                sim += 0.5 * lca.getL() * (1.0 / elem.getL() + 1.0 / match.getL());

            }
        }
        // Applies the same scoring in the other direction, so elements of both sets enter the
        // final mean.
        for (Element elem : exact) {
            Element match = bestMatch(elem, approx);
            if (elem.getL() == 0 && match.getL() == 0) {
                sim += 1.0;
            } else if (elem.getL() == 0 || match.getL() == 0) {
                sim += 0.5;
            } else {
                Element lca = elem.getLca(match);
                sim += 0.5 * lca.getL() * (1.0 / elem.getL() + 1.0 / match.getL());

            }
        }

        return sim / (exact.size() + approx.size());
    }

    /**
     * Compares two count maps key by key. Each key adds min / (min + max) of its two counts, with
     * a key missing from the other map taking count 0, and the sum is divided by the number of
     * distinct keys across both maps. A key in both maps is counted once from each side; e.g.
     * counts 2 and 6 add 0.25 twice.
     */
    public static double dsm(Map<Element, Integer> approxDs, Map<Element, Integer> exactDs) {
        double sum = 0.0;
        Set<Element> union = new HashSet<>();
        for (Element e : approxDs.keySet()) {
            union.add(e);
        }
        for (Element e : exactDs.keySet()) {
            union.add(e);
        }
        for (Element e : approxDs.keySet()) {
            int thisVal = approxDs.get(e);
            Integer other = exactDs.get(e);
            int otherVal;
            if (other == null) {
                otherVal = 0;
            } else {
                otherVal = other.intValue();
            }
            int min = Math.min(thisVal, otherVal);
            int max = Math.max(thisVal, otherVal);
            sum += (double) min / (min + max);
            if (other == null) {
                sum += (double) (min / (min + max));
            }
        }
        for (Element e : exactDs.keySet()) {
            int thisVal = exactDs.get(e);
            Integer other = approxDs.get(e);
            int otherVal;
            if (other == null) {
                otherVal = 0;
            } else {
                otherVal = other.intValue();
            }
            int min = Math.min(thisVal, otherVal);
            int max = Math.max(thisVal, otherVal);
            sum += (double) min / (min + max);
            if (other == null) {
                sum += (double) (min / (min + max));
            }
        }
        return sum / union.size();
    }

    public static String evaluate(Set<Element> approx, Set<Element> exact) {
        // Builds a labelled, newline-separated report of the four hierarchical scores.
        String result = "OGMGanesan = " + ogmGanesan(approx, exact);
        result += "\nOGMCormode = " + ogmCormode(approx, exact);
        result += "\nBgm = " + bgm(approx, exact);
        result += "\nBgm2 = " + bgm2(approx, exact);
        return result;
    }

    public static String compactHierarch(Set<Element> approx, Set<Element> exact) {
        // Semicolon-separated scores in the fixed order ogmGanesan, ogmCormode, bgm, bgm2.
        String result = ogmGanesan(approx, exact) + ";";
        result += ogmCormode(approx, exact) + ";";
        result += bgm(approx, exact) + ";";
        result += bgm2(approx, exact);
        return result;
    }

    public static String compactFlat(Set<Element> approx, Set<Element> exact) {
        // Same format for precision, recall, jaccard and dice, in that order.
        String result = precision(approx, exact) + ";";
        result += recall(approx, exact) + ";";
        result += jaccard(approx, exact) + ";";
        result += dice(approx, exact);
        return result;
    }

    public static String compactAll(Set<Element> approx, Set<Element> exact) {
        // Eight fields: the four flat scores first, then the four hierarchical ones.
        return compactFlat(approx, exact) + ";" + compactHierarch(approx, exact);
    }

    private static double elemSimGanesan(Element e, Set<Element> other) {
        // Returns the fraction of the element's getL() kept by its best lca in the other set, e.g.
        // an lca at 2 for an element at 4 gives 0.5. An element at 0 scores 1, which also avoids
        // dividing by zero.
        if (e.getL() == 0) {
            return 1.0;
        } else {
            return (double) bestLca(e, other).getL() / e.getL();
        }
    }

    private static double depthLca(Element e, Set<Element> other) {
        return bestLca(e, other).getL();
    }

    private static Element bestLca(Element e, Set<Element> other) {
        return e.getLca(bestMatch(e, other));
    }

    /**
     * Picks the candidate whose lca with e has the highest getL(), breaking ties by the lowest
     * getL() of the candidate itself; e.g. lca values 1, 3, 3 with candidate values 5 then 4
     * select the second of the two 3s. The first candidate always beats the -1 start, so a
     * non-empty set never yields null. An empty set throws, so any measure that must match against
     * an empty set throws too.
     */
    private static Element bestMatch(Element e, Set<Element> other) {
        Element bestMatch = null;
        int bestDepth = -1;
        int bestMatchDepth = Integer.MAX_VALUE;
        if (other.size() == 0) {
            throw new RuntimeException();
        }
        for (Element cand : other) {
            Element lca = e.getLca(cand);
            if (lca.getL() > bestDepth) {
                bestDepth = lca.getL();
                bestMatchDepth = cand.getL();
                bestMatch = cand;
            }
            // This also runs right after the update above, but then the candidate's value equals
            // bestMatchDepth and nothing changes.
            if (lca.getL() == bestDepth) {//Tie-Breaker
                if (cand.getL() < bestMatchDepth) {
                    bestDepth = lca.getL();
                    bestMatchDepth = cand.getL();
                    bestMatch = cand;
                }
            }
        }

        return bestMatch;
    }

    /**
     * Evaluates distance between multihittersets of the given dimension, using the given method.
     */
    public static Double distance(int distanceMeasure, Set<Element> sample, Set<Element> hitter) {
        // The measures are similarities, so each case returns 1 minus the score; e.g. a bgm2 of
        // 0.75 yields 0.25. Any other selector throws.
        switch (distanceMeasure) {
            case OGM_GANESAN:
                return 1.0 - ogmGanesan(sample, hitter);
            case OGM_CORMODE:
                return 1.0 - ogmCormode(sample, hitter);
            case BGM:
                return 1.0 - bgm(sample, hitter);
            case BGM2:
                return 1.0 - bgm2(sample, hitter);
            default:
                throw new RuntimeException(" Kein gueltiges Distanzma\u00ef\u00bf\u00bd gew\u00ef\u00bf\u00bdhlt.");
        }
    }


}
