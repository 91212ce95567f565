// Stand-in for the Solrevex host: the log of the host.
package com.solrevex.tools;

/**
 * Writes messages to standard output when their level reaches the verbosity level.
 */
public class LogService {

	private static final LogService GLOBAL = new LogService();

	private int verbosityLevel = 3;

	public static LogService getGlobal() {
		return GLOBAL;
	}

	public void setVerbosityLevel(int level) {
		verbosityLevel = level;
	}

	public void log(String message, int level) {
		if (level >= verbosityLevel) {
			System.out.println(message);
		}
	}

	/**
	 * A message without level is always written.
	 */
	public void log(String message) {
		System.out.println(message);
	}
}
