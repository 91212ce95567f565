package com.solrevex.operator.preprocessing.hhhitter;

import alneza.multi.Element;
import alneza.multi.Evaluation;

import java.util.Set;

/**
 * Similarity of two sets of hierarchical heavy alneza, computed
 * by {@link Evaluation#bgm}.
 */
public class BGMSimilarity extends HierarchicalSimilarity {
	private static final long serialVersionUID = 4554312952750779140L;

	/**
	 * Delegates to Evaluation.bgm with the two heavy hitter sets in order.
	 */
	protected double calculateSimilarity(Set<Element> hhh1, Set<Element> hhh2) {
		return Evaluation.bgm(hhh1, hhh2);
	}
}
