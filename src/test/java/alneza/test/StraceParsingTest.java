/*
 * Feeds a twelve-line strace -f trace of processes 100, 101 and 102 through MultiDatabase and
 * checks the elements it yields. Each test writes the trace to a temporary file, builds a
 * MultiDatabase over that path with a SysParameter, calls openRead and then readSystemCalls. The
 * first test compares the short form of every element with expected strings. The second checks
 * depth caps and that the full short form parses back to an equal element.
 */
package alneza.test;

import static org.junit.Assert.assertEquals;

import alneza.multi.DimType;
import alneza.multi.Element;
import alneza.multi.MultiDatabase;
import alneza.multi.SysElement;
import alneza.multi.SysParameter;
import alneza.multi.SysParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * strace -f lines of two processes read through MultiDatabase.readSystemCalls.
 */
public class StraceParsingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The trace holds an unfinished read later resumed, a failing open, a clone that starts
	 * process 102, execve, a failing close and a signal line. The twelve lines yield ten elements:
	 * the unfinished and resumed halves become one, and the signal line yields none.
	 */
	static final String TRACE = "100 open(\"/etc/hosts\", O_RDONLY|O_CLOEXEC) = 3\n"
			+ "100 open(\"/home/u/data.txt\", O_RDWR) = 4\n"
			+ "100 read(3, \"abc\", 4096) = 3\n"
			+ "100 read(4,  <unfinished ...>\n"
			+ "101 open(\"/tmp/x\", O_WRONLY) = -1 ENOENT (No such file or directory)\n"
			+ "100 <... read resumed> \"xyz\", 200) = 3\n"
			+ "100 clone(child_stack=0, flags=CLONE_CHILD_SETTID|SIGCHLD, child_tidptr=0xb7) = 102\n"
			+ "102 read(4, \"q\", 10) = 1\n"
			+ "100 execve(\"/bin/ls\", [\"ls\", \"-l\"], [/* 20 vars */]) = 0\n"
			+ "100 close(3) = -1 EBADF (Bad file descriptor)\n"
			+ "102 close(4) = 0\n"
			+ "100 --- SIGCHLD {si_signo=SIGCHLD} ---\n";

	/**
	 * tmp.newFile picks a new unique name on every call, so each database in a test reads its own
	 * copy.
	 */
	static String write(TemporaryFolder tmp, String text) throws IOException {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	/**
	 * The cast assumes readSystemCalls yields only SysElement; any other Element type would throw
	 * ClassCastException here.
	 */
	static List<String> shortStrings(Vector<Element> elements) {
		List<String> res = new ArrayList<String>();
		for (Element e : elements)
			res.add(((SysElement) e).toShortString());
		return res;
	}

	@Test
	public void testReadSystemCalls() throws IOException {
		// Although CALL is listed first, each expected string starts with the path, so the field
		// order of toShortString does not follow the order of this array.
		SysParameter par = new SysParameter(
				new DimType[] { DimType.CALL, DimType.PATH, DimType.SEQUENCE, DimType.RETURN });
		MultiDatabase d = new MultiDatabase(write(tmp, TRACE), par);
		d.openRead();
		List<String> res = shortStrings(d.readSystemCalls());
		// The sequence field lists the call and then earlier calls of the same process, newest
		// first, with at most four names. For example, the third element is /read/open/open. The
		// clone shows /clone/read/read/open, where the oldest open has dropped out. A failing call
		// gets /ERROR.
		String[] exp = { "/etc/hosts | /FILESYS/open/1 | /open | /NO_ERROR",
				"/home/u/data.txt | /FILESYS/open/3 | /open/open | /NO_ERROR",
				"/etc/hosts | /FILESYS/read/3 | /read/open/open | /NO_ERROR",
				"/tmp/x | /FILESYS/open/2 | /open | /ERROR",
				// the resumed read is joined with its unfinished part: 200 bytes
				"/home/u/data.txt | /FILESYS/read/2 | /read/read/open/open | /NO_ERROR",
				"* | /PROCMEM/clone/2/1/2 | /clone/read/read/open | /NO_ERROR",
				// the child knows descriptor 4 from its parent
				"/home/u/data.txt | /FILESYS/read/1 | /read/clone/read/read | /NO_ERROR",
				"/bin/ls | /PROCMEM/execve/2 | /execve/clone/read/read | /NO_ERROR",
				// execve has closed the close-on-exec descriptor 3
				"/DateiUnbekannt | /FILESYS/close | /close/execve/clone/read | /ERROR",
				"/home/u/data.txt | /FILESYS/close | /close/read/clone/read | /NO_ERROR" };
		// Elements come in trace order, except that the split read sits where it resumes, after
		// the failing open of process 101.
		assertEquals(java.util.Arrays.asList(exp), res);
	}

	@Test
	public void testCapsAndShortFormReadBack() throws IOException {
		// The caps pair with the dimensions in array order: CALL keeps two levels, giving
		// /FILESYS/open, and PATH keeps one, turning /etc/hosts into /etc.
		SysParameter par = new SysParameter(new DimType[] { DimType.CALL, DimType.PATH }, new int[] { 2, 1 });
		MultiDatabase d = new MultiDatabase(write(tmp, TRACE), par);
		d.openRead();
		Vector<Element> elements = d.readSystemCalls();
		assertEquals("/etc | /FILESYS/open", ((SysElement) elements.get(0)).toShortString());
		// Every element read with all four dimensions must equal what SysParser makes of its short
		// string, so toShortString and parseLine have to stay exact inverses for these dimensions.
		SysParameter full = new SysParameter(
				new DimType[] { DimType.PATH, DimType.CALL, DimType.SEQUENCE, DimType.RETURN });
		d = new MultiDatabase(write(tmp, TRACE), full);
		d.openRead();
		SysParser parser = new SysParser(full);
		for (Element e : d.readSystemCalls()) {
			assertEquals(e, parser.parseLine(((SysElement) e).toShortString()));
		}
	}
}
