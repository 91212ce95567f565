/*
 * Builds a GraphML graph of the prefix lattice of a stream of elements, adds exact and estimated
 * frequency data to its nodes, and writes it to a file. main reads elements from a MultiDatabase
 * and calls addItems, which expands every element into all its generalizations and fills nodeSet,
 * edgeSet and prefixSet. main then feeds each element to a PartAncHHH or FullAncHHH and to an
 * Exact counter, and applies the add* decorators chosen by flag characters. Decorators look nodes
 * up in nodeSet and change their label, shape or color, so they must run after addItems and before
 * plot. Their order matters, because the hitter colorings read the current color and later
 * colorings overwrite earlier ones.
 */
package alneza.tools;

import com.google.common.collect.HashMultiset;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.AbstractHHH;
import alneza.multi.DimType;
import alneza.multi.Element;
import alneza.multi.Exact;
import alneza.multi.FullAncHHH;
import alneza.multi.MultiDatabase;
import alneza.multi.MultiHitterInfo;
import alneza.multi.MultiStringElement;
import alneza.multi.Parameter;
import alneza.multi.PartAncHHH;
import alneza.multi.SysParameter;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * Plottet Prefix-Bäume in GraphML und fügt Infos hinzu (General Purpose).
 */
public class XMLPlotter {
	// Flags fuer das logLevel in main

	public final static int ABSOLUTE_FREQ = 1;
	/**
	 * The flag constants are distinct bits that main ORs into logLevel, so any set of flags can be
	 * active at once.
	 */
	public final static int DISCOUNTED_FREQ = 2;
	public final static int APPROX_ALNEZA = 4;
	public final static int TRUE_ALNEZA = 8;
	public final static int OUT_ESTIMATES = 16;
	public final static int DUMP = 32;
	public final static int DUMP_RED = 64;
	public final static int DISTRIB_f = 128;
	public final static int DISTRIB_F = 256;
	/**
	 * PART_ANC and FULL_ANC are values for algoType, not logLevel bits.
	 */
	public final static int PART_ANC = 4096;
	public final static int FULL_ANC = 8192;
	/**
	 * SYSCALL is a value for streamType and is kept in its own variable, so sharing the value 1
	 * with ABSOLUTE_FREQ causes no clash.
	 */
	public final static int SYSCALL = 1;


	/**
	 * Output path, opened only by plot.
	 */
	private String file;
	/**
	 * Maps each prefix to its drawn node. Its key set decides which nodes every decorator visits
	 * and which nodes plot writes.
	 */
	private HashMap<Element, Node> nodeSet = new HashMap<Element, Node>();
	/**
	 * Edges are deduplicated through Edge.equals and hashCode on source and target strings, so a
	 * lattice edge reached from many elements is stored once.
	 */
	private HashSet<Edge> edgeSet = new HashSet<Edge>();
	private FileWriter outData;
	private BufferedWriter out;
	/**
	 * Counts how often each prefix was produced by the addItems methods, one add per loop
	 * combination for each input element. addTrueAbsoluteFreq checks this count against
	 * Exact.dumpf.
	 */
	HashMultiset<Element> prefixSet = HashMultiset.create();


