// Stand-in for the Solrevex host: general helpers.
package com.solrevex.tools;

/**
 * General helpers of the host.
 */
public class Tools {

	/**
	 * The line separator of the platform.
	 */
	public static String getLineSeparator() {
		return System.lineSeparator();
	}
}
