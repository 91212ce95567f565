// Stand-in for the Solrevex host: how an operator is described.
package com.solrevex.operator;

/**
 * Names the operator class; the host creates the operator from it by reflection.
 */
public class OperatorDescription {

	private final Class<? extends Operator> operatorClass;

	public OperatorDescription(Class<? extends Operator> operatorClass) {
		this.operatorClass = operatorClass;
	}

	/**
	 * A new operator of the described class, made with its (OperatorDescription) constructor.
	 */
	public Operator createOperatorInstance() throws ReflectiveOperationException {
		return operatorClass.getConstructor(OperatorDescription.class).newInstance(this);
	}
}
