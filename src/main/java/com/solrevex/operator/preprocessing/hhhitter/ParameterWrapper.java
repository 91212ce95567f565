/*
 * Bundles the settings of a hitter run (hierarchy parameters, algorithm type, epsilon and phi) as
 * public fields; toString prints them one per line.
 */
package com.solrevex.operator.preprocessing.hhhitter;

import com.solrevex.tools.Tools;

import alneza.multi.AlgoType;
import alneza.multi.SysParameter;

public class ParameterWrapper {
    public SysParameter par;
    public AlgoType algo;
    public double epsilon, phi;
    
    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
	String cr = Tools.getLineSeparator();
	String resultString = par.toNiceString() + cr;
	resultString += "Epsilon: " + epsilon + cr;
	resultString += "Phi: " + phi + cr;
	resultString += "Algorithm: " + algo + cr;
	return resultString;
    }
    
}
