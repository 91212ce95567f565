// Stand-in for the Solrevex host: a parameter without value.
package com.solrevex.parameter;

import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;

/**
 * Thrown when a parameter is neither set nor has a default.
 */
public class UndefinedParameterError extends UserError {

	private static final long serialVersionUID = 1L;

	public UndefinedParameterError(Operator operator, String key) {
		super(operator, 205, key);
	}
}
