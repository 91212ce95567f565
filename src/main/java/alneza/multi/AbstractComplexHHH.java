package alneza.multi;

import alneza.tools.LogService;
import alneza.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * implements functionality common to complex algorithms
 * 
 */
public abstract class AbstractComplexHHH extends AbstractHHH {

	final double epsilon;
	final int w;
	int bcurrent = 1;
	private final boolean OPTIMIZE = false;
	// mögliche deltaModes
	private final int QUICK = 1;
	private final int STANDARD = 3;
	private final int PARENT = 4;
	private final int SILLY = 2;
	private final int deltaMode = STANDARD;

	/**
	 * The entry at index i holds the elements whose level is i, for levels 0 to par.getL().
	 */
	private final ArrayList<HashMap<Element, MultiStringElement>> levelSets;
	private final ArrayList<HashMap<Element, QueueElement>> levelQueues;

	Element tst;
	protected Element aTemp;
	private MultiStringElement mTemp = new MultiStringElement(0, 0, 0);
	private int[] label;
	private int[] depth;
	private int[] pos;
	private int[] hi;
	BitSet bits = new BitSet(par.getH());

	public int reach = 0;
	public int unreach = 0;
	public int[] counter = new int[par.getL() + 1];
	public int[] success = new int[par.getL() + 1];
	public int[] sum = new int[par.getL() + 1];

	HashMap<Element, Integer> fLog = new HashMap<Element, Integer>();
	HashMap<Element, Integer> estFLog = new HashMap<Element, Integer>();
	boolean logsUptodate = false;

	public AbstractComplexHHH(double epsilon, Parameter param) {
		super(param);
		this.epsilon = epsilon;
		// Any epsilon at or below 1e-7 gives w = Integer.MAX_VALUE, so bcurrent stays 1 and
		// compress is effectively never triggered. Otherwise w = ceil(1/epsilon), e.g. epsilon
		// 0.01 gives w = 100.
		if (epsilon > 0.0000001) {
			w = (int) Math.ceil(1 / epsilon);
		} else {
			w = Integer.MAX_VALUE;
		}
		label = new int[par.getDim()];
		depth = new int[4];
		pos = new int[4];

		hi = new int[4];
		for (int dim = 0; dim < 4; dim++) {
			if (dim < par.getDim()) {
				hi[dim] = par.gethi(dim);
			} else {
				hi[dim] = 0;
			}
		}

		levelSets = new ArrayList<HashMap<Element, MultiStringElement>>(
				par.getL() + 1);
		levelQueues = new ArrayList<HashMap<Element, QueueElement>>(
				par.getL() + 1);
		for (int i = 0; i <= par.getL(); i++) {
			levelSets.add(i, new HashMap<Element, MultiStringElement>());
			levelQueues.add(i, new HashMap<Element, QueueElement>());
		}

	}

	@Override
	public void insert(Element e, int count, boolean increase) {
		insertWork(e, count, true, increase);
	}

