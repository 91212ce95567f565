// Stand-in for the Solrevex host: counts the unknown values of an attribute.
package com.solrevex.example;

import java.io.Serializable;

/**
 * The number of unknown (NaN) values of an attribute.
 */
public class UnknownStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	private int unknown = 0;

	public void count(double[] values) {
		unknown = 0;
		for (double value : values) {
			if (Double.isNaN(value)) {
				unknown++;
			}
		}
	}

	@Override
	public String toString() {
		return "unknown = " + unknown;
	}
}
