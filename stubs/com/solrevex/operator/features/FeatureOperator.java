// Stand-in for the Solrevex host: base class of feature search operators.
package com.solrevex.operator.features;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A feature search: its inner operators evaluate an example set and give a performance.
 */
public abstract class FeatureOperator extends Operator {

	private final List<Operator> operators = new ArrayList<Operator>();

	public FeatureOperator(OperatorDescription description) {
		super(description);
	}

	public void addOperator(Operator operator) {
		operators.add(operator);
	}

	public int getNumberOfOperators() {
		return operators.size();
	}

	public Operator getOperator(int index) {
		return operators.get(index);
	}

	/**
	 * A clone of exampleSet without the regular attributes of weight 0; weights follow the order
	 * of the regular attributes.
	 */
	public static ExampleSet createCleanClone(ExampleSet exampleSet, double[] weights) {
		ExampleSet clone = exampleSet.clone();
		Iterator<Attribute> it = clone.getAttributes().iterator();
		int i = 0;
		while (it.hasNext()) {
			it.next();
			if (weights[i++] == 0d) {
				it.remove();
			}
		}
		return clone;
	}
}
