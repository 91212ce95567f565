package alneza.multi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Prozesstabelle einer PID: Deskriptortabelle mit Close-on-Exec-Flags, ein offener
 * unfinished-Teil und die letzten Systemcalls (flache Nummern).
 */
public class ProcTable {

	private final SysParameter par;
	private HashMap<Integer, String> files = new HashMap<Integer, String>();
	private HashSet<Integer> cloExec = new HashSet<Integer>();
	private String unfinishedPart = null;
	private LinkedList<Integer> calls = new LinkedList<Integer>(); // neueste zuerst

	public ProcTable(SysParameter par) {
		this.par = par;
	}

	private static Integer fdNumber(String fd) {
		try {
			return Integer.valueOf(fd.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return der Pfad zum Deskriptor, null wenn unbekannt oder keine Zahl
	 */
	public String getFile(String fd) {
		Integer n = fdNumber(fd);
		return n == null ? null : files.get(n);
	}

	public void putFile(int fd, String file, boolean cloExec) {
		files.put(fd, file);
		setCloseOnExec(fd, cloExec);
	}

	public void removeFile(String fd) {
		Integer n = fdNumber(fd);
		if (n != null) {
			files.remove(n);
			cloExec.remove(n);
		}
	}

	public void setCloseOnExec(String fd, boolean flag) {
		Integer n = fdNumber(fd);
		if (n != null)
			setCloseOnExec(n.intValue(), flag);
	}

	private void setCloseOnExec(int fd, boolean flag) {
		if (flag)
			cloExec.add(fd);
		else
			cloExec.remove(fd);
	}

	/**
	 * Schliesst alle Deskriptoren mit Close-on-Exec-Flag (execve).
	 */
	public void doCloseOnExec() {
		for (Integer fd : cloExec)
			files.remove(fd);
		cloExec.clear();
	}

	/**
	 * Kopie mit eigener Deskriptortabelle (fork, unshare).
	 */
	@Override
	public ProcTable clone() {
		ProcTable pt = shareFd();
		pt.files = new HashMap<Integer, String>(files);
		pt.cloExec = new HashSet<Integer>(cloExec);
		return pt;
	}

	/**
	 * Tabelle, die dieselben Deskriptoren teilt (clone mit CLONE_FILES).
	 */
	public ProcTable shareFd() {
		ProcTable pt = new ProcTable(par);
		pt.files = files;
		pt.cloExec = cloExec;
		pt.calls = new LinkedList<Integer>(calls);
		return pt;
	}

	public void setUnfinishedPart(String line) {
		unfinishedPart = line;
	}

	/**
	 * Haengt an den offenen unfinished-Teil den Text nach "resumed>" an.
	 * 
	 * @return die ganze Zeile, oder null, wenn kein Teil offen ist
	 */
	public String mergeParts(String resumedLine) {
		if (unfinishedPart == null)
			return null;
		String merged = unfinishedPart.substring(0, unfinishedPart.lastIndexOf("<unfinished"))
				+ resumedLine.substring(resumedLine.indexOf("resumed>") + "resumed>".length());
		unfinishedPart = null;
		return merged;
	}

	public void putCall(int flat) {
		calls.addFirst(flat);
		int max = par.seqDim() > -1 ? par.gethi(par.seqDim()) : SysParameter.SEQUENCE_HEIGHT;
		while (calls.size() > max)
			calls.removeLast();
	}

	/**
	 * @return Index 0 bleibt frei, ab 1 die letzten Calls, der neueste zuerst
	 */
	public int[] getCalls() {
		int[] res = new int[calls.size() + 1];
		int i = 1;
		for (int flat : calls)
			res[i++] = flat;
		return res;
	}

	public String getSequence() {
		String s = "";
		for (int flat : calls)
			s += "/" + flat;
		return s;
	}
}
