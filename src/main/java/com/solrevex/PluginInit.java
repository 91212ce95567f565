package com.solrevex;

import com.solrevex.operator.preprocessing.hhhitter.ClassLoaderBugSimilarity;
import com.solrevex.tools.math.similarity.DistanceMeasures;

/**
 * The plugin initializer which registers the plugin's distance measures.
 */
public class PluginInit {

	public static void initPlugin() {
		// Registers ClassLoaderBugSimilarity under this display name with the shared distance
		// measure registry.
		DistanceMeasures.registerMeasure(3, "ClassLoaderBugSimilarity" , ClassLoaderBugSimilarity.class);
	}

}
