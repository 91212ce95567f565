// Stand-in for the Solrevex host: a directory parameter.
package com.solrevex.parameter;

/**
 * A parameter naming a directory.
 */
public class ParameterTypeDirectory extends ParameterType {

	private final String defaultValue;

	public ParameterTypeDirectory(String key, String description, String defaultValue) {
		super(key, description);
		this.defaultValue = defaultValue;
	}

	@Override
	protected String getDefaultValueAsString() {
		return defaultValue;
	}
}
