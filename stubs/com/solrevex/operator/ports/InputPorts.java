// Stand-in for the Solrevex host: the input ports of an operator.
package com.solrevex.operator.ports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The input ports of an operator, in the order they were created.
 */
public class InputPorts implements Iterable<InputPort> {

	private final List<InputPort> ports = new ArrayList<InputPort>();

	public InputPort createPort(String name) {
		InputPort port = new InputPort(name);
		ports.add(port);
		return port;
	}

	public Iterator<InputPort> iterator() {
		return ports.iterator();
	}
}
