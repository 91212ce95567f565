/*
 * Mutable holder of the three int counters of a node; equals and hashCode cover all three, so
 * changing a field of an instance already in a hash set changes its hash.
 */
package alneza.multi;

/**
 * Zaehler eines Knotens der Datenstruktur: g, m und delta.
 */
public class MultiStringElement {

	public int g;
	public int m;
	public int delta;

	public MultiStringElement(int g, int m, int delta) {
		this.g = g;
		this.m = m;
		this.delta = delta;
	}

	public boolean equals(Object o) {
		if (!(o instanceof MultiStringElement))
			return false;
		MultiStringElement other = (MultiStringElement) o;
		return g == other.g && m == other.m && delta == other.delta;
	}

	public int hashCode() {
		return (31 * g + m) * 31 + delta;
	}

	public String toString() {
		return " ( g = " + g + ", m = " + m + ", delta = " + delta + " ) ";
	}

	public String toShortString() {
		return g + " " + m + " " + delta;
	}
}
