package alneza.multi;

import alneza.tools.Utils;

import java.util.Arrays;

/**
 * <p>
 * Title: HHH (Hierarchical Heavy Alneza)
 * </p>
 * 
 * <p>
 * Description: Element mit String- und Integer-Dimensionen, die jeweils aus mehreren Levels bestehen.
 * </p>
 * 
 */

public class Element implements Comparable<Element> {

	/**
	 * String dimensions occupy indices 0..getDimS()-1 in level and in labels, and int dimensions
	 * follow, so eInt[i] belongs to level[getDimS()+i].
	 */
	protected Parameter myParams;
	
	protected final String[] eStr; //Array der Strings, die sich jeweils aus mehreren Levels
	protected final int[] eInt; //Array der Integer, in denen sich jeweils aus mehreren Levels ergeben (gepackt)
	/**
	 * Zero marks "not yet computed", and every mutator resets it. A hash that really is zero is
	 * recomputed on each call.
	 */
	private int hashCode=0; //damit HashCode nur Beim ersten Aufruf berechnet werden muss.
	private final int[] level; //enhaelt die Levels jedes einzelnen Eintrags in eInt und eStr (wird von updateLevel gesetzt)
	private int L =0; // ist in jeder Instanz die Summe der in level stehenden Ints
	
	public Element(String[] eStr, int[] eInt,Parameter myParams) {
		this.myParams=myParams;
		// Fresh arrays keep later changes to the caller's arrays out of this instance. A shorter
		// eStr leaves trailing entries null, but hashCode, equals and compareTo need every entry
		// non-null.
		this.eStr = new String[myParams.getDimS()]; //array mit der Laenge fuer Strings 
		this.eInt = new int[myParams.getDimI()]; //array mit der Laenge fuer Integer 
		this.level = new int[myParams.getDim()]; 
		
		for (int i = 0; i < eStr.length; i++) { //leere Eintraege werden zu "*", null bleibt null
			if(eStr[i] != null){
				if(eStr[i].length()>0){
					this.eStr[i] = eStr[i];
				}else{
					this.eStr[i] = "*";
				}
			}
		}
		if (eInt != null){
			for (int i = 0; i < eInt.length; i++) 
				this.eInt[i] = eInt[i];
		}
		this.updateLevel(); //setzt level= Anzahl an "/" in eStr und Anzahl belegter Masken-Level in eInt;
		//L wird oben in updateLevel geupdatet)
	}
	
	public Element(Parameter par){
		this(new String[par.getDimS()],new int[par.getDimI()],par);
	}
	
	/**
	 * @return Level in der gewuenschten Dimension
	 */
	public int getLevel(int dim) {
		return this.level[dim];
	}
	/**
	 * 
	 * @return L fuer den Multi-Alneza Algorithmus
	 */
	public int getL() {
		return this.L;
	}
	
	public int getDim(){
		return myParams.getDim();
	}
	
	/**
	 * Gibt zurueck, ob es in der Dimension einen Vaterknoten gibt
	 */
	public boolean hasParent(int dim) {
		return (this.level[dim] > 0);
	}
	
	/**
	 * Ersetzt das Element durch den naechsthoeheren Knoten (Vater). Fuer das
	 * Level 0 gibt es keinen hoehern Knoten. Dort bleibt das Element
	 * unveraendert.
	 */
	public boolean turnIntoParent(int dim) {
		boolean has;
		this.hashCode = 0;
		has = this.hasParent(dim);
		if (has) {
			if(dim<myParams.getDimS()){
				// "/a/b" becomes "/a", and "/a" (slash at index 0) becomes "*". Ints keep only the
				// bits of the mask one level up.
				int l= this.eStr[dim].lastIndexOf('/');
				if(l>0){
					this.eStr[dim] =this.eStr[dim].substring(0, l);
				}else{
					if(l==0){
						this.eStr[dim] ="*";
					}else{
						this.eStr[dim] = null;	
					}
				}
			}else{
				this.eInt[dim-myParams.getDimS()] &= myParams.getMask(dim-(myParams.getDimS()), this.level[dim]-1);
			}
			this.level[dim]--;
			this.L--;
		}
		return has;
	}
	
