package alneza.multi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Relative Haeufigkeiten der Calls aus einer Datei mit Zeilen "name TAB anzahl" (wie sie
 * Utils.getGlobalHist liefert).
 */
public class Weights {

	private final HashMap<String, Double> freq = new HashMap<String, Double>();
	private final double unknown;

	/**
	 * @param d Wert fuer unbekannte Namen
	 */
	public Weights(String file, double d) throws IOException {
		unknown = d;
		HashMap<String, Long> counts = new HashMap<String, Long>();
		long sum = 0;
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line;
		while ((line = in.readLine()) != null) {
			String[] comps = line.split("\t");
			if (comps.length == 2) {
				long n = Long.parseLong(comps[1].trim());
				counts.put(comps[0].trim(), n);
				sum += n;
			}
		}
		in.close();
		for (String name : counts.keySet())
			freq.put(name, counts.get(name) / (double) sum);
	}

	public double getFreq(String name) {
		Double f = freq.get(name);
		return f == null ? unknown : f;
	}
}