	/**
	 * Alle Buckets durchgehen, deren g + delta <= bcurrent = eps * N
	 * 
	 */
	public void compress() {

		HashMap<Element, QueueElement> parentQueue = null;
		HashMap<Element, QueueElement> grandPQueue = null;
		int parcount = 0;
		// aTemp is set by the first insert, so compress must not run before any element has been
		// inserted. A clone is taken because instantiateDelta overwrites aTemp.
		Element p = aTemp.clone();
		// Puffer für alle 2^d Eltern
		HashSet<Element> parentSet = new HashSet<Element>();
		logsUptodate = false;
		LogService.logF("Complex. N, Tupelcount: " + N + " " + getTupelCount());

		if (LogService.shouldLog(LogService.COMPR_NICE)) {
			LogService.log(LogService.COMPR_NICE,
					"\n" + "Datenstruktur vor compress (bcurrent = " + bcurrent
							+ "):");
			List<Map.Entry<Element, MultiStringElement>> dump = dumpTrie();
			for (Map.Entry<Element, MultiStringElement> entry : dump) {
				LogService.log(LogService.COMPR_NICE, entry);
			}
			LogService.log(LogService.COMPR_NICE, "\n");
		}
		// Every queue is drained within a single compress run, so leftover entries mean an earlier
		// run ended abnormally.
		for (int l = par.getL(); l >= 0; l--) {
			if (levelQueues.get(l).size() > 0) {
				throw new RuntimeException("PQ nicht leer");
			}
		}

		// ständige Erzeugung von Objekten in der folgenden inneren for-Schleife
		for (int l = par.getL(); l >= 0; l--) {
			HashMap<Element, MultiStringElement> lSet = levelSets.get(l);
			Iterator<Element> it = lSet.keySet().iterator();
			if (l >= 1) {
				parentQueue = levelQueues.get(l - 1);
			}
			if (l >= 2) {
				grandPQueue = levelQueues.get(l - 2);
			}
			while (it.hasNext()) {
				Element e = it.next();
				MultiStringElement mse = lSet.get(e);
				// prüft, ob e entfernt werden darf
				boolean childrenOK = checkChildren(e, parentSet);
				// An element may be dropped only if checkChildren allows it and its worst-case
				// count |g| + delta fits within the current bucket bound.
				if (childrenOK && Math.abs(mse.g) + mse.delta <= bcurrent) {
					if (LogService.shouldLog(LogService.COMPR_NICE)) {
						LogService.log(LogService.COMPR_NICE, "Compress -> "
								+ "Bereite remove vor fuer " + e + " wegen " + "g = "
								+ mse.g + ", delta = " + mse.delta + ", bcurrent "
								+ bcurrent);
					}
					// remove e from PS and store updated g anywhere

					int limit = (int) Utils.exp(2, par.getDim());
					// j runs over the non-empty subsets of dimensions, 1 to 2^d - 1. Bit (d-1-i)
					// of j selects dimension i. For d = 2, j = 1 generalizes dimension 1, j = 2
					// dimension 0, and j = 3 both.
					for (int j = 1; j < limit; j++) {
						parcount = 0;
						boolean inDomain = true;
						p.setTo(e);
						for (int i = 0; i < par.getDim(); i++) {
							if ((j & (1 << (par.getDim() - i - 1))) != 0) {
								parcount++;
								// If a selected dimension cannot be generalized further, that
								// ancestor does not exist and receives nothing.
								if (!p.turnIntoParent(i)) {
									inDomain = false;
									break;
								}
							}
						}
						if (inDomain) {
							int fac = 2 * (parcount % 2) - 1;
							// 1 bei ungeradem parcount, -1 bei geradem
							if (LogService.shouldLog(LogService.COMPR_NICE)) {
								LogService.log(LogService.COMPR_NICE, "Compress -> "
										+ "Insert fuer " + p + " mit " + mse.g
										* fac);
							}
							// Queue füllen
							// p ist Eltern-Element
							if (parcount == 1) {
								// direkt darunter
								int maxM;
								if (!par.mBug()) {
									maxM = Math.max(Math.abs(mse.g)
											+ mse.delta, mse.m);
								} else {
									maxM = Math.abs(mse.g) + mse.delta;
								}
								if (!parentQueue.containsKey(p)) {
									QueueElement tmp = new QueueElement(mse.g
											* fac, true, maxM);
									// p is reused scratch, so only a clone may become a map key.
									// Mutating a stored key would corrupt the hash map.
									parentQueue.put(p.clone(), tmp);
								} else {
									QueueElement tmp = parentQueue.get(p);
									tmp.increase = true;
									tmp.g += mse.g * fac;
									tmp.maxM = Math.max(tmp.maxM, maxM);
								}
							} else {
								// mehr als eine Generalisierung
								if (!grandPQueue.containsKey(p)) {
									QueueElement tmp = new QueueElement(mse.g
											* fac, false, 0);
									grandPQueue.put(p.clone(), tmp);
								} else {
									QueueElement tmp = grandPQueue.get(p);
									tmp.g += mse.g * fac;
								}
							}
						}
					}
					if (LogService.shouldLog(LogService.COMPR_UGLY)) {
						LogService.log(LogService.COMPR_UGLY, "Compress -> "
								+ "Entferne " + e);
					}
					it.remove();
					tupelCount--;
				}
			}
			if (l > 0) {
				for (Element q : parentQueue.keySet()) {
					QueueElement tmp = parentQueue.get(q);
					if (LogService.shouldLog(LogService.COMPR_UGLY)) {
						LogService.log(LogService.COMPR_UGLY, "level " + l
								+ " Compress -> " + "Insert (Queue) " + q
								+ " mit " + tmp.g + " und increase = "
								+ tmp.increase + " und MaxM " + tmp.maxM
								+ " Level(q)=" + q.getL());
					}
					// die direkten Eltern liegen auf Level l - 1
					insertWork(q, tmp.g, false, false);
					if (tmp.increase) {
						// This assumes the insert just made has placed q in the level l - 1 set.
						MultiStringElement parent = levelSets.get(l - 1).get(q);
						parent.m = Math.max(parent.m, tmp.maxM);
					}
				}
			}
			parentQueue.clear();
			// parentSet is rebuilt only from the elements of level l that survived, for
			// checkChildren on the next lower level.
			parentSet.clear();
			// parentSet für das nächste Level aufbauen
			for (Element el : lSet.keySet()) {
				updateNextParentSet(el, parentSet);
			}
		}

		if (LogService.shouldLog(LogService.COMPR_NICE)) {
			LogService.log(LogService.COMPR_NICE, "\n"
					+ "Datenstruktur nach compress (bcurrent = " + bcurrent
					+ " und wird nun erhoeht):");
			List<Map.Entry<Element, MultiStringElement>> dump = dumpTrie();
			for (Map.Entry<Element, MultiStringElement> entry : dump) {
				LogService.log(LogService.COMPR_NICE, entry);
			}
			LogService.log(LogService.COMPR_NICE, "\n");
		}
	}

