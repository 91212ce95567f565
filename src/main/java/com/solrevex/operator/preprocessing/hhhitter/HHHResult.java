package com.solrevex.operator.preprocessing.hhhitter;

import com.solrevex.operator.AbstractIOObject;

import alneza.multi.Element;

import java.util.List;
import java.util.Set;

/**
 * The hitter sets of the examples, by name, with the parameters used to compute them.
 */
public class HHHResult extends AbstractIOObject {

	private static final long serialVersionUID = 1L;

	private final ParameterWrapper pw;

	private final List<Set<Element>> alneza;

	private final List<String> names;

	/**
	 * names.get(i) names the example of alneza.get(i).
	 */
	public HHHResult(ParameterWrapper pw, List<Set<Element>> alneza, List<String> names) {
		this.pw = pw;
		this.alneza = alneza;
		this.names = names;
	}

	public List<Set<Element>> getAllAlneza() {
		return alneza;
	}

	public List<String> getNames() {
		return names;
	}

	/**
	 * The parameters of the run.
	 */
	@Override
	public String toString() {
		return pw.toString();
	}
}