	/**
	 * Arguments: testcase path, output file, flag characters, "PA" or "FA", and a debug level.
	 * Later arguments need the earlier ones to be present, and missing ones fall back to the
	 * defaults below.
	 */
	public static void main(String[] args) {
		// Verarbeite das args Array
		int logLevel = 0;
		int streamType = 0;
		boolean mbug = false;
		boolean bprob = false;
		int algoType = PART_ANC;

		String testcase, xmlFile;
		if (args.length > 0) {
			testcase = args[0];
		} else {
			testcase = "resources/testcase/muster/mbug";
		}

		if (args.length > 1) {
			xmlFile = args[1];
		} else {
			xmlFile = "tmp/gt.graphml";
		}

		if (args.length > 2) {
			// Characters that no case handles are ignored. For example, "ftd" gives logLevel 1 | 8
			// | 32 = 41.
			char[] flags = args[2].trim().toCharArray();
			for (char c : flags) {
				switch (c) {
					case 'f':
						logLevel |= ABSOLUTE_FREQ;
						break; //absolute Freq
					case 'F':
						logLevel |= DISCOUNTED_FREQ;
						break; //discounted Freq
					case 'h':
						logLevel |= APPROX_ALNEZA;
						break; //Eingefaerbte Approx. Hitter
					case 't':
						logLevel |= TRUE_ALNEZA;
						break; //Eingefaerbte True Hitter
					case 'o':
						logLevel |= OUT_ESTIMATES;
						break; // Schreibe Estimates in den Output
					case 'd':
						logLevel |= DUMP;
						break;
					case 'D':
						logLevel |= DUMP_RED;
						break;
					case 'i':
						logLevel |= DISTRIB_f;
						break;
					case 'I':
						logLevel |= DISTRIB_F;
						break;
					case 'B':
						bprob = true;
						break;
					case 'M':
						mbug = true;
						break;
					case 'S':
						streamType = SYSCALL;
						break;
				}
			}
		}
		// Any string other than "PA" or "FA" keeps the PART_ANC default.
		if (args.length > 3) {
			if (args[3].equals("PA")) algoType = PART_ANC;
			if (args[3].equals("FA")) algoType = FULL_ANC;
		}
		if (args.length > 4) {
			// A non-numeric value makes parseInt throw NumberFormatException.
			LogService.DEBUG = Integer.parseInt(args[4]);
		}




		byte[][] plength20 = {};
		byte[][] plength11 = {{0,4,8,16,24,32}};
		byte[][] plength;

		if (streamType == SYSCALL) {
			plength = plength11;
		} else {
			plength = plength20;
		}
		// dim is 0 + 2 = 2; for SYSCALL a SysParameter with PATH and CALL (one string and one int
		// dimension), which readSystemCalls needs, and two string dimensions otherwise.
		int dim = plength20.length + 2;
		Parameter par = (streamType == SYSCALL) ? new SysParameter(new DimType[]{DimType.PATH, DimType.CALL})
				: new Parameter(dim - plength.length, plength);
		par.setMBug(mbug);
		par.setBProb(bprob);
		MultiDatabase d = new MultiDatabase(testcase, par);
		d.openRead();


		double epsilon, phi;
		Vector<Element> v;
		// System-call streams use fixed thresholds. Other streams take epsilon and phi from the
		// database after reading its elements.
		if (streamType == SYSCALL) {
			epsilon = 0.01;
			phi = 0.02;
			v = d.readSystemCalls();


		} else {
			v = d.readElements();
			epsilon = d.getEpsilon();
			phi = d.getPhi();

		}
		List<Element> elements = new ArrayList<Element>(v);


		XMLPlotter plotter = new XMLPlotter(xmlFile);
		// The lattice is built from the element list before any algorithm sees the data.
		plotter.addItems(elements);


		AbstractHHH hitterAlgo;
		switch (algoType) {
			case PART_ANC:
				System.out.println("algoType = PA");
				hitterAlgo = new PartAncHHH(epsilon, par);
				break;
			case FULL_ANC:
				System.out.println("algoType = FA");
				hitterAlgo = new FullAncHHH(epsilon, par);
				break;
			default:
				throw new RuntimeException("Algorithmus angeben!");
		}
		Exact myExact = new Exact(par);

		// Each algorithm gets its own clone, so neither shares Element instances with the other or
		// with the list used for plotting.
		for (Element e : elements) {
			hitterAlgo.insert(e.clone(), 1, true);
			myExact.insert(e.clone(), 1, true);
		}

		// Each flag is tested on its own, so several decorators can add to the same label.
		if ((logLevel & ABSOLUTE_FREQ) != 0) {
			plotter.addTrueAbsoluteFreq(myExact);
		}
		if ((logLevel & DISCOUNTED_FREQ) != 0) {
			plotter.addTrueDiscountedFreq(myExact, phi);
		}
		// Exact alneza are colored before approximate ones; addApproxHHH turns lightblue into
		// green, so a prefix found by both ends green.
		if ((logLevel & TRUE_ALNEZA) != 0) {
			plotter.addExactHHH(myExact.outputSet(phi, true));
		}
		if ((logLevel & APPROX_ALNEZA) != 0) {
			plotter.addApproxHHH(hitterAlgo.outputSet(phi));
		}
		// When both 'd' and 'D' are given, the red variant wins.
		if ((logLevel & DUMP) != 0 || (logLevel & DUMP_RED) != 0) {
			if ((logLevel & DUMP_RED) != 0) {
				plotter.addDump(hitterAlgo, true);
			} else plotter.addDump(hitterAlgo, false);
		}
		if ((logLevel & OUT_ESTIMATES) != 0) {
			plotter.addEstimates(hitterAlgo, phi);
		}
		// Both distribution colorings call setColor with RGB values, which replaces any earlier
		// hitter color. addColoring_F then paints only true hitters blue again.
		if ((logLevel & DISTRIB_f) != 0) {
			plotter.addColoring_f(myExact);
		}
		if ((logLevel & DISTRIB_F) != 0) {
			plotter.addColoring_F(myExact, phi);
		}
		// Writing happens last, so the file holds every decoration applied above.
		plotter.plot();

		System.out.println("Geschrieben: " + testcase + " per " + algoString(algoType) + " nach " + xmlFile);
		System.out.println("epsilon = " + epsilon + " phi = " + phi + " N = " + hitterAlgo.getN());
		// The w value is printed only for the AbstractComplexHHH variants.
		if(hitterAlgo instanceof AbstractComplexHHH){
			System.out.println(" w = " + ((AbstractComplexHHH)hitterAlgo).getW());
		}


	}


