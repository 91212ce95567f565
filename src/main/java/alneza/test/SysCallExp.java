/*
 * Runs one end-to-end check on a system-call trace file. It reads every element from the file and
 * inserts each one with weight 1 into a PartAncHHH structure built with epsilon. It then prints
 * the structure's counters and the set that outputSet reports for phi. Finally it returns
 * HitterPolice's verdict on that structure against the same file.
 */
package alneza.test;

import alneza.multi.AbstractComplexHHH;
import alneza.multi.DimType;
import alneza.multi.Element;
import alneza.multi.HitterPolice;
import alneza.multi.MultiDatabase;
import alneza.multi.MultiHitterInfo;
import alneza.multi.Parameter;
import alneza.multi.PartAncHHH;
import alneza.multi.SysParameter;
import alneza.tools.LogService;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class SysCallExp {
    public static void main(String[] args) {
	String file = null;
	if (args.length>0)
	    file = args[0].trim();
	// With no argument, or only whitespace is impossible here because trim keeps a non-null
	// string, the fixed test case file is used.
	if (file == null) {
		file = "resources/testcase/ff1";
	}
	System.out.println("Benutzte Datei "+file);

	boolean korrekt = true;
	// The loop runs once, with phi 0.02 and epsilon 0.01. A larger bound would scale both values
	// by 1+i.
	for (int i = 0;i<1;i++) {
	    if (!testDatabaseReadSysCall(file,0.02*(1+i),0.01*(1+i))) {
                korrekt = false;
            }
	}

	System.out.println("Probleme gefunden: "+!korrekt);
	// The log database is closed once, after all runs have finished.
	LogService.logDBClose();
    }

    public static boolean testDatabaseReadSysCall(String file, double phi, double epsilon) {
	// One string dimension (PATH) and one int dimension (CALL); readSystemCalls needs a SysParameter.
	Parameter myParams = new SysParameter(new DimType[]{DimType.PATH, DimType.CALL});
	// epsilon is fixed when the structure is built, while phi is only given at query time through
	// outputSet.
	AbstractComplexHHH fastPA = new PartAncHHH(epsilon,myParams);
	MultiDatabase d = new MultiDatabase(file, myParams);
	// openRead must come before readSystemCalls, and closeRead after it.
	d.openRead();
	Vector<Element> data = d.readSystemCalls();
	d.closeRead();
	System.out.println("Start: "+new Date());
	System.out.println("SIZE = "+data.size());
	System.out.println("phi = "+phi+" epsilon = "+epsilon);

	for (int i = 0; i<data.size();i++) {
	    Element element = data.elementAt(i).clone();
	    fastPA.insert(element,1,true);
        }
	System.out.println("Tupel: = "+fastPA.getTupelCount()+" tupelMax "+fastPA.getMaxTupelCount()+" N= "+fastPA.getN());
	System.out.println("Stop Insert: "+new Date());
	HashMap<Element, MultiHitterInfo> res = fastPA.outputSet(phi);
	System.out.println(" Ergebnis für epsilon = "+epsilon+", phi = "+phi+": ");
	for (Element h : res.keySet()) {
	    System.out.println(h+" "+res.get(h));
	}
	
	// The result comes straight from HitterPolice.check, and main turns any false into "problems
	// found".
	return HitterPolice.check(file, fastPA, myParams, phi, true);
    }

}
