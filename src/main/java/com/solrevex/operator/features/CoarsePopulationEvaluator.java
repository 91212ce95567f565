package com.solrevex.operator.features;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.performance.PerformanceVector;

import alneza.multi.Weights;

/**
 * Evaluates only individuals whose selected attributes' summed frequencies rise enough above the
 * current best's; the others reuse the best's performance.
 */
public class CoarsePopulationEvaluator implements PopulationEvaluator {

	private ExampleSet originalSet;

	private IOContainer input;

	private FeatureOperator operator;

	private Weights myWeights = null;
	
	private double threshold;

	public CoarsePopulationEvaluator(FeatureOperator operator, IOContainer input, ExampleSet originalSet) {
		this.originalSet = originalSet;
		this.input = input;
		this.operator = operator;
		try {
			// Frequencies come from Freq.txt; any failure to load them makes construction throw a
			// RuntimeException.
			myWeights = new Weights("Freq.txt", 0d);
		} catch (Exception e) {
            throw new RuntimeException("Can't find my weights!");
		}
	}

	/**
	 * epsilon becomes the relative threshold; the three-argument constructor leaves it at 0.
	 */
	public CoarsePopulationEvaluator(FeatureOperator operator, IOContainer input, ExampleSet originalSet, double epsilon) {
		this(operator, input, originalSet);
		this.threshold = epsilon;
	}

	/**
	 * Runs the inner operators only when no performance is set, on a clone weighted by the
	 * individual's weights; the chain must output a PerformanceVector.
	 */
	private void evaluate(Individual individual) throws OperatorException {
		if (individual.getPerformance() == null) {
			double[] weights = individual.getWeights();
			ExampleSet clone = FeatureOperator.createCleanClone(originalSet, weights);
			IOObject[] operatorChainInput = { clone };
			IOContainer innerResult = input.prepend(operatorChainInput);
			for (int i = 0; i < operator.getNumberOfOperators(); i++) {
				innerResult = operator.getOperator(i).apply(innerResult);
			}
			PerformanceVector performanceVector = (PerformanceVector) innerResult.remove(PerformanceVector.class);
			individual.setPerformance(performanceVector);
		}
	}

	/**
	 * Sums the Freq entries of attributes with weight above 1e-12; the weights must follow the
	 * order of originalSet's attributes.
	 */
	private double getSum(Individual ind) {
		double sum = 0d;
		double[] weights = ind.getWeights();
		int i=0;
		for (Attribute a : originalSet.getAttributes()) {
			if (weights[i++] > 1e-12) {
				sum += myWeights.getFreq(a.getName());
			}
		}
		return sum;				
	}
	
	/**
	 * Each individual is compared with the population's current best; with no best, or a best
	 * without performance, every individual is evaluated.
	 */
	public void evaluate(Population population) throws OperatorException {
		// get the parent weight
		Individual parent = population.getCurrentBest();
		double sumP;
		
		if (parent == null) {
			// make the weight very small so that we evaluate all 
			// if the parent is null
			sumP = Double.MIN_NORMAL;
		} else {
			sumP = getSum(parent);
		}
		PerformanceVector parentPerformance = null;
		if (parent != null) {
			parentPerformance = parent.getPerformance();
		}
		
		// With threshold 0.1 and sumP 10, sum 12 gives (12-10)/12 ≈ 0.17 and is evaluated, while
		// sum 10.5 gives ≈ 0.05 and copies the parent's performance.
		for (int i = 0; i < population.getNumberOfIndividuals(); i++) {
			// get the sum of the weight / frequencies
			double sum = getSum(population.get(i));
			// if sum is way below the threshold skip evaluation and take the parent's performance,
			// if sum is above it, evaluate when the sum exceeds the parent's sum by at least
			// the threshold fraction; if the parent has no performance yet, always evaluate
			if (sum > threshold/1000. && (sum-sumP)/sum >= threshold ||
					    parentPerformance == null) {
				// evaluate
				evaluate(population.get(i));
			} else {
				// take the performance of the parent
				population.get(i).setPerformance(parentPerformance);
			}
		}

	}

}
