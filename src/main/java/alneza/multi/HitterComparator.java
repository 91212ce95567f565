/*
 * Orders hitter map entries by their Element keys through compareTo, ignoring the MultiHitterInfo
 * values.
 */
package alneza.multi;

import java.util.Comparator;
import java.util.Map;

/**
 * Sorts the HeavyHitter-HashMaps by key values.
 */
public class HitterComparator implements Comparator<Map.Entry<Element,MultiHitterInfo>> {

    @Override
    public int compare(Map.Entry<Element,MultiHitterInfo> a, Map.Entry<Element,MultiHitterInfo> b) {
        return a.getKey().compareTo(b.getKey());
    }
}
