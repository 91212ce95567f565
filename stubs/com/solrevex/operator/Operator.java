// Stand-in for the Solrevex host: the base class of operators.
package com.solrevex.operator;

/**
 * An operator of the host, set up by its description.
 */
public abstract class Operator {

	private final OperatorDescription description;

	public Operator(OperatorDescription description) {
		this.description = description;
	}

	/**
	 * The name the operator was described with.
	 */
	public String getName() {
		return description.getName();
	}
}
