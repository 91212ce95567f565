package alneza.multi;

import java.util.HashSet;

/**
 * Mitzaehlen von Count und Delta
 * Insert immer nur mit Count != 0
 */
public class  FullAncHHH extends AbstractComplexHHH {


    public FullAncHHH(double epsilon, Parameter p) {
        super(epsilon, p);
    }

    @Override
    protected void  specializedInsert(Element e, int count, int delta) {
        // A negative delta means the default bcurrent - 1 is used.
        if (delta < 0) {
            delta = (bcurrent - 1);
        }

        // Fuege bei jedem naechsten Parent ein und uebernehme dessen kleinstes m als Delta
        for (int dim = 0; dim < par.getDim(); dim++) {
            // Each existing parent is inserted with count 0 if absent. The new delta is capped by
            // the smallest parent m.
            Element p = e.clone();
            if (p.turnIntoParent(dim)) {
                insertWork(p, 0, false, false);
                delta = Math.min(delta, this.trieGet(p).m);
            }
        }
        MultiStringElement m = new MultiStringElement(count, delta, delta);
        this.triePut(e, m);
    }

    @Override
    protected boolean checkChildren(Element e, HashSet<Element> currentParentSet) {
        // Nur Elemente, die nicht selbst Parent eines getrimmten Elements sind, duerfen getrimmt werden
        return !currentParentSet.contains(e);
    }

    @Override
    protected void updateNextParentSet(Element e, HashSet<Element> nextParentSet) {
        // Speicher die Parents des kommenden Levels des getrimt Elements.
        for (int i = 0; i < par.getDim(); i++) {
            Element p = e.clone();

            if (p.turnIntoParent(i)) {
                nextParentSet.add(p);
            }
        }
    }
}
