/*
 * Runs several command-line mains end to end and checks what they print or write. Each test writes
 * small inputs into a JUnit temporary folder and runs a main through run. run swaps System.out,
 * and optionally System.in, for in-memory streams and returns the captured text. The tests then
 * check that text or the files the program wrote. One shared strace text of two processes feeds
 * the system-call, graph and example-set tests, while the generator tests read back their own case
 * files.
 */
package alneza.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alneza.tools.ExSetCreate;
import alneza.tools.XMLPlotter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the programs ProductionIPGenerator, PipeTests, SysCallExp, XMLPlotter and ExSetCreate
 * through their mains on small inputs in a temporary folder.
 */
public class ProgramsTest {

    /**
     * TemporaryFolder gives every test a fresh directory and deletes it afterwards, so the case,
     * log and graph files of one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Eight strace -f lines: process 100 opens /etc/hosts, reads it to end of file and closes it,
     * and process 101 creates and writes /tmp/x. A final brk names no file. The SysCallExp test
     * expects SIZE = 8 from exactly these eight lines.
     */
    private static final String STRACE = "100 open(\"/etc/hosts\", O_RDONLY|O_CLOEXEC) = 3\n"
        + "100 read(3, \"abc\", 4096) = 3\n"
        + "100 read(3, \"\", 4096) = 0\n"
        + "100 close(3) = 0\n"
        + "101 open(\"/tmp/x\", O_WRONLY|O_CREAT, 0644) = 4\n"
        + "101 write(4, \"hello\", 5) = 5\n"
        + "101 close(4) = 0\n"
        + "100 brk(0) = 0x8000\n";

    /** Runs main with System.out (and System.in, if given) redirected; returns the output. */
    private static String run(Runnable main, String stdin) {
        // Both original streams are saved before any swap, so the finally block can put them back
        // even when main throws.
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush pushes every println into buf, so the captured text is complete when toString
        // reads it.
        System.setOut(new PrintStream(buf, true));
        // With stdin null the real System.in stays in place, and setIn in the finally block just
        // sets the same stream again.
        if (stdin != null)
            System.setIn(new ByteArrayInputStream(stdin.getBytes()));
        try {
            main.run();
        } finally {
            // Restoring in finally keeps a failing main from leaving later tests printing into
            // this test's buffer.
            System.setOut(out);
            System.setIn(in);
        }
        return buf.toString();
    }