	public XMLPlotter(String file) {
		this.file = file;
	}

	/**
	 * Dispatches on the dimension of the first element and expects all elements to share it. An
	 * empty list makes get(0) throw.
	 */
	public void addItems(List<Element> data){
		switch (data.get(0).getDim()){
			case 1:
				addItems1D(data);
				break;
			case 2:
				addItems2D(data);
				break;
			case 3:
				addItems3D(data);
				break;
			default:
				throw new RuntimeException("Dim nicht impl.");
		}

	}





	/**
	 * For each element, walks i steps up dimension 0 and, for each of those, j steps up dimension
	 * 1, giving (lim0 + 1) * (lim1 + 1) prefixes. For example, levels 2 and 1 give 3 * 2 = 6
	 * prefixes. Each prefix gets a node and one edge to its one-step parent in every dimension
	 * that has one.
	 */
	public void addItems2D(List<Element> data) {
		Element a = data.get(0).clone();
		Element b = a.clone();
		Element tmp = a.clone();
		boolean check = true;

		for(Element e: data) {
			a.setTo(e);
			int lim0 = a.getLevel(0);
			int lim1 = a.getLevel(1);

			// a is changed in place as i grows, and b restarts from the current a for each i.
			// Dimension 1 is therefore walked again from every dimension-0 ancestor.
			for (int i = 0; i <= lim0; i++) {
				if (i > 0)
					check = a.turnIntoParent(0);
				if (!check)
					throw new RuntimeException("Kann nicht in Elter umwandeln");

				b.setTo(a);

				for (int j = 0; j <= lim1; j++) {
					if (j > 0)
						check = b.turnIntoParent(1);
					if (!check)
						throw new RuntimeException("Kann nicht in Elter umwandeln");
					prefixSet.add(b.clone());
					// put replaces a Node already stored for an equal prefix with a fresh one.
					// Nothing is lost, because decorations are only added after the build.
					Node nd = new Node(b.toShortString());
					nodeSet.put(b.clone(), nd);
					// Erzeuge Kanten
					tmp = b.clone();
					// The edge is added only when turnIntoParent succeeds on the copy, so b itself
					// stays unchanged for the next j step.
					if (tmp.turnIntoParent(0))
						edgeSet.add(new Edge(b.toShortString(), tmp.toShortString()));
					tmp = b.clone();
					if (tmp.turnIntoParent(1))
						edgeSet.add(new Edge(b.toShortString(), tmp.toShortString()));
				}
			}

		}
	}


