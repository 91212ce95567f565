// Stand-in for the Solrevex host: a number an operator reports.
package com.solrevex.operator;

/**
 * A numeric value of an operator, read when the host logs it.
 */
public abstract class ValueDouble {

	final String key;

	final String description;

	public ValueDouble(String key, String description) {
		this.key = key;
		this.description = description;
	}

	public abstract double getDoubleValue();
}
