/*
 * Runs two mains whose input or exit cannot be redirected inside the test JVM. The first test
 * creates the fixed log directory Script reads, writes two small logs into it and captures
 * Script's console output. It then removes everything it created. The second starts Taxonomy as a
 * child process and checks its exit code and the code map it prints.
 */
package alneza.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import alneza.tools.Script;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Script reads J:/unzipped/file0000000.log and file0000001.log from the working directory. */
public class ScriptTest {

    @Test
    public void scriptCountsCallsUidsAndGids() throws Exception {
        File dir = new File("J:/unzipped");
        // mkdirs returns false when the directory already exists or cannot be made, and then the
        // test is skipped instead of overwriting or deleting files it did not create.
        assumeTrue("J:/unzipped exists already", dir.mkdirs());
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // There are three syscall lines here and one in the second log, four in all, which
            // gives Sum: 4. close appears three times, uids 1000 and 0 give two distinct uids, and
            // gids 100 and 0 give two distinct gids.
            Files.writeString(new File(dir, "file0000000.log").toPath(),
                    "syscall: open, uid: 1000, file: /home/u/a.txt, gid: 100\n"
                    + "# comment\n"
                    + "syscall: close, uid: 1000, file: /home/u/a.txt, gid: 100\n"
                    + "syscall: close, uid: 0, file: /etc/x, gid: 100\n");
            Files.writeString(new File(dir, "file0000001.log").toPath(),
                    "syscall: close, uid: 0, file: /root/y, gid: 0\n");
            System.setOut(new PrintStream(buf, true));
            Script.main(new String[0]);
        } finally {
            System.setOut(old);
            // Cleanup deletes the logs, the directory and then its parent; File.delete on a
            // directory that still holds other entries only returns false, so other content is
            // left as it is.
            for (File x : dir.listFiles()) {
                x.delete();
            }
            dir.delete();
            dir.getParentFile().delete();
        }
        String out = buf.toString();
        assertTrue(out, out.contains("close x 3"));
        assertTrue(out, out.contains("Sum: 4 uids.elementSet().size(): 2  gids.elementSet().size(): 2"));
        // The surrounding newlines make each count line match whole, so for example 1000 2 cannot
        // match inside a longer number.
        assertTrue(out, out.contains("\n1000 2\n") && out.contains("\n100 3\n"));
        // uid;gid pairs, where uid 0 is shown under gid 0 only
        List<String> pairs = Arrays.asList(out.substring(out.lastIndexOf('#') + 1).trim().split("\n"));
        assertEquals(2, pairs.size());
        assertTrue(out, pairs.containsAll(List.of("0;0", "1000;100")));
    }

    /** Taxonomy.main ends with System.exit, so it runs in its own JVM. */
    @Test
    public void taxonomyMain() throws Exception {
        // The child runs the same java binary and class path as the test JVM; merging stderr into
        // stdout puts any stack trace into the assertion message.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "alneza.multi.Taxonomy").redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the child cannot block on a full pipe
        // while the test waits for it.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.startsWith("Code = /1/1\nMap = {"));
        assertTrue(out, out.contains("/FILESYS/open=/1/1") && out.contains("/PROCMEM/clone=/4/6"));
    }
}
