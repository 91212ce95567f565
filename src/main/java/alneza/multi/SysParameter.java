package alneza.multi;

import alneza.tools.Utils;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Parameter fuer Systemcalls: PATH ist die String-Dimension, CALL, SEQUENCE und RETURN sind
 * Integer-Dimensionen. Intern steht PATH vorne, dann die Integer-Dimensionen in der uebergebenen
 * Reihenfolge; die Caps folgen derselben Umordnung.
 */
public class SysParameter extends Parameter {

	/** CALL: Gruppe, Call in der Gruppe, dann bis zu vier Codes des Parsers */
	private static final byte[] CALL_LENGTH = { 0, 4, 10, 16, 22, 27, 32 };
	/** SEQUENCE: vier flache Callnummern der Taxonomie, die neueste zuerst */
	private static final byte[] SEQUENCE_LENGTH = { 0, 8, 16, 24, 32 };
	/** RETURN: 1 = kein Fehler, 2 = Fehler */
	private static final byte[] RETURN_LENGTH = { 0, 2 };
	static final int SEQUENCE_HEIGHT = SEQUENCE_LENGTH.length - 1;

	/** Calls, deren Elemente keinen Pfad tragen (SysParser setzt "*") */
	private static final Collection<String> MIN_CALLS = Arrays.asList("select", "poll", "clock_gettime",
			"recvmsg", "recv", "send", "sendmsg", "sendto", "rt_sigaction", "munmap", "mprotect", "futex",
			"clone", "fork", "vfork", "unshare", "nanosleep", "gettimeofday", "time", "uname", "brk");

	private final DimType[] dims; // interne Reihenfolge
	private final int[] cap; // interne Reihenfolge
	private final boolean capDepth;
	private Taxonomy taxonomy = null;
	private HashSet<String> usedCalls = new HashSet<String>(Utils.getFixedCalls());

	public SysParameter(DimType[] dims) {
		this(dims, null);
	}

	/**
	 * @param cap Hoehe fuer dims[i], oder null fuer die vollen Hoehen
	 */
	public SysParameter(DimType[] dims, int[] cap) {
		super(count(dims, true), plength(dims));
		this.dims = new DimType[dims.length];
		this.cap = new int[dims.length];
		this.capDepth = cap != null;
		int k = 0;
		// erst PATH, dann die Integer-Dimensionen
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < dims.length; i++) {
				if ((dims[i] == DimType.PATH) == (pass == 0)) {
					this.dims[k] = dims[i];
					int full = (dims[i] == DimType.PATH) ? STRING_HEIGHT : length(dims[i]).length - 1;
					if (cap == null) {
						this.cap[k] = full;
					} else if (dims[i] == DimType.PATH) {
						this.cap[k] = cap[i];
					} else {
						this.cap[k] = Math.min(cap[i], full);
					}
					k++;
				}
			}
		}
	}

	private static int count(DimType[] dims, boolean path) {
		int n = 0;
		for (DimType d : dims) {
			if ((d == DimType.PATH) == path)
				n++;
		}
		return n;
	}

	private static byte[][] plength(DimType[] dims) {
		byte[][] plength = new byte[count(dims, false)][];
		int k = 0;
		for (DimType d : dims) {
			if (d != DimType.PATH)
				plength[k++] = length(d);
		}
		return plength;
	}

	private static byte[] length(DimType d) {
		switch (d) {
		case CALL:
			return CALL_LENGTH;
		case SEQUENCE:
			return SEQUENCE_LENGTH;
		case RETURN:
			return RETURN_LENGTH;
		default:
			throw new RuntimeException("Keine Integer-Dimension: " + d);
		}
	}

	/**
	 * Ein Cap senkt die Hoehe; PATH nimmt sein Cap als Hoehe.
	 */
	@Override
	public int gethi(int d) {
		return cap[d];
	}

	private int indexOf(DimType type) {
		for (int i = 0; i < dims.length; i++) {
			if (dims[i] == type)
				return i;
		}
		return -1;
	}

	public int pathDim() {
		return indexOf(DimType.PATH);
	}

	public int callDim() {
		return indexOf(DimType.CALL);
	}

	public int seqDim() {
		return indexOf(DimType.SEQUENCE);
	}

	public int retDim() {
		return indexOf(DimType.RETURN);
	}

	public DimType dimContents(int i) {
		return dims[i];
	}

	public int[] getCap() {
		return cap;
	}

	public boolean capDepth() {
		return capDepth;
	}

	/**
	 * Die Taxonomie wird erst beim ersten Gebrauch geladen.
	 */
	public Taxonomy getTaxonomy() {
		if (taxonomy == null) {
			try {
				taxonomy = new Taxonomy("Taxonomy3");
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return taxonomy;
	}

	public HashSet<String> usedCalls() {
		return usedCalls;
	}

	public void setUsedCalls(HashSet<String> usedCalls) {
		this.usedCalls = usedCalls;
	}

	public static Collection<String> getMinCalls() {
		return MIN_CALLS;
	}

	/**
	 * Kopfzeile der HHH-Dateien, gefolgt von einer zweiten Kommentarzeile.
	 */
	public String dimString() {
		return "# Dimensionen = " + Arrays.toString(dims) + "\n# Caps = " + Arrays.toString(cap);
	}

	public String toNiceString() {
		String s = "";
		for (int i = 0; i < dims.length; i++) {
			s += (i > 0 ? ", " : "") + dims[i] + " (" + cap[i] + ")";
		}
		return s;
	}

	public String toFullString() {
		return dimString() + "\n" + toString() + "\n# Calls = " + usedCalls;
	}
}
