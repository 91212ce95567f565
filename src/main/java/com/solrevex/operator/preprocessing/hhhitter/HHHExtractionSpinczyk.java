/*
 * Reads a range of numbered syscall logfiles and feeds the file path of every close call into a
 * hierarchical heavy hitter algorithm, one per uid. It then attaches each uid's hitter set to the
 * matching examples as an object value. apply first tries readCache, which succeeds only if a .hhh
 * file exists for every uid in the example set. Otherwise, fillAlgoMap builds the algorithms,
 * parseLine splits each record, and the algorithms are dumped to text files and optionally to the
 * cache before calcHitterSets queries them with phi. The cache directory name encodes algorithm,
 * epsilon, phi, dimensions, caps and file range, so a cache is only reused for identical settings.
 */
package com.solrevex.operator.preprocessing.hhhitter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.ObjectAttribute;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeDirectory;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.AlgoType;
import alneza.multi.DimType;
import alneza.multi.Element;
import alneza.multi.FullAncHHH;
import alneza.multi.MultiDatabase;
import alneza.multi.MultiHitterInfo;
import alneza.multi.PartAncHHH;
import alneza.multi.SysParameter;
import alneza.tools.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds hierarchical heavy alneza of file paths per uid from numbered syscall logfiles, with one
 * hitter algorithm per uid, and stores each hitter set as an object value in the example set.
 */
public class HHHExtractionSpinczyk extends HHHExtraction {

    /**
     * Parameter keys registered in getParameterTypes; the two numbers select which zero-padded
     * logfiles apply reads.
     */
    public static final String DATA_PATH = "data_path";
    public static final String FIRST_FILE = "first_file";
    public static final String LAST_FILE = "last_file";

    public HHHExtractionSpinczyk(OperatorDescription description) {
	super(description);
    }

