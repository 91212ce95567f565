// Stand-in for the Solrevex host: a boolean parameter.
package com.solrevex.parameter;

/**
 * A parameter that is true or false.
 */
public class ParameterTypeBoolean extends ParameterType {

	private final boolean defaultValue;

	public ParameterTypeBoolean(String key, String description, boolean defaultValue) {
		super(key, description);
		this.defaultValue = defaultValue;
	}

	@Override
	protected String getDefaultValueAsString() {
		return Boolean.toString(defaultValue);
	}
}
