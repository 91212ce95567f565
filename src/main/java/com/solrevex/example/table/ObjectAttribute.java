/*
 * Column type whose double cell values are integer indexes into an ObjectMapping. getAsString
 * turns an index back into the stored object's text, and prints "?" for NaN or for any failed
 * lookup.
 */
package com.solrevex.example.table;

import com.solrevex.example.UnknownStatistics;
import com.solrevex.example.table.struct.tree.AbstractKTreeNode;

/**
 * Attribute of type object.
 * 
 */
public class ObjectAttribute<T> extends AbstractAttribute {

	private static final long serialVersionUID = -9122231763053148756L;

	private ObjectMapping objectMapping;
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param valueType
	 *            the value type of this attribute.
	 */
	ObjectAttribute(String name, int valueType) {
		super(name, valueType);
		this.objectMapping = new ObjectMapping();
		registerStatistics(new UnknownStatistics());
	}

	/**
	 * The copy shares the source's ObjectMapping instance, so both attributes resolve indexes
	 * through the same mapping.
	 */
	ObjectAttribute(ObjectAttribute<T> a) {
		super(a);
		this.objectMapping = a.objectMapping;
	}

	public int getValueType() {
		// Returns 1 whatever valueType was passed to the constructor.
		return 1;
	}

	public boolean isNominal() {
		return false; 
	}

	public boolean isNumerical() {
		return false; 
	}

	public String getAsString(double value, int digits, boolean quoteNominal) {
		if (Double.isNaN(value))
			return "?";
		try {
			// The value is truncated to an int index. A stored object that is not an
			// AbstractKTreeNode fails the cast, and the catch turns that into "?".
			return ((AbstractKTreeNode) getMapping().mapObjectIndex((int)value)).toString();
		} catch (Throwable e) {
			return "?";
		}
	}

	public void setMapping(ObjectMapping nominalMapping) {
		this.objectMapping  = nominalMapping;
	}
	
	public ObjectMapping getMapping() {
		return objectMapping;
	}

	public Object clone() {
		return new ObjectAttribute<T>(this);
	}

	/**
	 * This overload accepts a NominalMapping and does nothing with it, so objectMapping stays
	 * unchanged.
	 */
	@Override
	public void setMapping(NominalMapping nominalMapping) {
		
	}
}
