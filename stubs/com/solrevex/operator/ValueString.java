// Stand-in for the Solrevex host: a text value an operator reports.
package com.solrevex.operator;

/**
 * A text value of an operator, read when the host logs it.
 */
public abstract class ValueString {

	final String key;

	final String description;

	public ValueString(String key, String description) {
		this.key = key;
		this.description = description;
	}

	public abstract String getStringValue();
}
