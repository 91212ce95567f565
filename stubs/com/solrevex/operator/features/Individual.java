// Stand-in for the Solrevex host: one attribute weighting of a feature search.
package com.solrevex.operator.features;

import com.solrevex.operator.performance.PerformanceVector;

/**
 * Attribute weights, in the order of the example set's attributes, and their performance.
 */
public class Individual {

	private final double[] weights;

	private PerformanceVector performance;

	public Individual(double[] weights) {
		this.weights = weights;
	}

	public double[] getWeights() {
		return weights;
	}

	/**
	 * Null until the individual is evaluated.
	 */
	public PerformanceVector getPerformance() {
		return performance;
	}

	public void setPerformance(PerformanceVector performance) {
		this.performance = performance;
	}
}