	public void output(double phi) {
		HashMap<Element, MultiHitterInfo> hInfoSet = outputSet(phi);
		for (Element h : hInfoSet.keySet()) {
			System.out.println(h + " " + hInfoSet.get(h));
		}
	}

	/**
	 * Liefert die Hitter zur Schwelle phi.
	 * 
	 * @param phi
	 */
	@Override
	public HashMap<Element, MultiHitterInfo> outputSet(double phi) {
		return outputSet(phi, false);
	}

	/**
	 * Liefert die Hitter zur Schwelle phi; bei log werden f und F zusätzlich
	 * in fLog und estFLog festgehalten.
	 * 
	 * @param phi
	 * @param log
	 */
	@Override
	public HashMap<Element, MultiHitterInfo> outputSet(double phi, boolean log) {
		// Before any count has been inserted, the result is a single all-wildcard element with
		// zero counts.
		if (N < 1) {
			return simpleSet();
		}
		HashMap<Element, Integer> F = new HashMap<Element, Integer>();
		HashMap<Element, Integer> f = new HashMap<Element, Integer>();
		HashMap<Element, MultiHitterInfo> hInfoSet = new HashMap<Element, MultiHitterInfo>();
		HashMap<Element, MultiHitterInfo> tempHitterSet = new HashMap<Element, MultiHitterInfo>();
		Set<Element> usedAlneza = new HashSet<Element>();
		Element p = aTemp.clone();
		Element meet = aTemp.clone();
		if (log) {
			fLog.clear();
			estFLog.clear();
		}

		if (LogService.shouldLog(LogService.DUMPTRIE)) {
			LogService.log(LogService.DUMPTRIE, "Zustand der Datenstruktur vor Output: ");
			for (Map.Entry<Element, MultiStringElement> entr : dumpTrie()) {
				LogService.log(LogService.DUMPTRIE, entr.getKey().toShortString() + " "
						+ entr.getValue().toShortString());
			}
		}

		if (LogService.shouldLog(LogService.OUTPUTLOG)) {
			LogService.log(LogService.OUTPUTLOG, "Output: " + new Date());
			LogService.log(LogService.OUTPUTLOG, "bcurrent= " + bcurrent + " N="
					+ N);
		}
		// Levels are processed top down, and alneza of a level go to tempHitterSet first. Only
		// alneza of strictly higher levels (hInfoSet) reduce F, so elements on the same level
		// never discount each other.
		for (int lv = maxLevel(); lv >= 0; lv--) {
			// foreach Label mit Level lv
			List<int[]> labelList = calcLabels(lv);
			for (int[] label : labelList) {
				if (LogService.shouldLog(LogService.OUTPUTLOG)) {
					LogService.log(LogService.OUTPUTLOG,
							"\n *** Label: " + Arrays.toString(label) + "  ***");
				}
				// tatsächliche Hitter aufsammeln, die "unter" label liegen.
				usedAlneza = trimAlneza(hInfoSet.keySet(), label);
				for (int j = maxLevel(); j >= lv; j--) {
					HashMap<Element, MultiStringElement> lSet = levelSets.get(j);
					// Aufsammeln: f[p] += e.g über alle e, die sich zu p
					// generalisieren lassen.
					for (Element e : lSet.keySet()) {
						p.setTo(e);
						if (p.generalizeTo(label)) {
							MultiStringElement m = lSet.get(e);
							// The stored key must be a clone because p is reused scratch.
							if (!f.containsKey(p))
								f.put(p.clone(), m.g);
							else
								f.put(p, f.get(p) + m.g);
							if (log) {
								if (!fLog.containsKey(p))
									fLog.put(p.clone(), m.g);
								else
									fLog.put(p, fLog.get(p) + m.g);
							}

							// Filtere HHH-Child-Elemente raus:
							boolean block = false;
							// In bProb mode any hitter that generalizes e blocks it. Otherwise the
							// hitter must also lie between p and e.
							for (Element h : usedAlneza) {
								if (par.bProb()) {
									// OR
									if (h.isGenOf(e)) {
										block = true;
									}
								} else {
									// AND
									if (p.isGenOf(h) && h.isGenOf(e)) {
										block = true;
									}
								}
							}
							if (!block) {
								if (!F.containsKey(p))
									F.put(p.clone(), m.g);
								else
									F.put(p, F.get(p) + m.g);
								if (log) {
									if (!estFLog.containsKey(p))
										estFLog.put(p.clone(), m.g);
									else
										estFLog.put(p, estFLog.get(p) + m.g);
								}
								if (LogService.shouldLog(LogService.OUTPUTLOG)) {
									LogService.log(LogService.OUTPUTLOG,
											"Addiere g = " + m.g + " zu F "
													+ "(F nun " + F.get(p) + ") für"
													+ " p = " + p + "\n"
													+ "wegen e = " + e);
								}
							}
						}
					}
				}

				// Korrektur um delta der nicht redundanten Hitter
				for (Element h : usedAlneza) {
					p.setTo(h);
					if (p.generalizeTo(label)) {
						// p = Teilgeneralisierung des Alneza
						// Nur wenn nicht durch andere Hitter überdeckt
						// kommt die Korrektur rein.
						boolean block = false;
						for (Element q : usedAlneza) {
							if (!h.equals(q)) {
								// The delta correction is skipped when another hitter q lies
								// between p and h, so the overlap is counted only once.
								if (p.isGenOf(q) && q.isGenOf(h)) {
									block = true;
								}
							}
						}
						if (!block) {
							// Delta rekonstruieren.
							MultiStringElement m = trieGet(h);
							int delta;
							if (m != null) {
								delta = m.delta;
							} else {
								delta = instantiateDelta(h);
							}

							if (!F.containsKey(p))
								F.put(p.clone(), delta);
							else
								F.put(p, F.get(p) + delta);
							if (LogService.shouldLog(LogService.OUTPUTLOG)) {
								LogService.log(LogService.OUTPUTLOG,
										"Addiere Delta-h = " + delta + " zu F "
												+ "(F nun " + F.get(p) + ") für"
												+ " p = " + p + "\n" + "wegen h = "
												+ h);
							}
						}
					}
				}
				// Korrektur um delta der glb je zweier Hitter
				for (Element h : usedAlneza) {
					for (Element k : usedAlneza) {
						// compareTo < 0 visits each unordered pair of alneza exactly once and
						// skips pairing a hitter with itself.
						if (h.compareTo(k) < 0) {
							if (meet.setToGlbOf(h, k)) {
								p.setTo(meet);
								if (p.generalizeTo(label)) {
									MultiStringElement e = trieGet(meet);
									
									int delta;
									if (e != null) {
										delta = e.delta;
									} else {
										delta = instantiateDelta(meet);
									}
									if (!F.containsKey(p))
										F.put(p.clone(), delta);
									else
										F.put(p, F.get(p) + delta);
									if (LogService.shouldLog(LogService.OUTPUTLOG)) {
										LogService.log(LogService.OUTPUTLOG,
												"Addiere glb-Delta = " + delta
														+ " zu F " + "(F nun "
														+ F.get(p) + ") für" + " p = "
														+ p + "\n" + "wegen h = "
														+ h + " und k = " + k
														+ "\n" + "und meet = "
														+ meet);
									}

								}
							}
						}
					}
				}
				// Elemente mit F + delta >= phi * N werden Hitter
				int intF;
				for (Element e : f.keySet()) {
					// F has no entry when every contribution to e was blocked by alneza, and such
					// an entry counts as 0.
					if (F.get(e) == null) {
						intF = 0;
					} else {
						intF = F.get(e);
					}
					if (log) {
						estFLog.put(e.clone(), intF);
					}
					if (f.get(e) > 0 && e.getL() == lv) {
						MultiStringElement m = trieGet(e);
						// Lücke: delta neu berechnen
						int delta;
						if (m != null) {
							delta = m.delta;
						} else {
							delta = instantiateDelta(e);
						}
						if (F.get(e) == null) {
							intF = 0;
						} else {
							intF = F.get(e);
						}
						
						// The small tolerance keeps F + delta that equals phi * N, up to rounding,
						// from being rejected. The stored bounds are f - delta and f + delta.
						if (intF + delta >= phi * N - 0.000000001) {
							MultiHitterInfo h = new MultiHitterInfo(
									f.get(e) - delta, f.get(e) + delta,
									intF );
							tempHitterSet.put(e, h);
							if (LogService.shouldLog(LogService.OUTPUTLOG)) {
								LogService.log(LogService.OUTPUTLOG,
									"Füge zu HHH hinzu: "
											+ e + " mit" + h + " wegen phi * N = "
											+ (phi * N) + " "
											+ "delta=" + delta);
							}
						}
					}
				}
				f.clear();
				F.clear();
			}
			if (LogService.shouldLog(LogService.OUTPUTLOG)) {
				LogService.log(LogService.OUTPUTLOG, "\n" + "Ebene beendet: " + lv);
			}
			hInfoSet.putAll(tempHitterSet);
			tempHitterSet.clear();
		}
		// The logs count as current once any logging run has happened. Every insert and every
		// compress resets the flag.
		logsUptodate = logsUptodate || log;

		if (LogService.shouldLog(LogService.OUTPUTLOG)) {
			LogService.log(LogService.OUTPUTLOG, "Output beendet: " + new Date());
		}
		if (LogService.shouldLog(LogService.OUTPUTHHH)) {
			LogService.log(LogService.OUTPUTHHH, "Output beendet: ");
			for (Element h : hInfoSet.keySet()) {
				LogService.log(LogService.OUTPUTHHH, h.toShortString() + " "
						+ hInfoSet.get(h).toShortString());
			}
		}

		return hInfoSet;
	}

