// Stand-in for the Solrevex host: a measure of distance or similarity between examples.
package com.solrevex.tools.math.similarity;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorException;

import java.io.Serializable;

/**
 * Compares two examples given as the values of their regular attributes, in attribute order.
 * init is called with the example set before any comparison.
 */
public abstract class SimilarityMeasure implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract double calculateDistance(double[] value1, double[] value2);

	public abstract double calculateSimilarity(double[] value1, double[] value2);

	public abstract void init(ExampleSet exampleSet) throws OperatorException;
}
