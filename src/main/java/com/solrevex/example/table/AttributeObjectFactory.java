/*
 * Builds every attribute as a new ObjectAttribute<Object> with the given name and value type.
 */
package com.solrevex.example.table;

import com.solrevex.example.Attribute;

/**
 * Creates attributes of type object.
 */
public class AttributeObjectFactory {

	public static Attribute createAttribute(String name, int valueType) {
		return new ObjectAttribute<Object>(name, valueType);
	}
}
