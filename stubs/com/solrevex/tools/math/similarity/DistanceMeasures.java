// Stand-in for the Solrevex host: the registry of distance measures.
package com.solrevex.tools.math.similarity;

import java.util.HashMap;
import java.util.Map;

/**
 * Measure classes by type and name; the host creates a measure by reflection.
 */
public class DistanceMeasures {

	private static final Map<Integer, Map<String, Class<? extends SimilarityMeasure>>> MEASURES =
			new HashMap<Integer, Map<String, Class<? extends SimilarityMeasure>>>();

	public static void registerMeasure(int type, String name, Class<? extends SimilarityMeasure> measureClass) {
		MEASURES.computeIfAbsent(type, t -> new HashMap<String, Class<? extends SimilarityMeasure>>())
				.put(name, measureClass);
	}

	/**
	 * A new measure of the class registered under type and name, made with its no-argument
	 * constructor.
	 */
	public static SimilarityMeasure createMeasure(int type, String name) throws ReflectiveOperationException {
		return MEASURES.get(type).get(name).getConstructor().newInstance();
	}
}
