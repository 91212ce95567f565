// Stand-in for the Solrevex host: a real parameter.
package com.solrevex.parameter;

/**
 * A real parameter; the range is not checked.
 */
public class ParameterTypeDouble extends ParameterType {

	private final double defaultValue;

	public ParameterTypeDouble(String key, String description, double min, double max, double defaultValue) {
		super(key, description);
		this.defaultValue = defaultValue;
	}

	@Override
	protected String getDefaultValueAsString() {
		return Double.toString(defaultValue);
	}
}
