// Stand-in for the Solrevex host: how an operator is described.
package com.solrevex.operator;

/**
 * The description an operator is created from.
 */
public class OperatorDescription {

	private final String name;

	public OperatorDescription(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