	/**
	 * Generalisiert die Instanz auf das uebergebene Level, sofern dieses 
	 * oberhalb oder auf dem der Instanz liegt.
	 * @return false (und die Instanz wird nicht veraendert), wenn das Level 
	 * der Instanz niedriger ist als das uebergebene, ansonsten true
	 */
	public boolean generalizeTo(int[] label) {
		// All levels are checked before any change, so a false return leaves the instance
		// untouched.
		for(int i=0; i < eStr.length+eInt.length;i++){
			if(level[i]<label[i])
				return false;
		}
		this.hashCode = 0;
		this.L =0;
		for (int i = 0; i < eStr.length; i++) { //eintrag fuer eintrag 
			if(level[i]==0 || label[i]==0){
				eStr[i]="*";
			}else{
				// The leading slash makes split[0] empty, so segments start at 1. For example,
				// "/a/b/c" with label 1 gives "/a".
				String[] split=eStr[i].split("/");
				if(split.length<=1){
					eStr[i]="*";
				}else{
					eStr[i]="";
					for(int j=1; j<label[i]+1;j++){
						eStr[i]+="/"+split[j];
					}
				}
			}
			level[i]=label[i];
			if(eStr[i].equals("*")&& level[i]>0)
				throw new RuntimeException("level[i] > 0: "+level[i]);
			L+=level[i]; //Level in der Dimension wird auf die aktuelle tiefe gestuezt und
		}
		for (int i = 0; i < eInt.length; i++) {
			eInt[i] &= myParams.getMask(i, label[i+myParams.getDimS()]);
			level[i+myParams.getDimS()]=label[i+myParams.getDimS()];
			L+=level[i+myParams.getDimS()];
		}
		return true;
	}
	
	/**
	 * Deckt die Hierarchie in jeder Dimension auf das uebergebene Level ab,
	 * sofern das Level der Instanz groesser ist
	 */
	public void capHierarchy(int[] label) {
		this.hashCode = 0;
		this.L =0;
		// Unlike generalizeTo, deeper dimensions are cut and shallower ones kept, so this never
		// fails.
		for(int i=0; i < eInt.length+eStr.length;i++){
			this.level[i]=Math.min(this.level[i],label[i]);
		}
		for (int i = 0; i < eStr.length; i++) { //ueber alle Eintraege
			if(this.level[i]==0)
				eStr[i]="*";
			else{
				String[] split=eStr[i].split("/");
				if(split.length<=1){
					eStr[i]="*";
				}else{
					eStr[i]="";
					for(int j=1; j<level[i]+1;j++){
						eStr[i]+="/"+split[j];
					}
				}
			}
			L+=level[i]; //Level in der einzelnen Dimension wird auf die eingestellte tiefe (=L) gestuezt
		}
		for (int i = 0; i < eInt.length; i++) {
			eInt[i] &= myParams.getMask(i, this.level[i+myParams.getDimS()]);
			L+=this.level[i+myParams.getDimS()];
		}
	}
	
	
	/**
	 * Prueft, ob diese Instanz eine Generalisierung des uebergebenen Elements ist
	 * 
	 * @param special
	 *            In interner Darstellung
	 */
	public boolean isGenOf(Element special ) {
		// The cheap level check runs before cloning. An element counts as a generalization of
		// itself.
		for(int i=0; i < eStr.length+eInt.length;i++){//Schleift ueber die Eintraege im Element aktuteller und uebergebener
			if(special.getLevel(i)< this.level[i])//nimmt aktuelles Level und vergicht mit dem des speziellen
				return false;
		}
		Element dummy =special.clone();//Die uebergebene Instanz des aktuellen Elements gecloned
		dummy.generalizeTo(this.level);//generalisiert die Kopie auf die Hoehe des lokalen Elements
		return dummy.equals(this);
	}
	
