/*
 * Builds a semicolon-separated example table from the files of one directory: a header row
 * "lab;id" with one column per call name, then one row per file with a two-character label taken
 * from its name, its path and a 1 in every call column. Call names come from the taxonomy and are
 * sorted. An optional third argument trims them (PATH, FEATURE) or restricts rows to chosen labels
 * (CLASS). The file list is shuffled with a fixed seed before rows are written, so repeated runs
 * on the same directory give the same row order.
 */
package alneza.tools;

import alneza.multi.SysParameter;
import alneza.multi.Taxonomy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Creates an example set dynamically from a directory. 
 * 
 * Usage: 
 *    ExSetCreate &lt;dir&gt; &lt;outputfile&gt; [PATH | FEATURE | CLASS &lt;labels...&gt;]
 * 
 */
public class ExSetCreate {
	
	public static void main(String[] args){
		HashSet<String> labels = new HashSet<String>();
		List<String> wanted = new ArrayList<String>();
		boolean selectClasses = false;
 
		String path = "D:/ws/HHH/resources/data";
		String outputfile = "D:/rapidworkspace-44/DMV/da/tst.csv";
		
		if(args.length > 0) path = args[0];
		
		if(args.length > 1) outputfile = args[1];
		
		File dir = new File(path);
		System.out.println("Dir = "+dir);
        // listFiles returns null when the path is not a readable directory, which makes the next
        // line fail with a NullPointerException.
        File[] files = dir.listFiles();
        String filenames[] = new String[files.length];

		List<String> calls = null, calls2 = null;

        // The fixed seed makes the shuffle reproducible; Arrays.asList wraps the array, so
        // shuffling the list also reorders that array.
        Random rnd = new Random(2001);
        // Shuffle:
        List<File> list = Arrays.asList(files);
        Collections.shuffle(list, rnd);
        files = list.toArray(new File[]{});
        
        BufferedWriter out = null;
        
        try { 
        	out = new BufferedWriter(new FileWriter(outputfile));
	        // Write header:
	        out.write("lab;id");
	        calls = loadAllCalls();
			calls2 = loadCallsImpl();

	        Collections.sort(calls);
	        Collections.sort(calls2);

	       	// PATH drops the calls that SysParameter reports as minimal; the remaining header
	       	// keeps its sorted order.
	       	if(args.length > 2 && args[2].equals("PATH")) calls.removeAll(SysParameter.getMinCalls());
	        
	        // select features at indices 1 to 7
	        if(args.length > 2 && args[2].equals("FEATURE")) {
	        	List<String> shortCalls = new ArrayList<String>();
	        	// Takes the sorted entries at positions 1 to 7, which is seven names skipping the
	        	// first; fewer than eight calls throws IndexOutOfBoundsException.
	        	for(int i = 1; i < 8; i++)
	        		shortCalls.add(calls.get(i));
	        	calls = shortCalls;
	        }
	        
	        // select classes
	        if(args.length > 2 && args[2].equals("CLASS")) {
	        	selectClasses = true;
	        	// Every argument after CLASS is a wanted label, compared with the first two
	        	// characters of each file name.
	        	int pos = 3;
	        	while(args.length > pos) {
	        		wanted.add(args[pos++]);
	        	}
	        	System.out.println("Wanted: "+wanted);
	        }
	        
	        
	        
	        // Output:
	        int k = -1;
	        for(String call: calls) {
	        	out.write(";"+call);
	        	System.out.print(call+"  ");
	        	// Prints each call beside the entry at the same position in the sorted callsImpl
	        	// list, so that file needs at least as many entries as there are calls.
	        	System.out.println(calls2.get(++k));
	        }
	        out.newLine();
			 
	        // Output examples:
	        int i = -1;
	        for(File f:files) {
	        	i++;
	        	filenames[i] = f.getPath().replace("\\", "/");
	        	// Names shorter than two characters throw StringIndexOutOfBoundsException here.
	        	// Rows whose label is not wanted are skipped but still counted in the file total
	        	// printed later.
	        	String aLabel = f.getName().substring(0, 2);
	        	if(!selectClasses || wanted.contains(aLabel)) {
		        	labels.add(aLabel);
		        	out.write(aLabel+";"+filenames[i]);
		        	// Each selected example gets the value 1 for every call column, so row width
		        	// matches the header.
		        	for(int j = 0; j < calls.size(); j++)
		        		out.write(";1");
	        		out.newLine();
	        	}
	        }
        }
	    catch (FileNotFoundException e) { throw new RuntimeException(e); }
	    catch (IOException e) { throw new RuntimeException(e); }
	    
        // Reached only when writing succeeded, because both catch blocks rethrow.
        try{ out.close(); }
	    catch(IOException ex){ System.out.println("CloseWrite: Error: "+ex.getMessage()); }

	    System.out.println("Scanned directory "+path+": ");
	    System.out.println(files.length+" files, "+labels.size()+" labels. ");
	    System.out.println(calls.size()+" calls.");
	    System.out.println("Output written to "+outputfile+".");
	}
	
    /**
     * Reads resources/callsImpl relative to the working directory, skipping lines that begin with
     * "#" and trimming the rest; a read failure ends the tool.
     */
    private static List<String> loadCallsImpl(){
    	List<String> list = new ArrayList<String>();
    	String file = "resources/callsImpl";
        
        
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
	        String line = null;
	        
	        while( (line=in.readLine()) != null) {
	            if (!line.startsWith("#")){
	                list.add(line.trim());
	            }
	        }
	    } catch (IOException e){
			throw new RuntimeException(e);
		}
		
		return list;
    }
	
	
	private static Taxonomy loadTaxonomy(){
		Taxonomy taxonomy = null;
        try {
        	// A failure while building the taxonomy ends the tool with its cause.
        	taxonomy = new Taxonomy("Taxonomy3");
        	
        } catch (Exception e){
        	throw new RuntimeException(e);
        }
        return taxonomy;
	}
	
	/**
	 * include all calls from the taxonomy
	 */
	private static List<String> loadAllCalls(){
		Taxonomy taxonomy = loadTaxonomy();
		// Copied into a new list because it is sorted in place afterwards.
		List<String> allCalls = new ArrayList<>(taxonomy.getAllCalls());
		
		return allCalls;
	}

}
