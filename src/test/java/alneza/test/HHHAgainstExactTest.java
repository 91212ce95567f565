/*
 * Feeds one fixed stream of 50 inserts into Exact, FullAncHHH and PartAncHHH over one path
 * dimension and one integer dimension of four 8-bit levels. It then checks that epsilon 0
 * reproduces Exact's output, that epsilon 0.05 keeps every exact hitter covered with true bounds,
 * and that setN yields the delta insert would use.
 */
package alneza.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.AbstractHHH;
import alneza.multi.Element;
import alneza.multi.Exact;
import alneza.multi.FullAncHHH;
import alneza.multi.MultiHitterInfo;
import alneza.multi.OLD_PartAncHHH;
import alneza.multi.Parameter;
import alneza.multi.PartAncHHH;

import java.util.HashMap;

import org.junit.Test;

/**
 * FullAncHHH and PartAncHHH against Exact on a small element set.
 */
public class HHHAgainstExactTest {

	Parameter par = new Parameter(1, new byte[][] { { 0, 8, 16, 24, 32 } });

	/** path, int value, count */
	String[][] data = { { "/usr/lib/a", "/10/1", "9" }, { "/usr/lib/b", "/10/1", "8" }, { "/usr/bin/x", "/10/2", "7" },
			{ "/usr/bin/y", "/10/3", "6" }, { "/etc/hosts", "/20/1", "12" }, { "/etc/passwd", "/20/2", "3" },
			{ "/home/u/f", "/30/1", "2" }, { "/home/v/g", "/30/2", "1" }, { "/usr/lib/a", "/10/2", "2" } };

	void fill(AbstractHHH algo) {
		// interleaved, one by one, so that compress runs during the stream
		for (int round = 0; round < 12; round++) {
			for (String[] row : data) {
				// Each row is inserted once per round below its count, so counts
				// 9+8+7+6+12+3+2+1+2 give N = 50.
				if (Integer.parseInt(row[2]) > round)
					algo.insert(Element.createElement(new String[] { row[0] }, new String[] { row[1] }, par), 1);
			}
		}
	}

	@Test
	public void testExactInput() {
		double phi = 0.15;
		Exact exact = new Exact(par);
		fill(exact);
		// phi times N is 7.5 here: (/etc/hosts, /20/1) has 12, and (/usr, /10/2) gathers 7 from
		// /usr/bin/x and 2 from /usr/lib/a, 9 in all.
		HashMap<Element, MultiHitterInfo> exp = exact.outputSet(phi);
		assertEquals(50, exact.getN());
		assertTrue(exp.containsKey(Element.createElement(new String[] { "/etc/hosts" }, new String[] { "/20/1" }, par)));
		assertTrue(exp.containsKey(Element.createElement(new String[] { "/usr" }, new String[] { "/10/2" }, par)));
		for (AbstractComplexHHH algo : new AbstractComplexHHH[] { new FullAncHHH(0, par), new PartAncHHH(0, par) }) {
			fill(algo);
			// Map equality also compares fmin, fmax and F of every hitter.
			assertEquals(exp, algo.outputSet(phi));
		}
	}

	@Test
	public void testCompressKeepsEveryHitter() {
		double phi = 0.15;
		Exact exact = new Exact(par);
		fill(exact);
		HashMap<Element, MultiHitterInfo> exp = exact.outputSet(phi);
		// At epsilon 0.05 the output is not required to equal Exact's, so only coverage and bounds
		// are asserted.
		for (AbstractComplexHHH algo : new AbstractComplexHHH[] { new FullAncHHH(0.05, par), new PartAncHHH(0.05, par) }) {
			fill(algo);
			HashMap<Element, MultiHitterInfo> res = algo.outputSet(phi);
			// every true hitter is reported, or discounted by a reported one below it
			for (Element h : exp.keySet()) {
				boolean covered = false;
				for (Element r : res.keySet())
					covered |= h.isGenOf(r);
				assertTrue(h.toString(), covered);
			}
			// the bounds hold the true count
			for (Element h : res.keySet()) {
				Integer f = exact.dumpf().get(h);
				assertTrue(res.get(h).fmin <= f && f <= res.get(h).fmax);
			}
		}
	}

	@Test
	public void testSetNKeepsTheBucketOfInsert() {
		// insert keeps bcurrent = floor(N / w) + 1, and a new element's delta is bcurrent - 1 (w = 10)
		Element e = Element.createElement(new String[] { "/usr/lib/a" }, new String[] { "/10/1" }, par);
		PartAncHHH pa = new PartAncHHH(0.1, par);
		OLD_PartAncHHH old = new OLD_PartAncHHH(0.1, par);
		// Epsilon 0.1 gives w = 10, so N = 10 means bcurrent = floor(10 / 10) + 1 = 2 and a new
		// delta of 1.
		pa.setN(10);
		old.setN(10);
		assertEquals(1, pa.instantiateDelta(e));
		assertEquals(1, old.instantiateDelta(e));
	}
}
