// Stand-in for the Solrevex host: an integer parameter.
package com.solrevex.parameter;

/**
 * An integer parameter; the range is not checked.
 */
public class ParameterTypeInt extends ParameterType {

	private final int defaultValue;

	public ParameterTypeInt(String key, String description, int min, int max, int defaultValue) {
		super(key, description);
		this.defaultValue = defaultValue;
	}

	@Override
	protected String getDefaultValueAsString() {
		return Integer.toString(defaultValue);
	}
}