    /**
     * Returns the annotated clone, plus an HHHResult over all hitter sets when RESULT is set; the
     * input example set itself is not written to.
     */
    @Override
    public IOObject[] apply() throws OperatorException {
	LogService logService = LogService.getGlobal();
	logService.setVerbosityLevel(2);
	logService.log("Start apply   ", 2);
	ExampleSet es = (ExampleSet) getInput(ExampleSet.class);
	ExampleSet clone = (ExampleSet) es.clone();
	clone.recalculateAllAttributeStatistics();

	// Statistics inherited from HHHExtraction are reset on every run; setSize starts with an
	// opening quote and collects one size per example.
	sizeExSet = es.size();
	cacheHits = 0;
	setSize = "\"";
	avgSetSize = 0;
	dsSize = 0;

	// get parameters
	ParameterWrapper pw = getParameterWrapper();
	boolean writeDs = getParameterAsBoolean(DATASTRUCT);
	String cachePrefix = getParameterAsString(CACHE_PATH);

	Attribute structID = createHitterAttribute(clone);
	Attribute dsID = createDSAttribute(clone, writeDs);
	List<Set<Element>> allHHH = new ArrayList<Set<Element>>();
	List<String> names = new ArrayList<String>();

	// read logfiles only if there are treevals missing from cache
	int firstFile = getParameterAsInt(FIRST_FILE);
	int lastFile = getParameterAsInt(LAST_FILE);
	String oldline = "";
	HashMap<String, String> parsed = new HashMap<String, String>();
	HashMap<Integer, AbstractComplexHHH> algos = null;
	HashMap<Integer, Set<Element>> hitterSets = null;
	// The cache is not read when writeDs is set, because the datastructure dump at the end needs
	// the live algorithms, and a cache read leaves algos null.
	if (getParameterAsBoolean(USE_CACHE) && !writeDs) {
	    logService.log("Searching for cache.", 2);
	    hitterSets = readCache(clone, cachePrefix, pw, firstFile, lastFile);
	    if (hitterSets == null) {
		logService.log("Cache not found.", 5);
	    }
	}
	// Reached when caching is off, writeDs is set, or any uid lacks a cache file.
	if (hitterSets == null) {
	    algos = new HashMap<Integer, AbstractComplexHHH>();
	    fillAlgoMap(algos, clone, pw);

	    for (int i = getParameterAsInt(FIRST_FILE); i <= getParameterAsInt(LAST_FILE); i++){
		checkForStop();
		// Pads the number to seven digits, so file 42 becomes data_path + "/file0000042.log".
		String f = ""+i;
		while (f.length() < 7) f = "0" + f;
		String file = getParameterAsString(DATA_PATH) + "/file" + f + ".log";
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
		    // A record begins with a line starting "syscall: " and may continue on later lines;
		    // each record is parsed only when the next one begins, and first keeps the very first
		    // start from triggering a parse.
		    boolean first = true;
		    // records never span two logfiles
		    oldline = "";
		    String line;
		    while((line = in.readLine()) != null) {
			line = line.trim();
			// Lines of two characters or fewer and lines starting with # are dropped entirely.
			if (line.length() > 2 && !line.startsWith("#")) {
			    if (line.startsWith("syscall: ")) {
				if (first) {
				    first = false;
				    oldline += line.replaceAll("\n","").trim();
				    continue;
				} else {
				    // Only close calls for uids present in the example set are inserted, each with
				    // weight 1, as a one-dimensional Element whose hierarchy is capped at the
				    // configured depth.
				    boolean ok = parseLine(oldline, parsed, file);
				    if (ok) {
					AbstractComplexHHH al = algos.get(Integer.parseInt(parsed.get("uid")));
					if (al != null && parsed.get("call").equals("close")) {
					    String[] s = {Utils.cleanPath2(parsed.get("file"))};
					    if (s[0] != null) {
						Element e = Element.createElement(s, pw.par);
						if (e != null) 
						    e.capHierarchy(pw.par.getCap());
						al.insert(e, 1);
					    }
					}
				    }
				    // Clears the finished record; the new "syscall: " line is then appended below
				    // and starts the next one.
				    oldline = "";
				}
			    }
			    oldline += line.replaceAll("\n","").trim();
			}
		    }
		    // The last record of a file has no following "syscall: " line, so it is parsed here;
		    // the check skips files that held no record at all.
		    if (!first) {
			boolean ok = parseLine(oldline, parsed, file);
			if (ok) {
			    AbstractComplexHHH al = algos.get(Integer.parseInt(parsed.get("uid")));
			    if (al != null && parsed.get("call").equals("close")) {
				String[] s = {Utils.cleanPath2(parsed.get("file"))};
				if (s[0] != null){
				    Element e = Element.createElement(s, pw.par);
				    if (e != null)
					e.capHierarchy(pw.par.getCap());
				    al.insert(e, 1);
				}
			    }
			}
		    }
		} catch (IOException e) {
		    // A missing or unreadable logfile aborts the whole run as an unchecked exception.
		    throw new RuntimeException(e);
		}
	    }
	    // Writes both text dumps on every uncached run, whether or not USE_CACHE is set.
	    writeCacheMarcoEilig(algos, cachePrefix, pw, firstFile, lastFile);
	    if (getParameterAsBoolean(USE_CACHE))
		writeCache(algos, cachePrefix, pw, firstFile, lastFile);
	    hitterSets = calcHitterSets(clone, algos, pw);
	}
	// Each example looks up its uid, so examples sharing a uid get the same hitter set.
	for (Example example : clone) {
	    checkForStop();
	    Attribute uidAttr = clone.getAttributes().get("uid");
	    int uid = (int) example.getNumericalValue(uidAttr);
	    
	    Set<Element> hhh = hitterSets.get(uid);
	    setSize += hhh.size() + "; ";
	    avgSetSize += hhh.size();
	    allHHH.add(hhh);
	    names.add(uid + "");

	    // Store alneza in example set
	    double val = ((ObjectAttribute) structID).getMapping().mapString(hhh);
	    example.setValue(structID, val);
	    // Write datastructure into non-ram dataset
	    if (writeDs) {
		AbstractComplexHHH hitterAlgo = algos.get(uid);
		Map<Element, Integer> ds = hitterAlgo.dumpf();
		dsSize += ds.size();
		val = ((ObjectAttribute) dsID).getMapping().mapString(ds);
		example.setValue(dsID, val);
	    }
	}
	// Both figures are averaged per example, not per distinct uid.
	avgSetSize /= clone.size();
	dsSize /= clone.size();
	// setSize ends up quoted; for example, two examples with 3 and 5 alneza give "\"3; 5; \"".
	setSize += "\"";
	HHHResult result = new HHHResult(pw, allHHH, names);
	if (getParameterAsBoolean(RESULT))
	    return new IOObject[] { clone, result };
	else
	    return new IOObject[] { clone };
    }

    /**
     * Returns null as soon as one uid has no .hhh file, discarding sets already read, so a partial
     * cache is never used; createCacheName also creates the directory as a side effect.
     */
    private HashMap<Integer, Set<Element>> readCache(ExampleSet clone, String cachePrefix, ParameterWrapper pw, int firstFile, int lastFile) {
	HashMap<Integer, Set<Element>> hitterSets = new HashMap<Integer, Set<Element>>();
	String cacheDir = createCacheName(cachePrefix, pw, firstFile, lastFile);
	for (Example example : clone) {
	    Attribute uidAttr = clone.getAttributes().get("uid");
	    int uid = (int) example.getNumericalValue(uidAttr);
	    String cacheName = cacheDir + "/" + uid;
	    System.out.println("Trying " + cacheName);
	    File cacheFile = new File(cacheName + ".hhh");
	    if (!cacheFile.exists()) return null;
	    System.out.println("Read " + cacheName);
	    Set<Element> hhh = MultiDatabase.readSpincHHH(cacheName);
	    hitterSets.put(uid, hhh);
	}
	return hitterSets;
    }

    /**
     * Queries each uid's algorithm with threshold phi and keeps only the keys, dropping the
     * per-hitter frequency info.
     */
    private HashMap<Integer, Set<Element>> calcHitterSets(ExampleSet clone, HashMap<Integer, AbstractComplexHHH> algos, ParameterWrapper pw) {
	HashMap<Integer, Set<Element>> hitterSets = new HashMap<Integer, Set<Element>>();
	for (Example example : clone) {
	    Attribute uidAttr = clone.getAttributes().get("uid");
	    int uid = (int) example.getNumericalValue(uidAttr);
	    // Calculate alneza
	    Set<Element> hhh = algos.get(uid).outputSet(pw.phi).keySet();
	    hitterSets.put(uid, hhh);
	}
	return hitterSets;
    }

    /**
     * Saves each algorithm's phi output under cacheDir/uid, the base name readCache later probes;
     * a failure for one uid is logged and the remaining uids are still written.
     */
    private void writeCache(
	    HashMap<Integer, AbstractComplexHHH> algos,
	    String cachePrefix, ParameterWrapper pw, int firstFile, int lastFile) {

	String cacheDir = createCacheName(cachePrefix, pw, firstFile, lastFile);
	for (Integer i : algos.keySet()) {
	    AbstractComplexHHH hitterAlgo = algos.get(i);
	    Set<Element> hhh = hitterAlgo.outputSet(pw.phi).keySet();
	    try {
		MultiDatabase.saveHHH(hhh, cacheDir + "/" + i , null, pw.par, pw.epsilon, pw.phi, pw.algo);
	    } catch (Exception e) {
		LogService.getGlobal().log("Can't write cache: " + cacheDir+i+" "+e, 5);
	    }
	}

    }

    /**
     * Writes two tab-separated text files. The first starts with the dimension string and lists
     * uid, fmin, fmax, F and the short element per hitter; the second lists uid, a frequency
     * estimate, and the element in raw and cleaned form. I/O errors are only printed, and both
     * writers are closed afterwards.
     */
    private void writeCacheMarcoEilig(
	    HashMap<Integer, AbstractComplexHHH> algos,
	    String cachePrefix, ParameterWrapper pw, int firstFile, int lastFile) {
	BufferedWriter out = null;
        BufferedWriter out2 = null;
	String cr = System.getProperty("line.sparator");
	cr = Tools.getLineSeparator();
	try {
	    out = new BufferedWriter(new FileWriter("J:/outEilig"));
	    out2 = new BufferedWriter(new FileWriter("J:/outEiligShort"));
	    out.write(pw.par.dimString() + cr);
	    for (Integer i : algos.keySet()) {
		AbstractComplexHHH hitterAlgo = algos.get(i);
		HashMap<Element, MultiHitterInfo> hhhMap = hitterAlgo.outputSet(pw.phi);
		for (Element el : hhhMap.keySet()) {
		    out.write(i + "\t"+hhhMap.get(el).fmin+"\t"+hhhMap.get(el).fmax+"\t" + hhhMap.get(el).F + "\t" + el.toShortString() + cr);
		    // Midpoint of fmin and fmax truncated to int, then capped by F: fmin 4, fmax 9 and F 5
		    // give 6, then min(6, 5) = 5.
		    int f = (int)(0.5*(hhhMap.get(el).fmin+hhhMap.get(el).fmax));
		    out2.write(i + "\t"+Math.min(f, hhhMap.get(el).F)+"\t" + el.toShortString() + "\t" + Utils.cleanPath(el.toShortString()) + cr);
		}
	    }
	    out.write(cr);
	} catch (FileNotFoundException e) {
	    System.out.print(e.getMessage());
	} catch (IOException e) {
	    System.out.print(e.getMessage());
	}

	try {
	    if (out != null)
		out.close();
	    if (out2 != null)
		out2.close();
	} catch (IOException e) {
	    System.out.println("CloseWrite: Error: " + e.getMessage());
	}
    }

    /**
     * Builds prefix/Spinc<algo>/eps<epsilon>#phi<phi>, then #<contents>#<cap> for each dimension,
     * then #<first>#<last>, and creates the directory if absent, even when only reading.
     */
    private String createCacheName(String cachePrefix, ParameterWrapper pw, int firstFile, int lastFile) {
	String cacheDir = cachePrefix + "/Spinc" + pw.algo + "/eps" + Utils.format(pw.epsilon) + "#phi" + Utils.format(pw.phi);
	SysParameter sysPar =  pw.par;
        for (int i = 0; i < pw.par.getDim(); i++)
            cacheDir += "#" + sysPar.dimContents(i) + "#" + sysPar.getCap()[i];
        cacheDir += "#" + firstFile + "#" + lastFile;
	File tmpDir = new File(cacheDir);
	if (!tmpDir.exists()) {
	    tmpDir.mkdirs();
	}
	return cacheDir;
    }

    /**
     * Creates one algorithm per example keyed by uid; a later example with the same uid replaces
     * the earlier, still empty algorithm, so each uid ends with exactly one. Any algo other than
     * PART_ANC gets FullAncHHH.
     */
    private void fillAlgoMap(HashMap<Integer, AbstractComplexHHH> algos, ExampleSet clone, ParameterWrapper pw) {
	Attribute uidAttr = clone.getAttributes().get("uid");
	for (Example example : clone) {
	    AbstractComplexHHH hitterAlgo;
	    if (pw.algo == AlgoType.PART_ANC)
		hitterAlgo = new PartAncHHH(pw.epsilon, pw.par);
	    else
		hitterAlgo = new FullAncHHH(pw.epsilon, pw.par);
	    int uid = (int) example.getNumericalValue(uidAttr);
	    algos.put(uid, hitterAlgo);
	}
    }



    /**
     * A single PATH dimension, matching the one-element arrays apply builds for each close call.
     */
    @Override
    protected DimType[] retrieveDims() throws UserError {
        DimType[] dims = new DimType[1];
        dims[0] = DimType.PATH;
        return dims;
    }

    /**
     * Returns one fixed cap value for the single dimension, independent of any parameter.
     */
    @Override
    protected int[] retrieveCaps() throws UndefinedParameterError {
	int[] cap = new int[1];
	cap[0] = 12;
	return cap;
    }


    /**
     * Each pattern matches one "key: value" field: call must be followed by ", ", uid sits between
     * ", " separators, gid must end the record, and file runs up to the next comma, so a path
     * containing a comma is cut there.
     */
    static Pattern callP = Pattern.compile("syscall:\\s[a-z_0-9]+(?=,\\s)");
    static Pattern gidP = Pattern.compile("(?<=,\\s)gid:\\s[0-9]{1,5}(?=$)");
    static Pattern uidP = Pattern.compile("(?<=,\\s)uid:\\s[0-9]{1,5}(?=,\\s)");
    static Pattern fileP = Pattern.compile("(?<=,\\s)file:\\s[^,\\n]+(?=,)");
    /**
     * Parses a syscall record into its call, uid and file.
     * @param oldline record to parse
     * @param parsed stores the output; it is cleared before parsing
     * @param itFile name of the logfile, used in the error output
     * @return <b>true</b>, if call, uid and gid were found, false if not
     */
    private boolean parseLine(String oldline, HashMap<String, String> parsed, String itFile) {
        parsed.clear();
        //parse call
        String call = null;
        String uid = null;
        String gid = null;
        String file = null;
        Matcher m = callP.matcher(oldline);
        if (m.find()) {
            // split(":")[1] keeps only the text between the first and second colon.
            call = m.group().split(":")[1].trim();
        }
        m = gidP.matcher(oldline);
        if (m.find()) {
            gid = m.group().split(":")[1].trim();
        }
        m = uidP.matcher(oldline);
        if (m.find()) {
            uid = m.group().split(":")[1].trim();
        }
        m = fileP.matcher(oldline);
        if (m.find()) {
            // A path that itself contains a colon is truncated at it by the split.
            file = m.group().split(":")[1].trim();
            file = cleanPath(file);
        }
        parsed.put("call", call);
        parsed.put("uid", uid);
        parsed.put("file", file);
        // The file is not required, so a true result may leave "file" mapped to null; gid is
        // checked but not stored.
        if (uid != null && gid != null && call != null){
            return true;
        }
        System.out.println("NO WAY: " + itFile + "  " + oldline);
        return false;
    }

    /**
     * Strips trailing slashes, then collapses each run of slashes to one: "a//b///" first becomes
     * "a//b", then the second slash at index 2 follows the one at 1 and is removed, giving "a/b".
     * A path of only slashes yields "".
     */
    private String cleanPath(String file) {
	while (file.endsWith("/"))
	    file = file.substring(0, file.length() - 1); //throw away slashes at end
	//pathString shall be without multiple slashes "///" ==> "/"
	int lev = 0;
	int k = file.indexOf('/', 0);
	int oldk = k;
	while (k >= 0) {
	    k = file.indexOf('/', k + 1);
	    if (k == oldk + 1) {
		if (k == 1) {
		    file = file.substring(k);
		} else {
		    file = file.substring(0, k - 1) + file.substring(k);
		}
		k--;
		continue;
	    } else {
		lev++;
		oldk = k;
	    }
	}
	return file;
    }

    /**
     * Both file numbers range from 0 to 437 and default to 0, so by default only file0000000.log
     * is read; a LAST_FILE below FIRST_FILE reads no file.
     */
    @Override
    public List<ParameterType> getParameterTypes() {
	List<ParameterType> types = super.getParameterTypes();
	types.add(new ParameterTypeDirectory(DATA_PATH, "Path to the directory containing the logfiles.", "J:/unzipped"));
	ParameterType type = new ParameterTypeInt(FIRST_FILE, "Number of the first logfile to use.",0, 437, 0);
	types.add(type);
	type = new ParameterTypeInt(LAST_FILE, "Number of the last logfile to use.",0, 437, 0);
	types.add(type);
	return types;
    }




}
