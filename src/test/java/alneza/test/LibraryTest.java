/*
 * Runs alneza's file and evaluation calls on small files in a temporary folder. The files cover a
 * test-case file read back as elements, solution and node counters, HHH files saved and read
 * again, HitterPolice on matching and mismatching structures, and Evaluation measures against
 * hand-worked values. They also cover call histograms of syscall logs and two Element corner
 * cases: a glb at a path segment boundary and the order of negative packed ints.
 */
package alneza.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.HashMultiset;

import alneza.multi.AlgoType;
import alneza.multi.DimType;
import alneza.multi.Element;
import alneza.multi.Evaluation;
import alneza.multi.HitterPolice;
import alneza.multi.MultiDatabase;
import alneza.multi.MultiHitterInfo;
import alneza.multi.MultiStringElement;
import alneza.multi.Parameter;
import alneza.multi.PartAncHHH;
import alneza.multi.SysParameter;
import alneza.tools.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library calls of alneza on hand-made files: test-case and HHH cache files (MultiDatabase),
 * HitterPolice, Evaluation and the call histograms of Utils.
 */
public class LibraryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two string dimensions and no integer dimension, so el passes null for the integer values.
	 */
	private final Parameter par = new Parameter(2);

	// N = 4, phi = 0.5, eps = 0.25: the only exact hitters are (/a/b, /x) (count 2) and (*, *)
	// (4 in all, 2 not covered by (/a/b, /x)). The #* lines are the counters PartAncHHH keeps.
	private static final String[] CASE = { "#$ 2 | 0", "#% 4 | 0.5 | 0.25", "/a/b | /x", "/a/b | /x",
			"/a/c | /x", "/d | /y", "#= /a/b | /x | 2 | 2 | 2", "#= * | * | 4 | 4 | 2",
			"#* /a/b | /x | 2 | 0 | 0", "#* * | * | 2 | 1 | 0" };

	/**
	 * Six syscall lines of processes 100 and 101; testHHHFile expects their elements plus one
	 * generalized element to form a set of 7.
	 */
	private static final String[] LOG = { "100 open(\"/etc/hosts\", O_RDONLY|O_CLOEXEC) = 3",
			"100 read(3, \"abc\", 4096) = 3", "100 close(3) = 0",
			"100 open(\"/etc/nope\", O_RDONLY) = -1 ENOENT (No such file or directory)",
			"100 clone(child_stack=0, flags=CLONE_CHILD_CLEARTID|CLONE_CHILD_SETTID|SIGCHLD, child_tidptr=0xb7d2e728) = 101",
			"101 open(\"/usr/lib64/x\", O_RDONLY) = 4" };

	private String write(String name, String... lines) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Creating the parent folders lets names such as logs/a be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Arrays.asList(lines));
		return f.getPath();
	}

	private Element el(Parameter p, String... s) {
		return Element.createElement(s, null, p);
	}

	private PartAncHHH fill(Vector<Element> data, int... idx) {
		// Epsilon 0.25 matches the #% line of CASE; each index is one insert of count 1.
		PartAncHHH pa = new PartAncHHH(0.25, par);
		for (int i : idx)
			pa.insert(data.get(i), 1);
		return pa;
	}

	@Test
	public void testCaseFile() throws Exception {
		MultiDatabase d = new MultiDatabase(write("case", CASE), par);
		d.openRead();
		Vector<Element> data = d.readElements();
		// Each further reader runs after reset, because all three readers go over the same open
		// file.
		d.reset();
		HashMap<Element, MultiHitterInfo> sol = d.readSolution();
		d.reset();
		HashMap<Element, MultiStringElement> nodes = d.readNodes();
		d.closeRead();
		assertEquals(Arrays.asList(el(par, "/a/b", "/x"), el(par, "/a/b", "/x"), el(par, "/a/c", "/x"),
				el(par, "/d", "/y")), data);
		Map<Element, MultiHitterInfo> expSol = new HashMap<>();
		expSol.put(el(par, "/a/b", "/x"), new MultiHitterInfo(2, 2, 2));
		expSol.put(el(par, "*", "*"), new MultiHitterInfo(4, 4, 2));
		// The #= line /a/b | /x | 2 | 2 | 2 becomes fmin = fmax = F = 2; (*, *) gets 4, 4 and the
		// discounted 2.
		assertEquals(expSol, sol);
		// Taken from the line "#* * | * | 2 | 1 | 0", read as g = 2, m = 1, delta = 0.
		assertEquals(new MultiStringElement(2, 1, 0), nodes.get(el(par, "*", "*")));
		assertEquals(2, nodes.size());
		assertEquals(0.5, d.getPhi(), 0);
		assertEquals(0.25, d.getEpsilon(), 0);
		assertEquals(4, d.getSize());
	}

	@Test
	public void testHHHFile() throws Exception {
		SysParameter sp = new SysParameter(
				new DimType[] { DimType.PATH, DimType.CALL, DimType.SEQUENCE, DimType.RETURN });
		MultiDatabase d = new MultiDatabase(write("log", LOG), sp);
		d.openRead();
		Vector<Element> data = d.readSystemCalls();
		d.closeRead();
		Set<Element> res = new HashSet<>(data);
		// g is the first element with turnIntoParent applied once in each of the four dimensions,
		// so the set gains a seventh member.
		Element g = data.get(0).clone();
		for (int i = 0; i < 4; i++)
			g.turnIntoParent(i);
		res.add(g);
		// The clone element's CALL label /PROCMEM/clone/2/1/2 runs past the named tree;
		// the line after the two header lines must not be dropped.
		String file = tmp.getRoot() + "/hhh";
		MultiDatabase.saveHHH(res, file, "log", sp, 0.01, 0.1, AlgoType.PART_ANC);
		assertEquals(7, res.size());
		// Round trip: readHHH must return the same 7 elements.
		assertEquals(res, MultiDatabase.readHHH(file));

		SysParameter pp = new SysParameter(new DimType[] { DimType.PATH });
		Set<Element> paths = new HashSet<>(Arrays.asList(el(pp, "/usr/lib"), el(pp, "/usr"), el(pp, "*")));
		MultiDatabase.saveHHH(paths, file, "log", pp, 0.01, 0.1, AlgoType.PART_ANC);
		assertEquals(paths, MultiDatabase.readSpincHHH(file));
		// an element line right after the header is read too
		write("plain.hhh", "# Dimensionen = [PATH]", "usr/lib");
		// The readers take the name without the .hhh suffix of the written file, and the line
		// usr/lib with no leading slash reads back as /usr/lib.
		assertEquals(new HashSet<>(Arrays.asList(el(pp, "/usr/lib"))), MultiDatabase.readSpincHHH(tmp.getRoot() + "/plain"));
		write("sys.hhh", "# Dimensionen = [PATH, CALL]", "/etc/hosts | /FILESYS/open/1");
		// A two-dimension header followed at once by one element line gives one element.
		assertEquals(1, MultiDatabase.readHHH(tmp.getRoot() + "/sys").size());
	}

	@Test
	public void testHitterPolice() throws Exception {
		String file = write("case", CASE);
		MultiDatabase d = new MultiDatabase(file, par);
		d.openRead();
		Vector<Element> data = d.readElements();
		d.closeRead();
		// CASE's own data, indices 0 to 3 in order, pass both checks at phi 0.5.
		assertTrue(HitterPolice.check(file, fill(data, 0, 1, 2, 3), par, 0.5, false));
		assertTrue(HitterPolice.compareToSolution(file, fill(data, 0, 1, 2, 3), par, 0.5, false));
		// a structure fed with other data of the same size
		assertFalse(HitterPolice.check(file, fill(data, 3, 3, 3, 0), par, 0.5, false));
		// Five inserts, one more than CASE's N of 4, make compareToSolution fail.
		assertFalse(HitterPolice.compareToSolution(file, fill(data, 0, 1, 2, 3, 0), par, 0.5, false));

		// SysParameter moves PATH to the front, so this structure holds PATH and then CALL
		// internally.
		SysParameter sp = new SysParameter(new DimType[] { DimType.CALL, DimType.PATH });
		String log = write("log", LOG);
		d = new MultiDatabase(log, sp);
		d.openRead();
		PartAncHHH pa = new PartAncHHH(0.1, sp);
		for (Element e : d.readSystemCalls())
			pa.insert(e, 1);
		d.closeRead();
		// The log file is checked against pa at phi 0.3 with the final flag set.
		assertTrue(HitterPolice.check(log, pa, sp, 0.3, true));
	}

	@Test
	public void testEvaluation() {
		Set<Element> approx = new HashSet<>(Arrays.asList(el(par, "/a/b", "/x"), el(par, "/d", "/y")));
		Set<Element> exact = new HashSet<>(Arrays.asList(el(par, "/a/b", "/x"), el(par, "/a", "*")));
		// precision;recall;jaccard;dice;ogmGanesan;ogmCormode;bgm;bgm2, worked out by hand
		double[] exp = { 0.5, 0.5, 1 / 3d, 0.5, 0.75, -1, -4, 2 / 3d };
		// Each set shares one of its two elements with the other: precision and recall 1/2,
		// Jaccard 1 / (2 + 2 - 1) = 1/3, Dice 2 * 1 / (2 + 2) = 1/2.
		String[] got = Evaluation.compactAll(approx, exact).split(";");
		assertEquals(exp.length, got.length);
		for (int i = 0; i < exp.length; i++)
			assertEquals(exp[i], Double.parseDouble(got[i]), 1e-12);

		Map<Element, Integer> ds1 = new HashMap<>();
		Map<Element, Integer> ds2 = new HashMap<>();
		ds1.put(el(par, "/a/b", "/x"), 1);
		ds1.put(el(par, "*", "*"), 2);
		ds2.put(el(par, "/a/b", "/x"), 3);
		ds2.put(el(par, "/a", "*"), 3);
		// (1/4 + 1/4) / 3 keys
		assertEquals(1 / 6d, Evaluation.dsm(ds1, ds2), 1e-12);
		// Identical maps give similarity 1.
		assertEquals(1, Evaluation.dsm(ds1, ds1), 1e-12);
	}

	@Test
	public void testHist() throws Exception {
		write("logs/a", LOG);
		String b = write("logs/b", "7 read(0, \"x\", 1) = 1", "7 --- SIGCHLD {si_signo=SIGCHLD} ---");
		// Histogram of logs/a: open three times, and read, close and clone once each.
		HashMultiset<String> exp = HashMultiset.create(Arrays.asList("open", "read", "close", "open", "clone", "open"));
		assertEquals(exp, Utils.getHist(tmp.getRoot() + "/logs/a"));
		exp.add("read");
		// The global histogram over the logs folder adds only the read of logs/b; its signal line
		// counts as no call.
		assertEquals(exp, Utils.getGlobalHist(new File(b).getParent()));
	}

	@Test
	public void testGlbAtSegmentBoundary() {
		Parameter p = new Parameter(1);
		Element meet = new Element(p);
		// /usr/lib is no ancestor of /usr/lib64/x, so the two have no glb
		assertFalse(meet.setToGlbOf(el(p, "/usr/lib"), el(p, "/usr/lib64/x")));
		// For an element and its ancestor the glb is the more specific one, here /usr/lib64/x.
		assertTrue(meet.setToGlbOf(el(p, "/usr/lib64/x"), el(p, "/usr/lib64")));
		assertEquals(el(p, "/usr/lib64/x"), meet);
	}

	@Test
	public void testCompareIntsWithTopBit() {
		Parameter p = new Parameter(1, new byte[][] { { 0, 8, 16, 24, 32 } });
		// /200 sets the top bit of the packed int (a negative int); the order must stay transitive
		Element a = Element.createElement(new String[] { "*" }, new String[] { "/1" }, p);
		Element b = Element.createElement(new String[] { "*" }, new String[] { "/100" }, p);
		Element c = Element.createElement(new String[] { "*" }, new String[] { "/200" }, p);
		// /200 puts 200 into the top 8 bits: 200 << 24 is 0xC8000000, a negative int, while 1 and
		// 100 stay positive; the test expects c first.
		assertTrue(c.compareTo(a) < 0 && a.compareTo(b) < 0);
		// Transitivity: c < a and a < b must give c < b.
		assertTrue(c.compareTo(b) < 0);
	}
}