	/**
	 * Liefert delta abhängig vom Wert von deltaMode zurück.
	 * 
	 * @param e
	 * @return delta
	 */
	@Override
	public int instantiateDelta(Element e) {
		// bcurrent - 1 is the upper bound for delta. An element that is stored returns its own
		// delta, and the search below runs only for gaps.
		int delta = bcurrent - 1;
		int level = e.getL();
		HashMap<Element, MultiStringElement> set = levelSets.get(level);
		if (aTemp == null) {
			aTemp = e.clone();
		}
		mTemp = set.get(e);
		if (mTemp != null) {
			return mTemp.delta;
		}
		// deltaMode is fixed to STANDARD, so that is the branch taken.
		switch (deltaMode) {
		case QUICK:
			for (int i = 0; i < par.getDim(); i++) {
				// Teilgeneralisierung, um Level um 1 zu senken.
				aTemp.setTo(e);
				if (aTemp.turnIntoParent(i)) {
					// generalisiert
					mTemp = levelSets.get(level - 1).get(aTemp);
					if (mTemp != null) {
						delta = Math.min(delta, mTemp.m);
					}

					for (int j = 0; j < par.getDim(); j++) {
						if (aTemp.turnIntoParent(j)) {
							mTemp = levelSets.get(level - 2).get(aTemp);
							if (mTemp != null) {
								delta = Math.min(delta, mTemp.m);
							}
						}
					}
				}
			}
			break;
		case SILLY:
			// Aktuelles delta akzeptieren!
			break;
		case STANDARD:
			// Minimum von m über alle erreichbaren Vorgänger
			bits.clear();
			for (int dim = 0; dim < 4; dim++) {
				if (dim < par.getDim()) {
					depth[dim] = e.getLevel(dim);
				} else {
					depth[dim] = 0;
				}
			}
			// erzeuge Bitvektor
			for (int dim = 0; dim < 4; dim++) {
				if (depth[dim] > 0) {
					copy(depth, pos);
					pos[dim]--;
					setReachable(pos);

				}
			}
			// Positions are visited from deep to shallow in every dimension. A gap therefore marks
			// its parents before the loops reach them.
			for (pos[3] = depth[3]; pos[3] >= 0; pos[3]--) {
				for (pos[2] = depth[2]; pos[2] >= 0; pos[2]--) {
					for (pos[1] = depth[1]; pos[1] >= 0; pos[1]--) {
						for (pos[0] = depth[0]; pos[0] >= 0; pos[0]--) {
							if (isReachable(pos)) {
								for (int dim = 0; dim < par
										.getDim(); dim++) {
									label[dim] = pos[dim];
								}
								aTemp.setTo(e);
								aTemp.generalizeTo(label);

								mTemp = trieGet(aTemp);
								if (mTemp != null) {
									// A stored ancestor's m bounds delta, and the search stops
									// there. Only gaps pass reachability further up.
									delta = Math.min(delta, mTemp.m);
								} else {
									// Lücke: deren Eltern ebenfalls
									// erreichbar machen
									for (int dim = 0; dim < 4; dim++) {
										if (pos[dim] > 0) {
											pos[dim]--;
											setReachable(pos);
											pos[dim]++;
										}
									}
								}
							}
						}
					}
				}
			}
			break;
		case PARENT:
			for (int i = 0; i < par.getDim(); i++) {
				// Teilgeneralisierung, um Level um 1 zu senken.
				aTemp.setTo(e);
				if (aTemp.turnIntoParent(i)) {
					mTemp = levelSets.get(level - 1).get(aTemp);
					if (mTemp != null) {
						delta = Math.min(delta, mTemp.m);
					}
				}
			}
			break;
		default:
			throw new RuntimeException("deltaMode für InstantiateDelta nicht "
					+ "angegeben.");
		}
		return delta;
	}

