/*
 * Runs the plain extraction operator on three small strace logs wrapped in host example sets, and
 * checks what it returns. run builds a fresh operator with phi 0.1 and a cache under the temporary
 * root, applies any extra name and value pairs, and returns the output container. hitters reads a
 * row's hitter set back through the object mapping of its structID attribute. The tests compare
 * these sets with the HHHResult and the table renderer, check the distance measures, and check how
 * the cache and operator defaults behave.
 */
package com.solrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.ObjectAttribute;
import com.solrevex.gui.renderer.hhh.HHHTableRenderer;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.preprocessing.hhhitter.HHHExtractionPlain;
import com.solrevex.operator.preprocessing.hhhitter.HHHResult;
import com.solrevex.tools.math.similarity.DistanceMeasures;
import com.solrevex.tools.math.similarity.SimilarityMeasure;

import alneza.multi.Element;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-in driven as HostExample drives it.
 */
public class PluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String log(String name, String text) throws IOException {
		File f = tmp.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	/**
	 * Log a reads /etc/hosts twice, b reads it once and then writes /home/u/f twice, and c only
	 * opens and closes /tmp/z, so a and b share a path while c shares none with a.
	 */
	List<String> logs() throws IOException {
		return Arrays.asList(
				log("a.log", "1 open(\"/etc/hosts\", O_RDONLY) = 3\n1 read(3, \"x\", 10) = 1\n1 read(3, \"x\", 10) = 1\n"
						+ "1 close(3) = 0\n"),
				log("b.log", "1 open(\"/etc/hosts\", O_RDONLY) = 3\n1 read(3, \"x\", 10) = 1\n1 close(3) = 0\n"
						+ "1 open(\"/home/u/f\", O_WRONLY) = 3\n1 write(3, \"x\", 10) = 1\n1 write(3, \"x\", 10) = 1\n"),
				log("c.log", "1 open(\"/tmp/z\", O_RDWR) = 4\n1 close(4) = 0\n"));
	}

	/**
	 * The parameters come in name and value pairs; an odd count makes parameters[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	IOContainer run(List<String> logs, String... parameters) throws Exception {
		Operator op = new OperatorDescription(HHHExtractionPlain.class).createOperatorInstance();
		op.setParameter(HHHExtractionPlain.PHI, "0.1");
		op.setParameter(HHHExtractionPlain.CACHE_PATH, tmp.getRoot() + "/cache");
		for (int i = 0; i < parameters.length; i += 2)
			op.setParameter(parameters[i], parameters[i + 1]);
		return op.apply(new IOContainer(HostExample.exampleSet(logs, Arrays.asList("open", "read", "write", "close"))));
	}

	@SuppressWarnings("unchecked")
	static Set<Element> hitters(ExampleSet set, int row) {
		ObjectAttribute<?> structID = (ObjectAttribute<?>) set.getAttributes().get("structID");
		return (Set<Element>) structID.getMapping().mapObjectIndex((int) set.getExample(row).getNumericalValue(structID));
	}

	@Test
	public void testExtractionMeasuresAndTable() throws Exception {
		List<String> logs = logs();
		// The cache is off so that all three logs are read, and DATASTRUCT true is why a
		// dataStructID attribute is expected below.
		IOContainer out = run(logs, HHHExtractionPlain.USE_CACHE, "false", HHHExtractionPlain.DATASTRUCT, "true");
		HHHResult result = (HHHResult) out.remove(HHHResult.class);
		ExampleSet set = (ExampleSet) out.remove(ExampleSet.class);
		for (int i = 0; i < 3; i++)
			assertEquals(result.getAllAlneza().get(i), hitters(set, i));
		assertTrue(hitters(set, 0).toString().contains("( /etc/hosts (s) | /1/2/1/0/0/0 (i) )"));
		assertTrue(set.getAttributes().get("dataStructID") != null);

		// The table has one row per log, with the log path in column 0 and the hitters text in
		// column 2.
		TableModel table = new HHHTableRenderer().getTableModel(result, out, true);
		assertEquals(3, table.getRowCount());
		assertEquals(logs.get(2), table.getValueAt(2, 0));
		assertTrue(table.getValueAt(2, 2).toString().contains("/tmp/z | /FILESYS/open/3"));

		// The measures below are created by name only after initPlugin has run.
		PluginInit.initPlugin();
		// Each pair is the measure type number and the name given to
		// DistanceMeasures.createMeasure.
		String[][] measures = { { "1", "OGM Similarity" }, { "1", "Cormode Similarity" }, { "1", "BGM Similarity" },
				{ "1", "BGM2 Similarity" }, { "1", "Data Structure Similarity" }, { "3", "ClassLoaderBugSimilarity" } };
		double[] a = HostExample.values(set, set.getExample(0));
		double[] b = HostExample.values(set, set.getExample(1));
		double[] c = HostExample.values(set, set.getExample(2));
		for (String[] m : measures) {
			SimilarityMeasure measure = DistanceMeasures.createMeasure(Integer.parseInt(m[0]), m[1]);
			measure.init(set);
			// A row's distance to itself must be 0 within 1e-9 for every measure.
			assertEquals(m[1], 0, measure.calculateDistance(a, a), 1e-9);
			// a and b share /etc/hosts, c shares nothing with a
			assertTrue(m[1], measure.calculateDistance(a, b) < measure.calculateDistance(a, c));
		}
	}

	@Test
	public void testCache() throws Exception {
		List<String> logs = logs();
		// Without extra parameters the operator's default cache setting applies, and the cache
		// directory is still empty.
		ExampleSet first = (ExampleSet) run(logs).remove(ExampleSet.class);
		// a cold cache computes the hitters
		assertTrue(hitters(first, 0).size() > 1);
		// A FileWriter opened without append truncates log a to zero bytes.
		new FileWriter(logs.get(0)).close();
		ExampleSet second = (ExampleSet) run(logs).remove(ExampleSet.class);
		// the emptied log is not read again: its hitters come from the cache
		for (int i = 0; i < 3; i++)
			assertEquals(hitters(first, i), hitters(second, i));
	}

	@Test
	public void testOnlyTheId() throws Exception {
		// Only USE_CACHE is set, so phi and the cache path keep the operator's defaults.
		Operator op = new OperatorDescription(HHHExtractionPlain.class).createOperatorInstance();
		op.setParameter(HHHExtractionPlain.USE_CACHE, "false");
		ExampleSet set = (ExampleSet) op.apply(new IOContainer(HostExample.exampleSet(logs(), Arrays.<String>asList())))
				.remove(ExampleSet.class);
		// no regular attribute: no call is used, only the root is left
		assertEquals("[( * (s) | /0/0/0/0/0/0 (i) )]", hitters(set, 0).toString());
	}

	@Test
	public void testIdWithoutSlash() throws Exception {
		// a log in the working directory, named without a "/"
		new FileWriter("c14.log").append("1 open(\"/tmp/z\", O_RDWR) = 4\n1 close(4) = 0\n").close();
		try {
			assertEquals(2, hitters((ExampleSet) run(Arrays.asList("c14.log")).remove(ExampleSet.class), 0).size());
			// its cache file lies in the cache directory
			assertEquals(1, Files.walk(tmp.getRoot().toPath()).filter(p -> p.endsWith("c14.log.hhh")).count());
		} finally {
			new File("c14.log").delete();
		}
	}
}
