// Stand-in for the Solrevex host: a short example that plays the host's part to run the plug-in.
package com.solrevex;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AbstractAttribute;
import com.solrevex.example.table.ExampleTable;
import com.solrevex.example.table.NominalMapping;
import com.solrevex.gui.renderer.hhh.HHHTableRenderer;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.preprocessing.hhhitter.HHHExtractionPlain;
import com.solrevex.operator.preprocessing.hhhitter.HHHExtractionSpinczyk;
import com.solrevex.operator.preprocessing.hhhitter.HHHResult;
import com.solrevex.operator.preprocessing.hhhitter.HistoExtraction;
import com.solrevex.tools.math.similarity.DistanceMeasures;
import com.solrevex.tools.math.similarity.SimilarityMeasure;

import alneza.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Usage: HostExample &lt;strace log&gt;... : the HHH of each log, their distances and the table
 * rows of the result. HostExample --spinczyk &lt;data_path&gt; &lt;uid&gt;... : the HHH of the paths
 * each uid closed. HostExample --histo &lt;strace log&gt;... : the relative call frequencies of each log.
 */
public class HostExample {

	/** An attribute whose values are the indices of its strings. */
	public static class NominalAttribute extends AbstractAttribute {
		private static final long serialVersionUID = 1L;
		final List<String> values;

		public NominalAttribute(String name) {
			super(name, 1);
			values = new ArrayList<String>();
		}

		NominalAttribute(NominalAttribute a) {
			super(a);
			values = a.values;
		}

		public String getAsString(double value, int digits, boolean quoteNominal) {
			return values.get((int) value);
		}

		public void setMapping(NominalMapping nominalMapping) {
		}

		public Object clone() {
			return new NominalAttribute(this);
		}
	}

	/**
	 * An example set with the special attribute "id" (one value per given id) and a regular
	 * attribute per given name.
	 */
	public static ExampleSet exampleSet(List<String> ids, List<String> regular) {
		ExampleTable table = new ExampleTable(ids.size());
		ExampleSet set = new ExampleSet(table);
		NominalAttribute id = new NominalAttribute("id");
		table.addAttribute(id);
		set.getAttributes().setSpecial("id", id);
		for (String name : regular) {
			NominalAttribute attribute = new NominalAttribute(name);
			table.addAttribute(attribute);
			set.getAttributes().addRegular(attribute);
		}
		for (int i = 0; i < ids.size(); i++) {
			id.values.add(ids.get(i));
			set.getExample(i).setValue(id, i);
		}
		return set;
	}

	/** exampleSet(uids, ["uid"]) whose attribute "uid" holds the numbers. */
	public static ExampleSet uidSet(List<String> uids) {
		ExampleSet set = exampleSet(uids, Arrays.asList("uid"));
		for (int i = 0; i < uids.size(); i++)
			set.getExample(i).setValue(set.getAttributes().get("uid"), Integer.parseInt(uids.get(i)));
		return set;
	}

	/** The values of the regular attributes of an example, as a measure takes them. */
	public static double[] values(ExampleSet set, Example example) {
		List<Double> values = new ArrayList<Double>();
		for (Attribute attribute : set.getAttributes())
			values.add(example.getNumericalValue(attribute));
		double[] res = new double[values.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = values.get(i);
		return res;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 1 && args[0].equals("--spinczyk")) {
			Operator op = new OperatorDescription(HHHExtractionSpinczyk.class).createOperatorInstance();
			op.setParameter(HHHExtractionSpinczyk.DATA_PATH, args[1]);
			// the numbered logs of data_path, from file0000000.log on
			String[] logs = new File(args[1]).list((dir, name) -> name.matches("file\\d{7}\\.log"));
			op.setParameter(HHHExtractionSpinczyk.LAST_FILE, "" + (logs.length - 1));
			op.setParameter(HHHExtractionSpinczyk.USE_CACHE, "false");
			IOContainer in = new IOContainer(uidSet(Arrays.asList(args).subList(2, args.length)));
			HHHResult result = (HHHResult) op.apply(in).remove(HHHResult.class);
			for (int i = 0; i < result.getNames().size(); i++)
				System.out.println("uid " + result.getNames().get(i) + ": " + result.getAllAlneza().get(i));
			return;
		}
		if (args.length > 0 && args[0].equals("--histo")) {
			Operator op = new OperatorDescription(HistoExtraction.class).createOperatorInstance();
			IOContainer in = new IOContainer(exampleSet(Arrays.asList(args).subList(1, args.length), Utils.getFixedCalls()));
			ExampleSet set = (ExampleSet) op.apply(in).remove(ExampleSet.class);
			for (Example e : set) {
				String line = e.getValueAsString(set.getAttributes().getSpecial("id"), 3, false) + ":";
				for (Attribute a : set.getAttributes())
					line += e.getNumericalValue(a) > 0 ? " " + a.getName() + "=" + e.getNumericalValue(a) : "";
				System.out.println(line);
			}
			return;
		}
		PluginInit.initPlugin();
		Operator op = new OperatorDescription(HHHExtractionPlain.class).createOperatorInstance();
		op.setParameter(HHHExtractionPlain.USE_CACHE, "false");
		// a host's id holds the log's path with its directory
		List<String> logs = Arrays.stream(args).map(log -> new File(log).getAbsolutePath()).toList();
		IOContainer out = op.apply(new IOContainer(exampleSet(logs, Utils.getFixedCalls())));
		HHHResult result = (HHHResult) out.remove(HHHResult.class);
		ExampleSet set = (ExampleSet) out.remove(ExampleSet.class);
		for (int i = 0; i < result.getNames().size(); i++)
			System.out.println(result.getNames().get(i) + ": " + result.getAllAlneza().get(i));

		SimilarityMeasure measure = DistanceMeasures.createMeasure(1, "OGM Similarity");
		measure.init(set);
		for (Example a : set)
			for (Example b : set)
				System.out.println("OGM distance " + a.getValueAsString(set.getAttributes().getSpecial("id"), 3, false)
						+ " - " + b.getValueAsString(set.getAttributes().getSpecial("id"), 3, false) + ": "
						+ measure.calculateDistance(values(set, a), values(set, b)));

		TableModel table = new HHHTableRenderer().getTableModel(result, out, true);
		for (int row = 0; row < table.getRowCount(); row++) {
			String line = "";
			for (int col = 0; col < table.getColumnCount(); col++)
				line += (col > 0 ? " | " : "") + table.getValueAt(row, col);
			System.out.println(line);
		}
	}
}
