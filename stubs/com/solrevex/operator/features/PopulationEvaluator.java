// Stand-in for the Solrevex host: evaluates the individuals of a feature search.
package com.solrevex.operator.features;

import com.solrevex.operator.OperatorException;

/**
 * Sets the performance of the individuals of a population.
 */
public interface PopulationEvaluator {

	void evaluate(Population population) throws OperatorException;
}
