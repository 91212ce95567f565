/*
 * Checks Evaluation's scores for comparing an approximate set of Elements against an exact one.
 * setUp builds three lists of two-dimensional Elements from path strings such as "/1/2" and "*".
 * Most tests copy clones of chosen list entries into fresh HashSets and compare each score with a
 * hand-computed fraction within 1e-12. The file-based tests run PartAncHHH and Exact over the same
 * resource file through the alneza helpers, then compare either their output sets or, for dsm,
 * their full counter maps. JUnit reruns setUp for every test, so a test may replace par or change
 * these lists without affecting the others.
 */
package alneza.test;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.Element;
import alneza.multi.Evaluation;
import alneza.multi.Exact;
import alneza.multi.MultiDatabase;
import alneza.multi.Parameter;
import alneza.multi.PartAncHHH;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class EvaluationTest {
	
	Parameter par;
	AbstractComplexHHH pa;
	/**
	 * Twelve elements, one for each pairing of first coordinate /1/1 to /1/4 with second
	 * coordinate /1 to /3, in row order. Index i therefore holds (/1/(i/3+1), /(i%3+1)); for
	 * example, index 5 is (/1/2, /3).
	 */
	List<Element> list = new ArrayList<>();
	/**
	 * Seven entries: 0 to 2 are (/1/1,/1), (/1/1,/2) and (/1/1,/3), and 3 to 6 are (*,/1),
	 * (/1,/3), (/1,*) and (*,*).
	 */
	List<Element> ogmList = new ArrayList<>();
	/**
	 * Nineteen entries: 0 to 7 repeat the first eight rows of s, and 8 to 18 come from u in order,
	 * so 9 is (/1/2,*), 16 is (*,/2) and 17 is (*,/1).
	 */
	List<Element> bigList = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// With plength empty, the first Parameter argument works out to 2 - 0 = 2; testDA uses the
		// same formula with 1 to get one coordinate.
		byte[][] plength = {};
		par = new Parameter(2 - plength.length, plength);
		pa = new PartAncHHH(0.0d, par);
		String[][] s = { { "/1/1", "/1" }, { "/1/1", "/2" }, { "/1/1", "/3" }, { "/1/2", "/1" },
					     { "/1/2", "/2" }, { "/1/2", "/3" }, { "/1/3", "/1" }, { "/1/3", "/2" },
					     { "/1/3", "/3" }, { "/1/4", "/1" }, { "/1/4", "/2" }, { "/1/4", "/3" } };
		for (String[] eInt : s)
			list.add(Element.createElement(eInt, null, par));

		// The first three rows of s all share the first coordinate /1/1 and differ only in the
		// second.
		ogmList.add(Element.createElement(s[0], null, par));
		ogmList.add(Element.createElement(s[1], null, par));
		ogmList.add(Element.createElement(s[2], null, par));
		
		String[][] t = { { "*", "/1" }, { "/1", "/3" }, { "/1", "*" }, { "*", "*" } };
		
		ogmList.add(Element.createElement(t[0], null, par));
		ogmList.add(Element.createElement(t[1], null, par));
		ogmList.add(Element.createElement(t[2], null, par));
		ogmList.add(Element.createElement(t[3], null, par));
		
		// These are new Elements built from rows 0 to 7 of s, not the objects already held in
		// list.
		for (int i = 0; i < 8; i++)
			bigList.add(Element.createElement(s[i], null, par));
		
		String[][] u = { { "/1", "/3" }, { "/1/2", "*" }, { "/1/1", "*" }, { "/1", "/2" },
			             { "/1", "/1" }, { "/1/3", "*" }, { "*", "/3" }, { "/1", "*" },
			             { "*", "/2" }, { "*", "/1" }, { "*", "*" } };
		
		for (String[] eInt : u)
			bigList.add(Element.createElement(eInt, null, par));
	}

	@Test
	public void testJaccardAndDice() {
		// Every case below refills these two sets through fill, which clears them first, so no
		// case carries elements into the next.
		HashSet<Element> approx = new HashSet<>();
		HashSet<Element> exact = new HashSet<>();
		
		// Indices 0 to 7 and 8 to 10 share no element, so every score is expected to be 0.
		fill(approx, 0, 8);
		fill(exact, 8, 11);
		assertTrue(Math.abs(Evaluation.jaccard(approx, exact) - 0d) < 1e-12);
		assertTrue(Math.abs(Evaluation.dice(approx, exact) - 0d) < 1e-12);
		assertTrue(Math.abs(Evaluation.precision(approx, exact) - 0d) < 1e-12);
		assertTrue(Math.abs(Evaluation.recall(approx, exact) - 0d) < 1e-12);
		
		fill(approx, 0, 12);
		fill(exact, 0, 12);
		assertTrue(Math.abs(Evaluation.jaccard(approx, exact) - 1d) < 1e-12);
		assertTrue(Math.abs(Evaluation.dice(approx, exact) - 1d) < 1e-12);
		assertTrue(Math.abs(Evaluation.precision(approx, exact) - 1d) < 1e-12);
		assertTrue(Math.abs(Evaluation.recall(approx, exact) - 1d) < 1e-12);
		
		// With lo equal to hi, fill leaves approx empty. All four scores are still expected to be
		// 0, including precision, whose |approx| is 0 here.
		fill(approx, 0, 0);
		fill(exact, 7, 11);
		assertTrue(Math.abs(Evaluation.jaccard(approx, exact) - 0d) < 1e-12);
		assertTrue(Math.abs(Evaluation.dice(approx, exact) - 0d) < 1e-12);
		assertTrue(Math.abs(Evaluation.precision(approx, exact) - 0d) < 1e-12);
		assertTrue(Math.abs(Evaluation.recall(approx, exact) - 0d) < 1e-12);
		
		// Indices 0 to 7 and 7 to 11 share only index 7, and the union is 12. That gives jaccard
		// 1/12, dice 2·1/(8+5), precision 1/8 and recall 1/5.
		fill(approx, 0, 8);
		fill(exact, 7, 12);
		assertTrue(Math.abs(Evaluation.jaccard(approx, exact) - 1d / 12d) < 1e-12);
		assertTrue(Math.abs(Evaluation.dice(approx, exact) - 2d / 13d) < 1e-12);
		assertTrue(Math.abs(Evaluation.precision(approx, exact) - 1d / 8d) < 1e-12);
		assertTrue(Math.abs(Evaluation.recall(approx, exact) - 1d / 5d) < 1e-12);
		
		// approx holds 5 to 11 (7 elements) and exact holds 1 to 8 (8 elements). They share 5 to 8
		// (4) and their union is 1 to 11 (11), hence 4/11, 8/15, 4/7 and 4/8.
		fill(approx, 5, 12);
		fill(exact, 1, 9);
		assertTrue(Math.abs(Evaluation.jaccard(approx, exact) - 4d / 11d) < 1e-12);
		assertTrue(Math.abs(Evaluation.dice(approx, exact) - 8d / 15d) < 1e-12);
		assertTrue(Math.abs(Evaluation.precision(approx, exact) - 4d / 7d) < 1e-12);
		assertTrue(Math.abs(Evaluation.recall(approx, exact) - 4d / 8d) < 1e-12);

		// approx holds 0 to 10 (11 elements) and exact holds 2 to 11 (10). They share 9 and their
		// union is 12, giving 9/12, 18/21, 9/11 and 9/10.
		fill(approx, 0, 11);
		fill(exact, 2, 12);
		assertTrue(Math.abs(Evaluation.jaccard(approx, exact) - 9d / 12d) < 1e-12);
		assertTrue(Math.abs(Evaluation.dice(approx, exact) - 18d / 21d) < 1e-12);
		assertTrue(Math.abs(Evaluation.precision(approx, exact) - 9d / 11d) < 1e-12);
		assertTrue(Math.abs(Evaluation.recall(approx, exact) - 9d / 10d) < 1e-12);
		
		// exact is a strict subset of approx here: 10 shared out of 12, so recall is 10/10 while
		// precision is 10/12.
		fill(approx, 0, 12);
		fill(exact, 1, 11);
		assertTrue(Math.abs(Evaluation.jaccard(approx, exact) - 10d / 12d) < 1e-12);
		assertTrue(Math.abs(Evaluation.dice(approx, exact) - 20d / 22d) < 1e-12);
		assertTrue(Math.abs(Evaluation.precision(approx, exact) - 10d / 12d) < 1e-12);
		assertTrue(Math.abs(Evaluation.recall(approx, exact) - 10d / 10d) < 1e-12);
	}
	
	@Test
	public void testOgmGanesan() {
		HashSet<Element> approx = new HashSet<>();
		HashSet<Element> exact = new HashSet<>();
		
		clear(approx, exact);
		// (/1/1,/1) against (/1/1,/2): the two elements differ only in the second coordinate, and
		// the expected score is 2/3.
		approx.add(ogmList.get(0).clone());
		exact.add(ogmList.get(1).clone());
		assertTrue(Math.abs(Evaluation.ogmGanesan(approx, exact) - 2d / 3d) < 1e-12);
		
		clear(approx, exact);
		approx.add(ogmList.get(0).clone());
		exact.add(ogmList.get(0).clone());
		assertTrue(Math.abs(Evaluation.ogmGanesan(approx, exact) - 1d) < 1e-12);
		
		clear(approx, exact);
		approx.add(ogmList.get(0).clone());
		// Against (/1/1,/3), the result is the same 2/3 as against /2, so the expected value does
		// not change with which sibling is used.
		exact.add(ogmList.get(2).clone());
		assertTrue(Math.abs(Evaluation.ogmGanesan(approx, exact) - 2d / 3d) < 1e-12);
		
		clear(approx, exact);
		approx.add(ogmList.get(0).clone());
		// Against (*,/1), the expected score is again 2/3.
		exact.add(ogmList.get(3).clone());
		assertTrue(Math.abs(Evaluation.ogmGanesan(approx, exact) - 2d / 3d) < 1e-12);
		
		clear(approx, exact);
		approx.add(ogmList.get(0).clone());
		// (/1/1,/1) against (/1,/3): the elements differ in both coordinates.
		exact.add(ogmList.get(4).clone());
		// 0.25 + 4 * 0.125 = 0.75    0.75 / 3 = 0.25      0.25 + 1/6 = 5/12
		assertTrue(Math.abs(Evaluation.ogmGanesan(approx, exact) - 5d / 12d) < 1e-12); 
		
		clear(approx, exact);
		// exact is the all-star element (*,*) and approx is (/1/1,/2); the expected score is 1/2.
		exact.add(ogmList.get(6).clone());
		approx.add(ogmList.get(1).clone());
		assertTrue(Math.abs(Evaluation.ogmGanesan(approx, exact) - 1d / 2d) 	 < 1e-12); 
		
		clear(approx, exact);
		// approx is {(/1/1,/1), (/1,/3)} and exact is {(*,/1), (/1/1,/2)}.
		approx.add(ogmList.get(0).clone());
		approx.add(ogmList.get(4).clone());
		exact.add(ogmList.get(3).clone());
		exact.add(ogmList.get(1).clone());
		assertTrue(Math.abs(Evaluation.ogmGanesan(approx, exact) - 17d / 24d) < 1e-12); 
		
		clear(approx, exact);
		// approx is {(/1/1,/2), (/1,/3), (*,/1)} and exact is {(/1/1,/3), (/1/3,/1), (/1/2,*)}.
		// This same pair of sets is used again at the end of the Cormode, bgm and bgm2 tests.
		approx.add(bigList.get(1).clone());
		approx.add(bigList.get(8).clone());
		approx.add(bigList.get(17).clone());
		exact.add(bigList.get(2).clone());
		exact.add(bigList.get(6).clone());
		exact.add(bigList.get(9).clone());
		
		assertTrue(Math.abs(Evaluation.ogmGanesan(approx, exact) - 25d / 36d) < 1e-12);
	}

	@Test
	public void testOgmCormode() {
		HashSet<Element> approx = new HashSet<>();
		HashSet<Element> exact = new HashSet<>();
		
		clear(approx, exact);
		// From here on the indices refer to bigList, not ogmList, so an index can name a different
		// element than in testOgmGanesan; for example, index 3 is (/1/2,/1) here but (*,/1) there.
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(1).clone());
		
		// -1.5 + -0.5 = -2   -2 / 2 = -1
		assertTrue(Math.abs(Evaluation.ogmCormode(approx, exact) - (-1)) < 1e-12);
		
		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(0).clone());
		
		assertTrue(Math.abs(Evaluation.ogmCormode(approx, exact) - 1) < 1e-12);
		
		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(2).clone());
		
		assertTrue(Math.abs(Evaluation.ogmCormode(approx, exact) - (-1)) < 1e-12);
		
		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(3).clone());
		
		assertTrue(Math.abs(Evaluation.ogmCormode(approx, exact) - (-1)) < 1e-12);
		
		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		// (/1/1,/1) against (/1/2,/2) differs in both coordinates and is expected to score -3,
		// while one differing coordinate gave -1.
		exact.add(bigList.get(4).clone());
		
		assertTrue(Math.abs(Evaluation.ogmCormode(approx, exact) - (-3d)) < 1e-12); 
		
		clear(approx, exact);
		// approx is (/1/1,/2) and exact is (/1/3,/1), which also differ in both coordinates.
		exact.add(bigList.get(6).clone());
		approx.add(bigList.get(1).clone());
		
		assertTrue(Math.abs(Evaluation.ogmCormode(approx, exact) - (-3d)) < 1e-12); 
		
		clear(approx, exact);
		// approx is {(/1/1,/1), (/1/2,/2)} and exact is {(/1/2,/1), (/1/1,/2)}.
		approx.add(bigList.get(0).clone());
		approx.add(bigList.get(4).clone());
		exact.add(bigList.get(3).clone());
		exact.add(bigList.get(1).clone());
		
		assertTrue(Math.abs(Evaluation.ogmCormode(approx, exact) - (-3d)) < 1e-12); 
		
		clear(approx, exact);
		approx.add(bigList.get(1).clone());
		approx.add(bigList.get(8).clone());
		approx.add(bigList.get(17).clone());
		exact.add(bigList.get(2).clone());
		exact.add(bigList.get(6).clone());
		exact.add(bigList.get(9).clone());
		
		assertTrue(Math.abs(Evaluation.ogmCormode(approx, exact) - (-4d)) < 1e-12);
	}
	
	@Test
	public void testBgm() {
		HashSet<Element> approx = new HashSet<>();
		HashSet<Element> exact = new HashSet<>();

		clear(approx, exact);
		// The pairs below repeat the Cormode pairs. testBgm2 then reuses them, so the expected
		// values of the three metrics line up case by case.
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(1).clone());

		assertTrue(Math.abs(Evaluation.bgm(approx, exact) - (-3)) < 1e-12);

		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(0).clone());

		assertTrue(Math.abs(Evaluation.bgm(approx, exact) - 1) < 1e-12);

		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(2).clone());

		assertTrue(Math.abs(Evaluation.bgm(approx, exact) - (-3)) < 1e-12);

		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(4).clone());

		assertTrue(Math.abs(Evaluation.bgm(approx, exact) - (-7d)) < 1e-12);

		clear(approx, exact);
		exact.add(bigList.get(6).clone());
		approx.add(bigList.get(1).clone());

		assertTrue(Math.abs(Evaluation.bgm(approx, exact) - (-7d)) < 1e-12);
		
		clear(approx, exact);
		// approx is {(/1/1,/1), (/1/2,*)} and exact is {(/1/2,/1), (*,/2)}.
		approx.add(bigList.get(0).clone());
		approx.add(bigList.get(9).clone());
		exact.add(bigList.get(3).clone());
		exact.add(bigList.get(16).clone());

		assertTrue(Math.abs(Evaluation.bgm(approx, exact) - (-6d)) < 1e-12);

		clear(approx, exact);
		approx.add(bigList.get(1).clone());
		approx.add(bigList.get(8).clone());
		approx.add(bigList.get(17).clone());
		exact.add(bigList.get(2).clone());
		exact.add(bigList.get(6).clone());
		exact.add(bigList.get(9).clone());

		assertTrue(Math.abs(Evaluation.bgm(approx, exact) - (-9d)) < 1e-12);
	}
	
	@Test
	public void testBgm2() {
		HashSet<Element> approx = new HashSet<>();
		HashSet<Element> exact = new HashSet<>();

		clear(approx, exact);
		// Each case matches the one at the same position in testBgm. The expected values here are
		// fractions, and identical sets score 1.
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(1).clone());

		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - (2d / 3d)) < 1e-12);

		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(0).clone());

		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - 1) < 1e-12);

		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(2).clone());

		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - (2d / 3d)) < 1e-12);

		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		exact.add(bigList.get(4).clone());

		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - (1d / 3d)) < 1e-12);

		clear(approx, exact);
		exact.add(bigList.get(6).clone());
		approx.add(bigList.get(1).clone());

		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - (1d / 3d)) < 1e-12);
		
		clear(approx, exact);
		approx.add(bigList.get(0).clone());
		approx.add(bigList.get(9).clone());
		exact.add(bigList.get(3).clone());
		exact.add(bigList.get(16).clone());

		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - (7d / 12d)) < 1e-12);

		clear(approx, exact);
		approx.add(bigList.get(1).clone());
		approx.add(bigList.get(8).clone());
		approx.add(bigList.get(17).clone());
		exact.add(bigList.get(2).clone());
		exact.add(bigList.get(6).clone());
		exact.add(bigList.get(9).clone());

		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - (25d / 36d)) < 1e-12);
	}
	
	@Test
	public void testbgm2HHH() {
		String dir = "resources/testcase/Evaluation/";
		HashSet<Element> approx = new HashSet<>();
		HashSet<Element> exact = new HashSet<>();
		Parameter myParams = new Parameter(2);
		String[][] s = { { "*", "/2" }, { "*", "*" }, { "/2", "/2" }, { "/2", "*" } };
		
		Set<Element> tmp1 = alnezaPA(dir + "Eva7");
		Set<Element> tmp2 = alnezaExact(dir + "Eva7");
		
		// The results are copied into new HashSets because a map's keySet view rejects add, and
		// the steps below add elements to both sets.
		for(Element el : tmp1) {
			approx.add(el);
		}

		for(Element el : tmp2) {
			exact.add(el);
		}
		
		// For Eva7, bgm2 is expected to score the PartAncHHH output and the Exact output as equal.
		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - 1) < 1e-12);
		
		// The additions accumulate: approx gains (*,/2) and exact gains (*,*). Each check calls
		// bgm2 in both argument orders and expects the same value.
		Element e = Element.createElement(s[0], null, myParams);
		approx.add(e);
		
		e = Element.createElement(s[1], null, myParams);
		exact.add(e);
		
		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - 0.75) < 1e-12);
		assertTrue(Math.abs(Evaluation.bgm2(exact, approx) - 0.75) < 1e-12);
		
		// Adding (/2,/2) to approx alone lowers the expected score from 0.75 to 0.7.
		e = Element.createElement(s[2], null, myParams);
		approx.add(e);
		
		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - 0.7) < 1e-12);
		assertTrue(Math.abs(Evaluation.bgm2(exact, approx) - 0.7) < 1e-12);
		
		// Adding (/2,*) to exact brings the expected score back to 0.75.
		e = Element.createElement(s[3], null, myParams);
		exact.add(e);
		
		assertTrue(Math.abs(Evaluation.bgm2(approx, exact) - 0.75) < 1e-12);
		assertTrue(Math.abs(Evaluation.bgm2(exact, approx) - 0.75) < 1e-12);
	}
	
	
	@Test
	public void testOgmHHH() {
		String dir = "resources/testcase/Evaluation/";
		Set<Element> approx = alnezaPA(dir + "Eva1");
		Set<Element> exact = alnezaExact(dir + "Eva1");
		assertTrue(Math.abs(Evaluation.ogmGanesan(approx, exact) - 1d) < 1e-12);
		
		// clear empties the two keySet views from the first run; both sets are then rebuilt from
		// Eva1, so ogmCormode gets inputs produced fresh.
		clear(approx, exact);
		approx = alnezaPA(dir + "Eva1");
		exact = alnezaExact(dir + "Eva1");
		assertTrue(Math.abs(Evaluation.ogmCormode(approx, exact) - 1d) < 1e-12);
		
		// Only printed; nothing is asserted about the combined result of evaluate.
		System.out.println(Evaluation.evaluate(approx, exact));
	}

	@Test
	public void testDsmHHH() {
		String dir = "resources/testcase/Evaluation/";
		Parameter myParams = new Parameter(2);
		String[][] s = { { "/2", "/2" }, { "*", "/2" }, { "/2/2", "*" }, { "*", "/1" } };
		
		Map<Element, Integer> approxDs = alnezaPADataStruct(dir + "Eva7");
		Map<Element, Integer> exactDs = alnezaExactDataStruct(dir + "Eva7");
		
		// A map compared with itself is expected to score 1, whichever map is used.
		assertTrue(Math.abs(Evaluation.dsm(approxDs, approxDs) - 1) < 1e-12);
		assertTrue(Math.abs(Evaluation.dsm(exactDs, exactDs) - 1) < 1e-12);
		
		assertTrue(Math.abs(Evaluation.dsm(approxDs, exactDs) - 0.3333333333333333) < 1e-12);
		assertTrue(Math.abs(Evaluation.dsm(exactDs, approxDs) - 0.3333333333333333) < 1e-12);
		
		// These puts go into the map that alnezaPADataStruct returned and accumulate across the
		// steps that follow. Each step checks dsm in both argument orders.
		Element e = Element.createElement(s[0], null, myParams);
		approxDs.put(e, 3);
		
		e = Element.createElement(s[1], null, myParams);
		approxDs.put(e, 2);
		
		assertTrue(Math.abs(Evaluation.dsm(approxDs, exactDs) - 0.46296296296296297) < 1e-12);
		assertTrue(Math.abs(Evaluation.dsm(exactDs, approxDs) - 0.46296296296296297) < 1e-12);

		e = Element.createElement(s[2], null, myParams);
		approxDs.put(e, 3);
		
		assertTrue(Math.abs(Evaluation.dsm(approxDs, exactDs) - 0.44074074074074077) < 1e-12);
		assertTrue(Math.abs(Evaluation.dsm(exactDs, approxDs) - 0.44074074074074077) < 1e-12);

		// The same element is put into both maps with different counts, 5 and 2, so both maps now
		// hold that key.
		e = Element.createElement(s[3], null, myParams);
		approxDs.put(e, 5);
		exactDs.put(e, 2);
		
		assertTrue(Math.abs(Evaluation.dsm(approxDs, exactDs) - 0.5042328042328043) < 1e-12);
		assertTrue(Math.abs(Evaluation.dsm(exactDs, approxDs) - 0.5042328042328043) < 1e-12);		
	}

	
	@Test
	public void testDA() {
		HashSet<Element> approx = new HashSet<>();
		HashSet<Element> exact = new HashSet<>();
		HashSet<Element> third = new HashSet<>();
		// u[6] and u[7] hold the same strings as u[3] and u[4], so third holds copies of both of
		// exact's paths plus /FILESYS.
		String[][] u = { { "/FILESYS/read" }, { "/FILESYS/open/WR_ONLY" }, { "/INFO/gettimeofday" }, { "/FILESYS/open" }, { "/PROCMEM/clone" }, { "/FILESYS" }, { "/FILESYS/open" }, { "/PROCMEM/clone" } };
		byte[][] plength = {};
		// This replaces setUp's two-dimensional par with a one-dimensional one; every path here
		// has a single coordinate.
		par = new Parameter (1 - plength.length, plength);
		approx.add(Element.createElement(u[0], null, par));
		approx.add(Element.createElement(u[1], null, par));
		approx.add(Element.createElement(u[2], null, par));
		exact.add(Element.createElement(u[3], null, par));
		exact.add(Element.createElement(u[4], null, par));
		third.add(Element.createElement(u[5], null, par));
		third.add(Element.createElement(u[6], null, par));
		third.add(Element.createElement(u[7], null, par));
		
		System.out.println("C1 = "+approx + "  \n\n C2 = " + exact + "\n\n C3 = " + third);
		
		// Only printed: evaluate's output for C1 and for C3 against C2, with no assertion.
		System.out.println(Evaluation.evaluate(approx, exact) + "\n\n");
		System.out.println(Evaluation.evaluate(third, exact) + "\n\n");
	}
	
	private void clear(Set<Element> approx, Set<Element> exact) {
		approx.clear();
		exact.clear();
	}
	
	private void fill(Set<Element> set, int lo, int hi) {
		// Indices outside 0 to 12 are rejected. lo >= hi passes the check and leaves the set
		// empty, which testJaccardAndDice relies on.
		if((lo < 0) || (hi > list.size()))
			throw new RuntimeException("Unpassende Schranken.");
		set.clear();
		// Clones are added, so approx and exact never share objects. The expected fractions still
		// count equal indices as common elements.
		for(int i = lo; i < hi; i++)
			set.add(list.get(i).clone());
	}
	
	/**
	 * Runs PartAncHHH over a test file, inserting each element with count 1. It returns the
	 * alneza above the file's phi, and epsilon comes from the same file.
	 */
	private Set<Element> alnezaPA(String testcase) {
		Parameter myParams = new Parameter(2);
		MultiDatabase d = new MultiDatabase(testcase, myParams);
		// The whole file is read between openRead and closeRead, and phi and epsilon are read
		// through the getters after closing.
		d.openRead();
		Vector<Element> data = d.readElements();
		d.closeRead();
		double phi = d.getPhi();
		PartAncHHH hitterAlgo = new PartAncHHH(d.getEpsilon(), myParams);
		// Every element read is inserted with weight 1, so the counts equal the number of
		// occurrences in the file.
		for (Element e : data)
			hitterAlgo.insert(e, 1);
		// keySet drops the counts and returns a view of the map, which testbgm2HHH copies before
		// adding to it.
		return hitterAlgo.outputSet(phi).keySet();
	}
	
	/**
	 * Works like alnezaPA but uses the Exact algorithm. It gives the reference set that the
	 * approximate results are compared against.
	 */
	private Set<Element> alnezaExact(String testcase) {
		Parameter myParams = new Parameter(2);
		MultiDatabase d = new MultiDatabase(testcase, myParams);
		d.openRead();
		Vector<Element> data = d.readElements();
		d.closeRead();
		double phi = d.getPhi();
		// Exact takes no epsilon; its output for the same phi is the reference that the PartAncHHH
		// result is compared with.
		Exact hitterAlgo = new Exact(myParams);
		for (Element e : data)
			hitterAlgo.insert(e, 1);
		return hitterAlgo.outputSet(phi).keySet();
	}
	
	/**
	 * Works like alnezaPA but returns the full counter map from dumpf, with no phi threshold
	 * applied.
	 */
	private Map<Element, Integer> alnezaPADataStruct(String testcase) {
		Parameter myParams = new Parameter(2);
		MultiDatabase d = new MultiDatabase(testcase, myParams);
		d.openRead();
		Vector<Element> data = d.readElements();
		d.closeRead();
		PartAncHHH hitterAlgo = new PartAncHHH(d.getEpsilon(), myParams);
		for (Element e : data)
			hitterAlgo.insert(e, 1);
		// dumpf returns counts for every tracked element; testDsmHHH adds entries to this map and
		// compares it with the Exact counterpart.
		return hitterAlgo.dumpf();
	}
	
	/**
	 * The Exact counterpart of alnezaPADataStruct, returning every counted element with its
	 * count.
	 */
	private Map<Element, Integer> alnezaExactDataStruct(String testcase) {
		Parameter myParams = new Parameter(2);
		MultiDatabase d = new MultiDatabase(testcase, myParams);
		d.openRead();
		Vector<Element> data = d.readElements();
		d.closeRead();
		Exact hitterAlgo = new Exact(myParams);
		for (Element e : data)
			hitterAlgo.insert(e, 1);
		// Used together with alnezaPADataStruct in testDsmHHH; both build their own Parameter(2)
		// and read the same file.
		return hitterAlgo.dumpf();
	}
}
