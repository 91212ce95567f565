/*
 * Holds a list of hitter sets together with the ParameterWrapper that produced them as one process
 * object.
 */
package com.solrevex.operator.preprocessing.hhhitter;

import com.solrevex.operator.AbstractIOObject;
import com.solrevex.operator.Annotations;
import com.solrevex.operator.IOConsumeOperator;

import alneza.multi.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HHHSets extends AbstractIOObject {
    private static final long serialVersionUID = -7560033990739364403L;

    /**
     * The two-argument constructor stores the given list itself, so add and getAllAlneza then act
     * on the caller's list.
     */
    ArrayList<Set<Element>> alneza = new ArrayList<Set<Element>>(); 
    ParameterWrapper pw;
    IOConsumeOperator X;
    
    public HHHSets(ParameterWrapper pw) {
        this.pw = pw;
    }
    
    public HHHSets(ParameterWrapper pw, ArrayList<Set<Element>> alneza) {
        this(pw);
        this.alneza = alneza;
    }
    
    public void add(Set<Element> set) {
        alneza.add(set);
    }
    
    public List<Set<Element>> getAllAlneza() {
        return alneza;
    }
    
    public ParameterWrapper getParameters() {
        return pw;
    }

    @Override
    public Annotations getAnnotations() {
	return null;
    }

    
}