	/**
	 * Works like addItems2D with a third nested loop, so an element yields (lim0 + 1) * (lim1 + 1)
	 * * (lim2 + 1) prefixes. Each prefix also has its short string printed.
	 */
	public void addItems3D(List<Element> data) {
		Element a = data.get(0).clone();
		Element b = a.clone();
		Element c = a.clone();
		Element tmp = a.clone();
		boolean check = true;

		for(Element e: data) {
			a.setTo(e);
			int lim0 = a.getLevel(0);
			int lim1 = a.getLevel(1);
			int lim2 = a.getLevel(2);

			for (int i = 0; i <= lim0; i++) {
				if (i > 0)
					check = a.turnIntoParent(0);
				if (!check)
					throw new RuntimeException("Kann nicht in Elter umwandeln");

				b.setTo(a);

				for (int j = 0; j <= lim1; j++) {
					if (j > 0)
						check = b.turnIntoParent(1);
					if (!check)
						throw new RuntimeException("Kann nicht in Elter umwandeln");
					// c restarts from b for each j, just as b restarts from a.
					c.setTo(b);

					for (int k = 0; k <= lim2; k++) {
						if (k > 0)
							check = c.turnIntoParent(2);
						if (!check)
							throw new RuntimeException("Kann nicht in Elter umwandeln");
						prefixSet.add(c.clone());
						Node nd = new Node(c.toShortString());
						nodeSet.put(c.clone(), nd);
						System.out.println(c.toShortString());

						// Erzeuge Kanten
						tmp = c.clone();
						if (tmp.turnIntoParent(0))
							edgeSet.add(new Edge(c.toShortString(), tmp.toShortString()));
						tmp = c.clone();
						if (tmp.turnIntoParent(1))
							edgeSet.add(new Edge(c.toShortString(), tmp.toShortString()));
						tmp = c.clone();
						if (tmp.turnIntoParent(2))
							edgeSet.add(new Edge(c.toShortString(), tmp.toShortString()));
					}
				}
			}

		}
	}

	/**
	 * Adds the element, then climbs one level at a time to level 0, adding each ancestor and an
	 * edge from child to parent. tmp keeps the child from before each step.
	 */
	public void addItems1D(List<Element> data) {
		Element a = data.get(0).clone();
		Element tmp = a.clone();
		boolean check = true;

		for(Element e: data) {
			a.setTo(e);
			// Erzeuge Ind.-Knoten
			prefixSet.add(a.clone());
			Node nd = new Node(a.toShortString());
			nodeSet.put(a.clone(), nd);
			int lim0 = a.getLevel(0);

			for (int i = 1; i <= lim0; i++) {
				tmp.setTo(a);
				check = a.turnIntoParent(0);
				if (!check)
					throw new RuntimeException("Kann nicht in Elter umwandeln");
				// Erzeuge Ind.-Knoten des Vaters
				prefixSet.add(a.clone());
				nd = new Node(a.toShortString());
				nodeSet.put(a.clone(), nd);
				// Erzeuge Kante
				edgeSet.add(new Edge(tmp.toShortString(), a.toShortString()));

			}
		}
	}


	/**
	 * Fails when Exact knows a different number of prefixes than the lattice, or when any prefix
	 * count differs. The checked count is then appended as "f* = count".
	 */
	private void addTrueAbsoluteFreq(Exact myExact) {
		HashMap<Element, Integer> f = myExact.dumpf();

		if (f.size() != nodeSet.size()) throw new RuntimeException("Plotter.addTrueAbsoluteFreq: f.size() != nodeSet.size() ");
		Node nd;
		int count;
		for (Element el : nodeSet.keySet()) {
			nd = nodeSet.get(el);
			count = prefixSet.count(el);
			System.out.println(el + " " + count + "     " + f.get(el));
			if (count != f.get(el))
				throw new RuntimeException("Plotter.addTrueAbsoluteFreq: count != exact.getf.get(el)");
			nd.setLabel(nd.getLabel() + "\nf* = " + count);

		}
	}


	/**
	 * Prefixes missing from the discounted map are labeled with 0.
	 */
	private void addTrueDiscountedFreq(Exact myExact, double phi) {
		HashMap<Element, Integer> F = myExact.dumpF(phi);


		Node nd;
		Integer countObj;
		int count;
		for (Element el : nodeSet.keySet()) {
			nd = nodeSet.get(el);
			countObj = F.get(el);
			if (countObj == null) count = 0;
			else count = countObj.intValue();

			nd.setLabel(nd.getLabel() + "\nF* = " + count);

		}
	}


