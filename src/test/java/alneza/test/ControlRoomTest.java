package alneza.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import alneza.multi.ControlRoom;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ControlRoom.main on a hand-made strace -f log. Mode b is left out: it fixes eps at 1e-6 and
 * builds multisets for millions of elements (tens of seconds); mode m is mode n without caps.
 */
public class ControlRoomTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 12 elements: the signal and exit lines are dropped, the unfinished read is joined with its resumed part. */
    static final String STRACE = String.join("\n",
            "100 execve(\"/bin/cat\", [\"cat\", \"/etc/hosts\"], [/* 20 vars */]) = 0",
            "100 open(\"/etc/hosts\", O_RDONLY|O_CLOEXEC) = 3",
            "100 read(3, \"abc\", 4096) = 3",
            "100 close(3) = 0",
            "100 open(\"/etc/passwd\", O_RDONLY) = 4",
            "100 read(4,  <unfinished ...>",
            "100 <... read resumed> \"xyz\", 200) = 3",
            "100 clone(child_stack=0, flags=CLONE_CHILD_CLEARTID|CLONE_CHILD_SETTID|SIGCHLD, child_tidptr=0xb7) = 101",
            "101 read(4, \"q\", 10) = 1",
            "101 close(4) = 0",
            "100 fork() = 102",
            "102 open(\"/nonexist\", O_RDONLY) = -1 ENOENT (No such file or directory)",
            "100 close(4) = 0",
            "100 --- SIGCHLD {si_signo=SIGCHLD} ---",
            "101 +++ exited with 0 +++", "");

    /** Runs main on the log written twice (24 elements) and returns the rows of the output file. */
    private List<String> run(String... flags) throws IOException {
        File in = tmp.newFile();
        File out = new File(tmp.getRoot(), "out.csv");
        Files.writeString(in.toPath(), STRACE + STRACE);
        List<String> args = new ArrayList<>(List.of(in.getPath(), out.getPath()));
        args.addAll(List.of(flags));
        ControlRoom.main(args.toArray(new String[0]));
        return Files.readAllLines(out.toPath());
    }

    private static String[] f(String row) {
        return row.split(";");
    }

    @Test
    public void speedAndSpaceModes() throws IOException {
        List<String> s = run("s", "0.01", "0.03", "2");
        assertTrue(s.get(0).startsWith("# [0.01, 0.0"));
        assertEquals(1 + 2 * 3 * 3, s.size());
        for (String row : s.subList(1, s.size())) {
            assertTrue(row, Integer.parseInt(f(row)[4]) > 0);
        }
        // a row every 20 inserts: one per algorithm and dimension set
        List<String> d = run("d", "0.01");
        assertEquals(6, d.size());
        assertEquals("20", f(d.get(5))[3]);
        List<String> c = run("c", "0.01");
        assertEquals(2 * (6 + 18), c.size());
        // a capacity of 1 keeps only the top level of CALL, so fewer tuples than the full height 6
        assertTrue(c.get(0).startsWith("FullAncestry;0;0.01;[1];") && c.get(5).contains(";[6];"));
        assertTrue(Integer.parseInt(f(c.get(0))[5]) < Integer.parseInt(f(c.get(5))[5]));
    }

    @Test
    public void qualityModes() throws IOException {
        List<String> e = run("e", "0.01", "0.03", "2");
        assertEquals(1 + 18, e.size());
        for (String row : e.subList(1, e.size())) {
            assertTrue(row, row.endsWith(";1.0;1.0;1.0;1.0"));
        }
        List<String> t = run("t", "0.01", "0.04");
        assertEquals(1, t.size());
        String[] row = f(t.get(0));
        assertEquals("FullAncestry", row[0]);
        assertEquals("24", row[9]);
        assertEquals(row[10], row[11]);
    }

    /** Modes a and n read J:/log/ff1 ... J:/log/ep1 from the working directory; mode n must insert elements. */
    @Test
    public void fileSetModes() throws IOException {
        File log = new File("J:/log");
        assumeTrue("J:/log exists already", log.mkdirs());
        try {
            for (String s : "ff;tp;rb;gy;ne;vg;xe;ka;xt;tb;ep".split(";")) {
                Files.writeString(new File(log, s + "1").toPath(), STRACE);
            }
            List<String> a = run("a", "0.01");
            assertEquals(2 * 7 * 2, a.size());
            for (String r : a) {
                assertTrue(r, Integer.parseInt(f(r)[5]) > 0);
            }
            List<String> n = run("n", "0.01");
            assertEquals(1 + 2 * 7 * 2, n.size());
            for (String r : n.subList(1, n.size())) {
                String[] row = f(r);
                assertTrue(r, Integer.parseInt(row[5]) > 0);
                assertEquals(r, "1.0", row[9]);
                assertEquals(r, "12", row[10]);
                assertEquals(r, row[11], row[12]);
            }
        } finally {
            for (File x : log.listFiles()) {
                x.delete();
            }
            log.delete();
            log.getParentFile().delete();
        }
    }
}
