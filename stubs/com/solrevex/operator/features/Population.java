// Stand-in for the Solrevex host: the individuals of a feature search.
package com.solrevex.operator.features;

import java.util.ArrayList;
import java.util.List;

/**
 * The individuals of one generation and the best individual found so far.
 */
public class Population {

	private final List<Individual> individuals = new ArrayList<Individual>();

	private Individual currentBest;

	public void add(Individual individual) {
		individuals.add(individual);
	}

	public Individual get(int index) {
		return individuals.get(index);
	}

	public int getNumberOfIndividuals() {
		return individuals.size();
	}

	/**
	 * Null until a best individual is set.
	 */
	public Individual getCurrentBest() {
		return currentBest;
	}

	public void setCurrentBest(Individual currentBest) {
		this.currentBest = currentBest;
	}
}
