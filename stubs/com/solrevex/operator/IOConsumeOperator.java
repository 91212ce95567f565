// Stand-in for the Solrevex host: an operator that consumes its input.
package com.solrevex.operator;

/**
 * Base class of operators that consume IO objects.
 */
public abstract class IOConsumeOperator extends Operator {

	public IOConsumeOperator(OperatorDescription description) {
		super(description);
	}
}
