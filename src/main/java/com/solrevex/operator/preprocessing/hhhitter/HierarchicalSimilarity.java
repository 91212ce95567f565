/*
 * Measures similarity between examples whose ID attribute holds hitter sets. init finds that
 * attribute and its column position; calculateSimilarity resolves both cells to their sets and
 * delegates to the subclass's set comparison. Distance is always one minus similarity.
 */
package com.solrevex.operator.preprocessing.hhhitter;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeight;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.ObjectAttribute;
import com.solrevex.example.table.struct.Structures;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.tools.math.similarity.SimilarityMeasure;

import alneza.multi.Element;

import java.util.Set;

public abstract class HierarchicalSimilarity extends SimilarityMeasure {

    private static final long serialVersionUID = -9162977561294965657L;

    ObjectAttribute<?> hitterAttribute;
    
    AttributeWeight weight;
    
    /**
     * Position in init's attribute iteration; it indexes the value arrays, so those must follow
     * the same order.
     */
    int index = -1;

    @Override
    public double calculateDistance(double[] value1, double[] value2) {
	return 1 - calculateSimilarity(value1, value2);
    }

    @Override
    public double calculateSimilarity(double[] value1, double[] value2) {
        if(hitterAttribute == null) {
	    throw new RuntimeException("No hitterAttribute was stored during init");
	}
	        
        // The cell holds the object mapping index, cast back to int to fetch the stored set.
        int index1 = (int) value1[index];
	int index2 = (int) value2[index];
	
	Set<Element> hhh1 = (Set<Element>)hitterAttribute.getMapping().mapObjectIndex(index1);
	Set<Element> hhh2 = (Set<Element>)hitterAttribute.getMapping().mapObjectIndex(index2);
	
	// An empty set on either side gives similarity 0 and distance 1 without calling the subclass.
	if (hhh1.size() == 0 || hhh2.size() == 0) {
	    return 0.0d;
	} 
	return calculateSimilarity(hhh1, hhh2); 
    }
    
    protected abstract double calculateSimilarity(Set<Element> hhh1, Set<Element> hhh2);

    @Override
    public void init(ExampleSet exampleSet) throws OperatorException {
	int i = 0;
	Attributes attributes = exampleSet.getAttributes();
	// If several attributes carry the ID name, the last one found is kept.
	for (Attribute attribute : attributes) {
	    if (attribute.getName().equals(Structures.ID_ATTRIBUTE)) {
		hitterAttribute = (ObjectAttribute<?>) attribute;
		index = i;
	    }
	    i++;
	}
		
	// Without an ID attribute, init fails with user error 128, so the measure cannot be used on
	// other data.
	if(hitterAttribute == null) {
	    throw new UserError(null, 128,
		    new Object[] { "ID (containing the Hierarchical Heavy Alneza). The distance measure you have chosen is not applicable for other datasets" });
	}
    }
}
