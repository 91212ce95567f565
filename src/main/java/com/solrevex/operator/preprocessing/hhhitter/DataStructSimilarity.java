/*
 * Scores two examples by the Element-to-Integer maps that their dataStructID attribute points to.
 * init must run first to find that attribute and its position. calculateSimilarity then reads each
 * value vector at that position, looks up both maps through the attribute's ObjectMapping and
 * compares them with Evaluation.dsm. calculateDistance returns one minus that score.
 */
package com.solrevex.operator.preprocessing.hhhitter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.ObjectAttribute;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.tools.math.similarity.SimilarityMeasure;

import alneza.multi.Element;
import alneza.multi.Evaluation;

import java.util.Map;

/**
 * Similarity based on the data structures stored in the "dataStructID" attribute
 * while calculating the Hierarchical Heavy Alneza.
 */
public class DataStructSimilarity extends SimilarityMeasure {

	private static final long serialVersionUID = 5231354969672836148L;

	public static final String DS_ATTRIBUTE = "dataStructID";
	
	ObjectAttribute<?> dsmAttribute;
	/**
	 * Position of the attribute in the example set's attribute order, used to index the value
	 * vectors; -1 until init finds it.
	 */
	int index = -1;

	public double calculateDistance(double[] value1, double[] value2) {
		return 1 - calculateSimilarity(value1, value2);
	}

	public double calculateSimilarity(double[] value1, double[] value2) {
		if (dsmAttribute == null)
			throw new RuntimeException("No dsmAttribute was stored during init");      
		int index1 = (int) value1[index];
		int index2 = (int) value2[index];
		@SuppressWarnings("unchecked")
		Map<Element, Integer> ds1 = (Map<Element, Integer>) dsmAttribute.getMapping().mapObjectIndex(index1);
		@SuppressWarnings("unchecked")
		Map<Element, Integer> ds2 = (Map<Element, Integer>) dsmAttribute.getMapping().mapObjectIndex(index2);
		// An empty map on either side gives similarity 0, and so distance 1, without calling
		// Evaluation.dsm.
		if ((ds1.size() == 0) || (ds2.size() == 0))
			return 0d;
		return Evaluation.dsm(ds1, ds2);
	}
	
	public void init(ExampleSet exampleSet) throws OperatorException { 
		int i = 0;
		Attributes attributes = exampleSet.getAttributes();
		// There is no break, so if several attributes share the name, the last match is kept.
		for (Attribute a : attributes) {
			if (a.getName().equals(DS_ATTRIBUTE)) {
				dsmAttribute = (ObjectAttribute<?>) a; 
				index = i;
			}
			i++;
		}
		// Throws a UserError when the example set has no attribute of that name.
		if (dsmAttribute == null)
			throw new UserError(null, 128, new Object[] { "ID (containing the data structure obtained when calculating the Hierarchical Heavy Alneza). The distance measure you have chosen is not applicable for other datasets" });
		}

}
