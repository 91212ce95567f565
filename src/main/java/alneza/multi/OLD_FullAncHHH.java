/*
 * Keeps every stored element's one-step parents stored as well, inserting them with zero count
 * before the element itself, and never removes an element while it is a parent of a surviving one.
 */
package alneza.multi;

import java.util.HashSet;

public class OLD_FullAncHHH extends OLD_AbstractComplexHHH {

    public OLD_FullAncHHH(double epsilon, Parameter p) {
        super(epsilon, p);
    }


    @Override
    protected void specializedInsert(Element e, int count, int delta){
        if (delta < 0) delta = bcurrent-1;
        for (int dim=0; dim<par.getDim(); dim++){
            Element p = e.clone();
            if (p.turnIntoParent(dim)){
                // Recurses up to the roots; afterwards trieGet(p) is certain to return an entry.
                insertWork(p, 0, false, false);
                delta = Math.min(delta, trieGet(p).m);
            }
        }
        // The new entry's delta and m both equal the smallest parent m, capped at bcurrent - 1.
        MultiStringElement m = new MultiStringElement(count, delta, delta);
        triePut(e,m);
    }

    @Override
    protected boolean checkChildren(Element e, HashSet<Element> currentParentSet) {
        //Elemente, die Elternteil eines verbliebenen Kindes sind, duerfen nicht entfernt werden
        return !currentParentSet.contains(e);
    }

    @Override
    protected void updateNextParentSet(Element e, HashSet<Element> nextParentSet){
        for (int i=0; i<par.getDim(); i++){
            Element p = e.clone();
            if (p.turnIntoParent(i)){
                nextParentSet.add(p);
            }
        }
    }
}
