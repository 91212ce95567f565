// Stand-in for the Solrevex host: base class of IO objects.
package com.solrevex.operator;

import java.io.Serializable;

/**
 * An IO object with its own annotations.
 */
public abstract class AbstractIOObject implements IOObject, Serializable {

	private static final long serialVersionUID = 1L;

	private Annotations annotations = new Annotations();

	public Annotations getAnnotations() {
		return annotations;
	}
}
