// Stand-in for the Solrevex host: the type of an operator parameter.
package com.solrevex.parameter;

/**
 * A parameter of an operator: its key and its default value.
 */
public abstract class ParameterType {

	private final String key;

	private final String description;

	public ParameterType(String key, String description) {
		this.key = key;
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	/**
	 * The value of this parameter: the one set (null when none is set) or the default.
	 */
	public String getValueAsString(String value) {
		return value != null ? value : getDefaultValueAsString();
	}

	protected abstract String getDefaultValueAsString();
}
