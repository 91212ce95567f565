// Stand-in for the Solrevex host: a port an operator delivers to.
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;

/**
 * Holds the object an operator delivered.
 */
public class OutputPort {

	private final String name;

	private IOObject data;

	OutputPort(String name) {
		this.name = name;
	}

	public void deliver(IOObject object) {
		data = object;
	}

	public IOObject getData() {
		return data;
	}
}
