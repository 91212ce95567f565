package com.solrevex.operator.preprocessing.hhhitter;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeObjectFactory;
import com.solrevex.example.table.struct.Structures;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ValueDouble;
import com.solrevex.operator.ValueString;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDirectory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.LogService;
import com.solrevex.tools.math.similarity.DistanceMeasures;

import alneza.multi.AlgoType;
import alneza.multi.DimType;
import alneza.multi.SysParameter;

import java.util.List;

/**
 * The base Operator for extraction of hierarchichal heavy alneza.
 * 
 */
public abstract class HHHExtraction extends Operator {
	
	static {
		// Runs once when the class is initialised, so these five measures are registered before
		// any subclass operator instance is created.
		System.out.println("");
		System.out.println("Registering DistanceMeasures ***************************");
		System.out.println("");
        DistanceMeasures.registerMeasure(1, "OGM Similarity" , OGMSimilarity.class); 
        DistanceMeasures.registerMeasure(1, "Cormode Similarity" , CormodeSimilarity.class); 
        DistanceMeasures.registerMeasure(1, "BGM Similarity" , BGMSimilarity.class); 
        DistanceMeasures.registerMeasure(1, "BGM2 Similarity" , BGM2Similarity.class); 
        DistanceMeasures.registerMeasure(1, "Data Structure Similarity" , DataStructSimilarity.class); 
	}
	

	protected InputPort exampleSetInput = getInputPorts().createPort("training set");

	protected OutputPort modelOutput    = getOutputPorts().createPort("model");

    protected OutputPort resultOutput   = getOutputPorts().createPort("result");
    
	protected OutputPort exampleSetOutput = getOutputPorts().createPort("exampleSet");

	/**
	 * The parameter name for "The algorithm used to calculate the HHH."
	 */
	public static final String ALGORITHM = "algorithm";
	
	public static final String EPSILON = "epsilon";
	
	public static final String PHI = "phi";

	public static final String CACHE_PATH = "cache_path";

	public static final String RESULT = "result";

	public static final String USE_CACHE = "use_cache";
	
	public static final String DATASTRUCT = "write_data_struct";

	/**
	 * Backing fields for the values registered in the constructor.
	 */
	int cacheHits = 0;
	int sizeExSet = 0;
	String setSize = "";
	double avgSetSize = 0d;
	double dsSize = 0d;
    
	/**
	 * 
	 * @param description
	 */
	public HHHExtraction(OperatorDescription description) {
		super(description);
		addValue(new ValueString("SetSize", "The size of the set of Hierarchical Heavy Alneza for each example.") {
			public String getStringValue() {
				return setSize;
			}
		});
		addValue(new ValueDouble("AvgSetSize", "The average size of the set of Hierarchical Heavy Alneza.") {
			public double getDoubleValue() {
				return avgSetSize;
			}
		});
		// cacheHits over sizeExSet; 3 hits over 12 examples give 0.25. While sizeExSet is 0 the
		// result is NaN or infinity.
		addValue(new ValueDouble("CacheHits", "Cache hits / number of examples.") {
			public double getDoubleValue() {
				return cacheHits/(sizeExSet*1.0);
			}
		});
		addValue(new ValueDouble("DataStructSize", "Size of data structure obtained when calculating the HHH.") {
			public double getDoubleValue() {
				return dsSize;
			}
		});
	}

	/**
	 * Adds a column "structID" of object type containing a key for
	 * every structure which is put into the IOTable 
	 * during the actual calculation of the Hierarchical Heavy Alneza.
	 * 
	 * @param clone
	 * @return the existing or newly created struct ID attribute
	 */
	protected Attribute createHitterAttribute(ExampleSet clone) {
		// Reuses an existing structID attribute. Otherwise one is added to the example table for
		// storage and to the attributes as regular so this set sees it.
		Attribute structID = clone.getAttributes().get(Structures.ID_ATTRIBUTE);
		if (structID == null) {
			LogService.getGlobal().log("Create struct attribute.", 4);
			structID = AttributeObjectFactory.createAttribute(Structures.ID_ATTRIBUTE, 12);
			clone.getExampleTable().addAttribute(structID);
			clone.getAttributes().addRegular(structID);
		}
		return structID;		
	}

