// Stand-in for the Solrevex host: a column of an example set.
package com.solrevex.example;

/**
 * An attribute: a named column of the example table.
 */
public interface Attribute {

	String getName();

	/**
	 * The column of this attribute in the example table, -1 before it is added.
	 */
	int getTableIndex();

	void setTableIndex(int index);

	/**
	 * The value as text.
	 */
	String getAsString(double value, int digits, boolean quoteNominal);

	/**
	 * Counts the registered statistics anew over the given values.
	 */
	void recalculateStatistics(double[] values);

	Object clone();
}
