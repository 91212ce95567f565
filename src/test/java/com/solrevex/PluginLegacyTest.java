/*
 * Drives plug-in operators the way the host does. An OperatorDescription creates each instance,
 * parameters are set as strings, and apply takes an IOContainer holding example sets built by
 * HostExample. Results are taken out of the returned container by class. The tests cover the
 * per-uid extraction and its cache, the call histogram, the coarse population evaluator with a
 * stub inner operator, and depth counting of tree nodes.
 */
package com.solrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.struct.tree.AbstractKTreeNode;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.features.CoarsePopulationEvaluator;
import com.solrevex.operator.features.FeatureOperator;
import com.solrevex.operator.features.Individual;
import com.solrevex.operator.features.Population;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.operator.preprocessing.hhhitter.HHHExtractionSpinczyk;
import com.solrevex.operator.preprocessing.hhhitter.HHHResult;
import com.solrevex.operator.preprocessing.hhhitter.HistoExtraction;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-in's apply operators and the coarse feature selection, driven as the host drives
 * them.
 */
public class PluginLegacyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File write(File f, String text) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * Each call makes a fresh operator, so two calls share nothing but the cache directory. It
	 * reads the logs numbered up to LAST_FILE "1" with phi 0.2 for the uids 1000 and 1001, in that
	 * order.
	 */
	IOContainer spinczyk(File data) throws Exception {
		Operator op = new OperatorDescription(HHHExtractionSpinczyk.class).createOperatorInstance();
		op.setParameter(HHHExtractionSpinczyk.DATA_PATH, data.getPath());
		op.setParameter(HHHExtractionSpinczyk.LAST_FILE, "1");
		op.setParameter(HHHExtractionSpinczyk.PHI, "0.2");
		op.setParameter(HHHExtractionSpinczyk.CACHE_PATH, tmp.getRoot() + "/cache");
		return op.apply(new IOContainer(HostExample.uidSet(Arrays.asList("1000", "1001"))));
	}

	@Test
	public void testSpinczykAndItsCache() throws Exception {
		File data = tmp.newFolder("data");
		// The format fills each line with a uid and a file; the first log gets uid 1000 twice on
		// a.txt and uid 1001 on /etc/x.
		String r = "syscall: close, uid: %s, file: %s, gid: 100\n";
		write(new File(data, "file0000000.log"), String.format(r + r + r, 1000, "/home/u/a.txt", 1000, "/home/u/a.txt",
				1001, "/etc/x"));
		// The second log starts with a comment line and names b.txt as "//home/u/b.txt/", which
		// the check below expects as /home/u/b.txt.
		write(new File(data, "file0000001.log"), "# log 1\n" + String.format(r + "syscall: open, uid: 1000, file: /tmp/o, gid: 100\n"
				+ r, 1000, "/home/u/a.txt", 1000, "//home/u/b.txt/"));
		HHHResult first = (HHHResult) spinczyk(data).remove(HHHResult.class);
		// The names follow the order of the uids in the input set.
		assertEquals(Arrays.asList("1000", "1001"), first.getNames());
		// uid 1000 closed a.txt three times and b.txt once over both logs; the open does not count
		assertEquals("[( /home/u/a.txt (s) ), ( /home/u/b.txt (s) )]", new TreeSet<Object>(first.getAllAlneza().get(0)).toString());
		assertEquals("[( /etc/x (s) )]", first.getAllAlneza().get(1).toString());
		// each log is closed after reading
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath().startsWith(data.getCanonicalPath()));
		// the logs are gone: the second run reads its hitters from the cache
		for (File f : data.listFiles())
			f.delete();
		IOContainer out = spinczyk(data);
		assertEquals(first.getAllAlneza(), ((HHHResult) out.remove(HHHResult.class)).getAllAlneza());
		// Row 1 of the returned example set carries the same hitters as entry 1 of the result,
		// which belongs to uid 1001.
		assertEquals(first.getAllAlneza().get(1), PluginTest.hitters((ExampleSet) out.remove(ExampleSet.class), 1));
	}

	@Test
	public void testHisto() throws Exception {
		String log = write(tmp.newFile("a.log"), "1 open(\"/etc/hosts\", O_RDONLY) = 3\n1 read(3, \"x\", 10) = 1\n"
				+ "1 read(3, \"x\", 10) = 1\n1 close(3) = 0\n").getPath();
		Operator op = new OperatorDescription(HistoExtraction.class).createOperatorInstance();
		// The host set has one example for the log, with the attributes open, read and write. One
		// open and two reads make 3 counted calls, so the values are 1/3, 2/3 and 0 for write.
		ExampleSet set = (ExampleSet) op.apply(new IOContainer(HostExample.exampleSet(Arrays.asList(log),
				Arrays.asList("open", "read", "write")))).remove(ExampleSet.class);
		// close is no attribute: it does not count
		assertEquals("[0.3333333333333333, 0.6666666666666666, 0.0]", Arrays.toString(HostExample.values(set, set.getExample(0))));
	}

	@Test
	public void testCoarsePopulationEvaluator() throws Exception {
		// Records the attribute count of every example set the inner operator receives, showing
		// how many individuals were really evaluated and with how many features.
		final List<Integer> seen = new ArrayList<Integer>();
		FeatureOperator selection = new FeatureOperator(null) {};
		// The stub counts the attributes of its input and returns an empty PerformanceVector, so a
		// new performance object marks a real evaluation.
		selection.addOperator(new Operator(null) {
			public IOObject[] apply() throws com.solrevex.operator.OperatorException {
				int n = 0;
				for (Attribute a : ((ExampleSet) getInput(ExampleSet.class)).getAttributes())
					n++;
				seen.add(n);
				return new IOObject[] { new PerformanceVector() };
			}
		});
		ExampleSet set = HostExample.exampleSet(Arrays.asList("x"), Arrays.asList("a", "b", "c"));
		Population population = new Population();
		// Weights 1, 0, 0 select only attribute a; the other two individuals add b or c to it.
		Individual best = new Individual(new double[] { 1, 0, 0 });
		best.setPerformance(new PerformanceVector());
		population.setCurrentBest(best);
		population.add(new Individual(new double[] { 1, 1, 0 }));
		population.add(new Individual(new double[] { 1, 0, 1 }));
		// Freq.txt is written into the working directory, where the evaluator is run, and removed
		// in finally even when evaluate throws.
		File freq = write(new File("Freq.txt"), "a\t10\nb\t10\nc\t80\n");
		try {
			new CoarsePopulationEvaluator(selection, new IOContainer(), set, 0.6).evaluate(population);
		} finally {
			freq.delete();
		}
		// the best has 0.1; (0.2 - 0.1) / 0.2 < 0.6 takes the best's performance, (0.9 - 0.1) / 0.9 is
		// evaluated, on a clone with a and c only
		assertSame(best.getPerformance(), population.get(0).getPerformance());
		assertNotNull(population.get(1).getPerformance());
		assertNotSame(best.getPerformance(), population.get(1).getPerformance());
		// A single entry of 2 shows that only one individual was passed to the inner operator,
		// with two attributes.
		assertEquals(Arrays.asList(2), seen);
	}

	/**
	 * The abstract methods are stubbed out with empty bodies, so only the child handling inherited
	 * from AbstractKTreeNode is exercised.
	 */
	static AbstractKTreeNode node() {
		return new AbstractKTreeNode() {
			public void setKernelValue(Double kernelValue) {
			}

			public Double getKernelValue() {
				return null;
			}

			public String toString2() {
				return null;
			}

			public String getProduction() {
				return null;
			}
		};
	}

	@Test
	public void testDepthBelowCountsTheEdgeToTheChild() {
		// root has inner as its child and inner has a leaf, so the depth below is one edge from
		// the leaf to inner plus one from inner to root, 2.
		AbstractKTreeNode root = node(), inner = node();
		inner.addChild(node());
		root.addChild(inner);
		assertEquals(2, root.getDepthBelow());
	}
}
