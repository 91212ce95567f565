/*
 * Holds static helpers: a fixed, ordered list of system-call names used to turn a call set into a
 * numeric code, number formatting and integer powers, resource search prefixes, call histograms
 * read through MultiDatabase, and path normalization.
 */
package alneza.tools;

import com.google.common.collect.HashMultiset;
import com.solrevex.operator.UserError;

import alneza.multi.DimType;
import alneza.multi.Element;
import alneza.multi.MultiDatabase;
import alneza.multi.SysParameter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class Utils {

	private static final List<String> list;

	static{
		//TODO: choose automatic...
		String fixedCalls = "_llseek;accept;accept4;access;brk;clock_gettime;clone;close;dup;dup2;dup3;execve;fcntl;fcntl64;fork;fstat;fstat64;futex;getdents;getdents64;gettimeofday;inotify_init;inotify_init1;ioctl;lseek;lstat;lstat64;mmap2;mprotect;munmap;nanosleep;open;pipe;pipe2;poll;read;readlink;recv;recvmsg;rt_sigaction;select;send;sendfile;sendmsg;sendto;socket;stat;stat64;time;uname;unshare;vfork;write;writev";
		//TODO: save as file, put in resources
		String[] fixed = fixedCalls.split(";");
		// The order of this list fixes each call's bit in createCallCode; with 54 names every bit
		// fits in a long, and reordering changes every code.
		list = Arrays.asList(fixed);
	}

	/**
	 * Encodes the given calls as a bit mask over the fixed call list.
	 * Throws a UserError if a call is not part of that list.
	 */
	public static String createCallCode(HashSet<String> calls) throws UserError{
		for (String used : calls){
			if (!list.contains(used)){
				throw new UserError(null, 127, "You have changed the taxonomy, but not the way filenames for cachefiles are created in alneza.tools.Utils. Please switch off caching or check alneza.tools.Utils.");
			}
		}

		// Bit i is set when the call at list index i is present: {accept, brk} sets bits 1 and 4,
		// giving "18". Shift distances are taken modulo 64, so a list longer than 64 entries would
		// reuse bits.
		long code = 0L;
		int i = 0;
		for (String single : list){
			if (calls.contains(single)){
				code = code + (1l << i);
			} 
			i++;
		}

		return Long.toString(code);

	}

	/**
	 * @return the fixed call list, in bit order
	 */
	public static List<String> getFixedCalls(){
		return list;
	}

	public static String format(double d){
		// English symbols keep '.' as the separator whatever the default locale; the pattern gives
		// six decimals and no leading zero, so 0.5 becomes ".500000".
		DecimalFormatSymbols formatInst = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
		return new DecimalFormat("#.000000", formatInst).format(d);
	}

	/**
	 * Multiplies b in ex-1 more times, e.g. exp(2, 10) = 1024; results beyond the long range wrap
	 * silently.
	 */
	public static long exp(int b, int ex){
		if(ex == 0) return 1;
		long c = b;
		for(int i = 0; i < ex -1; i++)
			c *= b;
		return c;
	}

	public static String[] resourceLocationsJar(){
		String locations = "/ /rsc/ /resources/rsc";
		return locations.split(" ");
	}

	public static String[] resourceLocationsFiles(){
		String locations = "/../resources/rsc/ /resources/rsc/ /../../resources/rsc/ /../../UBU/resources/rsc/ /../../HHH/resources/rsc/";
		return locations.split(" ");
	}

	public static HashMultiset<String> getHist(String filename){
		HashMultiset<String> set = HashMultiset.create();

		DimType[] dims = new DimType[1];
		dims[0] = DimType.CALL;
		SysParameter par = new SysParameter(dims);
		MultiDatabase d = new MultiDatabase(filename, par);
		d.openRead();
		Vector<Element> elements = d.readSystemCalls();
		d.closeRead();

		for(Element e: elements) {
			String s = e.toShortString();
			// Keeps the third "/"-separated field, at index 2, of each element's short string;
			// fewer fields throw ArrayIndexOutOfBoundsException.
			s = s.split("/")[2];
			set.add(s);
		}
		return set;
	}
	public static HashMultiset<String> getGlobalHist(String path){
		HashMultiset<String> set = HashMultiset.create();
		File dir = new File(path);
		System.out.println("Dir = "+dir);
        // listFiles returns null for a non-directory, so the loop then throws; every entry is read
        // as a database file.
        File[] files = dir.listFiles();
		for(File f: files) {
			System.out.println("Get: "+f.getAbsolutePath());
			set.addAll(getHist(f.getAbsolutePath()));
		}
		return set;
	}
	/** Cleans an absolute path; returns null for null, relative paths and paths under /fs. **/
	public static String cleanPath2(String file){
		if (file == null) return null;
		
		if (!file.startsWith("/")) return null;
		if (file.equals("/")) return "/";
		
		String path = cleanPath(file);
		// This is a prefix test, so any cleaned path starting with "/fs", such as "/fsx", is
		// rejected as well.
		if (path.startsWith("/fs")) return null;
		return path;
	}

	/**
	 * Expects an absolute path: the first "/"-separated element is treated as the root and dropped
	 * when the path is rebuilt.
	 */
	public static String cleanPath(String file){
		// make /a/b/ to /a/b
		while(file.endsWith("/"))
			file = file.substring(0, file.length()-1);

		// remove ./ and ../ at start
		int i;
		while(file.startsWith("../") || file.startsWith("./")) {
			i = file.indexOf("/");
			// Keeps the slash, so "../a" becomes "/a".
			file = file.substring(i);
		}

		// Merge repeated slashes
		int lev = 0;
		int k = file.indexOf('/', 0);
		int oldk = k;
		while(k >= 0) {
			k = file.indexOf('/', k+1);
			// For "/a//b" the slash at 3 follows the one at 2, so the string becomes "/a/b" and k
			// steps back to rescan from the kept slash.
			if(k == oldk+1) { // two slashes in a row: drop one
				if(k == 1)
					file = file.substring(k);
				else
					file = file.substring(0,k-1)+file.substring(k);
				k--;
				continue;
			}
			lev++;
			oldk = k;
		}

		// Resolve . and .. segments
		String[] parts = file.split("/");
		int count = 0;
		for(String comp: parts) {
			// The count never drops below 1, so ".." cannot remove the root slot: "/a/b/../c"
			// keeps "", a, c and rebuilds "/a/c", while "/.." rebuilds "/".
			if(comp.equals(".."))
				count = Math.max(count-1, 1);
			else if(!comp.equals("."))
				parts[count++] = comp;
		}
		file = "/";
		for(int j = 1; j < count; j++) {
			if(j > 1)
				file += "/";
			file += parts[j];
		}

		return file;
	}
}