	public void setN(int N) {
		this.N = N;
		this.bcurrent = (int) Math.floor((double) N / w) + 1;
	}

	public double getEpsilon() {
		return epsilon;
	}

	public int getW() {
		return w;
	}

	@Override
	public HashMap<Element, Integer> dumpF(double phi) {
		outputSet(phi, true);
		return estFLog;
	}

	@Override
	public HashMap<Element, Integer> dumpf() {
		if (!logsUptodate) {
			// phi = 1.0 only drives a logging pass, because fLog does not depend on the threshold.
			outputSet(1.d, true);
		}
		return fLog;
	}

	/**
	 * @param e
	 *            Element to look up
	 * @return MultiStringElement of e, null if e is only a gap
	 */
	public MultiStringElement trieGet(Element e) {
		return levelSets.get(e.getL()).get(e);
	}

	public void triePut(Element e, MultiStringElement m) {
		levelSets.get(e.getL()).put(e, m);
	}

	/**
	 * Like triePut, but also initializes aTemp when it is still empty.
	 * 
	 * @param e
	 * @param m
	 */
	public void setTest(Element e, MultiStringElement m) {
		if (aTemp == null) {
			aTemp = e.clone();
		}
		levelSets.get(e.getL()).put(e, m);
	}

	public void insertWithoutCompress(Element e, int count, boolean increase) {
		insertWork(e, count, false, increase);
	}

