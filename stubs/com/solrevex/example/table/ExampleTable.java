// Stand-in for the Solrevex host: the table that holds the values of examples.
package com.solrevex.example.table;

import com.solrevex.example.Attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fixed number of rows, one column of doubles per added attribute.
 */
public class ExampleTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int size;

	private final List<double[]> columns = new ArrayList<double[]>();

	public ExampleTable(int size) {
		this.size = size;
	}

	public int size() {
		return size;
	}

	/**
	 * Adds a column of unknown (NaN) values for the attribute and gives it its table index.
	 */
	public void addAttribute(Attribute attribute) {
		attribute.setTableIndex(columns.size());
		double[] column = new double[size];
		Arrays.fill(column, Double.NaN);
		columns.add(column);
	}

	public double[] getColumn(int index) {
		return columns.get(index);
	}
}
