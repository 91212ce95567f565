/*
 * Value object for three int counts of a hitter: equals and hashCode use all three fields, so two
 * infos compare equal only when fmin, fmax and F all agree.
 */
package alneza.multi;

/**
 * Schranken eines Hitters: fmin, fmax und die diskontierte Haeufigkeit F.
 */
public class MultiHitterInfo {

	public int fmin;
	public int fmax;
	public int F;

	public MultiHitterInfo(int fmin, int fmax, int F) {
		this.fmin = fmin;
		this.fmax = fmax;
		this.F = F;
	}

	public boolean equals(Object o) {
		if (!(o instanceof MultiHitterInfo))
			return false;
		MultiHitterInfo other = (MultiHitterInfo) o;
		return fmin == other.fmin && fmax == other.fmax && F == other.F;
	}

	public int hashCode() {
		// For example, (1, 2, 3) hashes to (31 + 2) * 31 + 3 = 1026.
		return (31 * fmin + fmax) * 31 + F;
	}

	public String toString() {
		return " ( fmin = " + fmin + ", fmax = " + fmax + ", F = " + F + " ) ";
	}

	public String toShortString() {
		return fmin + " " + fmax + " " + F;
	}
}
