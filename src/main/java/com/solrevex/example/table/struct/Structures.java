package com.solrevex.example.table.struct;

import com.solrevex.example.Example;
import com.solrevex.operator.IOObject;

import java.util.Collection;

/**
 * A collection of structures, identified by integer IDs.
 */
public interface Structures<T> extends IOObject {
	/**
	 * Name of the structure id attribute, if present
	 */
	public static final String ID_ATTRIBUTE = "structID";
	

	/**
	 * Returns the structure associated with the given index
	 * @param index
	 */
	public T getStructure(int index);

	/**
	 * Get the structure associated with the given example, if it is present.
	 * @param example the example for which a structure is requested
	 * @return the structure for the given example or <code>null</code>, if no 
	 * 	structure was linked to this example.
	 */
	public T getStructureFor(Example example);
	
	/**
	 * Return the number of structures stored here.
	 */
	public int size();
	
	/**
	 * Returns the structure IDs known by this object.
	 */
	public Collection<Integer> getIdentifiers();
}