	/**
	 * Colors by sqrt(f / N) on a white-to-yellow-to-red scale with a knee at 0.2. For example,
	 * with N = 100 and f = 1, rel = 0.1, so blue = 255 - floor(127.5) = 128 and the code is
	 * #FFFF80. With f = 64, rel = 0.8, so green = 255 - floor(191.25) = 64 and the code is
	 * #FF4000.
	 */
	private void addColoring_f(Exact myExact) {
		double thresh = 0.2;
		double rel;
		int red, green, blue;
		Node nd;
		HashMap<Element, Integer> f = myExact.dumpf();

		int count;
		for (Element el : nodeSet.keySet()) {
			nd = nodeSet.get(el);
			count = f.get(el);
			rel = ((double) count / (double) myExact.getN());
			rel = Math.sqrt(rel);
			if (rel > thresh) {
				red = 255;
				blue = 0;
				green = 255 - (int) Math.floor((rel - thresh) * 255. / (1. - thresh));
			} else {
				red = 255;
				blue = 255 - (int) Math.floor(rel * 255. / thresh);
				green = 255;
			}
			nd.setColor(red, green, blue);
		}
	}


	/**
	 * Colors by sqrt(min(F / N / phi, 1)), so any prefix with F at or above phi * N is full red.
	 * For example, with phi = 0.02, N = 1000 and F = 5, rel = sqrt(0.25) = 0.5, green = 255 -
	 * floor(95.625) = 160, and the code is #FFA000.
	 */
	private void addColoring_F(Exact myExact, double phi) {
		double thresh = 0.2;
		double rel;
		int red, green, blue;
		Node nd;
		HashMap<Element, MultiHitterInfo> hitter = myExact.outputSet(phi, true);
		HashMap<Element, Integer> F = myExact.dumpF(phi);

		Integer countObj;
		int count;
		for (Element el : nodeSet.keySet()) {
			nd = nodeSet.get(el);

			countObj = F.get(el);
			if (countObj == null) count = 0;
			else count = countObj.intValue();

			rel = ((double) count / (double) myExact.getN());
			rel /= phi;
			rel = Math.min(rel, 1.);
			rel = Math.sqrt(rel);
			if (rel > thresh) {
				red = 255;
				blue = 0;
				green = 255 - (int) Math.floor((rel - thresh) * 255. / (1. - thresh));
			} else {
				red = 255;
				blue = 255 - (int) Math.floor(rel * 255. / thresh);
				green = 255;
			}
			nd.setColor(red, green, blue);

			// True alneza are drawn blue over the gradient.
			if (hitter.containsKey(el)) nd.setColor("blue");
		}
	}


	/**
	 * For algorithms that are not AbstractComplexHHH, every node gets a thick border, and also
	 * turns red when red is true. Otherwise only the nodes that dumpElement returns get the thick
	 * border, the red color and a "(g, m, delta)" label. The other nodes turn white when red is
	 * true and show "( - , - , delta)".
	 */
	public void addDump(AbstractHHH partAnc, boolean red) {
		Node nd;
		if (!(partAnc instanceof AbstractComplexHHH)) {
			for (Element el : nodeSet.keySet()) {
				nd = nodeSet.get(el);
				nd.setMargin("5.0");
				if (red) nd.setColor("red");
			}
			return;
		}

		AbstractComplexHHH complex = (AbstractComplexHHH) partAnc;
		MultiStringElement msi;
		for (Element el : nodeSet.keySet()) {
			nd = nodeSet.get(el);
			if (red) nd.setColor("white");
			msi = complex.dumpElement(el);
			if (msi == null) {
				nd.setLabel(nd.getLabel() + "\n( - , - , " + complex.instantiateDelta(el) + ")");
				continue;
			}

			nd.setMargin("5.0");

			if (red) {
				nd.setColor("red");
			}

			nd.setLabel(nd.getLabel() + "\n(" + msi.g + ", " + msi.m + ", " + msi.delta + ")");

		}
	}


