package com.solrevex.operator.preprocessing.hhhitter;

/**
 * The OGM similarity under its own class, registered by PluginInit when the plugin is loaded;
 * the host creates it by reflection.
 */
public class ClassLoaderBugSimilarity extends OGMSimilarity {

	private static final long serialVersionUID = 1L;
}