	/**
	 * Setzt die Instanz der Objekt Klasse Element auf den GLB der beiden uebergebenen
	 * Elemente.
	 * @return true, wenn es diesen Hitter gibt, ansonsten false
	 */
	public boolean setToGlbOf(Element a, Element b) {
		this.hashCode = 0;
		// Level fuer alle Dimensionen fuer den Glb
		boolean success=true;
		// Each dimension takes the deeper value. The shallower string must be "*" or a prefix of
		// it that ends at a segment boundary, and ints must agree under the shallower mask. On
		// false the loop stops early, so the instance may mix new and old entries.
		for(int i=0; i<myParams.getDimS();i++){
			if(a.getLevel(i) <= b.getLevel(i)){
				this.eStr[i]=b.eStr[i];
				if(!(a.eStr[i].startsWith("*") || (b.eStr[i]+"/").startsWith(a.eStr[i]+"/"))){
					success=false;
					break;
				}
			}else{
				this.eStr[i]=a.eStr[i];
				if(!(b.eStr[i].startsWith("*") || (a.eStr[i]+"/").startsWith(b.eStr[i]+"/"))){
					success=false;
					break;
				}
			}
		}
		for(int i=0; i<myParams.getDimI();i++){
			int ma=a.getLevel((myParams.getDimS()+i));
			int mb=b.getLevel(myParams.getDimS()+i);
			int ms=myParams.getMask(i, Math.min(ma, mb));
			if(ma <= mb){
				this.eInt[i]=b.eInt[i];
			}else{
				this.eInt[i]=a.eInt[i];
			}
			if((b.eInt[i]&ms)!=(a.eInt[i]&ms)){
				success=false;
				break;
			}
		}
		updateLevel();
		return success;
	}
	
	/**
	 * Ergibt den LCA der Instanz der Objekt Klasse Element mit einem uebergebenen Argument
	 */
	public Element getLca(Element other){
		int[] label = new int [myParams.getDim()];
		Element e=other.clone();
		int counter=0;
		for(int i=0;i<myParams.getDimS();i++){
			String[] split1=this.eStr[i].split("/");
			String[] split2=other.eStr[i].split("/");
			int ma=this.getLevel(i);
			int mb=other.getLevel(i);
			int mx=Math.min(ma, mb);
			counter=0;
			// Counts shared leading segments: "/a/b/c" and "/a/b/d" give 2, so the result is
			// "/a/b".
			for(int j=1; j<mx+1 && split1[j].equals(split2[j]); j++){
				counter++;
			}
			label[i]=counter;
		}
		for(int i=0;i<myParams.getDimI();i++){
			int ma=this.getLevel(myParams.getDimS()+i);
			int mb=other.getLevel(myParams.getDimS()+i);
			int mx=Math.min(ma, mb);
			int ms;
			counter=0;
			// Counts how many successive masks both values agree under, stopping at the first
			// mismatch.
			for(int j=0; j<mx;j++){
				ms=myParams.getMask(i, j+1);
				if((this.eInt[i]&ms)!=(other.eInt[i]&ms)){
					break;
				}else{
					counter++;
				}
			}
			label[myParams.getDimS()+i]=counter;			
		}
		e.generalizeTo(label);
		return e;
	}
	
	
	
