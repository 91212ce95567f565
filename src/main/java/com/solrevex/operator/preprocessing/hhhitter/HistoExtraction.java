/*
 * Replaces each attribute value of every example with the relative frequency of that attribute's
 * name in a histogram that Utils.getHist returns for the example's id. It then prints the
 * frequencies summed over all examples. The attribute names serve as the used calls, published
 * through the UsedCalls value and set on a SysParameter.
 */
package com.solrevex.operator.preprocessing.hhhitter;

import com.google.common.collect.HashMultiset;
import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ValueString;
import com.solrevex.parameter.ParameterType;
import com.solrevex.tools.LogService;

import alneza.multi.DimType;
import alneza.multi.SysParameter;
import alneza.tools.Utils;

import java.util.HashSet;
import java.util.List;

/**
 * Operator that replaces the attribute values of each example by the relative
 * frequencies of the system calls named by the attributes. The histogram is
 * read for the file stored in the special attribute "id".
 */
public class HistoExtraction extends Operator {

    /**
     * Kept in a field so the UsedCalls value reports the calls of the latest run; it is empty
     * before the first run.
     */
    String callString = "";
    
    public HistoExtraction(OperatorDescription description) {
        super(description);
        addValue(new ValueString("UsedCalls", "The systemcalls that are used, all other calls are ignored.") {
    	    @Override
    	    public String getStringValue() {
    		return callString;
    	    }
    	});
    }

    @Override
    public IOObject[] apply() throws OperatorException {
	final LogService logService = LogService.getGlobal();
	logService.setVerbosityLevel(2);
	logService.log("Start apply   ", 2);
        final ExampleSet es = (ExampleSet) getInput(ExampleSet.class);
        final ExampleSet clone = (ExampleSet)es.clone();
        clone.recalculateAllAttributeStatistics();
        final ParameterWrapper pw = new ParameterWrapper();
        final DimType[] dims = new DimType[1];
        dims[0] = DimType.PATH;
        pw.par = new SysParameter(dims);
        final HashSet<String> calls = new HashSet<String>();
        // Every attribute name the iteration yields becomes a call name, so attributes open and
        // close give the calls {open, close}.
        for (Attribute attr : clone.getAttributes())
            calls.add(attr.getName());
        callString = makeString(calls);
        logService.log("" + calls, 2);
        pw.par.setUsedCalls(calls);
        
        HashMultiset<String> globalSet = HashMultiset.create();
        for(Example example:  clone) {
	    checkForStop();
	    HashMultiset<String> set = calcHisto(example, pw);
	    globalSet.addAll(set);
	    // count sums only the attribute names' frequencies, so other calls do not dilute the
	    // ratios: open 3 and close 1 give 0.75 and 0.25. If no name occurs, each value is 0/0,
	    // which is NaN.
	    double count = 0;
	    for (Attribute attribute : example.getAttributes()) {
		count += set.count(attribute.getName());
	    }
	    System.out.println("count = " + count);
	    for (Attribute attribute : example.getAttributes()) {
		double d = set.count(attribute.getName());
		example.setValue(attribute, d/count);
	    }
	    
	}
	// An empty example set returns here, before getExample(0) is needed for the attribute list.
	if (clone.size() == 0)
	    return new IOObject[] { clone };
        // Same normalization as above, applied to the counts summed over all examples and printed
        // as name;count;ratio.
        double count = 0;
        Example example = clone.getExample(0);
	for (Attribute attribute : example.getAttributes()) {
	    count += globalSet.count(attribute.getName());
	}
	for (Attribute attribute : example.getAttributes()) {
	    double d = globalSet.count(attribute.getName());
	    System.out.println(attribute.getName() + ";" + d + ";" + (d/count));
	}

	return new IOObject[] { 
	    clone
	};
    }
    
    
    @Override
    public Class<?>[] getInputClasses() {
        return new Class[] { ExampleSet.class };
    }

    @Override
    public Class<?>[] getOutputClasses() {
        return new Class[] { ExampleSet.class };
    }

    
    /**
     * Reads the id special attribute as a string and returns the histogram Utils.getHist builds
     * for it.
     */
    public HashMultiset<String> calcHisto(Example example, ParameterWrapper pw) throws OperatorException {
	HashMultiset<String> set = null;
	LogService logService = LogService.getGlobal();
	
	Attribute idAttribute = example.getAttributes().getSpecial("id");
	String id = example.getValueAsString(idAttribute, 3, false);
	logService.log("Extracting Histo for " + id + "...", 2);
	
	set = Utils.getHist(id);
		
	logService.log("...done.");
	return set;
	
    }

    
    /**
     * Joins the names with ", " and strips the leading separator. {a, b} gives "a, b" in HashSet
     * order, and an empty set gives "".
     */
    private String makeString(HashSet<String> calls) {
	String s = "";
        for (String c: calls) s += ", " + c;
        return s.isEmpty() ? s : s.substring(2);
    }


    @Override
    public List<ParameterType> getParameterTypes() {
	List<ParameterType> types = super.getParameterTypes();
	return types;
    }

}
