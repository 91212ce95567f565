/*
 * Variant of AbstractComplexHHH whose insert stores one node for the element alone, with g = count
 * and m = delta; its children check always passes and it adds nothing to the next parent set.
 */
package alneza.multi;

import java.util.HashSet;

/**
 * Partial Ancestry: Eltern werden beim Einfuegen nicht angelegt.
 */
public class PartAncHHH extends AbstractComplexHHH {

    public PartAncHHH(double epsilon, Parameter p) {
        super(epsilon, p);
    }

    @Override
    protected void specializedInsert(Element e, int count, int delta) {
        // delta kommt von den naechsten gespeicherten Vorfahren
        if (delta < 0) {
            // A negative delta means none was given, so instantiateDelta supplies one.
            delta = instantiateDelta(e);
        }
        MultiStringElement m = new MultiStringElement(count, delta, delta);
        this.triePut(e, m);
    }

    @Override
    protected boolean checkChildren(Element e, HashSet<Element> currentParentSet) {
        return true;
    }

    @Override
    protected void updateNextParentSet(Element e, HashSet<Element> nextParentSet) {
    }
}