	/**
	 * A node already lightblue from addExactHHH turns green, meaning both sets hold it. Otherwise
	 * it turns yellow. Every hitter key is looked up in nodeSet.
	 */
	public void addApproxHHH(HashMap<Element, MultiHitterInfo> hitter) {
		Node nd;
		for (Element el : hitter.keySet()) {
			nd = nodeSet.get(el);
			if (nd.color.equals("lightblue")) nd.setColor("green");
			else nd.setColor("yellow");
		}
	}


	/**
	 * Mirrors addApproxHHH: a node that is already yellow turns green, and the others turn
	 * lightblue. Exact hitters are also drawn as ellipses.
	 */
	public void addExactHHH(HashMap<Element, MultiHitterInfo> hitter) {
		Node nd;
		for (Element el : hitter.keySet()) {
			nd = nodeSet.get(el);
			nd.setShape("ellipse");
			if (nd.color.equals("yellow")) nd.setColor("green");
			else nd.setColor("lightblue");
		}
	}


	/**
	 * Appends "(f - delta; f + delta; F)" from the algorithm's estimates. Absent entries count as
	 * 0. For example, estimated f = 10 with delta 3 gives "(7; 13; F)".
	 */
	private void addEstimates(AbstractHHH partAnc, double phi) {
		HashMap<Element, Integer> F = partAnc.dumpF(phi);
		HashMap<Element, Integer> f = partAnc.dumpf();

		Node nd;
		int delta, estf, estF, fmin, fmax;
		for (Element el : nodeSet.keySet()) {
			nd = nodeSet.get(el);
			delta = partAnc.instantiateDelta(el);

			if (f.get(el) != null) estf = f.get(el);
			else estf = 0;

			fmin = estf - delta;
			fmax = estf + delta;
			if (F.get(el) != null) estF = F.get(el);
			else estF = 0;
			nd.setLabel(nd.getLabel() + "\n(" + fmin + "; " + fmax + "; " + estF + ")");

		}
	}


