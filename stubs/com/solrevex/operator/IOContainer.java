// Stand-in for the Solrevex host: the objects passed along an operator chain.
package com.solrevex.operator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered collection of IO objects; operators consume from it.
 */
public class IOContainer {

	private final List<IOObject> objects;

	public IOContainer(IOObject... objects) {
		this.objects = new ArrayList<IOObject>(Arrays.asList(objects));
	}

	/**
	 * A new container holding the given objects, then those of this one.
	 */
	public IOContainer prepend(IOObject[] prefix) {
		IOContainer result = new IOContainer(prefix);
		result.objects.addAll(objects);
		return result;
	}

	/**
	 * Removes and returns the first object of the given class.
	 */
	public IOObject remove(Class<?> cls) throws OperatorException {
		Iterator<IOObject> it = objects.iterator();
		while (it.hasNext()) {
			IOObject object = it.next();
			if (cls.isInstance(object)) {
				it.remove();
				return object;
			}
		}
		throw new OperatorException("No " + cls.getSimpleName() + " in the input.");
	}
}
