package com.solrevex.operator.preprocessing.hhhitter;

import alneza.multi.Element;
import alneza.multi.Evaluation;

import java.util.Set;

/**
 * Similarity of two sets of hierarchical heavy alneza, computed
 * by {@link Evaluation#ogmCormode}.
 */
public class CormodeSimilarity extends HierarchicalSimilarity {
	private static final long serialVersionUID = 4554312952750779140L;

	@Override
	protected double calculateSimilarity(Set<Element> hhh1, Set<Element> hhh2) {
		// Delegates to Evaluation.ogmCormode with the two heavy hitter sets in the given order.
		return Evaluation.ogmCormode(hhh1, hhh2);
	}

}
