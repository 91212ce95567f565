/*
 * Keeps a per-level store of elements, indexed by getL(), each with a count g, an error bound
 * delta and a bound m, and selects the elements reported as HHHs over two dimensions from it. An
 * insert adds weight to an existing entry or lets a subclass create one. When floor(N / w) + 1
 * passes bcurrent, compress removes entries whose |g| + delta is at most bcurrent, pushes their
 * signed g into parent and grandparent queues, and then bcurrent rises. outputSet walks levels
 * from the deepest populated one to 0, building f and F per label and keeping elements whose F +
 * delta reaches phi·N. instantiateDelta derives a new entry's delta from the m of stored
 * generalizations, and aTemp must be set by an insert, setTest or instantiateDelta before compress
 * or outputSet clone it.
 */
package alneza.multi;

import alneza.tools.LogService;
import alneza.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class OLD_AbstractComplexHHH extends AbstractHHH{
    final double epsilon;
    /**
     * Bucket width: ceil(1/epsilon), so epsilon 0.01 gives 100; an epsilon at or below 1e-7 gives
     * Integer.MAX_VALUE, which keeps bcurrent at 1 for any int N.
     */
    final int w;
    /**
     * Equals floor(N / w) + 1 once N has grown; it is the removal bound in compress, and bcurrent
     * - 1 is the largest delta a new entry can get.
     */
    int bcurrent = 1;
    private final boolean OPTIMIZE = false;
    private final int QUICK = 1;
    private final int BIT = 2;
    private final int STANDARD = 3;
    private final int PARENT = 4;
    private final int SILLY= 5;
    /**
     * Selects the strategy in instantiateDelta; being fixed to STANDARD, the reachability walk is
     * the branch taken.
     */
    private final int deltaMode = STANDARD;
    //Eintraege 0 bis par.getL()
    private final ArrayList<HashMap<Element, MultiStringElement>> levelSets;
    /**
     * Scratch maps per level, used only inside compress to collect signed g for the level above;
     * every one must be empty when compress starts.
     */
    private final ArrayList<HashMap<Element, QueueElement>> levelQueues;
    Element tst;

    /**
     * Reused scratch element, cloned from the first element seen, so no extra allocation is needed
     * per lookup; instantiateDelta overwrites it freely.
     */
    protected Element aTemp;
    private MultiStringElement mTemp = new MultiStringElement(0,0,0);
    private int[] label;
    /**
     * Grid over (level in dimension 0, level in dimension 1) pairs, sized by the highest level of
     * each dimension plus one; instantiateDelta resets only the part below the element's own
     * levels.
     */
    private boolean[][] reachable = new boolean[par.gethi(0)+1][par.gethi(1)+1];
    public int reach = 0;
    public int unreach = 0;
    /**
     * Statistics indexed by level distance from the element in STANDARD instantiateDelta: sum
     * counts every visited cell, counter the reachable ones, success those whose stored m lowered
     * delta.
     */
    public int[] counter = new int[par.getL()+1];
    public int[] success = new int[par.getL()+1];
    public int[] sum = new int[par.getL()+1];

    /**
     * Filled by outputSet only when log is true; logsUptodate is reset by every insert and
     * compress and set once a logged output has run.
     */
    HashMap<Element, Integer> fLog = new HashMap<>();
    HashMap<Element, Integer> estFLog = new HashMap<>();
    boolean logsUptodate = false;

    public OLD_AbstractComplexHHH(double epsilon, Parameter p){
        super(p);
        this.epsilon = epsilon;
        if (epsilon > 0.0000001){
            w = (int) Math.ceil(1/epsilon);
        }
        else {
            w = Integer.MAX_VALUE;
        }
        // One slot per dimension, reused by the STANDARD delta walk.
        label = new int[par.getDim()];
        levelSets = new ArrayList<>(par.getL()+1);
        levelQueues = new ArrayList<>(par.getL()+1);
        // Levels run from 0 to getL() inclusive, so each list holds getL() + 1 maps.
        for (int i = 0; i <= par.getL(); i++){
            levelSets.add(i, new HashMap<Element, MultiStringElement>());
            levelQueues.add(i, new HashMap<Element, QueueElement>());
        }
    }

    /**
     * Verarbeitet Item e mit Gewicht count; kompaktiert und aktualisiert bcurrent
     * @param e fuege Element e hinzu
     * @param count Anzahl
     * @param increase Erhoehe N ?
     */
    @Override
    public void insert (Element e, int count, boolean increase){
        // Insertion that may trigger compress when the bucket boundary is crossed.
        insertWork(e, count, true, increase);
    }

    /**
     * Removes light entries level by level, from deepest to root, keeping the weight they carried
     * in their ancestors; it runs with the old bcurrent, before insertWork raises it.
     */
    public void compress(){
        HashMap<Element, QueueElement> parentQueue = null;
        HashMap<Element, QueueElement> grandPQueue = null;
        int parcount = 0;
        // Cloning aTemp requires at least one earlier insert or setTest.
        Element p = aTemp.clone();
        HashSet<Element> parentSet = new HashSet<Element>();
        logsUptodate = false;
        LogService.logF("Complex: "+N+ " "+ getTupelCount());

        if(LogService.shouldLog(LogService.COMPR_NICE)){
            LogService.log(LogService.COMPR_NICE, "\nDatenstruktur vor compress (bcurrent = " + bcurrent + "):");
            for (Map.Entry<Element, MultiStringElement> entry : dumpTrie()) {
                LogService.log(LogService.COMPR_NICE, entry);
            }
            LogService.log(LogService.COMPR_NICE, "\n");
        }

        // Any leftover queue entry would be pushed into the store twice, so a non-empty queue
        // aborts with an exception.
        for(int l = par.getL(); l >= 0; l--){
            if (levelQueues.get(l).size() > 0) {
                throw new RuntimeException("PQ nicht leer");
            }
        }

        // Going deepest first means removals at level l are pushed into levels l-1 and l-2 before
        // those levels are examined.
        for(int l= par.getL(); l >= 0; l--){
            //Element: Key Item; Value: g,delta,m
            HashMap<Element, MultiStringElement> lSet = levelSets.get(l);
            Iterator<Element> it = lSet.keySet().iterator();
            if(l>=1) { parentQueue = levelQueues.get(l - 1); }
            if(l>=2) { grandPQueue = levelQueues.get(l - 2); }
            while (it.hasNext()){
                Element e = it.next();
                MultiStringElement mse= lSet.get(e);
                // parentSet holds parents of the entries that survived the previous (deeper) level
                // and is empty for the deepest one.
                boolean childrenOK = checkChildren(e, parentSet);
                // Example: bcurrent 3, g -1, delta 2 gives 1 + 2 = 3, which is at most 3, so the
                // entry is removed.
                if (childrenOK && Math.abs(mse.g) + mse.delta <= bcurrent ){
                    if (LogService.shouldLog(LogService.COMPR_NICE))
                        LogService.log(LogService.COMPR_NICE, "Compress -> Bereite remove vor fuer " + e + " wegen g = " + mse.g + ", delta = "
                            + mse.delta + ", bcurrent " + bcurrent);
                    // Each j from 1 to 2^dim - 1 is a mask of dimensions to generalize; for two
                    // dimensions j = 1 lifts dimension 1, j = 2 lifts dimension 0 and j = 3 lifts
                    // both.
                    int limit = (int) Utils.exp(2, par.getDim());
                    for (int j = 1; j < limit; j++) {
                        parcount = 0;
                        boolean inDomain = true;
                        p.setTo(e);
                        for (int i = 0; i < par.getDim(); i++) {
                            if ((j & (1 << (par.getDim() - i - 1))) != 0) {
                                parcount += 1;
                                // A dimension already at its root cannot be lifted, so that mask
                                // is skipped entirely.
                                if (!p.turnIntoParent(i)) {
                                    inDomain = false;
                                    break;
                                }
                            }
                        }
                        if (inDomain) {
                            // fac is +1 for an odd number of lifted dimensions and -1 for an even
                            // one; with two dimensions both parents get +g and the common
                            // grandparent -g, so the grandparent total is not counted twice.
                            int fac = 2 * (parcount % 2) - 1;
                            if (LogService.shouldLog(LogService.COMPR_NICE))
                                LogService.log(LogService.COMPR_NICE, "Compress -> Insert fuer " + p + " mit " + (mse.g * fac));
                            if (parcount == 1) {
                                int maxM;
                                // maxM carries the larger of |g| + delta and the entry's own m to
                                // the parent; when par.mBug() is set, m is left out.
                                if (!par.mBug()) {
                                    maxM = Math.max(Math.abs(mse.g) + mse.delta, mse.m);
                                } else {
                                    maxM = Math.abs(mse.g) + mse.delta;
                                }
                                // The key is cloned because p is reused for every mask.
                                if (!parentQueue.containsKey(p)) {
                                    QueueElement tmp = new QueueElement(mse.g * fac, true, maxM);
                                    parentQueue.put(p.clone(), tmp);
                                } else {
                                    QueueElement tmp = parentQueue.get(p);
                                    tmp.increase = true;
                                    tmp.g = tmp.g + (mse.g * fac);
                                    tmp.maxM = Math.max(tmp.maxM, maxM);
                                }
                            } else {
                                if (!grandPQueue.containsKey(p)) {
                                    // Grandparent entries carry increase false and maxM 0, so they
                                    // never raise any m.
                                    QueueElement tmp = new QueueElement(mse.g * fac, false, 0);
                                    grandPQueue.put(p.clone(), tmp);
                                } else {
                                    QueueElement tmp = grandPQueue.get(p);
                                    tmp.g += (mse.g * fac);
                                }
                            }
                        }
                    }
                    if (LogService.shouldLog(LogService.COMPR_UGLY))
                        LogService.log(LogService.COMPR_UGLY, "Compress -> Entferne " + e);
                    // Removing through the iterator avoids a ConcurrentModificationException on
                    // lSet.
                    it.remove();
                    --tupelCount;
                }
            }

            // Drains the parent queue into level l-1; this also covers grandparent amounts queued
            // while processing level l+1, since that queue is this level's parent queue.
            if(l>0) {
                for (Element q : parentQueue.keySet()) {
                    QueueElement tmp = parentQueue.get(q);
                    if (LogService.shouldLog(LogService.COMPR_UGLY))
                        LogService.log(LogService.COMPR_UGLY, "level " + l + " Compress -> Insert (Queue) " + q + " mit " + tmp.g
                            + " und increase = " + tmp.increase + " und MaxM " + tmp.maxM + " Level(q)=" + q.getL());
                    // compress false and increase false keep N and bcurrent unchanged and prevent
                    // a nested compress; absent parents are created through specializedInsert.
                    insertWork(q, tmp.g, false, false);
                    if (tmp.increase) {
                        // insertWork has just ensured q is stored at level l-1, so the lookup
                        // returns an entry.
                        MultiStringElement parent = levelSets.get(l - 1).get(q);
                        parent.m = Math.max(parent.m, tmp.maxM);
                    }
                }
            }
            parentQueue.clear();
            // Rebuilt from the entries surviving at level l, so checkChildren at level l-1 sees
            // which of them are still parents.
            parentSet.clear();
            for(Element el : lSet.keySet()){
                updateNextParentSet(el, parentSet);
            }
        }

        if(LogService.shouldLog(LogService.COMPR_NICE)) {
            LogService.log(LogService.COMPR_NICE, "\nDatenstruktur nach compress (bcurrent = " + bcurrent + " und wird nun erhoeht):");
            for (Map.Entry<Element, MultiStringElement> entry : dumpTrie()) {
                LogService.log(LogService.COMPR_NICE, entry);
            }
            LogService.log(LogService.COMPR_NICE, "\n");
        }
    }
    /**
     * Gibt HHHs zu vorgegebenem phi aus
     * @param phi Threshold in Prozent
     */
    public void output(double phi){
        // Prints every selected element with its info, one per line.
        HashMap<Element, MultiHitterInfo> hInfoSet = outputSet(phi);
        for(Element h: hInfoSet.keySet()){
            System.out.println(h + " " + hInfoSet.get(h));
        }
    }

    @Override
    public HashMap<Element, MultiHitterInfo> outputSet(double phi){ return outputSet(phi, false);}
    /**
     * Gibt die Menge der HHHs als HashMap Element x MultiHitterInfo zurueck
     * @param phi Threshold in Prozent
     */
    @Override
    public HashMap<Element, MultiHitterInfo> outputSet(double phi, boolean log){
        HashMap<Element, Integer> F = new HashMap<>();
        HashMap<Element, Integer> f = new HashMap<>();
        //Rueckgabeset
        HashMap<Element, MultiHitterInfo> hInfoSet = new HashMap<>();
        // With N = 0 the threshold phi·N is 0, so the empty map is returned at once.
        if(N == 0){
            System.out.println("OutputSet: N = 0");
            return hInfoSet;
        }
        //Hitter der aktuellen Ebene, die pro Ebene neu aufgebaut werden
        HashMap<Element, MultiHitterInfo> tempHitterSet = new HashMap<>();
        //Hilfsset
        Set<Element> usedAlneza = new HashSet<>();
        // Local label with two slots shadows the field; labels here are (level in dimension 0,
        // level in dimension 1).
        int[] label = new int[par.getDim()];
        Element p = aTemp.clone();
        Element meet = aTemp.clone();
        if(log){ fLog.clear(); estFLog.clear();}
        if(LogService.shouldLog(LogService.DUMPTRIE)){
            LogService.log(LogService.DUMPTRIE, "Zustand der Datenstruktur vor Output: ");
            for(Map.Entry<Element,MultiStringElement> entr : dumpTrie()){
                LogService.log(LogService.DUMPTRIE, entr.getKey().toShortString() + " " + entr.getValue().toShortString());
            }
        }
        if(LogService.shouldLog(LogService.OUTPUTLOG)) {
            LogService.log(LogService.OUTPUTLOG, "Output: " + new Date());
            LogService.log(LogService.OUTPUTLOG, "bcurrent= " + bcurrent + " N=" + N);
        }
        //Schleifendurchlauf pro Level
        for(int l = maxLevel(); l>=0; l--){
            //Schleifendurchlauf pro Label der Ebene
            for(int i=0; i<=l;i++){
                // Labels on level l are (i, l-i); with highest levels 2 and 2 and l = 3, only
                // (1,2) and (2,1) pass the check that follows.
                label[0]=i; label[1]=l-i;
                //Label muss gueltiges Label bzgl d und h sein
                if(label[0]>par.gethi(0) || label[1] > par.gethi(1)) continue;
                if(LogService.shouldLog(LogService.OUTPUTLOG)) LogService.log(LogService.OUTPUTLOG, "\n *** Label: [" + label[0] + "," + label[1] + "] ***");
                // With optimizeOutput, trimAlneza narrows the hitters considered for this label;
                // otherwise all hitters from deeper levels are used.
                if(par.optimizeOutput()){
                    usedAlneza = trimAlneza(hInfoSet.keySet(), label);
                }
                else usedAlneza = hInfoSet.keySet();

                //Berechne f und F-hat
                for (int j=maxLevel(); j>=l; j--){
                    //nur Elemente die bei Generalisierung auf Level (I,Labells-I) zu p=(i,labels-i) fuehren koennen
                    HashMap<Element, MultiStringElement> lSet = levelSets.get(j);
                    // Entries from every level at or below the label are generalized to it;
                    // entries that cannot reach it are skipped.
                    for(Element e: lSet.keySet()){
                        p.setTo(e);
                        if (p.generalizeTo(label)){
                            MultiStringElement m = lSet.get(e);
                            //Berechnung von f durch Summe ...
                            if(!f.containsKey(p)) f.put(p.clone(), m.g);
                            else f.put(p, f.get(p) + m.g);
                            if(log) {
                                if (!fLog.containsKey(p)) fLog.put(p.clone(), m.g);
                                else fLog.put(p, fLog.get(p) + m.g);
                            }
                            boolean block = false;
                            for (Element h : usedAlneza){
                                // With bProb, any hitter that generalizes e blocks it; otherwise
                                // the hitter must also lie under p.
                                if(par.bProb()) {
                                    if (h.isGenOf(e)) {
                                        block = true;
                                    }
                                } else {
                                    if (p.isGenOf(h) && h.isGenOf(e)) {
                                        block = true;
                                    }
                                }
                            }
                            if(!block){
                                //Summe fuer F-Hat
                                if(!F.containsKey(p)) F.put(p.clone(), m.g);
                                else F.put(p, F.get(p) + m.g);
                                if(log) {
                                    if (!estFLog.containsKey(p)) estFLog.put(p.clone(), m.g);
                                    else estFLog.put(p, estFLog.get(p) + m.g);
                                }
                                if(LogService.shouldLog(LogService.OUTPUTLOG)) {
                                    LogService.log(LogService.OUTPUTLOG, "Addiere g = " + m.g + " zu F (F nun " + F.get(p) + ") für" +
                                            " p = " + p + "\n" + "wegen e = " + e);
                                }
                            }
                        }
                    }
                }

                //Schleife fuer Summation von Delta_p
                for(Element h : usedAlneza){
                    // Each hitter under p adds its delta to F, unless another hitter lies between
                    // p and it, in which case that nearer hitter accounts for the range.
                    p.setTo(h);
                    if(p.generalizeTo(label)){
                        boolean block = false;
                        //Trim
                        for(Element q : hInfoSet.keySet()){
                            if(!h.equals(q) && p.isGenOf(q) && q.isGenOf(h)){
                                block = true;
                            }
                        }
                        if(!block) {
                            MultiStringElement m = trieGet(h);
                            int delta;
                            if (m != null) {
                                delta = m.delta;
                            } else {
                                // A hitter no longer stored gets the delta a fresh insert would
                                // receive.
                                delta = instantiateDelta(h);
                            }
                            if (!F.containsKey(p)) {
                                F.put(p.clone(), delta);
                            } else {
                                F.put(p, F.get(p) + delta);
                            }
                            if (LogService.shouldLog(LogService.OUTPUTLOG)) {
                                LogService.log(LogService.OUTPUTLOG, "Addiere Delta-h = " + delta + " zu F " +
                                        "(F nun " + F.get(p) + ") für p = " + p + "\n" + "wegen h = " + h);
                            }
                        }
                    }
                }

                //Berechne glb fuer Paare von Hittern
                for(Element h : usedAlneza){
                    // Pairs of incomparable hitters can both be counted under p; adding the delta
                    // of their meet corrects F for the overlap.
                    for (Element k : usedAlneza){
                        // Pairs of incomparable alneza are handled here. compareTo ensures each
                        // unordered pair is counted once.
                        if(!h.isGenOf(k) && !k.isGenOf(h) && h.compareTo(k)<0) {
                            // setToGlbOf returns false when the pair has no meet, and the pair is
                            // then skipped.
                            if(meet.setToGlbOf(h,k)) {
                                p.setTo(meet);
                                // The correction applies only when the meet, generalized to this
                                // label, sits above both hitters.
                                if(p.generalizeTo(label) && p.isGenOf(h) && p.isGenOf(k)) {
                                    boolean block = false;
                                    // Blocking by a third hitter between p and either member is
                                    // checked only without optimizeOutput.
                                    if(!par.optimizeOutput()) {
                                        for (Element q : usedAlneza) {
                                            if (!h.equals(q) && !k.equals(q) && p.isGenOf(q)) {
                                                if (q.isGenOf(h) || q.isGenOf(k)) {
                                                    block = true;
                                                }
                                            }
                                        }
                                    }
                                    if (!block) {
                                        MultiStringElement e = trieGet(meet);
                                        int delta;
                                        if (e != null) {
                                            delta = e.delta;
                                        } else {
                                            delta = instantiateDelta(meet);
                                        }
                                        if (!F.containsKey(p)) {
                                            F.put(p.clone(), delta);
                                        } else {
                                            F.put(p, F.get(p) + delta);
                                        }
                                        if (LogService.shouldLog(LogService.OUTPUTLOG)) {
                                            LogService.log(LogService.OUTPUTLOG, "Addiere glb-Delta = " + delta + " zu F " +
                                                    "(F nun " + F.get(p) + ") für p = " + p + "\n" +
                                                    "wegen h = " + h + " und k = " + k + "\nund meet = " + meet);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //Hitter bewerten und neue Hitterliste erzeugen
                int intF;
                // f holds every p reached, while F may lack p when all its weight was blocked;
                // intF then counts as 0.
                for (Element e:f.keySet()){
                    if (F.get(e)==null) intF = 0;
                    else intF=F.get(e);
                    // When logging, estFLog ends up with the final F of each p, overwriting the
                    // partial sums.
                    if (log) estFLog.put(e.clone(), intF);
                    // Only entries exactly on level l with positive f can be selected.
                    if(f.get(e)>0 && e.getL()==l){
                        MultiStringElement m = trieGet(e);
                        int delta;
                        if (m != null) {
                            delta = m.delta;
                        } else {
                            delta = instantiateDelta(e);
                        }
                        if(F.get(e)==null) intF = 0;
                        else intF = F.get(e);
                        // Example: phi 0.1 and N 1000 give a threshold of 100, so intF 95 with
                        // delta 5 qualifies; the 1e-9 absorbs rounding in phi·N.
                        if (intF + delta>=phi*N-1e-9) {
                            // Holds the lower bound f - delta, the upper bound f + delta and the F
                            // used for the decision.
                            MultiHitterInfo h = new MultiHitterInfo(f.get(e) - delta, f.get(e)+delta, intF);
                            tempHitterSet.put(e, h);
                            if(LogService.shouldLog(LogService.OUTPUTLOG)) {
                                LogService.log(LogService.OUTPUTLOG, "Füge zu HHH hinzu: " + e + " mit" + h + " wegen phi * N = " + phi * N
                                        + " delta=" + delta);
                            }
                        }
                    }
                }
                // f and F are per label and must not leak into the next one.
                f.clear(); F.clear();
            }
            if(LogService.shouldLog(LogService.OUTPUTLOG)) LogService.log(LogService.OUTPUTLOG, "\nEbene beendet: " + l);
            //aktualisiere hInfoSet
            hInfoSet.putAll(tempHitterSet);
            tempHitterSet.clear();
        }
        logsUptodate = logsUptodate || log;
        if(LogService.shouldLog(LogService.OUTPUTLOG)) LogService.log(LogService.OUTPUTLOG, "Output beendet: " + new Date());
        if(LogService.shouldLog(LogService.OUTPUTHHH)){
            LogService.log(LogService.OUTPUTHHH, "Output beendet: ");
            for(Element h : hInfoSet.keySet()){
                LogService.log(LogService.OUTPUTHHH, h.toShortString() + " " + hInfoSet.get(h).toShortString());
            }
        }
        return hInfoSet;
    }

    @Override
    public int instantiateDelta(Element e){
        int delta = bcurrent-1;
        int level = e.getL();
        int level0 = e.getLevel(0);
        int level1 = e.getLevel(1);
        HashMap<Element, MultiStringElement> set = levelSets.get(level);
        if (aTemp == null){
            aTemp = e.clone();
        }
        mTemp = set.get(e);
        if (mTemp != null) {
            return mTemp.delta;
        }
        switch (deltaMode){
            case QUICK :
                for(int i=0; i < par.getDim(); i++) {
                    aTemp.setTo(e);
                    if (aTemp.turnIntoParent(i)){
                        mTemp = levelSets.get(level - 1).get(aTemp);
                        if (mTemp != null) {
                            delta = Math.min(delta, mTemp.m);
                        }

                        for(int j=0; j < par.getDim(); j++) {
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

            case BIT :
                throw new RuntimeException("Bit nicht impl.");

            case STANDARD :
                // Only cells at or below e's own levels are used, so only those are reset.
                for(int i = level0; i>=0; i--){
                    for(int j=level1; j>=0; j--) {
                        reachable[i][j] = false;
                    }
                }

                // The walk starts from e's one-step parents; e's own cell stays unreachable.
                if (level0 > 0) {
                    reachable[level0-1][level1] = true;
                }
                if (level1 > 0){
                    reachable[level0][level1-1] = true;
                }

                // Cells are visited with both levels decreasing, so every mark is made before its
                // cell is visited. Example: e at (2,1), bcurrent 4, start 3; (2,0) is not stored
                // and marks (1,0); stored (1,1) with m 2 gives 2 and marks nothing; stored (1,0)
                // with m 1 gives 1.
                for(int i = level0; i>=0; i--){
                    for(int j=level1; j>=0; j--){
                        // level - i - j is the distance from e in lifted steps, so the statistics
                        // are grouped by distance.
                        sum[level-i-j]+=1;
                        if(reachable[i][j]) {
                            counter[level - i - j] += 1;
                            label[0] = i;
                            label[1] = j;
                            aTemp.setTo(e);
                            aTemp.generalizeTo(label);
                            mTemp = levelSets.get(i + j).get(aTemp);
                            if (mTemp != null) {
                                if (delta > Math.min(delta, mTemp.m)) {
                                    success[level - i - j] += 1;
                                }
                                delta = Math.min(delta, mTemp.m);
                            } else {
                                // Only an absent generalization passes reachability further up; a
                                // stored one ends that path.
                                if (i>0) {
                                    reachable[i - 1][j] = true;
                                }
                                if (j>0) {
                                    reachable[i][j - 1] = true;
                                }
                            }
                        }
                    }
                }
                break;

            case PARENT :
                for(int i=0; i < par.getDim(); i++) {
                    aTemp.setTo(e);
                    if (aTemp.turnIntoParent(i)){
                        mTemp = levelSets.get(level - 1).get(aTemp);
                        if (mTemp != null) {
                            delta = Math.min(delta, mTemp.m);
                        }
                    }
                }
                break;
            case SILLY : break;
            default: throw new RuntimeException("deltaMode für InstantiateDelta nicht angegeben.");

        }
        return delta;
    }

    /**
     * Changes N without compressing or touching any entry; only bcurrent follows the new value.
     */
    public void setN(int N){
        this.N = N;
        // Example: N = 250 and w = 100 give bcurrent = 3, as in insert.
        bcurrent = (int) Math.floor((double) N / w) + 1;
    }

    public double getEpsilon(){
        return epsilon;
    }

    public int getW(){
        return w;
    }

    /**
     * Fuehrt Output mit Protokollierung aus und liefert die geschaetzten F-Werte
     * @return geschaetzte F-Werte je Element
     */
    @Override
    public HashMap<Element,Integer> dumpF(double phi){
        // Runs a logged output and returns estFLog, which holds the final F for every element
        // reached at phi.
        outputSet(phi, true);
        return estFLog;
    }

    @Override
    public HashMap<Element,Integer> dumpf(){
        // Reruns a logged output with phi 1 only when an insert or compress has happened since the
        // last logged one; f does not depend on phi.
        if(!logsUptodate) outputSet(1, true);
        return fLog;
    }

    /**
     * Liefert den Eintrag zu e oder null
     */
    public MultiStringElement trieGet(Element e){
        // Looks only in the map of e's own level and returns null when e is not stored.
        return levelSets.get(e.getL()).get(e);
    }

    /**
     * Legt den Eintrag zu e ab
     */
    public void triePut(Element e, MultiStringElement m){
        levelSets.get(e.getL()).put(e,m);
    }

    /**
     * fuer Tests
     */
    public void setTest(Element e, MultiStringElement m){
        // Sets aTemp as insertWork does, so compress and outputSet can clone it afterwards.
        if (aTemp == null){
            aTemp = e.clone();
        }
        levelSets.get(e.getL()).put(e,m);
    }

    /**
     * Kompaktiert nur auf Nachfrage
     * @param e fuege Element e hinzu
     * @param count Anzahl
     * @param increase Erhoehe N ?
     */
    public void insertWithoutCompress (Element e, int count, boolean increase){
        // Used where the caller decides when compress runs; N and bcurrent still advance when
        // increase is true.
        insertWork(e, count, false, increase);
    }

    /**
     * Collects entries of all levels into one list ordered by NodeComparator; the entries are the
     * map's own, so changing a value changes the store.
     */
    public List<Map.Entry<Element,MultiStringElement>> dumpTrie(){
        ArrayList<Map.Entry<Element,MultiStringElement>> res = new ArrayList<>();
        for(HashMap<Element,MultiStringElement> map : levelSets){
            res.addAll(map.entrySet());
        }
        Collections.sort(res, new NodeComparator());
        return res;
    }

    /**
     * Returns the internal list itself, so callers see and can change the live store.
     */
    public ArrayList<HashMap<Element,MultiStringElement>> dumpLevelSets(){
        return levelSets;
    }

    /**
     * Gibt das Element element aus.
     * Falls das Element nicht vorhanden ist, wird null geliefert.
     *
     * @param element
     * @return
     */
    public MultiStringElement dumpElement(Element element){
        return levelSets.get(element.getL()).get(element);
    }

    protected void insertWork(Element e, int count, boolean compress, boolean increase){
        // A delta of -1 tells the subclass to derive delta itself.
        insertWork(e, count, compress, increase, -1);
    }

    private void insertWork(Element e, int count, boolean compress, boolean increase, int delta){
        if (LogService.shouldLog(LogService.NORMAL))
            LogService.log(LogService.NORMAL, "insert " + e + " count=" + count);
        if (aTemp == null){
            aTemp = e.clone();
        }
        // An existing entry only gains count; g may be negative after compress has pushed -g into
        // it.
        mTemp = trieGet(e);
        logsUptodate = false;

        if (mTemp != null) {
            mTemp.g += count;
        }

        else{
            specializedInsert(e, count, delta);
            ++tupelCount;
        }

        if(increase){
            N += count;

            if (LogService.shouldLog(LogService.NORMAL))
                LogService.log(LogService.NORMAL, "bcurrent alt= " + bcurrent + " N=" + N + " count = " + count);

            // Example: w 100, bcurrent 2, N going from 199 to 201 gives floor(2.01) + 1 = 3 > 2,
            // so compress runs with bound 2 and bcurrent becomes 3; a jump over several buckets
            // still compresses once.
            if (Math.floor((double) N / w) + 1 > bcurrent) {

                // The peak entry count is recorded before compress removes anything.
                if (tupelCount > maxTupel) maxTupel = tupelCount;
                if (compress) {
                    compress();
                }

                bcurrent = (int) Math.floor((double) N / w) + 1;
                if (LogService.shouldLog(LogService.NORMAL))
                    LogService.log(LogService.NORMAL, "bcurrent neu= " + bcurrent + " N=" + N + " count = " + count);
            }
        }
    }

    /**
     * Must store a new entry for e with g = count; a negative delta asks the subclass to derive
     * one.
     */
    protected abstract void specializedInsert(Element e, int count, int delta);
    /**
     * Returns whether e may be removed, given the parents of survivors one level deeper.
     */
    protected abstract boolean checkChildren(Element e, HashSet<Element> parentSet);
    protected abstract void updateNextParentSet(Element e, HashSet<Element> nextParentSet);

    /**
     * Falls kein Element in der Datenstruktur, geben wir 0 zurueck
     * @return groesstes Level mit Elementen in LevelSet
     */
    private int maxLevel(){
        // Returns 0 when every level is empty, so outputSet then checks only level 0.
        int maxLevel = 0;
        for(int j = 0; j <= par.getL(); j++) {
            HashMap<Element, MultiStringElement> lSet = levelSets.get(j);
            if (lSet.size() > 0) maxLevel = j;
        }
        return maxLevel;
    }

}
