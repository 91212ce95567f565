// Stand-in for the Solrevex host: the output ports of an operator.
package com.solrevex.operator.ports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The output ports of an operator, in the order they were created.
 */
public class OutputPorts implements Iterable<OutputPort> {

	private final List<OutputPort> ports = new ArrayList<OutputPort>();

	public OutputPort createPort(String name) {
		OutputPort port = new OutputPort(name);
		ports.add(port);
		return port;
	}

	public Iterator<OutputPort> iterator() {
		return ports.iterator();
	}
}
