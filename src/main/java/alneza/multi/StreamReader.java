package alneza.multi;

import com.google.common.collect.HashMultiset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Liest Elementzeilen (wie in Testfalldateien: mit "|" getrennt, String-Dimensionen zuerst) von
 * der Standardeingabe, z.B. aus PipeTests.
 */
public class StreamReader {

	private final Parameter par;
	private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	public StreamReader(Parameter par) {
		this.par = par;
	}

	/**
	 * Leert container und fuellt ihn mit bis zu n Elementen; andere Zeilen werden uebersprungen.
	 */
	public void readLoop(HashMultiset<Element> container, int n) {
		container.clear();
		String line;
		try {
			while (container.size() < n && (line = in.readLine()) != null) {
				if (!line.startsWith("/"))
					continue;
				String[] item = line.split("[|]");
				String[] eStr = new String[par.getDimS()];
				String[] eInt = new String[par.getDimI()];
				for (int i = 0; i < item.length; i++) {
					if (i < eStr.length)
						eStr[i] = item[i].trim();
					else
						eInt[i - eStr.length] = item[i].trim();
				}
				container.add(Element.createElement(eStr, eInt, par));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() {
		try {
			in.close();
		} catch (IOException e) {
		}
	}
}
