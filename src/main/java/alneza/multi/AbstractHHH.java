package alneza.multi;

import alneza.tools.LogService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for the hierarchical heavy hitter variants. It holds the shared parameters and the element
 * and tuple counters.
 */
public abstract class AbstractHHH {
	
	Parameter par; //Angaben zu den Parametern und Dimensionen
	int N=0; //Anzahl verarbeiteter Elemente 
	int tupelCount=0;//Anzahl der Tupel im Baum
	int maxTupel=0; //in einer Gesamtzaehlung ist dies die hoechste Anzahl an gleichzeitig beobachtbaren Carries
	
	public AbstractHHH(Parameter myParams){
		par=myParams;
		if(LogService.shouldLog(LogService.NORMAL))
			LogService.log(LogService.NORMAL, "AbstractHHH: DimI = "+myParams.getDimI()+" Dims = "+myParams.getDimS()+" Dim = "+myParams.getDim()+" und myParams.getL() +1 "+(myParams.getL() +1)); 
	}
	
	
	/**
	 * Schneidet aus der uebergebenen Menge alle Elemente unterhalb des uebergebenen Levels heraus und
	 * schneidet den Teil der Elemente ab, der nicht max. ist.
	 * @param fullAlneza Menge von Elementen die auf allen Level liegen, sind nur Elemente bis zu l enthalten so ist das Ergebnis korrekt
	 */
	Set<Element> trimAlneza(Set<Element> fullAlneza, int[] label){
		// Keeps only elements strictly below label, then drops every one that another kept element
		// generalizes, so the most general of them remain. The cost is quadratic in the kept
		// count, and an empty input gives an empty set.
		boolean blocked=false;
		HashSet<Element> temp=new HashSet<>();
		HashSet<Element> trim=new HashSet<>();
		
		for(Element h :fullAlneza){
			if(h.isBelowLabel(label)){
				temp.add(h);
			}
		}	
		for(Element h: temp){
			blocked=false;
			for (Element other : temp) {
				if(other.isGenOf(h) && !other.equals(h)){
					blocked=true;
				}
			}
			if(!blocked){
				trim.add(h);
			}
		}
		return trim;
	}
	
	
	
	/**
	 * Berechnet alle Level aus der Menge S ( in dem alle Elemente zusammengefasst werden) der Ordnung L=(l1,l2,...),
	 * also alle Knoten die Level l haben
	 */
	public List<int[]> calcLabels(int level) {
		// Lists every label whose components sum to level, with component d ranging over
		// 0..gethi(d). For two dims with gethi 2 and 3 and level 4, this gives (1,3) and (2,2). A
		// level above the sum of the bounds yields an empty list.
		int dim = par.getDim();
		int[] label = new int[dim];
		List<int[]> list = new ArrayList<int[]>();
		switch (dim) {
		case 1:
			label = new int[dim];
			label[0] = level;
			list.add(label);
			break;
		case 2:
			int imin2=Math.max(0, level-par.gethi(1));
			for (int i = imin2; i <= Math.min(par.gethi(0),level); i++){
				// A fresh array is needed per entry because the list keeps references.
				label = new int[dim];
				label[0] = i;
				label[1] = level - label[0];
				list.add(label);
			}
			break;
		case 3:		
			int imin3=Math.max(0, level-par.gethi(1)-par.gethi(2));
			for (int i = imin3; i <= Math.min(par.gethi(0),level); i++){
				int iminj3=Math.max(0, level-i-par.gethi(2));
				for (int j = iminj3; j <= Math.min(par.gethi(1),level - i); j++) {
					label = new int[dim];
					label[0] = i;
					label[1] = j;
					label[2] = level - i - j;
					list.add(label);
				}
			}
			break;
		case 4:
			int imini=Math.max(0, level-par.gethi(1)-par.gethi(2)-par.gethi(3));
			for (int i = imini; i <= Math.min(par.gethi(0),level); i++){
				int iminj=Math.max(0, level-i-par.gethi(2)-par.gethi(3));
				for (int j = iminj; j <= Math.min(par.gethi(1), level - i); j++){
					int imink=Math.max(0, level-i-j-par.gethi(3));
					for (int k = imink; k <= Math.min(par.gethi(2),level-i-j); k++) {
						label = new int[dim];
						label[0] = i;
						label[1] = j;
						label[2] = k;
						label[3] = level - i - j - k;
						list.add(label);
					}
				}
			}		
			break;
		default:
			// Only one to four dimensions are enumerated.
			throw new RuntimeException("Dimension nicht implementiert.");
		}
		return list;
	}
	
	/**
	 * @param e das Element
	 */
	public void insert(Element e,int count){
		insert(e, count,true);
	}
	
	public abstract void insert(Element e, int count, boolean increase);
	
	/**
	 * @param phi
	 *            Ausgangsschwelle
	 */
	public abstract HashMap<Element, MultiHitterInfo> outputSet(double phi);
	
	public abstract HashMap<Element, MultiHitterInfo> outputSet(double phi,boolean forceUpdate);
	
	
	public abstract HashMap<Element, Integer> dumpf();
	
	public abstract HashMap<Element, Integer> dumpF(double phi);
	
	/**
	 * Liefert das delta des Elements e: das gespeicherte oder, wenn e nicht gespeichert ist, eine
	 * Schranke aus den Vorfahren.
	 */
	public abstract int instantiateDelta(Element e);
	
	public int getN(){
		return N;
	}
	
	public int getTupelCount(){
		return tupelCount;
	}
	public int getMaxTupelCount(){
		// The current count can exceed the stored peak, so both are compared.
		return Math.max(maxTupel, tupelCount);
	}	
	public Parameter getParameter(){
		return par;
	}

}
