// Stand-in for the Solrevex host: a port an operator reads from.
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;

/**
 * Holds the object delivered to an operator.
 */
public class InputPort {

	private final String name;

	private IOObject data;

	InputPort(String name) {
		this.name = name;
	}

	public void receive(IOObject object) {
		data = object;
	}

	public IOObject getData() {
		return data;
	}
}
