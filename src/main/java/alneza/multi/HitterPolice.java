/*
 * Checks the output of a two-dimensional hierarchical heavy hitter structure against a test case
 * that MultiDatabase reads from the test file. compareToSolution reads a stored solution and
 * stored trie nodes. It checks that phi and epsilon agree with the caller, then compares them with
 * outputSet and dumpTrie. The two check overloads run the same steps on different structure types
 * and do not use the stored solution. They recount each element and each of its prefix
 * combinations from the raw data. They then test every reported bracket, and rebuild the count
 * that no reported hitter covers, level by level, to find missed hitters and low estimates. Each
 * method opens the database, reads, resets where needed and closes it before comparing.
 */
package alneza.multi;

import com.google.common.collect.HashMultiset;

import alneza.tools.LogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only static methods and shared comparators, so callers use it without creating an
 * instance.
 */
public class HitterPolice{
		
	/**
	 * Sorts node and hitter entry lists before logging, so the printed order is fixed from run to
	 * run.
	 */
	static Comparator<Map.Entry<Element, MultiStringElement>> nodeComparator=new NodeComparator();
	static Comparator<Map.Entry<Element, MultiHitterInfo>> hitterComparator=new HitterComparator();
	
	/**
	 * Returns true only when the trie nodes and the hitter map both match the file; mismatches are
	 * also logged under COMPARE.
	 */
	public static boolean compareToSolution(String testCase, AbstractComplexHHH partAnc, Parameter myParams, double phiUsed, boolean sysCall){
		MultiDatabase d= new MultiDatabase(testCase, myParams);
		double epsUsed=partAnc.getEpsilon();
		// The system-call path is refused before the file is opened.
		if(sysCall) throw new RuntimeException("compareToSolution fuer SysCalls nicht impl.");
		d.openRead();
		// readSolution and readNodes are separate reads of the open file, with reset called
		// between them; phi and epsilon are taken from the file after the solution has been read.
		HashMap<Element, MultiHitterInfo> solutionAlneza= d.readSolution();
		double phi=d.getPhi();
		double epsilon=d.getEpsilon();

		d.reset();  
		HashMap<Element, MultiStringElement> nodes=d.readNodes();
		d.closeRead();
		
		// Phi must exceed epsilon by at least 1e-10; phi=0.1 with eps=0.1 throws here.
		if( phi < epsilon+1e-10) throw new RuntimeException(" Phi < Epsilon, keine gute Idee: phi= "+phi+" eps= "+epsilon);
		// File and caller values must agree within an absolute 1e-10, otherwise the comparison
		// would use different thresholds.
		if(Math.abs(phi - phiUsed)>1e-10) throw new RuntimeException("Verschiedene Phi-Werte in Datei und Methodenaufruf: "+phi+", "+phiUsed);
		if(Math.abs(epsilon - epsUsed)>1e-10) throw new RuntimeException("Verschiedene Epsilon-Werte in Datei und partAnc");
		HashMap<Element, MultiHitterInfo> partAncAlneza=partAnc.outputSet(phi);

		ArrayList<Map.Entry<Element, MultiHitterInfo>> paHitterList= new ArrayList<Map.Entry<Element, MultiHitterInfo>>(partAncAlneza.entrySet());		
		ArrayList<Map.Entry<Element, MultiHitterInfo>> solHitterList= new ArrayList<Map.Entry<Element, MultiHitterInfo>>(solutionAlneza.entrySet());
		// Sorting only affects log order; the containsAll tests and map equality below ignore
		// order.
		Collections.sort(paHitterList, hitterComparator);
		Collections.sort(solHitterList, hitterComparator);
				
		List<Map.Entry<Element, MultiStringElement>> paNodes= partAnc.dumpTrie();
		ArrayList<Map.Entry<Element, MultiStringElement>> fileNodes= new ArrayList<Map.Entry<Element, MultiStringElement>>(nodes.entrySet());
		Collections.sort(paNodes, nodeComparator);
		Collections.sort(fileNodes, nodeComparator);
		
		if(LogService.shouldLog(LogService.COMPARE)){
			LogService.log(LogService.COMPARE, "\nDatenstruktur berechnet: ");
			for(Map.Entry<Element, MultiStringElement> entr: paNodes) LogService.log(LogService.COMPARE, entr);
									
			LogService.log(LogService.COMPARE, "\nApproximative Hitter: ");
			for(Map.Entry<Element, MultiHitterInfo> entr: paHitterList){
				LogService.log(LogService.COMPARE, entr);
			}
			LogService.log(LogService.COMPARE, "Approximative Hitter: Anzahl= "+partAncAlneza.size());
			LogService.log(LogService.COMPARE, " \n ************************************** \n ");
			LogService.log(LogService.COMPARE, "\nDatenstruktur gelesen: ");
			for(Map.Entry<Element, MultiStringElement> entr: fileNodes) LogService.log(LogService.COMPARE, entr);
	
			LogService.log(LogService.COMPARE, "\nSolutionAlneza: ");
			for(Map.Entry<Element, MultiHitterInfo> entr: solHitterList){
				LogService.log(LogService.COMPARE, entr);
			}
			LogService.log(LogService.COMPARE, "solutionAlneza: Anzahl= "+solutionAlneza.size());
			LogService.log(LogService.COMPARE, "Loesungen gleich: "+solutionAlneza.equals(partAncAlneza));
			LogService.log(LogService.COMPARE, "Datenstrukturen gleich: ");
			LogService.log(LogService.COMPARE, (fileNodes.containsAll(paNodes) && paNodes.containsAll(fileNodes)));
			
		}
		
		// Mutual containsAll treats the lists as sets, so duplicates and order are ignored;
		// entries compare by key and value, so a node with the right key but a different stored
		// value counts as a mismatch.
		boolean datenGleich= fileNodes.containsAll(paNodes) && paNodes.containsAll(fileNodes);
		
		if(!datenGleich &&  LogService.shouldLog(LogService.COMPARE))
			LogService.log(LogService.COMPARE, " Berechnete Datenstruktur entspricht nicht der Datenstruktur laut Datei.");
		
		// HashMap.equals requires the same keys with equal MultiHitterInfo values.
		boolean hitterGleich=solutionAlneza.equals(partAncAlneza);
		
		if(!hitterGleich &&  LogService.shouldLog(LogService.COMPARE))
			LogService.log(LogService.COMPARE, " Berechnete HHH entsprechen nicht den HHH laut Datei.");
		
				
		return  datenGleich && hitterGleich ;

	}
	
	
	/**
	 * Checks a structure against exact counts from the raw data and prints each violation to
	 * stdout; returns false if any check fails, and keeps going after a failure so that all
	 * violations are printed.
	 */
	@SuppressWarnings("deprecation")
	public static boolean check(String testCase, AbstractComplexHHH partAnc, Parameter myParams, double phiUsed, boolean sysCall){
		boolean correct=true;
		MultiDatabase d= new MultiDatabase(testCase, myParams);
		int trueCount=0;
		
		  Vector<Element> data;
		  int N;
		  double phi; double epsilon;
		  
		  double epsUsed=partAnc.getEpsilon();
		  // For system calls N comes from the data itself, and phi and epsilon come from the
		  // caller, so the two equality checks below always pass on this path.
		  if(sysCall){
			  d.openRead();
			  data=d.readSystemCalls();
			  N=data.size();
			  phi=phiUsed;  epsilon=epsUsed;
		  }
		  else{
			  d.openRead();
			  data=d.readElements();
			  d.reset();
			  // The header's size must equal the number of elements read, which the test just
			  // below enforces.
			  N= d.getSize(); phi=d.getPhi();  epsilon=d.getEpsilon();
		  }
		  d.closeRead();
		  
		  if(N!=data.size()){
			  throw new RuntimeException( "Falscher N-Wert in Datei: "+N+". Tats.: "+data.size());
		  }
			if( phi < epsilon+1e-10) throw new RuntimeException(" Phi < Epsilon, keine gute Idee: phi= "+phi+" eps= "+epsilon);
			if(Math.abs(phi - phiUsed)>1e-10) throw new RuntimeException("Verschiedene Phi-Werte in Datei und Methodenaufruf: "+phi+", "+phiUsed);
			if(Math.abs(epsilon - epsUsed)>1e-10) throw new RuntimeException("Verschiedene Epsilon-Werte in Datei und partAnc");
			
			if(LogService.shouldLog(LogService.NORMAL)) LogService.log(LogService.NORMAL, "Trie: "+partAnc.dumpTrie());
			
			// Elemente und alle ihre Praefixe zaehlen
			HashMultiset<Element> prefixSet=HashMultiset.create();
			HashMultiset<Element> elementSet=HashMultiset.create();
			// a and b are reused scratch objects; every add stores a clone so later mutation does
			// not change keys already in a multiset.
			Element a=new Element(myParams); Element b= new Element(myParams); int j; int i;
			int lim0;int lim1;
			// Each element adds itself once to elementSet and adds (lim0+1)*(lim1+1)
			// generalizations to prefixSet; levels 2 and 1 give 3*2=6 entries. prefixSet.count(x)
			// is then the exact number of stream elements that x generalizes, x itself included.
			for(Element e: data){
			  a.setTo(e);
			  elementSet.add(a.clone());
			  
			  lim0=a.getLevel(0);
			  lim1=a.getLevel(1);
			  
			  for(i=0; i<=lim0 ; i++){
				// a climbs one level in dimension 0 per outer step, and b restarts from it so the
				// inner loop climbs dimension 1 from there.
				if(i>0) a.turnIntoParent(0);
				b.setTo(a);
				for(j=0; j<=lim1; j++){
					if(j>0) b.turnIntoParent(1);
					prefixSet.add(b.clone());
				}
			  }
			}
			
			HashMap<Element, Integer> estF=partAnc.dumpF(phi);
			
			int round; int limit=1; double phiNow;
			for(round=0; round<limit; round++){
			
				// With limit=1 there is one round, and phiNow = eps + 2(phi-eps)/2 = phi; larger
				// limits would step the threshold from just above the midpoint up to phi.
				phiNow= epsilon + ((round+1+limit)*(phi-epsilon)) / (2*limit);
				
				HashMap<Element, MultiHitterInfo> partAncAlneza=partAnc.outputSet(phiNow);
				// The allowed bracket width is 2*eps*N of the structure; eps=0.01 and N=1000 allow
				// fmax-fmin up to 20.
				double marg= partAnc.getEpsilon()*partAnc.getN();
			
				if(LogService.shouldLog(LogService.OUTPUTHHH)) LogService.log(LogService.OUTPUTHHH, "Approximative Hitter: ");
				for(Map.Entry<Element, MultiHitterInfo> entr: partAncAlneza.entrySet()){
					if(LogService.shouldLog(LogService.OUTPUTHHH)) LogService.log(LogService.OUTPUTHHH, entr);
				}	
				if(LogService.shouldLog(LogService.OUTPUTHHH)) LogService.log(LogService.OUTPUTHHH,"phiNow= "+phiNow+" Approximative Hitter: Anzahl= "+partAncAlneza.size());
				
				// Every reported hitter must have its exact count inside [fmin, fmax], and a
				// bracket no wider than 2*marg.
				for(Element elem :partAncAlneza.keySet()){
					trueCount=prefixSet.count(elem);
					MultiHitterInfo mhi=partAncAlneza.get(elem);
					if(trueCount<mhi.fmin ){
						correct=false;
						System.out.println("Zu groß: Element: "+elem+" hat"
					+" TrueCount "+trueCount+" aber fmin="+mhi.fmin+" und fmax ="+mhi.fmax);
					}
					if(trueCount>mhi.fmax ){
						correct=false;
						System.out.println("Zu klein: Element: "+elem+" hat"
					+" TrueCount "+trueCount+" aber fmin="+mhi.fmin+" und fmax ="+mhi.fmax);
					}
					if(mhi.fmax-mhi.fmin> 2*marg){
						correct=false;
						System.out.println("Spanne: Element: "+elem+" hat"
					+" 2 * marg "+2*marg+" aber fmin="+mhi.fmin+" und fmax ="+mhi.fmax);
					}
				}
				if(LogService.shouldLog(LogService.NORMAL)) LogService.log(LogService.NORMAL,"Nach ab) - alles korrekt: "+correct);
	
	
				HashMap<Element, Integer> F=new HashMap<Element, Integer>();
				int[] label= new int[ myParams.getDim()];
				  
				  // label is sized from getDim, but the code below writes only two entries, so any
				  // other dimension throws.
				  if(myParams.getDim()!=2) throw new RuntimeException("Hitterpolice: Dimension muss 2 sein.");
				  Element p= new Element(myParams);
				  
					// Every distinct element starts in F at 0, so an element whose own label is
					// visited adds its count to that entry.
					for(Element e: elementSet.elementSet()){
						F.put(e, 0);
					}		  
				  
					// Ebenen absteigend durchlaufen
					for(int l=myParams.getL(); l>=0; l--){
					
					
					  //alle Labels:
				      for(i=0; i<=l; i++){
				    	  // Labels are the pairs (i, l-i) that sum to level l; with l=3 and
				    	  // hi=(2,2), (0,3) and (3,0) are skipped and (1,2) and (2,1) remain.
				    	  label[0]=i;
					      label[1]=l-i;
					      if(label[0]>myParams.gethi(0)||label[1]>myParams.gethi(1)) continue;
					      if(LogService.shouldLog(LogService.POLICE)) LogService.log(LogService.POLICE, " ***Police Label: ["+label[0]+","+label[1]+"] ***");
						  boolean block;
						  for(Element e: elementSet.elementSet()){
							  if(LogService.shouldLog(LogService.POLICE)) LogService.log(LogService.POLICE, "Berabeite nun "+e);
						      p.setTo(e);
						      // p is reset to e each time, and counts are gathered only when
						      // generalizeTo reports that e can be lifted to this label.
						      if(p.generalizeTo(label)){
						    	  block=false;
						    	  // e's count is withheld from p when a reported hitter is p
						    	  // itself, or sits strictly between e and p with a level above l,
						    	  // so F(p) counts only occurrences that no reported hitter
						    	  // already covers.
						    	  for(Element h:partAncAlneza.keySet()){
						    		  //Ueber erzeugte p= zwischendrin blocken
						      	      if(h.getL()>l && h.isGenOf(e) && p.isGenOf(h)){
						      	    	 block=true;
						      	      }
						      	      if(h.equals(p)){
						      	    	 block=true;
						      	      }
						    	  }
						    	  if(block)continue;
						    	  
									// p is reused and is only read as a lookup key; the stored key
									// is a clone, and an equal key replaces the earlier sum.
									if(!F.containsKey(p)) F.put(p.clone(), elementSet.count(e));
									else F.put(p.clone(), F.get(p).intValue()+elementSet.count(e) );
									  if(LogService.shouldLog(LogService.POLICE)) LogService.log(LogService.POLICE, "Police: Addiere "+elementSet.count(e)+
						    		    		" zu F "+"für p="+p+" wegen "+e);
						    		      						    	 
						      }
						  }
				      }
				      if(LogService.shouldLog(LogService.POLICE)) LogService.log(LogService.POLICE, "\nEbene beendet: "+l);
				   
				      // Entries of this level are final once the level is done, because only
				      // labels summing to l produce them.
				      for(Element e: F.keySet()){
				    	  if(e.getL()==l){
				    		  
				    		  // A reported p is always blocked, so any entry reaching phiNow*N was
				    		  // missed; N=1000 and phiNow=0.05 give a threshold of 50.
				    		  if(F.get(e) >= phiNow * N){
				    			  correct=false;
				    			  // Exact count as both bounds plus F is built only for the
				    			  // printed message.
				    			  MultiHitterInfo h= new MultiHitterInfo( prefixSet.count(e), prefixSet.count(e), F.get(e).intValue() ); 
			      				  System.out.println("hätte ausgegeben werden müssen: "+e+" mit h="+h+" wegen phiNow * N ="+phiNow*N 
			      						  +" F="+F.get(e) );
				    			  continue;
				    		  }
				    			  
				    		  int estFint=0;
				    		  // A node with no estimate counts as 0, so the test becomes F >
				    		  // instantiateDelta(e).
				    		  if(estF.get(e)==null) estFint=0;
				    		  else estFint= estF.get(e).intValue();
				    		  if(F.get(e)> estFint+partAnc.instantiateDelta(e)){
				    			correct=false;
				    			System.out.println("N="+N +" Schaetzung F zu niedrig");
				    			  MultiHitterInfo h= new MultiHitterInfo( prefixSet.count(e), prefixSet.count(e), F.get(e).intValue() ); 
			      				  System.out.println("zu niedrig: "+e+
			      						  "  "+h+" mit delta="+partAnc.instantiateDelta(e) +" gesch F= "+estF.get(e));
				    		  }
				    	  }
				      }
					}
					
				if(LogService.shouldLog(LogService.POLICE)) LogService.log(LogService.POLICE, "Nach e)  correct = "+correct);
				
				// On any failure the full reported set is printed for diagnosis.
				if(!correct){
					System.out.println("\n\ngefunden Approximative Hitter: ");
					for(Map.Entry<Element, MultiHitterInfo> entr: partAncAlneza.entrySet()){
						System.out.println(" gefunden "+entr);
					}	
					System.out.println("gefunden phiNow= "+phiNow+" Approximative Hitter: Anzahl= "+partAncAlneza.size());
				}
			}
			
			return correct;
	}

