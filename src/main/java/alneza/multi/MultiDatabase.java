/*
 * Reads and writes the line-based text files used by the multidimensional algorithms: input
 * elements, test cases, stored solutions, dominant nodes and sets of result elements. An instance
 * wraps one file name and one Parameter. openRead or openWrite must be called before the reading
 * or writing methods, which share a single reader or writer, and closeRead or closeWrite releases
 * it. Reader lines are recognised by prefixes: "#$" gives the string and integer dimension counts,
 * "#%" gives N, phi and epsilon, and "#@", "#=", "#*" or "/" introduce data rows whose fields are
 * split by "|". Dimension counts in the file that differ from the Parameter are logged and
 * replaced by the Parameter's. The static methods handle ".hhh" files on their own, opening and
 * closing their own streams.
 */
package alneza.multi;

import com.solrevex.tools.Tools;

import alneza.tools.LogService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A database for the multidimensional case. It can read and save heavy
 * alneza and read the dominant nodes of algorithms.
 */
public class MultiDatabase {

	/**
	 * Type codes for genericReadSolution: HITTER selects "#=" rows stored as MultiHitterInfo, and
	 * NODES selects "#*" rows stored as MultiStringElement.
	 */
	final int HITTER = 1;
	final int NODES = 2;

	private String filename;

	private FileWriter outData;
	private BufferedWriter out;
	private FileReader inData;
	private BufferedReader in;

	/**
	 * Values from the "#%" line, set as a side effect of genericReadSolution and kept across
	 * calls; -1 means not read yet, which the getters use to decide whether to parse the file.
	 */
	private int N = -1;
	private double phi = -1;
	private double epsilon = -1;

	private Parameter myParams;

	/**
	 * Only stores the file name and the parameters; no file is opened here.
	 */
	public MultiDatabase(String filename, Parameter myParams) {

		if (LogService.shouldLog(LogService.NORMAL)) {
			LogService.log(LogService.NORMAL, "MultiDataBase: dimI lt. Par "
					+ myParams.getDimI() + " dimS lt Par "
					+ myParams.getDimS());
		}
		this.filename = filename;
		this.myParams = myParams;

	}

