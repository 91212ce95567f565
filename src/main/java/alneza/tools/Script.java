/*
 * Scans two log files named by a zero-padded counter, counts how often each syscall, uid and gid
 * value appears, and maps each gid to the multiset of uids seen with it. Each non-comment line is
 * checked with three regular expressions only to report lines lacking a field, then split into
 * key/value pairs by parse, whose results live in the shared static map. The final report prints
 * the counts and one "uid;gid" line per distinct pair.
 */
package alneza.tools;

import com.google.common.collect.HashMultiset;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Script {
	static String[] comp;
	static String[]	tok;
	static HashMap<String, String>	map	= new HashMap<String, String>();

	
	public static void main(String[] args) throws IOException{
		
		HashMultiset<String> calls = HashMultiset.create();
		HashMultiset<String> uids = HashMultiset.create();
		HashMultiset<String> gids = HashMultiset.create();
		HashMap<String, HashMultiset<String>> uidMap = new HashMap<>();
		
		String pre = "J:/unzipped/file";
		
		String call = null, uid = null, gid = null;
		Pattern callP = Pattern.compile("syscall:\\s[^,]+");
		// The lookbehind requires ", " before the key, so a gid or uid at the very start of a line
		// is reported as missing.
		Pattern gidP = Pattern.compile("(?<=,\\s)gid:\\s[^,\\n]+");
		Pattern uidP = Pattern.compile("(?<=,\\s)uid:\\s[^,\\n]+");
		
		Pattern p = Pattern.compile("a*b");
		Matcher m1 = p.matcher("aaaaab");
		m1.matches();

		
		for(int i = 0; i < 2; i++) {
			// zero-pad the file number to 7 digits
			String f = ""+i;
			// Pads to seven digits: i = 1 gives "0000001" and the file pre0000001.log.
			while(f.length() < 7)
				f = "0"+f;
			String file = pre+f+".log";

			try (BufferedReader in = new BufferedReader(new FileReader(file))) {
    	        String line = null;
    	        
    	        
    	        while( (line=in.readLine()) != null) {
    	        	if(line.length() > 2 && !line.startsWith("#")) {
    	        		
			        	Matcher m = callP.matcher(line);
			        	if(m.find())
			        		call = m.group();
			        	else System.out.println("NOOOOOO: "+line);
			        	
			        	m = gidP.matcher(line);
			        	if(m.find())
			        		gid = m.group();
			        	else System.out.println("NOOOOOO: "+line);
	
			        	m = uidP.matcher(line);
			        	if(m.find())
			        		uid = m.group();
			        	else System.out.println("NOOOOOO: "+line);
			        	
			        	// parse replaces the map contents, so the three gets below read only this
			        	// line's fields; a key absent from the line yields null.
			        	parse(line);
			        	calls.add(map.get("syscall"));
			        	uids.add(map.get("uid"));
			        	gids.add(map.get("gid"));
			        	uidMap.computeIfAbsent(map.get("gid"), k -> HashMultiset.create()).add(map.get("uid"));
			        	call = null;
			     	}	
    	        }
    	    } 
    	    catch (IOException e) {throw new RuntimeException(e);  }
			

			System.out.println(file+" ######################### ");
		}
		System.out.println("Calls: "+calls);
		System.out.println("Sum: "+uids.size()+" uids.elementSet().size(): "+uids.elementSet().size()+"  gids.elementSet().size(): "+gids.elementSet().size());
		System.out.println("Uids: ");
		for(String s:uids.elementSet()) System.out.println(s+" "+uids.count(s));
		System.out.println("Gids: ");
		for(String s:gids.elementSet()) System.out.println(s+" "+gids.count(s));
		System.out.println("gids: "+uidMap.keySet());
		
		for(String s: uidMap.keySet()) {
			System.out.println(s+":  uids = "+uidMap.get(s));
		}
		
		System.out.println("#################################");
		for(String s: uidMap.keySet()) {
			HashMultiset<String> multi = uidMap.get(s);
			for(String aUid: multi.elementSet()){
				// Skips pairs whose uid is 0 unless the gid is also 0.
				if(aUid.trim().equals("0") && !s.trim().equals("0")) continue;
				System.out.println(aUid+";"+s);
			}
		}
		
		
	}
	
	/**
	 * Splits on commas, then each piece on colons, keeping the trimmed text before the first colon
	 * as key and the text between the first and second colon as value; "syscall: open, uid: 0"
	 * gives syscall→open and uid→0. Pieces without a colon are ignored.
	 */
	private static void parse(String line) {
		map.clear();
		tok = line.split(",");
		for(String s: tok) {
			comp = s.split(":");
			if(comp.length >= 2)
				map.put(comp[0].trim(), comp[1].trim());
		}
	}
}