    /**
     * Writes text to a new file directly under the temporary root and returns it; an existing file
     * of that name is overwritten.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test
    public void testProductionIPGeneratorWritesAndChecks() throws Exception {
        // Only a path: the generator itself creates the file, and the second run below reads it
        // back.
        String file = new File(tmp.getRoot(), "case").getPath();
        // m: generate TINY case 4 (N = 15), check it; o: check the file again
        String out = run(() -> ProductionIPGenerator.main(new String[]{file, "1", "4", "0", "mPt"}), null);
        // The whole console output is the assertion message, so a failure shows what the program
        // printed.
        assertTrue(out, out.contains("Bugs: false"));
        List<String> lines = Files.readAllLines(new File(file).toPath());
        assertTrue(lines.contains("#$ 2 | 0"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("#% 15 | ")));
        // Only element lines start with "/", so their count must equal the 15 given in the "#%"
        // header.
        assertEquals(15, lines.stream().filter(l -> l.startsWith("/")).count());
        // This run depends on the first one having written the file at the same path.
        out = run(() -> ProductionIPGenerator.main(new String[]{file, "1", "0", "0", "oFt"}), null);
        assertTrue(out, out.contains("Bugs: false"));
    }

    @Test
    public void testProductionIPGeneratorCompare2WritesEachCaseWithoutOptimisedOutput() throws Exception {
        String file = new File(tmp.getRoot(), "case").getPath();
        // 2: seeds 4 and 5; the case of seed 5 must be written without optimised output, too
        String out = run(() -> ProductionIPGenerator.main(new String[]{file, "2", "4", "0", "2Pt"}), null);
        assertTrue(out, out.contains("Bugs: false"));
        // The file is read as one string because the seed text and the optimisation flag can sit
        // on different lines.
        String text = Files.readString(new File(file).toPath());
        assertTrue(text, text.contains("seed 5") && text.contains("optimizeOutput = false"));
    }

    @Test
    public void testProductionIPGeneratorStabilityPerRound() throws Exception {
        String file = new File(tmp.getRoot(), "case").getPath();
        // v: seed 2, medium; each round compares only its own hitters with the original ones, so
        // a round after one with other hitters can again give the original hitters
        String out = run(() -> ProductionIPGenerator.main(new String[]{file, "1", "2", "0", "vPd"}), null);
        // Keeps only lines made entirely of digits, minus signs, dots and semicolons, which are
        // the per-round rows; a header line or any other text with letters or spaces is dropped.
        List<String> rounds = out.lines().filter(l -> l.matches("[-0-9.;]+")).toList();
        assertEquals(30, rounds.size());
        String same = "1.0;1.0;1.0;1.0";
        int other = 0;
        // Skips the leading rows equal to same, so other indexes the first row that differs; if
        // all 30 rows were equal, get would throw and fail the test.
        while (rounds.get(other).equals(same))
            other++;
        // The sub-list starts at the first differing row, so a match can only come from a later
        // round returning to four ones.
        assertTrue(out, rounds.subList(other, 30).contains(same));
    }

    @Test
    public void testPipeTestsFeedStreamMode() throws Exception {
        // PipeTests prints a header and then the generated lines; this whole output becomes both
        // the body of the case file and the stdin below.
        String lines = run(() -> PipeTests.main(new String[]{"60", "0"}), null);
        assertTrue(lines.startsWith("Anzahl 60 und Delay 0"));
        // mode s checks the streamed elements against those of the file, with phi .01, eps .001
        File file = write("stream", "#$ 2 | 0\n#% 60 | 0.01 | 0.001\n" + lines);
        // The file supplies the header, and the same lines are passed again as stdin for the
        // streamed side.
        String out = run(() -> ProductionIPGenerator.main(
            new String[]{file.getPath(), "1", "0", "0", "sPt"}), lines);
        assertTrue(out, out.contains("Bugs: false"));
    }

    @Test
    public void testSysCallExp() throws Exception {
        File log = write("s.log", STRACE);
        String out = run(() -> SysCallExp.main(new String[]{log.getPath()}), null);
        assertTrue(out, out.contains("SIZE = 8"));
        assertTrue(out, out.contains("( /etc/hosts (s) | /1/2/"));
        assertTrue(out, out.contains("Probleme gefunden: false"));
    }

    @Test
    public void testXMLPlotterStrace() throws Exception {
        File log = write("s.log", STRACE);
        File xml = new File(tmp.getRoot(), "s.graphml");
        // The arguments Sfh and FA select the strace input and graph output; the check looks for
        // the /etc/hosts read node, the text "f* = 2" and the closing graph tags at the very end.
        run(() -> XMLPlotter.main(new String[]{log.getPath(), xml.getPath(), "Sfh", "FA"}), null);
        String g = Files.readString(xml.toPath());
        assertTrue(g.contains("<node id=\"/etc/hosts | /FILESYS/read/"));
        assertTrue(g.contains("f* = 2"));
        assertTrue(g.endsWith("</graph></graphml>"));
    }

    @Test
    public void testXMLPlotterFlagB() throws Exception {
        // The fixed seed 3 makes the 200 random elements the same in every run; each has two
        // dimensions of two levels, each level drawn from 1 to 4.
        StringBuilder sb = new StringBuilder("#$ 2 | 0\n#% 200 | 0.1 | 0.05\n");
        Random gen = new Random(3);
        for (int i = 0; i < 200; i++)
            sb.append("/" + (gen.nextInt(4) + 1) + "/" + (gen.nextInt(4) + 1) + " | /" + (gen.nextInt(4) + 1) + "/" + (gen.nextInt(4) + 1) + "\n");
        File cas = write("case", sb.toString());
        String[] dumps = new String[3];
        String[] flags = {"d", "dB", "dM"};
        for (int i = 0; i < 3; i++) {
            // args is declared inside the loop so the lambda captures an effectively final array
            // for this flag only.
            String[] args = {cas.getPath(), new File(tmp.getRoot(), flags[i] + ".graphml").getPath(), flags[i]};
            run(() -> XMLPlotter.main(args), null);
            dumps[i] = Files.readString(new File(args[1]).toPath());
        }
        // B leaves the data structure alone, M (mBug) changes it on this input
        assertEquals(dumps[0], dumps[1]);
        assertFalse(dumps[0].equals(dumps[2]));
    }

    @Test
    public void testExSetCreate() throws Exception {
        // Three identical logs, of which only ff1 and ff2 carry the ff prefix.
        File dir = tmp.newFolder("logs");
        for (String n : new String[]{"ff1", "ff2", "tp1"})
            Files.writeString(new File(dir, n).toPath(), STRACE);
        File csv = new File(tmp.getRoot(), "ex.csv");
        // With CLASS and label ff the CSV gets a header plus one row per ff log, three lines in
        // all, and tp1 is left out.
        run(() -> ExSetCreate.main(new String[]{dir.getPath(), csv.getPath(), "CLASS", "ff"}), null);
        List<String> lines = Files.readAllLines(csv.toPath());
        assertTrue(lines.get(0).startsWith("lab;id;_llseek;accept;"));
        assertTrue(lines.get(0).contains(";brk;"));
        assertEquals(3, lines.size());
        for (String l : lines.subList(1, 3)) {
            assertTrue(l, l.startsWith("ff;" + dir.getPath() + "/ff"));
            // Every data row must have as many ';' fields as the header, so no column is skipped
            // for a call the log lacks.
            assertEquals(lines.get(0).split(";").length, l.split(";").length);
        }
        // The PATH run overwrites the same CSV with no label: brk no longer appears as a column,
        // and all three logs give rows, four lines with the header.
        run(() -> ExSetCreate.main(new String[]{dir.getPath(), csv.getPath(), "PATH"}), null);
        lines = Files.readAllLines(csv.toPath());
        assertFalse(lines.get(0).contains(";brk;"));
        assertEquals(4, lines.size());
    }
}
