// Stand-in for the Solrevex host: the attributes of an example set.
package com.solrevex.example;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The regular attributes of an example set, and the special ones by role (e.g. "id").
 * Iterating yields the regular attributes only.
 */
public class Attributes implements Iterable<Attribute> {

	final List<Attribute> regular = new ArrayList<Attribute>();

	final Map<String, Attribute> special = new LinkedHashMap<String, Attribute>();

	public Attributes() {
	}

	/**
	 * A copy holding clones of the attributes of other.
	 */
	Attributes(Attributes other) {
		for (Attribute attribute : other.regular) {
			regular.add((Attribute) attribute.clone());
		}
		for (Map.Entry<String, Attribute> entry : other.special.entrySet()) {
			special.put(entry.getKey(), (Attribute) entry.getValue().clone());
		}
	}

	public Iterator<Attribute> iterator() {
		return regular.iterator();
	}

	public void addRegular(Attribute attribute) {
		regular.add(attribute);
	}

	public void setSpecial(String role, Attribute attribute) {
		special.put(role, attribute);
	}

	public Attribute getSpecial(String role) {
		return special.get(role);
	}

	/**
	 * The regular or special attribute of that name, or null.
	 */
	public Attribute get(String name) {
		for (Attribute attribute : regular) {
			if (attribute.getName().equals(name)) {
				return attribute;
			}
		}
		for (Attribute attribute : special.values()) {
			if (attribute.getName().equals(name)) {
				return attribute;
			}
		}
		return null;
	}
}
