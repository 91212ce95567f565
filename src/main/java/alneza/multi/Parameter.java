package alneza.multi;

/**
 * Beschreibt die Dimensionen eines Elements: zuerst dimS String-Dimensionen (Indizes 0..dimS-1),
 * dann je eine Integer-Dimension pro Zeile von plength. Eine Zeile haelt die kumulierten
 * Bitlaengen ab 0, z.B. {0,8,16,24,32}; Level 1 liegt in den obersten Bits.
 */
public class Parameter {

	/** Hoehe einer String-Dimension. */
	static final int STRING_HEIGHT = 12;

	private final int dimS;
	private final byte[][] plength;
	private boolean mBug = false;
	private boolean bProb = false;
	private boolean optimizeOutput = false;

	public Parameter(int dimS) {
		this(dimS, new byte[0][]);
	}

	public Parameter(int dimS, byte[][] plength) {
		this.dimS = dimS;
		this.plength = plength;
	}

	public int getDim() {
		return dimS + plength.length;
	}

	public int getDimS() {
		return dimS;
	}

	public int getDimI() {
		return plength.length;
	}

	/**
	 * @return Maske der obersten plength[i][j] Bits der Integer-Dimension i
	 */
	public int getMask(int i, int j) {
		int bits = plength[i][j];
		// -1 << 32 ist -1, nicht 0
		if (bits <= 0)
			return 0;
		return -1 << (32 - bits);
	}

	public int getMaskLength(int i) {
		return plength[i].length;
	}

	public int getPlength(int i, int j) {
		return plength[i][j];
	}

	public int getWidth(int i, int j) {
		return plength[i][j] - plength[i][j - 1];
	}

	/**
	 * @return Hoehe der Dimension d
	 */
	public int gethi(int d) {
		if (d < dimS)
			return STRING_HEIGHT;
		return plength[d - dimS].length - 1;
	}

	/**
	 * @return Summe der Hoehen aller Dimensionen
	 */
	public int getL() {
		int l = 0;
		for (int d = 0; d < getDim(); d++)
			l += gethi(d);
		return l;
	}

	/**
	 * @return Anzahl der Label: Produkt der (Hoehe+1) aller Dimensionen
	 */
	public int getH() {
		int h = 1;
		for (int d = 0; d < getDim(); d++)
			h *= gethi(d) + 1;
		return h;
	}

	public boolean mBug() {
		return mBug;
	}

	public void setMBug(boolean mBug) {
		this.mBug = mBug;
	}

	public boolean bProb() {
		return bProb;
	}

	public void setBProb(boolean bProb) {
		this.bProb = bProb;
	}

	public boolean optimizeOutput() {
		return optimizeOutput;
	}

	public void setOptimizeOutput(boolean optimizeOutput) {
		this.optimizeOutput = optimizeOutput;
	}

	/**
	 * Jede Zeile beginnt mit "#", damit Testfalldateien sie nicht als Element lesen.
	 */
	public String toString() {
		String s = "# dimS = " + dimS + ", dimI = " + getDimI() + ", L = " + getL();
		for (int i = 0; i < plength.length; i++) {
			s += "\n# plength[" + i + "] = " + java.util.Arrays.toString(plength[i]);
		}
		s += "\n# mBug = " + mBug + ", bProb = " + bProb + ", optimizeOutput = " + optimizeOutput;
		return s;
	}
}
