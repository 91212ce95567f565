package com.solrevex.operator.preprocessing.hhhitter;

import alneza.multi.Element;
import alneza.multi.Evaluation;

import java.util.Set;

/**
 * Similarity of two sets of hierarchical heavy alneza, computed
 * by {@link Evaluation#bgm2}.
 */
public class BGM2Similarity extends HierarchicalSimilarity {
	private static final long serialVersionUID = 4554312952750779140L;

	/**
	 * Delegates to Evaluation.bgm2 with the two heavy hitter sets in the given order.
	 */
	protected double calculateSimilarity(Set<Element> hhh1, Set<Element> hhh2) {
		return Evaluation.bgm2(hhh1, hhh2);
	}
}