	/**
	 * Writes the header, all nodes, all edges and the footer in that order, one element per line.
	 * Failures while opening the file are rethrown as RuntimeException. The writer is closed after
	 * writing.
	 */
	public void plot() {
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?> <graphml xmlns=\"http://graphml.graphdrawing.org/xmlns/graphml\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:y=\"http://www.yworks.com/xml/graphml\" xsi:schemaLocation=\"http://graphml.graphdrawing.org/xmlns/graphml http://www.yworks.com/xml/schema/graphml/1.0/ygraphml.xsd\">   <key for=\"node\" id=\"d0\" yfiles.type=\"nodegraphics\"/>   <key for=\"edge\" id=\"d1\" yfiles.type=\"edgegraphics\"/>   <key id=\"d2\" for=\"edge\" attr.name=\"weight\" attr.type=\"double\"/> <graph edgedefault=\"directed\">\n";
		String foot = "</graph></graphml>";
		Node nd = null;


		try {
			outData = new FileWriter(file);
			out = new BufferedWriter(outData);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		try {
			out.write(head);
			for(Element el : nodeSet.keySet()){
				nd = nodeSet.get(el);
				out.write(nd + System.getProperty("line.separator"));
			}
			for (Edge myEdge : edgeSet) {
				out.write(myEdge + System.getProperty("line.separator"));
			}
			out.write(foot);
		} catch (FileNotFoundException e) {
			System.out.print(e.getMessage());
		} catch (IOException e) {
		}
		try {
			out.close();
		} catch (IOException e) {
			System.out.println("CloseWrite: Error: " + e.getMessage());
		}

	}

	/**
	 * Maps algoType back to a name for the summary line and throws on any other value.
	 */
	private static String algoString(int algoType){
		switch(algoType){
			case PART_ANC:
				return "PART_ANC";
			case FULL_ANC:
				return "FULL_ANC";
			default:
				throw new RuntimeException("Algorithmus angeben!");
		}
	}


	/**
	 * The id is both the GraphML node id and the first label line. Edge uses the same
	 * toShortString values, so edges point at these ids.
	 */
	private class Node {


		String id;
		String label;
		/**
		 * color holds a name, and translateColors turns it into the hex colorCode that is written
		 * out. The name "custom" takes its code from customCode.
		 */
		String color = "white";
		String colorCode;
		String customCode;
		String shape = "roundrectangle";
		String margin = "1.0";


		public Node(String id) {
			this.id = id;
			this.label = id;
			translateColors();
		}

		/**
		 * Builds two-digit uppercase hex for each channel, padding values below 16. For example,
		 * (255, 64, 0) gives "#FF4000".
		 */
		public void setColor(int red, int green, int blue) {
			this.color = "custom";

			String code = "#";
			if (red < 16) code += "0";
			code += Integer.toHexString(red).toUpperCase();
			if (green < 16) code += "0";
			code += Integer.toHexString(green).toUpperCase();
			if (blue < 16) code += "0";
			code += Integer.toHexString(blue).toUpperCase();
			this.customCode = code;
			this.colorCode = code;
		}

		/**
		 * A name missing from translateColors leaves colorCode at its previous value.
		 */
		public void setColor(String color) {
			this.color = color;
			translateColors();
		}

		public void setShape(String shape) {
			this.shape = shape;
		}

		public void setMargin(String margin) {
			this.margin = margin;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		/**
		 * translateColors runs again so that the written fill always matches the current color
		 * name.
		 */
		public String toString() {
			translateColors();
			String s = "<node id=\"" + id + "\">\n"
					+ "<data key=\"d0\"><y:ShapeNode><y:Geometry height=\"83.505859375\""
					+ " width=\"64.697265625\" x=\"-32.3486328125\" y=\"-41.7529296875\"/>"
					+ "<y:Fill color=\"" + colorCode + "\""
					+ "  transparent=\"false\"/><y:BorderStyle type=\"line\""
					+ " width=\"" + margin + "\" color=\"#000000\" /><y:NodeLabel x=\"2\""
					+ " y=\"2\" visible=\"true\" alignment=\"center\" fontFamily="
					+ "\"Dialog\" fontSize=\"12\" fontStyle=\"plain\" textColor=\""
					+ "#000000\" modelName=\"internal\" modelPosition=\"c\""
					+ " autoSizePolicy=\"content\">" + label + "</y:NodeLabel>"
					+ "<y:Shape type=\"" + shape + "\"/></y:ShapeNode></data>\n</node>\n";
			return s;
		}

		/**
		 * Equality and hashCode follow the label, which setLabel changes. Nodes are stored only as
		 * map values here, so this does not affect nodeSet lookups.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof Node)) return false;
			Node n = (Node) o;
			return this.label.equals(n.label);
		}

		public int hashCode() {
			return label.hashCode();
		}

		private void translateColors() {
			if (this.color.equalsIgnoreCase("lightblue"))  this.colorCode = "#44CCFF";
			if (this.color.equalsIgnoreCase("blue")) this.colorCode = "#33CCCC";
			if (this.color.equalsIgnoreCase("yellow")) this.colorCode = "#FFCC00";
			if (this.color.equalsIgnoreCase("white")) this.colorCode = "#FFFFFF";
			if (this.color.equalsIgnoreCase("green")) this.colorCode = "#33CC33";
			if (this.color.equalsIgnoreCase("red")) this.colorCode = "#FF3333";
			if (this.color.equalsIgnoreCase("custom")) this.colorCode = this.customCode;
		}
	}


	private class Edge {
		String source;
		String target;

		public Edge(String source, String target) {
			this.source = source;
			this.target = target;
		}

		/**
		 * The edge id joins source and target with "->", so the id is unique for each distinct
		 * pair kept in edgeSet.
		 */
		public String toString() {
			String s = "<edge id=\"" + source + "->" + target + "\" source=\"" + source + "\" target=\"" + target + "\">"
					+ "<data key=\"d1\"><y:PolyLineEdge><y:LineStyle color=\"#000000\""
					+ " type=\"line\" width=\"1.0\"/><y:Arrows source=\"none\" target=\""
					+ "standard\"/></y:PolyLineEdge></data></edge>\n";

			return s;
		}

		public boolean equals(Object o) {
			if (!(o instanceof Edge)) return false;
			Edge n = (Edge) o;
			return (this.source.equals(n.source) && this.target.equals(n.target));
		}

		/**
		 * The hash is built from the same two fields that equals compares, which keeps the
		 * deduplication in edgeSet consistent.
		 */
		public int hashCode() {
			return (source + " -> " + target).hashCode();
		}
	}
}