	/**
	 * Returns a sorted List of the current State of the underlying data
	 * structure with Entries from e (Element on the given Node of the Tree) to
	 * its MultiStringElement.
	 * 
	 * @return List of the content of the data structure.
	 */
	public List<Map.Entry<Element, MultiStringElement>> dumpTrie() {
		ArrayList<Map.Entry<Element, MultiStringElement>> res = new ArrayList<Map.Entry<Element, MultiStringElement>>();
		for (HashMap<Element, MultiStringElement> map : levelSets) {
			res.addAll(map.entrySet());
		}
		Collections.sort(res, new NodeComparator());
		return res;
	}

	public ArrayList<HashMap<Element, MultiStringElement>> dumpLevelSets() {
		// This returns the live internal list, so changes made through it alter the structure.
		return levelSets;
	}

	public MultiStringElement dumpElement(Element element) {
		return levelSets.get(element.getL()).get(element);
	}

	/**
	 * Fügt Element e in die Datenstruktur ein; N wird nur bei increase erhöht,
	 * komprimiert wird nur bei compress.
	 * 
	 * @param e
	 *            Element
	 * @param count
	 * @param compress
	 * @param increase
	 */
	protected void insertWork(Element e, int count, boolean compress,
			boolean increase) {
		insertWork(e, count, compress, increase, -1);
	}

