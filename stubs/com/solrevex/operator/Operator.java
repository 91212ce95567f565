// Stand-in for the Solrevex host: the base class of operators.
package com.solrevex.operator;

import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.InputPorts;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.OutputPorts;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.UndefinedParameterError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An operator of the host. It works either on its ports (doWork) or on the objects it takes
 * with getInput (apply).
 */
public abstract class Operator {

	private final InputPorts inputPorts = new InputPorts();

	private final OutputPorts outputPorts = new OutputPorts();

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	private final Map<String, String> parameters = new HashMap<String, String>();

	/** The objects apply() consumes from. */
	private IOContainer input;

	public Operator(OperatorDescription description) {
	}

	public InputPorts getInputPorts() {
		return inputPorts;
	}

	public OutputPorts getOutputPorts() {
		return outputPorts;
	}

	public void addValue(ValueString value) {
		values.put(value.key, value);
	}

	public void addValue(ValueDouble value) {
		values.put(value.key, value);
	}

	/**
	 * The parameters of this operator; subclasses add theirs to the list of the superclass.
	 */
	public List<ParameterType> getParameterTypes() {
		return new ArrayList<ParameterType>();
	}

	/**
	 * Sets a parameter; a category may be given by its name or its index.
	 */
	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	/**
	 * The value set for key, or the default of its type; null when neither exists.
	 */
	private String getParameterValue(String key) {
		String value = parameters.get(key);
		for (ParameterType type : getParameterTypes()) {
			if (type.getKey().equals(key)) {
				return type.getValueAsString(value);
			}
		}
		return value;
	}

	public String getParameterAsString(String key) throws UndefinedParameterError {
		String value = getParameterValue(key);
		if (value == null) {
			throw new UndefinedParameterError(this, key);
		}
		return value;
	}

	/**
	 * A category gives the index of its value.
	 */
	public int getParameterAsInt(String key) throws UndefinedParameterError {
		return Integer.parseInt(getParameterAsString(key));
	}

	public double getParameterAsDouble(String key) throws UndefinedParameterError {
		return Double.parseDouble(getParameterAsString(key));
	}

	/**
	 * False when the parameter is neither set nor has a type.
	 */
	public boolean getParameterAsBoolean(String key) {
		return Boolean.parseBoolean(getParameterValue(key));
	}

	/**
	 * Nothing can ask the stand-in to stop, so this returns at once.
	 */
	public void checkForStop() throws OperatorException {
	}

	public boolean shouldAutoConnect(OutputPort outputPort) {
		return true;
	}

	public Class<?>[] getInputClasses() {
		return new Class<?>[0];
	}

	public Class<?>[] getOutputClasses() {
		return new Class<?>[0];
	}

	/**
	 * Removes the first object of the given class from the input of apply.
	 */
	public IOObject getInput(Class<?> cls) throws OperatorException {
		return input.remove(cls);
	}

	/**
	 * Runs this operator on input: what it does not consume is passed on after its output.
	 */
	public IOContainer apply(IOContainer input) throws OperatorException {
		this.input = input;
		return input.prepend(apply());
	}

	/**
	 * Each input port takes the next object of the input, then doWork runs; returns what the
	 * output ports got, in port order.
	 */
	public IOObject[] apply() throws OperatorException {
		for (InputPort port : inputPorts) {
			port.receive(getInput(IOObject.class));
		}
		for (OutputPort port : outputPorts) {
			port.deliver(null);
		}
		doWork();
		List<IOObject> output = new ArrayList<IOObject>();
		for (OutputPort port : outputPorts) {
			if (port.getData() != null) {
				output.add(port.getData());
			}
		}
		return output.toArray(new IOObject[0]);
	}

	/**
	 * The work of a port operator; the default does nothing.
	 */
	public void doWork() throws OperatorException {
	}
}
