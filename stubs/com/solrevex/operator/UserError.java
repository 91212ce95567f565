// Stand-in for the Solrevex host: an error caused by the user's setup.
package com.solrevex.operator;

import java.util.Arrays;

/**
 * An error the user can mend, identified by a code and its arguments.
 */
public class UserError extends OperatorException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param operator the operator that failed, or null
	 * @param code the error code
	 * @param arguments details of the error
	 */
	public UserError(Operator operator, int code, Object... arguments) {
		super("Error " + code + (operator == null ? "" : " in " + operator.getClass().getSimpleName())
				+ ": " + Arrays.toString(arguments));
	}
}
