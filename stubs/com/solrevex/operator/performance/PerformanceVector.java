// Stand-in for the Solrevex host: the performance of a model.
package com.solrevex.operator.performance;

import com.solrevex.operator.AbstractIOObject;

/**
 * The performance an operator chain measured.
 */
public class PerformanceVector extends AbstractIOObject {

	private static final long serialVersionUID = 1L;
}
