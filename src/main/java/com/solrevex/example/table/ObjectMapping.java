package com.solrevex.example.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps objects to indices, so that an object attribute can store them as doubles. Equal
 * objects get the same index.
 */
public class ObjectMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Object> objects = new ArrayList<Object>();

	private final Map<Object, Integer> indices = new HashMap<Object, Integer>();

	/**
	 * The index of the object; a new object is added and gets the next index.
	 */
	public int mapString(Object object) {
		Integer index = indices.get(object);
		if (index == null) {
			index = objects.size();
			objects.add(object);
			indices.put(object, index);
		}
		return index;
	}

	/**
	 * The object of the given index.
	 */
	public Object mapObjectIndex(int index) {
		return objects.get(index);
	}
}
