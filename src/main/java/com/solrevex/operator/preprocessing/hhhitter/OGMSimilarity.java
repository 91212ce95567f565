/*
 * Compares two non-empty hitter sets with Evaluation's OGM score and uses that score directly as
 * the similarity.
 */
package com.solrevex.operator.preprocessing.hhhitter;

import alneza.multi.Element;
import alneza.multi.Evaluation;

import java.util.Set;

/**
 * A similarity measure based on the OGM distance.
 */
public class OGMSimilarity extends HierarchicalSimilarity {
    
    private static final long serialVersionUID = 4554312952750779140L;

    @Override
    protected double calculateSimilarity(Set<Element> hhh1, Set<Element> hhh2) {
	return (Evaluation.ogmGanesan(hhh1,hhh2));
    }

}
