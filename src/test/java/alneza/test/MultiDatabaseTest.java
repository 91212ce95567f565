/*
 * Tests MultiDatabase's reading of system-call logs into Elements under several SysParameter
 * dimension orders and caps, and the equality of such elements after turnIntoParent and
 * generalizeTo. Expected element strings come from files read by load, which drops "#" lines. The
 * round-trip tests fill a PartAncHHH through fillApprox, take outputSet(phi), write the key set
 * with saveHHH and read it back with readHHH. They then require an equal set and a bgm2 score of
 * 1.0.
 */
package alneza.test;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.AlgoType;
import alneza.multi.DimType;
import alneza.multi.Element;
import alneza.multi.Evaluation;
import alneza.multi.FullAncHHH;
import alneza.multi.MultiDatabase;
import alneza.multi.MultiHitterInfo;
import alneza.multi.PartAncHHH;
import alneza.multi.SysElement;
import alneza.multi.SysParameter;
import alneza.multi.SysParser;
import alneza.tools.LogService;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class MultiDatabaseTest {

	String prefix = "resources/testcase/MultiDatabase/";
	
	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testReadSystemCalls() {
		// dims and caps are paired by position, with one cap per dimension.
		DimType[] dims = new DimType[] {DimType.PATH, DimType.RETURN, DimType.CALL};
		int[] caps = new int[] {1,2,2};
		SysParameter par = new SysParameter(dims, caps);
		MultiDatabase d = new MultiDatabase(prefix + "cut",par);
		d.openRead();
		Vector<Element> elems = d.readSystemCalls();
		List<String> solution = load("cut.res");
		// i walks the solution in step with elems: the i-th element's toString must match the i-th
		// kept line.
		int i = 0;
		for (Element e : elems) {
			System.out.println(e);
			System.out.println(solution.get(i) + "\n");
			// This first block trims both sides, while the later blocks compare exactly, so
			// whitespace matters there.
			assertTrue(e.toString().trim().equals(solution.get(i++).trim()));
		}
		System.out.println("\n\n\n");
		
		// The same "cut" log is read again with another dimension order and caps. Each reading
		// uses a new MultiDatabase opened with openRead.
		DimType[] dims2 = new DimType[] {DimType.CALL, DimType.PATH};
		int[] caps2 = new int[] {5,8};
		par = new SysParameter(dims2, caps2);
		d = new MultiDatabase(prefix + "cut",par);
		d.openRead();
		elems = d.readSystemCalls();
		solution = load("cut2.res");
		i = 0;
		for (Element e : elems) {
			System.out.println(e);
			System.out.println(solution.get(i) + "\n");
			assertTrue(e.toString().equals(solution.get(i++)));
		}
		
		System.out.println("\n\n\n");
		
		DimType[] dims3 = new DimType[] {DimType.CALL,DimType.PATH};
		int[] caps3 = new int[] {4,3};
		par = new SysParameter(dims3, caps3);
		d = new MultiDatabase(prefix + "cut",par);
		d.openRead();
		elems = d.readSystemCalls();
		solution = load("cut3.res");
		i = 0;
		for (Element e : elems) {
			System.out.println(e);
			System.out.println(solution.get(i) + "\n");
			assertTrue(e.toString().equals(solution.get(i++)));
		}
		
		
	}


	@Test
	public void testGenEquals() {
		DimType[] dims = new DimType[] {DimType.PATH, DimType.RETURN, DimType.CALL};
		int[] caps = new int[] {5,2,2};
		SysParameter par = new SysParameter(dims, caps);
		MultiDatabase d = new MultiDatabase(prefix + "eq",par);
		d.openRead();
		Vector<Element> elems = d.readSystemCalls();
		// In the "eq" log, elements 0 and 1 and elements 4 and 5 are expected equal, and the other
		// pairs checked here differ.
		assertTrue(elems.elementAt(0).equals(elems.elementAt(1)));
		assertFalse(elems.elementAt(2).equals(elems.elementAt(1)));
		assertFalse(elems.elementAt(2).equals(elems.elementAt(0)));
		assertFalse(elems.elementAt(2).equals(elems.elementAt(3)));
		assertFalse(elems.elementAt(3).equals(elems.elementAt(4)));
		assertTrue(elems.elementAt(4).equals(elems.elementAt(5)));
		assertFalse(elems.elementAt(3).equals(elems.elementAt(6)));

		// turnIntoParent changes element 2 in place, so a copy is kept to restore it below.
		Element el2 = elems.elementAt(2).clone();
		// retDim supplies the dimension whose parent is taken. After that step the previously
		// different elements 2 and 1 must be equal.
		int dim = par.retDim();
		elems.elementAt(2).turnIntoParent(dim);
		elems.elementAt(1).turnIntoParent(dim);
		assertTrue(elems.elementAt(2).equals(elems.elementAt(1)));
		
		// Cloning again keeps el2 itself unchanged.
		elems.set(2, el2.clone());
		// label has one entry per dimension, matching the three dims above.
		int[] label = new int[] {5,1,0};
		elems.elementAt(2).generalizeTo(label);
		elems.elementAt(3).generalizeTo(label);
		assertTrue(elems.elementAt(2).equals(elems.elementAt(3)));

		int[] label2 = new int[] {5,1,0};
		elems.elementAt(3).generalizeTo(label2);
		elems.elementAt(6).generalizeTo(label2);
		// With the same label values, elements 3 and 6 still differ.
		assertFalse(elems.elementAt(3).equals(elems.elementAt(6)));

		// Only the first entry changes, from 5 to 2, and that is enough for 3 and 6 to become
		// equal.
		int[] label3 = new int[] {2,1,0};
		elems.elementAt(3).generalizeTo(label3);
		elems.elementAt(6).generalizeTo(label3);
		assertTrue(elems.elementAt(3).equals(elems.elementAt(6)));
		
	}

	
	@Test
	public void testReadWriteAlneza1() {
		DimType[] dims     = { DimType.SEQUENCE,DimType.CALL};
		// This constructor takes no caps array.
		SysParameter par = new SysParameter(dims);
		AlgoType algo = AlgoType.PART_ANC;
	
		System.out.println(par.toFullString());
	
		double epsilon = 0.001;
		double phi = 0.01;
		int n = 10;
		// n must not exceed the length of files. The index i also names the temporary file
		// tst.0000i.
		String[] files = new String[]{"ff1","ff6","gy1","gy6","rb1","rb6","ge1","ge2","tp1","tp6"};  

		List<HashMap<Element,MultiHitterInfo>> res = new ArrayList<HashMap<Element,MultiHitterInfo>>();
		for (int i=0; i < n; i++) {
			AbstractComplexHHH hitterAlgo = fillApprox("resources/data/"+files[i], par, epsilon, algo);
			res.add(hitterAlgo.outputSet(phi));
			System.out.println(res.get(i).size());
			// Besides the key set, saveHHH receives the source name, parameters, epsilon, phi and
			// algorithm.
			MultiDatabase.saveHHH(res.get(i).keySet(), "tmp/tst.0000"+i, files[i], par, epsilon, phi, algo);
		}
		
		for (int i=0; i<n; i++) {
			Set<Element> l1 = MultiDatabase.readHHH("tmp/tst.0000"+i);
			System.out.println(Evaluation.bgm2(l1,res.get(i).keySet()));
			// bgm2 returns a double, so it is compared to 1.0 within 1e-9. The exact set equality
			// follows.
			assertTrue(Math.abs(Evaluation.bgm2(l1,res.get(i).keySet()) - 1.0) < 0.000000001);
			assertTrue(l1.equals(res.get(i).keySet()));
		}
	}
	
	
	@Test
	public void testReadWriteAlneza2() {
		DimType[] dims     = { DimType.PATH,DimType.RETURN};
		SysParameter par = new SysParameter(dims);
		AlgoType algo = AlgoType.PART_ANC;
	
		System.out.println(par.toFullString());
	
		double epsilon = 0.001;
		double phi = 0.01;
		int n = 3;
		String[] files = new String[]{"ff1","gy6","rb1"};  

		List<HashMap<Element,MultiHitterInfo>> res = new ArrayList<HashMap<Element,MultiHitterInfo>>();
		for (int i=0; i < n; i++) {
			AbstractComplexHHH hitterAlgo = fillApprox("resources/data/"+files[i], par, epsilon, algo);
			res.add(hitterAlgo.outputSet(phi));
			System.out.println(res.get(i).size());
			// These tst2 names are also written by the next two tests, and each test reads back
			// only what it wrote just before.
			MultiDatabase.saveHHH(res.get(i).keySet(), "tmp/tst2.0000"+i, files[i], par, epsilon, phi, algo);
		}
		
		for (int i=0; i<n; i++) {
			Set<Element> l1 = MultiDatabase.readHHH("tmp/tst2.0000"+i);
			System.out.println(Evaluation.bgm2(l1,res.get(i).keySet()));
			assertTrue(Math.abs(Evaluation.bgm2(l1,res.get(i).keySet()) - 1.0) < 0.000000001);
			assertTrue(l1.equals(res.get(i).keySet()));
		}
	}

	@Test
	public void testReadWriteAlneza3() {
		DimType[] dims     = { DimType.PATH,DimType.SEQUENCE};
		SysParameter par = new SysParameter(dims);
		AlgoType algo = AlgoType.PART_ANC;
	
		System.out.println(par.toFullString());
	
		HashSet<String> callSubset = new HashSet<String>();
		callSubset.add("writev");
		// Only this round-trip test sets used calls, here a one-entry set.
		par.setUsedCalls(callSubset);
		
		double epsilon = 0.001;
		double phi = 0.01;
		int n = 3;
		String[] files = new String[]{"ff1","gy6","rb1"};  

		List<HashMap<Element,MultiHitterInfo>> res = new ArrayList<HashMap<Element,MultiHitterInfo>>();
		for (int i=0; i < n; i++) {
			AbstractComplexHHH hitterAlgo = fillApprox("resources/data/"+files[i], par, epsilon, algo);
			res.add(hitterAlgo.outputSet(phi));
			System.out.println(res.get(i).size());
			MultiDatabase.saveHHH(res.get(i).keySet(), "tmp/tst2.0000"+i, files[i], par, epsilon, phi, algo);
		}
		
		for (int i=0; i<n; i++) {
			Set<Element> l1 = MultiDatabase.readHHH("tmp/tst2.0000"+i);
			System.out.println(Evaluation.bgm2(l1,res.get(i).keySet()));
			assertTrue(Math.abs(Evaluation.bgm2(l1,res.get(i).keySet()) - 1.0) < 0.000000001);
			assertTrue(l1.equals(res.get(i).keySet()));
		}
	}


	@Test
	public void testReadWriteAlneza4() {
		DimType[] dims     = { DimType.PATH,DimType.SEQUENCE};
		SysParameter par = new SysParameter(dims);
		AlgoType algo = AlgoType.PART_ANC;
	
		System.out.println(par.toFullString());
	
		double epsilon = 0.001;
		double phi = 0.01;
		int n = 3;
		String[] files = new String[]{"xt9-025","gy6-000","rb1-002"};  

		List<HashMap<Element,MultiHitterInfo>> res = new ArrayList<HashMap<Element,MultiHitterInfo>>();
		for (int i=0; i < n; i++) {
			AbstractComplexHHH hitterAlgo = fillApprox("/home/someuser/log30/"+files[i], par, epsilon, algo);
			res.add(hitterAlgo.outputSet(phi));
			System.out.println(res.get(i).size());
			MultiDatabase.saveHHH(res.get(i).keySet(), "tmp/tst2.0000"+i, files[i], par, epsilon, phi, algo);
		}
		
		for (int i=0; i<n; i++) {
			Set<Element> l1 = MultiDatabase.readHHH("tmp/tst2.0000"+i);
			// Both sets are printed before the assertions, so a failing run shows what differed.
			System.out.println("Original: \n\n" + res.get(i).keySet());
			System.out.println("Faelschung: \n\n" + l1);
			System.out.println(Evaluation.bgm2(l1,res.get(i).keySet()));
			assertTrue(Math.abs(Evaluation.bgm2(l1,res.get(i).keySet()) - 1.0) < 0.000000001);
			assertTrue(l1.equals(res.get(i).keySet()));
		}
	}

	
	
	////////////////////////////////////////
	// HILFSMETHODEN
	///////////////////////////////////////
	
	private List<String> load(String file) {
		// Paths are relative to prefix. Unlike ExactTest's loaders, short lines are kept and only
		// "#" lines are dropped.
		List<String> list = new ArrayList<String>();
		file = prefix+file;
		try (BufferedReader in = new BufferedReader( new FileReader(file))) {
			String line = null;
			int counter = 0;
			// The counter is tested only after a successful readLine. The 500001st line is
			// therefore read but discarded, and at most 500000 lines are examined.
			while ((line = in.readLine()) != null && counter++ <500000) {
				if (!line.startsWith("#"))
					list.add(line);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return list;
	}
	
	////////////////////////////////////////
	// HILFSMETHODEN
	///////////////////////////////////////
	
	private static AbstractComplexHHH fillApprox(String file, SysParameter par,
			double epsilon, AlgoType algo) {
		BufferedReader in = null;
		int counter = 0;
		SysParser parser = new SysParser(par);
		AbstractComplexHHH fastPA;
		// Only FULL_ANC and PART_ANC are handled, and any other AlgoType throws.
		switch (algo) {
		case FULL_ANC : fastPA = new FullAncHHH(epsilon, par); break;
		case PART_ANC : fastPA = new PartAncHHH(epsilon, par); break;
		default:throw new RuntimeException("Kein Algorithmus gewaehlt");
		}
	
		try {
			in = new BufferedReader( new FileReader(file));
			String line = null;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					SysElement el = parser.createElement(line);
	
					// createElement can return null. Such lines are neither inserted nor counted.
					if (el != null) {
						fastPA.insert(el, 1);
						counter++;
					}
				}
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("counter = "+counter);
		System.out.println("ParserCounter = "+parser.getCounter());
		// Double division means a zero parser counter yields NaN or Infinity, not an exception.
		System.out.println(counter / (double)parser.getCounter() );
		LogService.logDBClose();
		// A failure to close is only printed, so the filled algorithm is still returned.
		try { if (in != null) in.close(); } catch (IOException e) {
			System.out.println("CloseWrite: Error: "+ e.getMessage());
		}
		return fastPA;
		
	}
}