	/**
	 * Reads a testfile for test cases for unit testing of the algorithms.
	 * 
	 * @return data
	 */
	public Vector<TestCaseInfo> readTestCaseInfo() {

		String line;
		int dim = -1;
		int dimS = -1;
		int dimI = -1;
		Element e;
		String[] eStr;
		String[] eInt;
		int number = 0;

		Vector<TestCaseInfo> data = new Vector<TestCaseInfo>();

		try {
			// Reads from the current position of the reader opened by openRead; once the stream is
			// consumed, another read needs reset.
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					if (line.startsWith("#$")) {
						line = line.substring(2);
						// Example: "#$ 2 | 1" yields dimS=2 and dimI=1, so dim=3; on a mismatch
						// the Parameter's counts win, so the arrays built below always match the
						// Parameter.
						dimS = Integer.parseInt(line.split("[|]")[0].trim());
						dimI = Integer.parseInt(line.split("[|]")[1].trim());
						if (dimS != myParams.getDimS()
								|| dimI != myParams.getDimI()) {
							if (LogService.shouldLog(LogService.NORMAL)) {
								LogService
										.log(LogService.NORMAL,
												"Dimensionen in Datei entsprechen nicht Dimensionen im Parameterobjekt.");
							}
							dimS = myParams.getDimS();
							dimI = myParams.getDimI();
						}
						dim = dimI + dimS;
					}
					if (line.startsWith("#@")) {
						// A "#@" row before any "#$" line leaves dim at -1 and aborts the whole
						// read.
						if (dim < 1)
							throw new RuntimeException(
									" Dimensionen nicht in Testdatei angegeben oder null.");

						line = line.substring(2);
						String[] item = line.split("[|]");
						// A row carries dim dimension fields plus a trailing count; e.g. with
						// dim=3, "#@ a | b | 4 | 7" splits into four items, and the last one, 7,
						// becomes the TestCaseInfo number.
						if (dim != item.length - 1)
							throw new RuntimeException(
									"Verschiedene Dim. beim Lesen der Daten.");
						String[] clean = new String[item.length - 1];
						for (int i = 0; i < item.length - 1; i++) {
							clean[i] = item[i].trim();
						}
						number = Integer
								.parseInt(item[item.length - 1].trim());
						eStr = new String[dimS];
						eInt = new String[dimI];

						// Split the cleaned fields into the string and the integer dimensions.
						for (int i = 0; i < dimS; i++)
							eStr[i] = clean[i];

						for (int i = 0; i < dimI; i++)
							eInt[i] = clean[i + dimS];

						e = Element.createElement(eStr, eInt, myParams);
						data.add(new TestCaseInfo(e, number));
					}

				}
			}

		} catch (IOException ex) {
			// An IOException ends the loop; the rows read before it are still returned.
			System.out.println(ex);
		}

		return data;
	}

	/**
	 * Reads a set of Elements as input for the algorithms.
	 * 
	 * @return data
	 */
	public Vector<Element> readElements() {
		String line;
		int dim = -1;
		int dimS = -1;
		int dimI = -1;
		Element e;
		String[] eStr;
		String[] eInt;

		Vector<Element> data = new Vector<Element>();

		try {
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					if (line.startsWith("#$")) {
						line = line.substring(2);
						dimS = Integer.parseInt(line.split("[|]")[0].trim());
						dimI = Integer.parseInt(line.split("[|]")[1].trim());
						if (dimS != myParams.getDimS()
								|| dimI != myParams.getDimI()) {
							if (LogService.shouldLog(LogService.NORMAL)) {
								LogService
										.log(LogService.NORMAL,
												"Dimensionen in Datei entsprechen nicht Dimensionen im Parameterobjekt.");
							}
							dimS = myParams.getDimS();
							dimI = myParams.getDimI();
						}
						dim = dimI + dimS;

					}

					// Element rows begin with "/" and keep it in their first field, since the line
					// is not cut. They have no trailing count, so every field is a dimension: with
					// dimS=1 and dimI=1, "/a/b | 3" gives eStr={"/a/b"} and eInt={"3"}.
					if (line.startsWith("/")) {
						if (dim < 1)
							throw new RuntimeException(
									"Dimensionen nicht in Datei angegeben oder null.");

						String[] item = line.split("[|]");
						if (dim != item.length)
							throw new RuntimeException(
									"Verschiedene Dim. beim Lesen der Daten.");
						String[] clean = new String[item.length];
						for (int i = 0; i < item.length; i++) {
							clean[i] = item[i].trim();
						}
						eStr = new String[dimS];
						eInt = new String[dimI];

						// Split the cleaned fields into the string and the integer dimensions.
						for (int i = 0; i < dimS; i++)
							eStr[i] = clean[i];

						for (int i = 0; i < dimI; i++)
							eInt[i] = clean[i + dimS];

						e = Element.createElement(eStr, eInt, myParams);
						// A clone is stored rather than the created instance.
						data.add(e.clone());
					}

				}
			}

		} catch (IOException ex) {

		}

		return data;
	}

	/**
	 * Reads a set of SysElements as input for the algorithms, capping their
	 * hierarchy depth if the SysParameter asks for it.
	 */
	public Vector<Element> readSystemCalls() {
		String line;
		SysElement e;
		Vector<Element> data = new Vector<Element>();

		// The SysParser is built from SysParameter settings, so any other Parameter type is
		// rejected before reading.
		if (!(myParams instanceof SysParameter)) {
			throw new RuntimeException(
					"System Calls lesen nur mit Parameterobjekt vom Typ SysParameter.");
		}

		SysParameter sysPar = (SysParameter) myParams;

		SysParser parser = new SysParser(sysPar);

		try {
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					if (LogService.shouldLog(LogService.NORMAL)) {
						LogService.log(LogService.NORMAL,
								"DATABASE lese : System Call " + line);
					}

					// Each non-empty line is one system call; lines for which the parser returns
					// null are skipped instead of failing the read.
					e = parser.createElement(line);

					if (e != null) {
						// When capDepth is set, each element's hierarchy is cut to getCap() before
						// it is stored.
						if (sysPar.capDepth()) {
							e.capHierarchy(sysPar.getCap());
						}
						data.add(e);
					}
				}
			}
		} catch (IOException ex) {

		}

		return data;
	}

	/**
	 * Opens filename and stores the reader in the shared fields; on a missing file it prints the
	 * message, returns false and leaves the previous reader in place.
	 */
	public boolean openRead() {
		boolean success = true;
		try {
			inData = new FileReader(filename);
			in = new BufferedReader(inData);
		} catch (FileNotFoundException e) {
			System.out.print(e.getMessage());
			success = false;
		}
		return success;
	}

	public void closeRead() {
		try {
			// Closing the BufferedReader also closes the FileReader it wraps.
			in.close();
			inData.close();
		} catch (IOException e) {

		}
	}

	/**
	 * Creates or truncates filename; the FileNotFoundException branch must come before the
	 * IOException branch because it is a subclass.
	 */
	public boolean openWrite() {
		boolean success = true;

		try {
			outData = new FileWriter(filename);
			out = new BufferedWriter(outData);
		} catch (FileNotFoundException e) {
			System.out.print(e.getMessage());
			success = false;
		} catch (IOException e) {
			success = false;
		}

		return success;
	}

	public void closeWrite() {
		try {
			// Closing the BufferedWriter flushes the text buffered by println to the file and
			// closes the FileWriter beneath it.
			out.close();
		} catch (IOException e) {
			System.out.println("CloseWrite: Error: " + e.getMessage());
		}
	}

	public void println(String s) {

		try {
			// Text goes into the buffer of the writer from openWrite and ends with the platform
			// line separator; it reaches the file only on flush or closeWrite.
			out.write(s + System.getProperty("line.separator"));
		} catch (FileNotFoundException e) {
			System.out.print(e.getMessage());
		} catch (IOException e) {

		}
	}

	/**
	 * Closes and reopens the input stream.
	 */
	public void reset() {
		// Reopening puts the reader back at the first line, which the getters need because
		// genericReadSolution scans from wherever the stream currently is.
		closeRead();
		openRead();
	}

	/**
	 * Gets the phi read from the database, if set.
	 * 
	 * @return phi
	 */
	public double getPhi() {
		// The file is opened or rewound before parsing and closed afterwards, so the getter can be
		// called at any point; a phi read earlier is returned without scanning, though the file is
		// still reopened.
		if (in != null)
			reset();
		else
			openRead();

		if (phi < 0) {
			// readSolution is called only for its side effect of filling phi, epsilon and N, and
			// the returned map is discarded; it throws if "#=" rows come before the "#%" line.
			readSolution();
		}
		// A value still at -1 here means the file had no "#%" line.
		if (phi < -1e-10) {
			throw new RuntimeException("Kann phi nicht lesen");
		}
		closeRead();
		return phi;
	}

	/**
	 * Gets the epsilon read from the database, if set.
	 * 
	 * @return epsilon
	 */
	public double getEpsilon() {
		if (in != null)
			reset();
		else
			openRead();
		if (epsilon < 0) {
			readSolution();
		}
		if (epsilon < -1e-10) {
			throw new RuntimeException("Kann epsilon nicht lesen");
		}
		closeRead();

		return epsilon;
	}

	/**
	 * Gets the number N read from the database.
	 * 
	 * @return N
	 */
	public int getSize() {
		if (in != null)
			reset();
		else
			openRead();
		// N is an int, so it is compared with 0 exactly, while phi and epsilon are checked against
		// a small negative tolerance.
		if (N < 0) {
			readSolution();
		}
		if (N < 0) {
			throw new RuntimeException("Kann N nicht lesen");
		}
		closeRead();

		return N;
	}

	// Reads the measurement nodes.
	public HashMap<Element, MultiStringElement> readNodes() {

		// Reads "#*" rows from the current reader position, so openRead or reset must come first;
		// the cast matches because NODES fills the map only with MultiStringElement values.
		return (HashMap<Element, MultiStringElement>) genericReadSolution(NODES);

	}

	/**
	 * We get already calculated HeavyAlneza from the database and return them
	 * as a HashMap.
	 * 
	 * @return HashMap of HeavyAlneza
	 */
	public HashMap<Element, MultiHitterInfo> readSolution() {

		// Reads "#=" rows from the current reader position, so openRead or reset must come first;
		// HITTER fills the map only with MultiHitterInfo values.
		return (HashMap<Element, MultiHitterInfo>) genericReadSolution(HITTER);

	}

	public static void saveHHH(Set<Element> res, String saveFile,
			String original, Parameter par, double epsilon, double phi,
			AlgoType algo) {
		// The cast to SysParameter selects the overload below; any other Parameter type fails with
		// ClassCastException.
		saveHHH(res, saveFile, original, (SysParameter) par, epsilon, phi, algo);
	}

	public static void saveHHH(Set<Element> res, String saveFile,
			String original, SysParameter par, double epsilon, double phi,
			AlgoType algo) {
		BufferedWriter out = null;
		// The ".hhh" suffix is added here and by both readers, so callers pass the same base name
		// to all of them.
		saveFile += ".hhh";
		String cr = Tools.getLineSeparator();
		try {
			out = new BufferedWriter(new FileWriter(saveFile));

			// The dimension description comes first so that readHHH can build its SysParameter
			// before parsing element lines; one toShortString line per element follows, in the
			// Set's iteration order.
			out.write(par.dimString() + cr);
			for (Element el : res) {
				out.write(el.toShortString() + cr);
			}

		} catch (FileNotFoundException e2) {
			// Write failures are rethrown unchecked, while the finally block still closes the
			// writer.
			throw new RuntimeException(e2);
		} catch (IOException e3) {
			throw new RuntimeException(e3);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e4) {
				System.out.println("CloseWrite: Error: " + e4.getMessage());
			}
		}
	}

	public static Set<Element> readHHH(String file) {
		BufferedReader in = null;
		String line;
		Set<Element> res = new HashSet<Element>();
		SysParameter par = null;
		SysParser parser = null;

		try {
			in = new BufferedReader(new FileReader(file + ".hhh"));

			// Lines are skipped until the dimension header is found; the loop stops as soon as par
			// is built, so the second loop starts right after the header.
			while ((par == null) && ((line = in.readLine()) != null)) {
				if ((line.length() > 0) && line.startsWith("# Dimensionen = [")) {
					// Example: "# Dimensionen = [PATH, CALL]" splits on the brackets into "#
					// Dimensionen = " and "PATH, CALL", and the comma split plus trim gives PATH
					// and CALL.
					String[] comps = line.split("\\[|\\]");
					comps = comps[1].split(",");
					DimType[] dims = new DimType[comps.length];
					for (int i = 0; i < comps.length; i++) {
						if (comps[i].trim().equals("PATH"))
							dims[i] = DimType.PATH;
						if (comps[i].trim().equals("CALL"))
							dims[i] = DimType.CALL;
						if (comps[i].trim().equals("SEQUENCE"))
							dims[i] = DimType.SEQUENCE;
						if (comps[i].trim().equals("RETURN"))
							dims[i] = DimType.RETURN;

					}

					par = new SysParameter(dims);

					parser = new SysParser(par);
				}
			}

			while ((line = in.readLine()) != null) {
				// Later lines starting with "#" are ignored; every other non-empty line must
				// parse, or the whole read fails.
				if ((line.length() > 0) && !(line.startsWith("#"))) {

					SysElement el = parser.parseLine(line);
					if (el == null) {
						throw new RuntimeException("readHHH: Can't  parse line: "
								+ line);
					}
					// Results go into a HashSet, so equal elements appearing twice are kept once.
					res.add(el);

				}
			}

		} catch (FileNotFoundException e2) {
			throw new RuntimeException(e2);
		} catch (IOException e3) {
			throw new RuntimeException(e3);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e4) {
				System.out.println("CloseWrite: Error: " + e4.getMessage());
			}
		}
		return res;

	}

	public static Set<Element> readSpincHHH(String file) {
		BufferedReader in = null;
		String line;
		Set<Element> res = new HashSet<Element>();
		SysParameter par = null;
		

		try {
			in = new BufferedReader(new FileReader(file + ".hhh"));

			while ((par == null) && ((line = in.readLine()) != null)) {
				if ((line.length() > 0) && line.startsWith("# Dimensionen = [")) {
					String[] comps = line.split("\\[|\\]");
					comps = comps[1].split(",");
					DimType[] dims = new DimType[comps.length];
					for (int i = 0; i < comps.length; i++) {
						if (comps[i].trim().equals("PATH"))
							dims[i] = DimType.PATH;
						if (comps[i].trim().equals("CALL"))
							dims[i] = DimType.CALL;
						if (comps[i].trim().equals("SEQUENCE"))
							dims[i] = DimType.SEQUENCE;
						if (comps[i].trim().equals("RETURN"))
							dims[i] = DimType.RETURN;

					}
					// With more than one dimension the first must be PATH; a single dimension of
					// any type passes this check.
					if (dims.length > 1 && dims[0] != DimType.PATH) {
						throw new RuntimeException(	"Use PATH only for Spincyk-logs.");						
					}
					par = new SysParameter(dims);

				}
			}

			while ((line = in.readLine()) != null) {
				if ((line.length() > 0) && !(line.startsWith("#"))) {
					String fl = line.trim();
					// A line of only whitespace passes the length test above but trims to an empty
					// string, which is rejected.
					if (fl.equals("")){
						throw new RuntimeException("readHHH: Can't  parse line: "
								+ line);						
					}
					// Text longer than one character gets a leading "/", so "usr/lib" becomes
					// "/usr/lib", while a single character stays as it is.
					if (fl.length() > 1) {
						fl = "/" + fl;
					}
					// Each line becomes an element with a single field, taken from the one-element
					// array.
					Element el = Element.createElement(new String[]{fl}, par);
								
					if (el == null) {
						throw new RuntimeException("readHHH: Can't  parse line: "
								+ line);
					}
					res.add(el);

				}
			}

		} catch (FileNotFoundException e2) {
			throw new RuntimeException(e2);
		} catch (IOException e3) {
			throw new RuntimeException(e3);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e4) {
				System.out.println("CloseWrite: Error: " + e4.getMessage());
			}
		}
		return res;

	}

	/**
	 * Helper method that either reads the resulting elements of an algorithm
	 * and the initialization comment line for settings of phi and epsilon; or
	 * it reads the size of the psi dominant hierarchical nodes of an algorithm.
	 * 
	 * @param type
	 * @return HashMap
	 */
	private HashMap genericReadSolution(int type) {
		String line;
		HashMap solution = null;

		int dim = -1;
		int dimS = -1;
		int dimI = -1;
		Element e;
		String[] eStr;
		String[] eInt;
		String marker = null;

		// The type picks the row prefix and the value class; the switch at the end of each row
		// uses the same type again.
		switch (type) {
		case HITTER:
			marker = "#=";
			solution = new HashMap<Element, MultiHitterInfo>();
			break;

		case NODES:
			marker = "#*";
			solution = new HashMap<Element, MultiStringElement>();
			break;

		default:
			break;
		}

		try {
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					if (line.startsWith("#$")) {
						line = line.substring(2);
						dimS = Integer.parseInt(line.split("[|]")[0].trim());
						dimI = Integer.parseInt(line.split("[|]")[1].trim());
						if (dimS != myParams.getDimS()
								|| dimI != myParams.getDimI()) {
							if (LogService.shouldLog(LogService.NORMAL)) {
								LogService
										.log(LogService.NORMAL,
												"Dimensionen in Datei entsprechen nicht Dimensionen im Parameterobjekt.");
							}
							dimS = myParams.getDimS();
							dimI = myParams.getDimI();
						}
						dim = dimI + dimS;
					}
					if (line.startsWith("#%")) {
						line = line.substring(2);
						// Example: "#% 1000 | 0.1 | 0.01" sets N=1000, phi=0.1 and epsilon=0.01 on
						// the instance, which the getters then return.
						N = Integer.parseInt(line.split("[|]")[0].trim());
						phi = Double.parseDouble(line.split("[|]")[1].trim());
						epsilon = Double.parseDouble(line.split("[|]")[2]
								.trim());
					}
					if (line.startsWith(marker)) {
						// Solution rows are accepted only after both the "#$" and "#%" lines. Phi
						// and epsilon still at -1 fall below the -1e-10 tolerance, while a value
						// of exactly 0 is allowed.
						if (dim < 1)
							throw new RuntimeException(
									"Dimensionen nicht in Musterl\u00ef\u00bf\u00bdsung angegeben oder null.");
						if (phi < -1.e-10)
							throw new RuntimeException(
									"Phi nicht in Musterl\u00ef\u00bf\u00bdsung angegeben.");
						if (epsilon < -1.e-10)
							throw new RuntimeException(
									" Epsilon nicht in Musterl\u00ef\u00bf\u00bdsung angegeben.");

						line = line.substring(2);
						String[] item = line.split("[|]");
						// A row holds dim dimension fields and three trailing integers. With
						// dimS=1 and dimI=1, "#= a | 4 | 10 | 12 | 15" has five items, so dim=2
						// matches, eStr={"a"}, eInt={"4"}, and i1, i2, i3 are 10, 12, 15.
						if (dim != item.length - 3)
							throw new RuntimeException(
									"Verschiedene Dim. beim Lesen der Daten.");
						String[] clean = new String[item.length - 3];
						for (int i = 0; i < item.length - 3; i++) {
							clean[i] = item[i].trim();
						}
						int i1 = Integer
								.parseInt(item[item.length - 3].trim());
						int i2 = Integer
								.parseInt(item[item.length - 2].trim());
						int i3 = Integer
								.parseInt(item[item.length - 1].trim());
						eStr = new String[dimS];
						eInt = new String[dimI];

						// Split the cleaned fields into the string and the integer dimensions.
						for (int i = 0; i < dimS; i++)
							eStr[i] = clean[i];

						for (int i = 0; i < dimI; i++)
							eInt[i] = clean[i + dimS];

						e = Element.createElement(eStr, eInt, myParams);
						switch (type) {
						case HITTER:
							// An element that appears again replaces the earlier entry, so the
							// last row's counts are kept.
							solution.put(e, new MultiHitterInfo(i1, i2, i3));
							break;

						case NODES:
							solution
									.put(e, new MultiStringElement(i1, i2, i3));
							break;

						default:
							break;
						}

					}

				}
			}

		} catch (IOException ex) {
			System.out.println(ex);
		}

		return solution;

	}
}
