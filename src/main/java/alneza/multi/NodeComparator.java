package alneza.multi;

import java.util.Comparator;
import java.util.Map;

/**
 * Compares node entries by their keys.
 */
public class NodeComparator implements Comparator<Map.Entry<Element, MultiStringElement>> {

    /**
     * Compares two input parameters and decides which one is larger or smaller.
     */
    @Override
    public int compare(Map.Entry<Element, MultiStringElement> a, Map.Entry<Element, MultiStringElement> b)
    {
        // Orders entries by Element's natural ordering only. Values are ignored, so equal keys
        // compare as 0.
        return a.getKey().compareTo(b.getKey());
    }
}
