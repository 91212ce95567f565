/*
 * Stores only the inserted element, with delta from instantiateDelta unless one is given, and lets
 * compress remove any entry that meets the bound, since no parent links are kept.
 */
package alneza.multi;

import java.util.HashSet;

public class OLD_PartAncHHH extends OLD_AbstractComplexHHH{

    public OLD_PartAncHHH(double epsilon, Parameter p){
        super(epsilon, p);

    }

    @Override
    protected void specializedInsert(Element e, int count, int delta){
        if (delta < 0) delta = instantiateDelta(e);
        MultiStringElement m = new MultiStringElement(count, delta, delta);
        triePut(e,m);
    }


    @Override
    protected boolean checkChildren(Element e, HashSet<Element> currentParentSet) {
        return true;
    }

    @Override
    protected void updateNextParentSet(Element e, HashSet<Element> nextParentSet){
    }
}
