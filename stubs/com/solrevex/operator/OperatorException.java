// Stand-in for the Solrevex host: the checked exception of operators.
package com.solrevex.operator;

/**
 * Thrown when an operator cannot do its work.
 */
public class OperatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public OperatorException(String message) {
		super(message);
	}
}
