/*
 * Computes, for each example whose id names a log file, a set of hierarchical heavy hitter
 * elements and stores it as a mapped value in a new attribute of a cloned example set. doWork
 * drives the per-example loop. getAlgo builds a PartAncHHH or FullAncHHH and feeds it the file's
 * system-call elements. calcAlneza wraps getAlgo with an on-disk cache. retrieveDims and
 * retrieveCaps turn the four use_* flags into arrays built in the same order, so each cap lines up
 * with its dimension. callString and hitterTime are written during doWork and read back through
 * the values registered in the constructor.
 */
package com.solrevex.operator.preprocessing.hhhitter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.ObjectAttribute;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ValueDouble;
import com.solrevex.operator.ValueString;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.LogService;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.AlgoType;
import alneza.multi.DimType;
import alneza.multi.Element;
import alneza.multi.FullAncHHH;
import alneza.multi.MultiDatabase;
import alneza.multi.PartAncHHH;
import alneza.multi.SysParameter;
import alneza.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class HHHExtractionPlain extends HHHExtraction {
	public static final String USE_PATH = "use_path";

	public static final String USE_CALL = "use_calls";

	public static final String USE_SEQ = "use_sequence";

	public static final String USE_RETURN = "use_returnvalue";

	public static final String PATH_CAP = "path_cap";

	public static final String CALL_CAP = "call_cap";

	public static final String SEQ_CAP = "sequence_cap";

	/**
	 * Holds the comma-joined attribute names of the last processed clone and is reported as
	 * "UsedCalls".
	 */
	String callString = "";

	/**
	 * Elapsed milliseconds of the whole per-example loop of the last doWork.
	 */
	double hitterTime;

	public HHHExtractionPlain(OperatorDescription description) {
		super(description);

		// The anonymous values read the fields when queried, so they report the most recent doWork
		// run.
		addValue(new ValueString("UsedCalls", "The systemcalls that are used, all other calls are ignored.") {
			public String getStringValue() {
				return callString;
			}
		});

		addValue(new ValueDouble("HitterTime", "The time spent to calculate the Hierarchical Heavy Alneza.") {
			public double getDoubleValue() {
				return hitterTime;
			}
		});
	}

	@Override
	public void doWork() throws OperatorException {
		super.doWork();

		LogService logService = LogService.getGlobal();
		logService.log("Start apply   ", 4);

		ExampleSet exampleSet = (ExampleSet) exampleSetInput.getData();
		// Work on a clone of the input set
		ExampleSet clone = (ExampleSet) exampleSet.clone();
		clone.recalculateAllAttributeStatistics();

		// Some statistics variables
		this.sizeExSet = exampleSet.size();
		this.cacheHits = 0;
		// Opened with a quote here and closed after the loop, so two sets of sizes 3 and 5 give
		// "\"3; 5; \"".
		this.setSize = "\"";
		this.avgSetSize = 0;
		this.dsSize = 0;

		Attribute idAttribute = getIdAttribute(clone);

		ParameterWrapper pw = getParameterWrapper();
		boolean writeDs = getParameterAsBoolean(DATASTRUCT);
		String cachePrefix = getParameterAsString(CACHE_PATH);

		// Select the callSubset depending on the used calls
		HashSet<String> calls = new HashSet<String>();
		// Every attribute name the clone iterates over becomes a used call and is handed to the
		// parameter set before any algorithm is built.
		for (Attribute attr : clone.getAttributes()) {
			calls.add(attr.getName());
		}
		callString = makeString(calls);

		logService.log("" + calls, 4);
		pw.par.setUsedCalls(calls);

		// create the new attributes to store the HHHs and the data structures
		Attribute structID = createHitterAttribute(clone);
		Attribute dsID = createDSAttribute(clone, writeDs);

		List<Set<Element>> allHHH = new ArrayList<Set<Element>>();
		List<String> names = new ArrayList<String>();

		// Starting at the negated start time and adding the end time later yields the duration,
		// e.g. start 1000 and end 1750 give 750.
		hitterTime = -System.currentTimeMillis();
		for (Example example : clone) {
			double startTime = System.currentTimeMillis();
			checkForStop();

			Set<Element> hhh;
			int tmpDsSize = 0;
			// Writing the data structure bypasses the cache, because the algorithm object itself
			// must exist to dump its structure.
			if (writeDs) {
				AbstractComplexHHH hitterAlgo = this.getAlgo(example, pw);
				hhh = hitterAlgo.outputSet(pw.phi).keySet();

				Map<Element, Integer> ds = hitterAlgo.dumpf();
				this.dsSize += ds.size();
				tmpDsSize = ds.size();
				// The cast requires dsID to be an ObjectAttribute; the map object is turned into
				// the double index stored in the example.
				double val = ((ObjectAttribute) dsID).getMapping().mapString(ds);
				example.setValue(dsID, val);
			} else {
				hhh = calcAlneza(example, pw, cachePrefix, getParameterAsBoolean(USE_CACHE));
			}

			// Set some statistics
			this.setSize += hhh.size() + "; ";
			this.avgSetSize += hhh.size();
			allHHH.add(hhh);
			// names and allHHH grow together, so index i in both refers to the same example in
			// HHHResult.
			names.add(example.getValueAsString(idAttribute, 3, false));

			// set the value in the example set
			double val = ((ObjectAttribute) structID).getMapping().mapString(hhh);
			example.setValue(structID, val);

			double endTime = System.currentTimeMillis();
			logService.log("  ds: " + tmpDsSize + ", hhh: " + hhh.size() + ", time: " + (endTime - startTime),
					4);
		}

		hitterTime += System.currentTimeMillis();
		// Finish the statistics Values
		this.avgSetSize /= clone.size();
		this.dsSize /= clone.size();
		this.setSize += "\"";

		HHHResult result = new HHHResult(pw, allHHH, names);
		// The clone is delivered in both branches; the HHHResult is delivered only when RESULT is
		// set.
		if (getParameterAsBoolean(RESULT)) {
			exampleSetOutput.deliver(clone);
			resultOutput.deliver(result);
		} else {
			exampleSetOutput.deliver(clone);
		}
	}

	/**
	 * Returns the example's heavy hitter set, either read from the cache file or freshly computed
	 * and then saved when caching is enabled.
	 */
	private Set<Element> calcAlneza(Example example, ParameterWrapper pw, String cachePrefix, boolean shouldUseCache)
			throws OperatorException {
		String id = null;
		String cacheName = null;
		Set<Element> hhh = null;
		LogService logService = LogService.getGlobal();

		Attribute idAttribute = example.getAttributes().getSpecial("id");
		id = example.getValueAsString(idAttribute, 3, false);
		// Keeps or adds the leading slash, so appending the id to cacheDir names a file inside it,
		// e.g. "/logs/a.log" or "a.log" becomes "/a.log".
		id = "/" + id.substring(id.lastIndexOf("/") + 1);

		// Try to read the HHHs from hard disk
		if (shouldUseCache) {
			// The directory encodes algorithm, epsilon, phi, each dimension's contents and cap,
			// and the used-call code, so changing any of these selects a different directory
			// instead of reusing entries.
			String cacheDir = cachePrefix + "/" + pw.algo + "/eps" + Utils.format(pw.epsilon) + "#phi"
					+ Utils.format(pw.phi);
			SysParameter sysPar = pw.par;
			for (int i = 0; i < pw.par.getDim(); i++) {
				cacheDir += "#" + sysPar.dimContents(i) + "#" + sysPar.getCap()[i];
			}

			HashSet<String> calls = pw.par.usedCalls();
			String callCode = Utils.createCallCode(calls);
			cacheDir += "/" + callCode;
			File tmpDir = new File(cacheDir);
			// The result of mkdirs is not checked; if the directory is missing, the save below
			// fails and only a log line records it.
			if (!tmpDir.exists()) {
				tmpDir.mkdirs();
			}
			cacheName = cacheDir + id;
			// A missing file or any read failure leaves hhh null, so the set is computed and saved
			// below. cacheHits counts only successful reads.
			try {
				if (new File(cacheName + ".hhh").exists()) {
					hhh = MultiDatabase.readHHH(cacheName);
					cacheHits++;
				}
			} catch (Exception e) {
			}
		}

		// Generate the HHHs and save them for later usage on hard disk
		if (hhh == null) {
			// Reached when caching is off, the file is absent or reading failed.
			AbstractComplexHHH hitterAlgo = this.getAlgo(example, pw);
			hhh = hitterAlgo.outputSet(pw.phi).keySet();

			if (shouldUseCache) {
				try {
					MultiDatabase.saveHHH(hhh, cacheName, id, pw.par, pw.epsilon, pw.phi, pw.algo);
				} catch (Exception e) {
					logService.log("Can't write cache: " + cacheName + " " + e, 5);
				}
			}
		}
		return hhh;
	}

	/**
	 * Chooses the algorithm by pw.algo (anything other than PART_ANC gets FullAncHHH) and inserts
	 * every element read from the example's log file with count 1.
	 */
	private AbstractComplexHHH getAlgo(Example example, ParameterWrapper pw) {
		LogService logService = LogService.getGlobal();
		AbstractComplexHHH hitterAlgo;
		if (pw.algo == AlgoType.PART_ANC) {
			hitterAlgo = new PartAncHHH(pw.epsilon, pw.par);
		} else {
			hitterAlgo = new FullAncHHH(pw.epsilon, pw.par);
		}

		Attribute idAttribute = example.getAttributes().getSpecial("id");
		String id = example.getValueAsString(idAttribute, 3, false);

		// The database gets the full id, while the shortened id computed next is used only for the
		// log line.
		MultiDatabase d = new MultiDatabase(id, pw.par);
		id = "/" + id.substring(id.lastIndexOf("/") + 1);
		logService.log(id.substring(1) + "...", 4);

		// The read is bracketed by openRead and closeRead; the elements are inserted only after
		// the file is closed.
		d.openRead();
		Vector<Element> elements = d.readSystemCalls();
		d.closeRead();

		for (Element e : elements) {
			hitterAlgo.insert(e, 1);
		}
		return hitterAlgo;
	}

	/**
	 * Returns the special "id" attribute after checking that it exists, that there is at least one
	 * example, and that the first example's log file exists.
	 */
	private Attribute getIdAttribute(ExampleSet exampleSet) throws UserError {
		boolean found = false;

		// Test if the ID attribute exists
		Attribute idAttribute = exampleSet.getAttributes().getSpecial("id");
		if (idAttribute == null) {
			throw new UserError(this, 117, new Object[] { "ID (containing the name of a logfile)" });
		}

		// Test for at least one example
		if (exampleSet.size() == 0) {
			throw new UserError(this, 117);
		}

		// Test if the file exists
		String id = exampleSet.getExample(0).getValueAsString(idAttribute, 3, false);
		// Only the first example's file is checked; files of later examples are not checked here.
		File f = new File(id);
		found = f.exists();

		if (!found) {
			throw new UserError(this, 127, new Object[] { "An ID attribute (containing the name of a logfile) is required. This logfile does not exist!" });
		}
		return idAttribute;
	}

	@Override
	protected DimType[] retrieveDims() throws UserError {
		// Flags are checked in the order path, call, sequence, return, the same order retrieveCaps
		// uses.
		List<DimType> dimList = new ArrayList<DimType>();
		if (getParameterAsBoolean(USE_PATH)) {
			dimList.add(DimType.PATH);
		}
		if (getParameterAsBoolean(USE_CALL)) {
			dimList.add(DimType.CALL);
		}
		if (getParameterAsBoolean(USE_SEQ)) {
			dimList.add(DimType.SEQUENCE);
		}
		if (getParameterAsBoolean(USE_RETURN)) {
			dimList.add(DimType.RETURN);
		}
		DimType[] dims = dimList.toArray(new DimType[0]);
		// At least one dimension must be enabled; otherwise error 202 is raised.
		if (dims.length < 1) {
			throw new UserError(this, 202, new Object[] { USE_PATH + ", " + USE_CALL, USE_SEQ, USE_RETURN });
		}
		return dims;
	}

	@Override
	protected int[] retrieveCaps() throws UndefinedParameterError {
		List<Integer> capList = new ArrayList<Integer>();
		if (getParameterAsBoolean(USE_PATH)) {
			capList.add(getParameterAsInt(PATH_CAP));
		}
		if (getParameterAsBoolean(USE_CALL)) {
			capList.add(getParameterAsInt(CALL_CAP));
		}
		if (getParameterAsBoolean(USE_SEQ)) {
			capList.add(getParameterAsInt(SEQ_CAP));
		}
		if (getParameterAsBoolean(USE_RETURN)) {
			// The return-value dimension has no cap parameter and always uses 2. For example,
			// enabling path and sequence gives dims [PATH, SEQUENCE] and caps [path_cap,
			// sequence_cap].
			capList.add(2);
		}
		int[] cap = new int[capList.size()];
		for (int i = 0; i < cap.length; i++) {
			cap[i] = capList.get(i);
		}
		return cap;
	}

	/**
	 * Joins with ", " by prefixing each name and then dropping the first two characters, e.g.
	 * {"open","read"} gives "open, read" in HashSet iteration order; an empty set gives "".
	 */
	private String makeString(HashSet<String> calls) {
		String s = "";
		for (String c : calls) {
			s += ", " + c;
		}
		return s.isEmpty() ? s : s.substring(2);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();

		types.add(new ParameterTypeBoolean(USE_PATH, "Use the paths as a hierarchical variable.", true));

		// Path depth may be 1 up to Integer.MAX_VALUE with default 12, while call depth is limited
		// to 1 to 6 and sequence length to 1 to 4, each defaulting to its maximum.
		ParameterType type = new ParameterTypeInt(PATH_CAP, "The limit on the path depth.", 1, Integer.MAX_VALUE, 12);
		types.add(type);

		types.add(new ParameterTypeBoolean(USE_CALL, "Use the system calls as a hierarchical variable.", true));
		type = new ParameterTypeInt(CALL_CAP, "The limit on the system call depth.", 1, 6, 6);
		types.add(type);

		types.add(new ParameterTypeBoolean(USE_SEQ, "Use the sequence of (flat) calls as a hierarchical variable.",
				false));
		type = new ParameterTypeInt(SEQ_CAP, "The limit on the sequence length.", 1, 4, 4);
		types.add(type);

		// Enabling the return value adds a dimension without a matching cap parameter; its cap
		// comes from the constant in retrieveCaps.
		types.add(new ParameterTypeBoolean(USE_RETURN,
				"Use the return value of the system calls as a hierarchical variable.", false));

		return types;
	}
}