	/**
	 * Adds a column "dataStructID" of object type containing a key for
	 * every data structure which is put into the IOTable 
	 * during the actual calculation of the Hierarchical Heavy Alneza.
	 * The return attribute is either the existing or an empty attribute.
	 * 
	 * @param clone
	 * @param writeDs
	 * @return The data structure ID attribute or null if it could not be found and
	 * <code>writeDs</code> is false.
	 */
	protected Attribute createDSAttribute(ExampleSet clone, boolean writeDs) {
		// The attribute is created only when writeDs is true. An existing dataStructID is returned
		// either way, and null when it is absent and writeDs is false.
		Attribute dsID = clone.getAttributes().get(DataStructSimilarity.DS_ATTRIBUTE);
		if ((dsID == null) && writeDs ) {
			LogService.getGlobal().log("Create ds attribute.", 4);
			dsID = AttributeObjectFactory.createAttribute(DataStructSimilarity.DS_ATTRIBUTE, 12);
			clone.getExampleTable().addAttribute(dsID);
			clone.getAttributes().addRegular(dsID);
		}
		return dsID;
	}
	

    /**
	 * Gets the parameters for the HHH calculation from the operator.
	 * 
     * @throws UserError 
	 */
	protected ParameterWrapper getParameterWrapper() throws UserError {
        ParameterWrapper pw = new ParameterWrapper();
        // Subclasses supply the dimension types and hierarchy depth capacities that form the
        // SysParameter.
        DimType[] dims = retrieveDims();
        int[] cap = retrieveCaps();        
        pw.par = new SysParameter(dims, cap);
		pw.epsilon = getParameterAsDouble(EPSILON);
		pw.phi = getParameterAsDouble(PHI);
        // phi is raised to epsilon when smaller; epsilon 0.0005 with phi 0.0001 yields phi 0.0005.
        if (pw.phi < pw.epsilon) {
        	LogService.getGlobal().log("Phi < epsilon, setting phi = epsilon", 5);        
        	pw.phi = pw.epsilon;
        }
        // determine the algorithm
        if (getParameterAsInt(ALGORITHM) == 0) 
        	pw.algo = AlgoType.PART_ANC;	
        else 
        	pw.algo = AlgoType.FULL_ANC;        	
		return pw;    
	}
	    
	/**
	 * Retrieves the dimension types. 
	 * @throws UserError
	 */
	protected abstract DimType[] retrieveDims() throws UserError;

	/**
	 * Retrieves the hierarchy depth capacities. 
	 * @throws UndefinedParameterError
	 */
	protected abstract int[] retrieveCaps() throws UndefinedParameterError;

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		// The order must match getParameterWrapper, where index 0 selects PART_ANC and any other
		// index FULL_ANC. The default index 1 is Full Ancestry.
		String[] algo = new String[] {"Partial Ancestry","Full Ancestry"};
		types.add(new ParameterTypeCategory(ALGORITHM, "The algorithm used to calculate the HHH.",  algo,  1));
		// Epsilon and phi both range from 1e-12 to 0.5; the defaults keep phi (0.002) above
		// epsilon (0.0005).
		types.add(new ParameterTypeDouble(EPSILON, "The number epsilon used to calculate the HHH.", 0.000000000001d, 0.5d,  0.0005d));
		types.add(new ParameterTypeDouble(PHI, "The number phi used to calculate the HHH.", 0.000000000001d, 0.5d,  0.002d));
		types.add(new ParameterTypeDirectory(CACHE_PATH, "Path to the directory for the files containing the cached HHHs.", "D:/cache"));
		types.add(new ParameterTypeBoolean(RESULT, "Operator should return the Hierarchical Heavy Alneza as a ResultObject.",  true));
		types.add(new ParameterTypeBoolean(USE_CACHE, "Cache the HHH for each logfile and parameter set for later use. Uses only a moderate amount of disk space.",  true));
		types.add(new ParameterTypeBoolean(DATASTRUCT, "Write the data structure obtained when calculating the HHH to the example set.",  false));
		return types;
	}

	@Override
	public boolean shouldAutoConnect(OutputPort outputPort) {
		// The example set output auto-connects only when keep_example_set is true; other ports
		// keep the default behaviour.
		if (outputPort == exampleSetOutput) {
			return getParameterAsBoolean("keep_example_set");
		} else {
			return super.shouldAutoConnect(outputPort);
		}
	}

}