	/**
	 * Same procedure as the overload above, applied to the older structure type through the same
	 * calls it makes.
	 */
	public static boolean check(String testCase, OLD_AbstractComplexHHH partAnc, Parameter myParams, double phiUsed, boolean sysCall){
		boolean correct=true;
		MultiDatabase d= new MultiDatabase(testCase, myParams);
		int trueCount=0;
		
		  Vector<Element> data;
		  int N;
		  double phi; double epsilon;
		  
		  double epsUsed=partAnc.getEpsilon();
		  if(sysCall){
			  d.openRead();
			  data=d.readSystemCalls();
			  N=data.size();
			  // As above, the caller's phi and epsilon are used, which makes the two equality
			  // checks trivially true on this path.
			  phi=phiUsed;  epsilon=epsUsed;
		  }
		  else{
			  d.openRead();
			  data=d.readElements();
			  d.reset();
			  N= d.getSize(); phi=d.getPhi();  epsilon=d.getEpsilon();
		  }
		  d.closeRead();
		  
		  if(N!=data.size()){
			  throw new RuntimeException( "Falscher N-Wert in Datei: "+N+". Tats.: "+data.size());
		  }
			if( phi < epsilon+1e-10) throw new RuntimeException(" Phi < Epsilon, keine gute Idee: phi= "+phi+" eps= "+epsilon);
			if(Math.abs(phi - phiUsed)>1e-10) throw new RuntimeException("Verschiedene Phi-Werte in Datei und Methodenaufruf: "+phi+", "+phiUsed);
			if(Math.abs(epsilon - epsUsed)>1e-10) throw new RuntimeException("Verschiedene Epsilon-Werte in Datei und partAnc");
			
			if(LogService.shouldLog(LogService.NORMAL)) LogService.log(LogService.NORMAL, "Trie: "+partAnc.dumpTrie());
			
			// Elemente und alle ihre Praefixe zaehlen
			HashMultiset<Element> prefixSet=HashMultiset.create();
			HashMultiset<Element> elementSet=HashMultiset.create();
			Element a=new Element(myParams); Element b= new Element(myParams); int j; int i;
			int lim0;int lim1;
			for(Element e: data){
			  a.setTo(e);
			  elementSet.add(a.clone());
			  
			  lim0=a.getLevel(0); 
			  lim1=a.getLevel(1);
			  
			  for(i=0; i<=lim0 ; i++){
				if(i>0) a.turnIntoParent(0);
				b.setTo(a);
				for(j=0; j<=lim1; j++){
					if(j>0) b.turnIntoParent(1);
					prefixSet.add(b.clone());
				}
			  }
			}
			
			HashMap<Element, Integer> estF=partAnc.dumpF(phi);
			
			int round; int limit=1;double phiNow;
			for(round=0; round<limit; round++){
			
				// With limit=1, phiNow equals phi, as in the other overload.
				phiNow= epsilon + ((round+1+limit)*(phi-epsilon)) / (2*limit);
				
				HashMap<Element, MultiHitterInfo> partAncAlneza=partAnc.outputSet(phiNow);
				
				double marg= partAnc.getEpsilon()*partAnc.getN();
			
				if(LogService.shouldLog(LogService.OUTPUTHHH)) LogService.log(LogService.OUTPUTHHH, "Approximative Hitter: ");
				for(Map.Entry<Element, MultiHitterInfo> entr: partAncAlneza.entrySet()){
					if(LogService.shouldLog(LogService.OUTPUTHHH)) LogService.log(LogService.OUTPUTHHH, entr);
				}	
				if(LogService.shouldLog(LogService.OUTPUTHHH)) LogService.log(LogService.OUTPUTHHH,"phiNow= "+phiNow+" Approximative Hitter: Anzahl= "+partAncAlneza.size());
				
				for(Element elem :partAncAlneza.keySet()){
					trueCount=prefixSet.count(elem);
					MultiHitterInfo mhi=partAncAlneza.get(elem);
					if(trueCount<mhi.fmin ){
						correct=false;
						System.out.println("Zu groß: Element: "+elem+" hat"
					+" TrueCount "+trueCount+" aber fmin="+mhi.fmin+" und fmax ="+mhi.fmax);
					}
					if(trueCount>mhi.fmax ){
						correct=false;
						System.out.println("Zu klein: Element: "+elem+" hat"
					+" TrueCount "+trueCount+" aber fmin="+mhi.fmin+" und fmax ="+mhi.fmax);
					}
					// The width test uses the structure's own epsilon and N, not the file's, with
					// the same 2*marg bound as above.
					if(mhi.fmax-mhi.fmin> 2*marg){
						correct=false;
						System.out.println("Spanne: Element: "+elem+" hat"
					+" 2 * marg "+2*marg+" aber fmin="+mhi.fmin+" und fmax ="+mhi.fmax);
					}
				}
				if(LogService.shouldLog(LogService.NORMAL)) LogService.log(LogService.NORMAL,"Nach ab) - alles korrekt: "+correct);
	
	
				HashMap<Element, Integer> F=new HashMap<Element, Integer>();
				int[] label= new int[ myParams.getDim()];
				  
				  if(myParams.getDim()!=2) throw new RuntimeException("Hitterpolice: Dimension muss 2 sein.");
				  Element p= new Element(myParams);
				  
					for(Element e: elementSet.elementSet()){
						F.put(e, 0);
					}		  
				  
					// Ebenen absteigend durchlaufen
					for(int l=myParams.getL(); l>=0; l--){
					
					
					  //alle Labels:
				      for(i=0; i<=l; i++){
				    	  label[0]=i;
					      label[1]=l-i;
					      // Labels beyond either dimension's hi are skipped, as in the other
					      // overload.
					      if(label[0]>myParams.gethi(0)||label[1]>myParams.gethi(1)) continue;
					      if(LogService.shouldLog(LogService.POLICE)) LogService.log(LogService.POLICE, " ***Police Label: ["+label[0]+","+label[1]+"] ***");
						  boolean block;
						  for(Element e: elementSet.elementSet()){
							  if(LogService.shouldLog(LogService.POLICE)) LogService.log(LogService.POLICE, "Berabeite nun "+e);
						      p.setTo(e);
						      if(p.generalizeTo(label)){
						    	  block=false;
						    	  for(Element h:partAncAlneza.keySet()){
						    		  //Ueber erzeugte p= zwischendrin blocken
						      	      if(h.getL()>l && h.isGenOf(e) && p.isGenOf(h)){
						      	    	 block=true;
						      	      }
						      	      if(h.equals(p)){
						      	    	 block=true;
						      	      }
						    		  }
						    	  if(block)continue;
						    	  
									if(!F.containsKey(p)) F.put(p.clone(), elementSet.count(e));
									else F.put(p.clone(), F.get(p).intValue()+elementSet.count(e) );
									  if(LogService.shouldLog(LogService.POLICE)) LogService.log(LogService.POLICE, "Police: Addiere "+elementSet.count(e)+
						    		    		" zu F "+"für p="+p+" wegen "+e);
						    		      						    	 
						      }
						  }
				      }
				      if(LogService.shouldLog(LogService.POLICE)) LogService.log(LogService.POLICE, "\nEbene beendet: "+l);
				   
				      for(Element e: F.keySet()){
				    	  if(e.getL()==l){
				    		  
				    		  // An unblocked conditioned count at or above phiNow*N marks a missed
				    		  // hitter; continue skips the estimate test for it.
				    		  if(F.get(e) >= phiNow * N){
				    			  correct=false;
				    			  MultiHitterInfo h= new MultiHitterInfo( prefixSet.count(e), prefixSet.count(e), F.get(e).intValue() ); 
			      				  System.out.println("hätte ausgegeben werden müssen: "+e+" mit h="+h+" wegen phiNow * N ="+phiNow*N +" F="+F.get(e) );
				    			  continue;
				    		  }
				    			  
				    		  int estFint=0;
				    		  if(estF.get(e)==null) estFint=0;
				    		  else estFint= estF.get(e).intValue();
				    		  // A conditioned count above the estimate plus instantiateDelta(e)
				    		  // marks an underestimate.
				    		  if(F.get(e)> estFint+partAnc.instantiateDelta(e)){
				    			correct=false;
				    			System.out.println("N="+N +" Schaetzung F zu niedrig");
				    			  MultiHitterInfo h= new MultiHitterInfo( prefixSet.count(e), prefixSet.count(e), F.get(e).intValue() ); 
			      				  System.out.println("zu niedrig: "+e+
			      						  "  "+h+" mit delta="+partAnc.instantiateDelta(e) +" gesch F= "+estF.get(e));
				    		  }
				    	  }
				      }
					}
					
				if(LogService.shouldLog(LogService.POLICE)){
					LogService.log(LogService.POLICE, "Nach e)  correct = "+correct);
				}
				
				if(!correct){
					System.out.println("\n\ngefunden Approximative Hitter: ");
					for(Map.Entry<Element, MultiHitterInfo> entr: partAncAlneza.entrySet()){
						System.out.println(" gefunden "+entr);
					}	
					System.out.println("gefunden phiNow= "+phiNow+" Approximative Hitter: Anzahl= "+partAncAlneza.size());
				}
			}
			
			// Returns false if any bracket, width, missed-hitter or underestimate check failed in
			// the single round.
			return correct;
	}
}
