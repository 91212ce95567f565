// Stand-in for the Solrevex host: a set of examples.
package com.solrevex.example;

import com.solrevex.example.table.ExampleTable;
import com.solrevex.operator.AbstractIOObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of an example table, seen through a list of attributes. A clone shares the table
 * and copies the attribute list.
 */
public class ExampleSet extends AbstractIOObject implements Iterable<Example> {

	private static final long serialVersionUID = 1L;

	private final ExampleTable table;

	private final Attributes attributes;

	public ExampleSet(ExampleTable table) {
		this(table, new Attributes());
	}

	private ExampleSet(ExampleTable table, Attributes attributes) {
		this.table = table;
		this.attributes = attributes;
	}

	public ExampleTable getExampleTable() {
		return table;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public int size() {
		return table.size();
	}

	public Example getExample(int index) {
		return new Example(this, index);
	}

	public Iterator<Example> iterator() {
		List<Example> examples = new ArrayList<Example>();
		for (int i = 0; i < size(); i++) {
			examples.add(getExample(i));
		}
		return examples.iterator();
	}

	/**
	 * Counts the statistics of every attribute, regular and special, anew.
	 */
	public void recalculateAllAttributeStatistics() {
		List<Attribute> all = new ArrayList<Attribute>(attributes.regular);
		all.addAll(attributes.special.values());
		for (Attribute attribute : all) {
			attribute.recalculateStatistics(table.getColumn(attribute.getTableIndex()));
		}
	}

	@Override
	public ExampleSet clone() {
		return new ExampleSet(table, new Attributes(attributes));
	}
}