	/**
	 * Gibt zurueck, ob das Element echt unterhalb des uebergebenen Levels liegt
	 */
	public boolean isBelowLabel(int[] label){
		boolean ident=true;
		for(int i=0; i < eStr.length+eInt.length;i++){
			if(level[i]< label[i])
				return false;
			if(level[i]!=label[i])
				ident=false;
		}
		// A label equal in every dimension returns false, because at least one dimension must be
		// deeper.
		if(ident){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Kopiert die Werte des uebergebenen Elements in die Instanz
	 */
	public void setTo(Element value) {
		// Copies the levels directly instead of recounting them.
		this.hashCode = 0;
		for (int i = 0; i < eStr.length; i++){
			this.eStr[i] = value.eStr[i];
			this.level[i] = value.level[i];
		}
		for (int i = 0; i < eInt.length; i++){
			this.eInt[i] = value.eInt[i];
			this.level[i+myParams.getDimS()] = value.level[i+myParams.getDimS()];
		}
		this.L = value.L;
	}

	
	/**
	 * Setzt die eStr und eInt Werte neu
	 */
	public void setTo(String[] s, int[] newInt) {
		this.hashCode = 0;
		for (int i = 0; i < myParams.getDimS(); i++){
			eStr[i] = s[i];
		}
		for (int i = 0; i < eInt.length; i++){
			eInt[i] = newInt[i];
		}
		updateLevel();
	}

	/**
	 * Setzt die eStr und eInt Werte neu
	 */
	public void setTo(String[] s, String[] eIntStr) {
		setTo(s, this.stringToInt(eIntStr));
	}
/**
 * Liefert den String oder string repraesentation berechnet aus dem Integer
 */
	public String get(int dim) {
		if (dim < myParams.getDimS()) {
			return eStr[dim];
		} else {
			return (this.toString(eInt[dim - myParams.getDimS()],dim));// zurueck als Integer repraesentation
		}
	}

	
	/**
	 * Berechnet den Hashcode
	 */
	public int hashCode() {
		if (this.hashCode == 0) {
			int hash = 0;
			for (int i = 0; i < eStr.length; i++) {
				// Multiplying by 31 once per character before adding the string hash makes the
				// string part equal to the hash of all entries concatenated. Overflow wraps.
				for (int j = 0; j < eStr[i].length(); j++){//Faktor bestimmt durch die Laenge des Eintrags
					hash *= 31;
				}
				hash += eStr[i].hashCode();

			}
			for (int i = 0; i < eInt.length; i++){
				hash = 31 * hash + eInt[i];
			}
			this.hashCode = hash;
		}
		return this.hashCode;
	}

	/**
	 * Vergleicht einzelne Eintraege auf gleiche Werte
	 */
	public boolean equals(Object o) {
		boolean equal = true;
		if(!(o instanceof Element)){
			return false;
		}
		Element m = (Element) o;
		// Levels are not compared because they follow from the values.
		if (eStr.length != m.eStr.length)
			return false;
		for (int i = 0; i < eStr.length; i++){
			if (!(eStr[i].equals(m.eStr[i])))
			equal = false;
		}
		for (int i = 0; i < eInt.length; i++){
			if (eInt[i] !=  m.eInt[i])
				equal = false;
		}
		return equal;
	}
	
	
	/**
	 * Fuehrt eine Komparation auf den einzelnen Dimensionen des Elements durch, um das wechselseitige Verhaeltnis bestimmen zu
	 * koennen (groesser Kleienr Gleich)
	 */
	public int compareTo(Element m) {
		int comp = 0;
		if (m.eStr.length != eStr.length)
			throw new RuntimeException("Element:Unterschiedl. Dim: " + m.eStr.length + " " + eStr.length);
		for (int i = 0; i < eStr.length; i++) {
			comp = eStr[i].compareTo(m.eStr[i]);
			if (comp != 0)
				return comp;
		}
		for (int i = 0; i < eInt.length; i++) {
			comp = Integer.compare(eInt[i], m.eInt[i]);
			if (comp != 0)
				return comp;
		}
		return comp;
	}

		
	/**
	 * Erzeugt eine Kopie des Elements
	 */
	public Element clone() {
		// The constructor copies both arrays and recounts the levels, so the clone shares no
		// arrays.
		return (new Element(eStr, eInt,myParams));
	}

	public String toString() {
		String s = "( ";
		for (int i = 0; i < eStr.length; i++) {
			s += eStr[i];
			if (i < myParams.getDim() - 1)
				s += " (s) | ";
			else
				s += " (s)";

		}
		
		for (int i = 0; i < eInt.length; i++) {
			for (int j = 1; j < myParams.getMaskLength(i); j++) {
				int res=eInt[i] & myParams.getMask(i,j) & ~ myParams.getMask(i,j-1);
				// The unsigned shift is needed because a segment packed at the top may set the
				// sign bit.
				res >>>= (32-myParams.getPlength(i, j));
				
				s+=("/"+res);
			}
			if (i < eInt.length - 1)
				s += " (i) | ";
			else
				s += " (i)";
		}
		s += " )";
		return s;
	}
	
	
	public String toShortString() {
		String s = "";
		for (int i = 0; i < eStr.length; i++) {
			if(eStr[i].equals("*")){
				s += "*";
			}else{
				s+=eStr[i].substring(1);
			}
			if (i < myParams.getDim() - 1){
				s += " | ";
			}
		}
		
		for (int i = 0; i < eInt.length; i++) {
			for (int j = 1; j < myParams.getMaskLength(i); j++) {
				int res=eInt[i] & myParams.getMask(i,j) & ~ myParams.getMask(i,j-1);
				res >>>= (32-myParams.getPlength(i, j));
				
				s+=("/"+res);
			}
			if (i < eInt.length - 1)
				s += " | ";
		}
		return s;
	}
	
	public int[] stringToInt(String[] s){
		return stringToInt(s,myParams);
	}

	public int[] stringToInt(String src, String dest){
		String[] st=new String[2];
		st[0]=src;
		st[1]=dest;
		return stringToInt(st,myParams);
	}
	
	/**
	 * Rechnet einen durch Slashes getrennten String umn in eine pair repraesentation
	 * fehlt das erste level, so wird dieses als Null interpretiert
	 */
	public static int[] stringToInt(String[] st, Parameter par){
		int[] eInt = new int[par.getDimI()];
		for(int k=0;k<eInt.length;k++){
			// A leading "/" leaves md[0] empty, so values start at md[1]. Without it, the first
			// value lands in md[0] and is skipped: "5/6" keeps only 6.
			String[] md=st[k].split("/");
			for (int j = 1; j < md.length; j++){
				// Parsing as long lets the range check and shift run without int overflow. Values
				// must lie in 0..2^width-1. With plength 8, the value 5 becomes 5<<24.
				long n= Long.parseLong(md[j]);
				int width=par.getWidth(k, j);
				if (n<0 || n >Utils.exp(2,width)-1){
					throw new NumberFormatException("Angebener Wert "+n+" nicht im zul\u00e4ssigen Bereich (Item: "+Arrays.toString(st)+").");
				}
				n <<= (32-par.getPlength(k, j));
				eInt[k]+= n;
			}
		}
		return eInt;
	}
	
	public void print(int num,int i){
		System.out.println(this.toString(num,i));
	}
	
	public String toString(int num,int dim){
		String s="";
		for (int j = 1; j < myParams.getMaskLength(dim-(myParams.getDimS())); j++) {
			int res=num & myParams.getMask(dim-(myParams.getDimS()),j) & ~ myParams.getMask(dim-(myParams.getDimS()),j-1);
			res >>>= (32-myParams.getPlength(dim-(myParams.getDimS()), j));
			s+=("/"+res);
		}
		return s;
	}
	
	public static String toString(int num,int dim,Parameter par){
		String s="";
		for (int j = 1; j < par.getMaskLength(dim-(par.getDimS())); j++) {
			int res=num & par.getMask(dim-(par.getDimS()),j) & ~ par.getMask(dim-(par.getDimS()),j-1);
			res >>>= (32-par.getPlength(dim-(par.getDimS()), j));
			s+=("/"+res);
		}
		return s;
	}
	
	/**
	 * Definie das eigentliche Element aus Strings
	 */
	public static Element createElement(String[] eStr, Parameter myParams){
		return createElement(eStr, null,myParams);
	}
	
	/**
	 * Erzeugt aus einem uebergebenen String das eigentlich Element ( uebergebene Strings werden in Integer umgewandelt)
	 * uebergeben werden die Pfade in denen die Zahlen nicht durch Slashes getrennt stehen
	 * eInt durch Slashes separierte, ansonsten undurchsichtig, da hier dennoch nicht zwischen
	 * String und Integer unterschieden wird .., allerdings muss die Anzahl der Dimensionen stimmen
	 */
	public static Element createElement(String[] eStr, String[] eInt,Parameter myParams){
		int[] res;
		// Null arrays are accepted only when that kind of dimension is absent.
		if(eInt==null && myParams.getDimI()!=0)
			throw new RuntimeException("eInt == null && myParams.getDimI() != 0");
		if(eStr==null  && myParams.getDimS()!=0)
			throw new RuntimeException("eStr == null && myParams.getDimS() != 0 ");
		
		if (eInt != null) {
			res = stringToInt(eInt,myParams);
		} else {
			res = new int[0];
		}
		if(eStr==null){
			eStr=new String[0];
		}
		
		return new Element(eStr, res,myParams);
	}
	
	
	private void updateLevel() {
		this.L = 0;
		int k = 0;
		for (int i = 0; i < eStr.length; i++) { //druchquetsche alle Dimmensionen
			this.level[i] = 0;
			k = 0;
			if(eStr[i]!=null){
				// The level is the count of '/': "/a/b" gives 2, and "*" or null gives 0.
				k = eStr[i].indexOf('/', k);
				while (k >= 0) {
					k = eStr[i].indexOf('/', k + 1); //inkremtiert k beei jedem terminator
					this.level[i]++; //inkrementiert Anzahl Slashes
				}
			}
			this.L += this.level[i]; //Addiert Anzahl Slashes in absolute Gesamtalevel auf
		}
		for (int i = 0; i < eInt.length; i++) {
			this.level[i+myParams.getDimS()] = 0;
			for (int j = 0; j < myParams.getMaskLength(i); j++) {
				  // Each mask j with bits set outside it adds one level.
				  if ((eInt[i] & ~myParams.getMask(i,j)) != 0)	{
					  this.level[i+myParams.getDimS()]++;			  
				}
			}
			this.L += this.level[i+myParams.getDimS()];
		} 
	}
}
