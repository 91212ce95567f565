// Stand-in for the Solrevex host: annotations of an IO object.
package com.solrevex.operator;

import java.util.LinkedHashMap;

/**
 * Key-value annotations of an IO object.
 */
public class Annotations extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
