/*
 * Checks an Exact counter against expected result files under resources/testcase/ExactTest. Each
 * case is read through MultiDatabase, and every element is inserted with weight 1 into a new
 * Exact. The absolute counts (dumpf), the discounted counts (dumpF at phi) and the output set are
 * then each compared line by line with their section of the matching .res file. load replaces the
 * shared myExact and phi fields, so every validation must follow the load of its case. Both sides
 * are sorted as strings before comparison, so HashMap iteration order does not matter.
 */
package alneza.test;

import alneza.multi.Element;
import alneza.multi.Exact;
import alneza.multi.MultiDatabase;
import alneza.multi.MultiHitterInfo;
import alneza.multi.Parameter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class ExactTest {

	String dir = "resources/testcase/ExactTest/";
	Parameter myParams;
	MultiDatabase d;
	Exact myExact;
	/**
	 * With this empty array, setUp passes 2 - 0 = 2 as the first Parameter argument, and each
	 * entry added would lower that by one.
	 */
	byte[][] plength = new byte[0][];
	/**
	 * Only load sets phi, from the database, so it stays 0.0 in a test that calls no load.
	 */
	double phi;
	
	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from a fresh Exact; load later replaces it
		// with one built for the loaded case.
		myParams = new Parameter(2-plength.length,plength);
		myExact = new Exact(myParams);
	}

	@Test
	public void testInsert( ) {
		d = new MultiDatabase(dir + "Exact1",myParams);
		d.openRead();
		Vector<Element> data = d.readElements();
		for (Element e : data)
			myExact.insert(e,1,true);
		// N sums the insert weights: 15 elements of weight 1 give 15, and the 10 tuple count shows
		// that some of the 15 elements are equal.
		assertTrue(myExact.getN() == 15);
		assertTrue(myExact.getTupelCount() == 10);
		assertTrue(myExact.getMaxTupelCount() == 10);
		
		for (Element e : data)
			myExact.insert(e.clone(),9,true);
		assertTrue(myExact.getN() == 150);
		assertTrue(myExact.getTupelCount() == 10);
		assertTrue(myExact.getMaxTupelCount() == 10);
	}

	@Test
	public void testOutputSet() {
		// Runs cases Exact1 to Exact8, passing i as the case number shown in failure messages.
		for (int i=1; i < 9; i++) {
			load("Exact"+i);
			validateCompletely(myExact, "Exact"+i,i);
		}
	}

	@Test
	public void testClean1D() {
		Parameter p = new Parameter(1);
		String file = "1D/PA1D";
		for (int i=1; i < 4; i++) {
			// Passing p makes both the database and the new Exact use one dimension instead of
			// myParams.
			load(file+i,p);
			validateCompletely(myExact, file + i,i);
		}
		
	}

	@Test
	public void testClean3D() {
		Parameter p = new Parameter(3);
		String file = "3D/PA3D";
		for (int i=1; i < 3; i++) {
			load(file+i,p);
			validateCompletely(myExact, file + i,i);
		}
		
		// Reloads case 2 and only prints the three outputs, without assertions.
		int i=2;
		load(file+i,p);
		HashMap<Element, MultiHitterInfo> res = myExact.outputSet(phi,false);
		Map<Element,Integer>      abs = myExact.dumpf();
		Map<Element,Integer>      disc = myExact.dumpF(phi);
		for (Element e : abs.keySet())
			System.out.println(e.toShortString() + " ("+abs.get(e)+")");
		System.out.println();
		for (Element e : disc.keySet())
			System.out.println(e.toShortString() + " ("+disc.get(e)+")");
		System.out.println();
		for (Element e : res.keySet())
			System.out.println(e.toShortString() + " " + res.get(e).toShortString());
		
	}
	
	
	@Test
	public void testBuffers(){
		// The int arrays have getDimI entries and stay null-filled. Cloning gives each element its
		// own array.
		String[] eInt1 = new String[myParams.getDimI()];
		String[] eInt2 = eInt1.clone();
		String[] eInt3 = eInt2.clone();
		String[] eStr1 = new String[] {"/b","/1"};
		String[] eStr2 = new String[] {"*","/1"};
		// e2 and e3 each differ from e1 by "*" in one position, the first and the second.
		String[] eStr3 = new String[] {"/b","*"};
		
		Element e1 = Element.createElement(eStr1, eInt1, myParams);
		Element e2 = Element.createElement(eStr2, eInt2, myParams);
		Element e3 = Element.createElement(eStr3, eInt3, myParams);
		
		load("ExactBufferFirst");
		// Three calls with thresholds 1.0, 0.9 and phi are made, and only the last result is
		// validated. The expected file therefore reflects the state left by all three calls.
		HashMap<Element, MultiHitterInfo> res = myExact.outputSet(1.0,false);
		res = myExact.outputSet(0.9,true);
		res = myExact.outputSet(phi,true);
		
		validate(res, "ExactBufferFirst",2);

		HashMap<Element, Integer> f = myExact.dumpf();
		HashMap<Element, Integer> F = myExact.dumpF(phi);
		// The == comparisons unbox the Integer, so an element missing from a map would throw
		// NullPointerException here. Absolute and discounted counts can differ, as e2 shows with 8
		// against 2.
		assertTrue(f.get(e1) == 2);
		assertTrue(F.get(e1) == 2);
		assertTrue(f.get(e2) == 8);
		assertTrue(F.get(e2) == 2);
		assertTrue(f.get(e3) == 4);
		assertTrue(F.get(e3) == 4);
		
		myExact.insert(e1, 1, true);
		res = myExact.outputSet(phi,false);
		// 99 only labels this check in failure messages.
		validate(res, "ExactBuffer",99);
		// Repeated calls with mixed flags must give the same result as before, since the same file
		// is validated again.
		res = myExact.outputSet(phi,false);
		res = myExact.outputSet(phi,true);
		res = myExact.outputSet(phi,true);
		validate(res, "ExactBuffer",99);

		f = myExact.dumpf();
		F = myExact.dumpF(phi);
		// Inserting e1 once raised the absolute count of e1, e2 and e3 by one each: 2 to 3, 8 to 9
		// and 4 to 5.
		assertTrue(f.get(e1) == 3);
		assertTrue(F.get(e1) == 3);
		assertTrue(f.get(e2) == 9);
		assertTrue(F.get(e2) == 3);
		assertTrue(f.get(e3) == 5);
		assertTrue(F.get(e3) == 5);

		myExact.insert(e1, 2, true);
		res = myExact.outputSet(phi,true);
		validate(res, "ExactBuffer2",99);
		res = myExact.outputSet(phi,false);
		res = myExact.outputSet(phi,true);
		res = myExact.outputSet(phi,true);
		validate(res, "ExactBuffer2",99);

		f = myExact.dumpf();
		F = myExact.dumpF(phi);
		// A weight-2 insert of e1 adds 2 more to each: 3 to 5, 9 to 11 and 5 to 7. In F, e2 is now
		// absent (the == null compares references) and e3 drops from 5 to 2.
		assertTrue(f.get(e1) == 5);
		assertTrue(F.get(e1) == 5);
		assertTrue(f.get(e2) == 11);
		assertTrue(F.get(e2) == null);
		assertTrue(f.get(e3) == 7);
		assertTrue(F.get(e3) == 2);

	}
	
	/**
	 * Uses the whole .res file through loadSolution, without splitting it into sections, and
	 * formats each entry as element then info in short form.
	 */
	private void validate(HashMap<Element, MultiHitterInfo> res, String testcase, int nr) {
		String s = null;
		List<String> list = new ArrayList<String>();
		for (Element e : res.keySet()) {
			list.add(e.toShortString() + " " + res.get(e).toShortString());
		}
		Collections.sort(list);
		List<String> solution = loadSolution(dir + testcase + ".res");
		// Sizes are checked first, so the loop below cannot index past the end of the solution.
		assertTrue("Problem: Testcase "+nr+" Groessen unterschiedl.", list.size() == solution.size());
		for (int i=0; i<list.size(); i++) {
			s = list.get(i);
			String pre = "Problem: Testcase "+nr+" Zeile "+i+": ";
			String message = pre + " Berechnet: " + list.get(i);
			message +="\nGelesen: " + solution.get(i);
			// Both sides are trimmed, so surrounding whitespace in the file is ignored.
			assertTrue(message, s.trim().equals(solution.get(i).trim()));
		}
		
	}

	private void validateCompletely(Exact exactAlgo, String testcase, int nr) {
		String s = null;
		Map<Element,Integer>      abs = exactAlgo.dumpf();
		Map<Element,Integer>      disc = exactAlgo.dumpF(phi);
		// Calls the one-argument outputSet, unlike validate's callers, which use the two-argument
		// form.
		Map<Element,MultiHitterInfo> res = exactAlgo.outputSet(phi);
		List<String> listf = new ArrayList<String>(); 
		List<String> listF = new ArrayList<String>(); 
		List<String> listOut = new ArrayList<String>(); 
		// Each loader reopens the same file and keeps only its own section.
		List<String> solutionf       = loadf(dir + testcase + ".res");
		List<String> solutionF       = loadF(dir + testcase + ".res");
		List<String> solutionOut     = loadOut(dir + testcase + ".res");
		

		for (Element e : abs.keySet()) 
			listf.add(e.toShortString() + " ("+abs.get(e)+")");
		for (Element e : disc.keySet()) 
			listF.add(e.toShortString() + " ("+disc.get(e)+")");
		for (Element e : res.keySet()) 
			listOut.add(e.toShortString() + " " + res.get(e).toShortString());

		Collections.sort(listf);
		Collections.sort(listF);
		Collections.sort(listOut);

		// All three size checks run before any line is compared.
		assertTrue("Problem: Testcase "+nr+" Groessen "+"unterschiedl.", listf.size() == solutionf.size());
		assertTrue("Problem: Testcase "+nr+" Groessen "+"unterschiedl.", listF.size() == solutionF.size());
		assertTrue("Problem: Testcase "+nr+" Groessen "+"unterschiedl.", listOut.size() == solutionOut.size());
		
		for (int i=0; i<listf.size(); i++) {
			s = listf.get(i);
			String pre = "Problem: Testcase "+nr+" Zeile "+i+": ";
			String message = pre + " Berechnet fuer f: " + listf.get(i);
			message +="\nGelesen: " + solutionf.get(i);
			assertTrue(message, s.trim().equals(solutionf.get(i).trim()));
		}
		for (int i=0; i<listF.size(); i++) {
			s = listF.get(i);
			String pre = "Problem: Testcase "+nr+" Zeile "+i+": ";
			String message = pre + " Berechnet fuer f: " + listF.get(i);
			message +="\nGelesen: " + solutionF.get(i);
			assertTrue(message, s.trim().equals(solutionF.get(i).trim()));
		}
		for (int i=0; i<listOut.size(); i++) {
			s = listOut.get(i);
			String pre = "Problem: Testcase "+nr+" Zeile "+i+": ";
			String message = pre + " Berechnet fuer f: " + listOut.get(i);
			message +="\nGelesen: " + solutionOut.get(i);
			assertTrue(message, s.trim().equals(solutionOut.get(i).trim()));
		}

	}

	private List<String> loadSolution(String file) {
		List<String> list = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader( new FileReader(file))) {
			String line = null;
			while ((line = in.readLine()) != null) {
				// Lines of two characters or fewer and "#" lines are dropped, so blank lines and
				// section markers never count as results.
				if (line.length() <= 2 || line.startsWith("#")) continue;
				list.add(line);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Collections.sort(list);
		return list;
	}

	// reads the lines before the "# F" section
	private List<String> loadf(String file) {
		List<String> list = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader( new FileReader(file))) {
			String line = null;
			// Reading stops at the first "# F" line. Without such a line, the whole file's result
			// lines are returned.
			while ((line = in.readLine()) != null && !line.startsWith("# F")) {
				if (line.length() <= 2 || line.startsWith("#")) continue;
				list.add(line);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Collections.sort(list);
		return list;
	}

	// reads the lines between "# F" and "# out"
	private List<String> loadF(String file) {
		List<String> list = new ArrayList<String>();
		boolean read = false;
		try (BufferedReader in = new BufferedReader( new FileReader(file))) {
			String line = null;
			while ((line = in.readLine()) != null && !line.startsWith("# out")) {
				// The marker line itself sets read and is then skipped by the "#" test. Without a
				// "# F" line the result is empty, and the loop ends at "# out".
				if (line.startsWith("# F")) read = true;
				if (!read || line.length() <= 2 || line.startsWith("#")) continue;
				list.add(line);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Collections.sort(list);
		return list;
	}

	// reads the lines after "# out"
	private List<String> loadOut(String file) {
		List<String> list = new ArrayList<String>();
		boolean read = false;
		try (BufferedReader in = new BufferedReader( new FileReader(file))) {
			String line = null;
			while ((line = in.readLine()) != null) {
				// Everything after "# out" is kept to end of file. Without that marker the result
				// is empty.
				if (line.startsWith("# out")) read = true;
				if (!read || line.length() <= 2 || line.startsWith("#")) continue;
				list.add(line);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Collections.sort(list);
		return list;
	}

	private void load(String testcase) {
		load(testcase,myParams);
	}

	private void load(String testcase, Parameter p) {
		d = new MultiDatabase(dir + testcase,p);
		d.openRead();
		Vector<Element> data = d.readElements();
		// A new Exact per load keeps counts from earlier cases from adding up.
		myExact = new Exact(p);
		for (Element e : data)
			myExact.insert(e,1,true);
		phi = d.getPhi();
		
	}

}
