// Stand-in for the Solrevex host: one row of an example set.
package com.solrevex.example;

/**
 * A row of an example set; its values live in the example table.
 */
public class Example {

	private final ExampleSet exampleSet;

	private final int row;

	Example(ExampleSet exampleSet, int row) {
		this.exampleSet = exampleSet;
		this.row = row;
	}

	public Attributes getAttributes() {
		return exampleSet.getAttributes();
	}

	public double getNumericalValue(Attribute attribute) {
		return exampleSet.getExampleTable().getColumn(attribute.getTableIndex())[row];
	}

	public void setValue(Attribute attribute, double value) {
		exampleSet.getExampleTable().getColumn(attribute.getTableIndex())[row] = value;
	}

	public String getValueAsString(Attribute attribute, int digits, boolean quoteNominal) {
		return attribute.getAsString(getNumericalValue(attribute), digits, quoteNominal);
	}
}
