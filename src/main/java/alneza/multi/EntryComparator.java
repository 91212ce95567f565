/*
 * Orders multiset entries by ascending count, breaking ties with Element.compareTo, which compares
 * string entries first, then packed ints.
 */
package alneza.multi;

import com.google.common.collect.Multiset;

import java.util.Comparator;

public class EntryComparator implements Comparator<Multiset.Entry<Element>>{

	public int compare(Multiset.Entry<Element> a,Multiset.Entry<Element> b){
		int erg=a.getCount()-b.getCount();
		if(erg!=0)
			return erg;
		return a.getElement().compareTo(b.getElement());
	}

}