	private void insertWork(Element e, int count, boolean compress,
			boolean increase, int delta) {
		if (LogService.shouldLog(LogService.NORMAL)) {
			LogService.log(LogService.NORMAL, "insert " + e + " count=" + count);
		}
		if (aTemp == null)
			aTemp = e.clone();
		mTemp = trieGet(e);

		logsUptodate = false;

		if (mTemp != null) {
			mTemp.g += count;
		} else {
			specializedInsert(e, count, delta);
			tupelCount++;
		}
		if (increase) {
			N += count;
			if (LogService.shouldLog(LogService.NORMAL)) {
				LogService.log(LogService.NORMAL, "bcurrent alt= " + bcurrent
						+ " N=" + N + " count = " + count);
			}
			// bcurrent follows floor(N / w) + 1. With w = 100, N going from 99 to 100 makes it 2,
			// which is greater than 1. compress runs while bcurrent still holds the old value, and
			// bcurrent is raised only afterwards. maxTupel is recorded before compress, so it
			// keeps the peak size.
			if (Math.floor((double) N / w) + 1 > bcurrent) {
				if (tupelCount > maxTupel) {
					maxTupel = tupelCount;
				}
				if (compress) {
					compress();
				}
				bcurrent = (int) Math.floor((double) N / w) + 1;
				if (LogService.shouldLog(LogService.NORMAL)) {
					LogService.log(LogService.NORMAL, "bcurrent neu= "
							+ bcurrent + " N=" + N + " count = " + count);
				}
			}
		}
	}

	/**
	 * Fügt Element e in die Datenstruktur ein.
	 * 
	 * @param e
	 *            Element, das eingefügt wird
	 * @param count
	 *            einzufügender Count für Element e
	 * @param delta
	 */
	protected abstract void specializedInsert(Element e, int count, int delta);

	/**
	 * Prüft anhand von parentSet, ob e bei compress entfernt werden darf.
	 */
	protected abstract boolean checkChildren(Element e, HashSet<Element> parentSet);

	/**
	 * Trägt e für das nächste Level in parentSet ein.
	 */
	protected abstract void updateNextParentSet(Element e, HashSet<Element> parentSet);

	private HashMap<Element, MultiHitterInfo> simpleSet() {
		HashMap<Element, MultiHitterInfo> hitterSet = new HashMap<Element, MultiHitterInfo>();
		String[] iStr = new String[par.getDimI()];
		for (int i = 0; i < iStr.length; i++) {
			iStr[i] = "*";
		}
		String[] sStr = new String[par.getDimS()];
		for (int i = 0; i < sStr.length; i++) {
			sStr[i] = "*";
		}
		Element e;
		if(par instanceof SysParameter) {
			int[] intA = Element.stringToInt(iStr, par);
			e = new SysElement(sStr, intA, (SysParameter) par);
		} else {
			e = Element.createElement(sStr, iStr, par);
		}
		MultiHitterInfo m = new MultiHitterInfo(0, 0, 0);
		hitterSet.put(e, m);
		return hitterSet;
	}


	/**
	 * Liefert das Level des obersten nicht leeren Levels levelSets.
	 * 
	 * @return Höchstes nicht leeres levelSets-Level, bzw. 0, falls alle leer
	 */
	private int maxLevel() {
		int maxLevel = 0;
		for (int j = 0; j <= par.getL(); j++) {
			HashMap<Element, MultiStringElement> lSet = levelSets.get(j);
			if (lSet.size() > 0) {
				maxLevel = j;
			}
		}
		return maxLevel;
	}

	/**
	 * Only source.length entries are copied, and dest must be at least that long.
	 */
	private void copy(int[] source, int[] dest) {
		for (int i = 0; i < source.length; i++) {
			dest[i] = source[i];
		}
	}

	public void setReachable(int[] pos) {
		int index = 0;
		int fac = 1;
		for (int i = 0; i < pos.length; i++) {
			for (int j = 0; j < i; j++) {
				fac *= (hi[j] + 1);
			}
			index += pos[i] * fac;
		}
		bits.set(index);
	}

	public boolean isReachable(int[] pos) {
		int index = 0;
		int fac = 1;
		for (int i = 0; i < pos.length; i++) {
			for (int j = 0; j < i; j++) {
				fac *= (hi[j] + 1);
			}
			index += pos[i] * fac;
		}
		return bits.get(index);
	}

}
