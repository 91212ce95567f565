/*
 * JUnit tests for SysParser, ProcTable and SysParameter, driven by text fixtures under the prefix
 * directory. Most tests load an input trace and its matching .res file through load. They feed
 * each non-empty input line to a parser built from a SysParameter and compare the element's
 * toString with the next expected line. The shared parser uses the PATH and CALL dimensions, and
 * tests that need other dimension sets build their own. load drops lines starting with #, so both
 * files count only data and empty lines.
 */
package alneza.test;

import static alneza.multi.DimType.CALL;
import static alneza.multi.DimType.PATH;
import static alneza.multi.DimType.RETURN;
import static alneza.multi.DimType.SEQUENCE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alneza.multi.DimType;
import alneza.multi.ProcTable;
import alneza.multi.SysElement;
import alneza.multi.SysParameter;
import alneza.multi.SysParser;
import alneza.tools.LogService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class SysParserTest {
    /**
     * Every name passed to load, including nested ones such as fd/open or
     * ProcTable/RoundBuffer.res, is resolved relative to this directory.
     */
    String prefix ="resources/testcase/SysParserTest/";
    DimType[] dims = new DimType[2];
    {
        // Instance initializers and field initializers run in textual order. This block must stay
        // above par, or SysParameter would receive an array of nulls.
        dims[0] = PATH;
        dims[1] = CALL;
    }
    SysParameter par  = new SysParameter(dims);
    /**
     * Most tests share this parser. worksCorrectly replaces it with a fresh one for each fixture,
     * so later users of the field see the last replacement.
     */
    SysParser parser = new SysParser(par);

    /**
     * Filters for testBracket. The unescaped dots match any character, so "<unfinished ...>" is
     * matched only at the end of the line.
     */
    Pattern unfinishedP = Pattern.compile("<unfinished ...>$");
    /**
     * Matches "<" followed by any three characters, then anything but ">", then " resumed>". This
     * covers the literal "<..." prefix.
     */
    Pattern resumedP = Pattern.compile("<...[^>]* resumed>");
    /**
     * Any line containing "--- " anywhere is treated as a signal line and skipped.
     */
    Pattern sigP = Pattern.compile("--- ");
    Pattern pidP = Pattern.compile("^[0-9]+");

    /**
     * @throws java.lang.Exception
     */
    @Before
    public void setUp() throws Exception {
    }

    /**
     * Ignored by default. It streams a large raw trace, writes parsed elements to tmp/out, and
     * prints how the number of elements compares with parser.getCounter().
     */
    @Test @Ignore
    public void testBigMassive() {
        String file = "raw/big";
        BufferedWriter out =null;
	boolean problem = false;
        int counter = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(prefix+file))) {
            out = new BufferedWriter(new FileWriter("tmp/out"));
            String line;
            while ((line = in.readLine()) != null ) {
                    if (line.length()>0) {
                        SysElement el = parser.createElement(line);
                        if (el != null) {
                            // counter is pre-incremented, so the first element makes it 1. Writing
                            // stops after element 199999, but counting continues.
                            if ((++counter) < 200000) {
                                out.write(el +System.getProperty("line.separator"));
                            }
                            // hashCode runs on every element, including those past the write
                            // limit, so an exception there still surfaces for the whole file.
                            el.hashCode();
                        }
                    }
	    }
        }
        catch (FileNotFoundException e) {
            problem = true;
            System.out.print(e.getMessage());
        }
	catch (IOException e) {
            problem = true;
            System.out.print(e.getMessage());
        }
        System.out.println("counter = "+counter);
        System.out.println("ParserCounter = "+parser.getCounter());
        System.out.println(((double)counter) / parser.getCounter());

        // The log database is closed before the output file and before the assertion.
        LogService.logDBClose();
        try {
            if (out != null) {
                out.close();
            }
        }
        catch (IOException e) {
            System.out.println("CloseWrite: Error: "+e.getMessage());
        }
	// Only read or open failures set problem, so a missing raw file fails the test.
	assertFalse(problem);
    }

    @Test
    public void testBracket() {
        List<String> input = load("SP1");
        List<String> solution = load("SP1.res");
        int i =0;
        for (String s : input) {
            if (s.length()==0) {
                continue;
            }
            Matcher m = sigP.matcher(s);
            if (m.find()) {
                continue;
            }
            m = unfinishedP.matcher(s);
            if (m.find()) {
                continue;
            }
            m = resumedP.matcher(s);
            if (m.find()) {
                continue;
            }

            // getPars is checked only through its toString.
            String result = parser.getPars(s).toString();
            assertTrue(result.equals(solution.get(i++)));
        }
    }

    @Test
    public void testSplitArray() {
        List<String> input = load("SP2");
        List<String> solution = load("SP2.res");
        int i =0;
        for (String s : input) {
            List<String> result = parser.splitArray(s);
            for (String c : result) {
                assertTrue(c.equals(solution.get(i++)));
            }
            if (result.size()>0) {
                // Skips the separator line that follows a non-empty group of pieces.
                i++;
            }
        }
    }

    @Test
    public void testSplitSet() {
        List<String> input = load("SP3");
        List<String> solution = load("SP3.res");
        int i =0;
        for (String s : input) {
            List<String> result = parser.splitSet(s);
            for (String c : result) {
                assertTrue(c.equals(solution.get(i++)));
            }
            if (result.size()>0) {
                i++;
            }
        }
    }


    @Test
    public void testBatch() {
        assertTrue(worksCorrectly("getdents64"));
        assertTrue(worksCorrectly("mmap2"));
        assertTrue(worksCorrectly("select"));
        assertTrue(worksCorrectly("munmap"));
        assertTrue(worksCorrectly("_llseek"));
        assertTrue(worksCorrectly("lseek"));
        assertTrue(worksCorrectly("fstat64"));
        assertTrue(worksCorrectly("writev"));
        assertTrue(worksCorrectly("access"));
        assertTrue(worksCorrectly("fcntl64"));
        assertTrue(worksCorrectly("ioctl"));
        assertTrue(worksCorrectly("mprotect"));
        assertTrue(worksCorrectly("futex"));
        assertTrue(worksCorrectly("poll"));
        assertTrue(worksCorrectly("lstat64"));
        assertTrue(worksCorrectly("stat64"));
        assertTrue(worksCorrectly("recvUni"));
        assertTrue(worksCorrectly("sendUni"));
        assertTrue(worksCorrectly("rt_sigaction"));
        // Mixed-case names such as recvUni or Verona are fixture file names, and each is used
        // exactly as written.
        assertTrue(worksCorrectly("fd/brk_clock_get_time"));
        assertTrue(worksCorrectly("nanosleep"));
        assertTrue(worksCorrectly("pathNullProblem"));
        assertTrue(worksCorrectly("Broken4"));
        assertTrue(worksCorrectly("Verona"));
        assertTrue(worksCorrectly("MultiProc"));

        assertTrue(worksCorrectly("fd/open"));
        assertTrue(worksCorrectly("fd/dup2"));
        assertTrue(worksCorrectly("fd/execve"));
        assertTrue(worksCorrectly("fd/clone"));
        assertTrue(worksCorrectly("fd/tricky"));
        assertTrue(worksCorrectly("fd/pipe"));
        assertTrue(worksCorrectly("fd/socket"));
        assertTrue(worksCorrectly("fd/inotify"));
        assertTrue(worksCorrectly("fd/accept"));
        assertTrue(worksCorrectly("fd/fork_vfork"));
        assertTrue(worksCorrectly("fd/unshare"));
    }

    @Test 
    public void testActive() {
        String call = "DAseq";
        // These locals shadow the fields of the same names for the rest of the method.
        DimType[] dims = new DimType[1];
        {
            dims[0] = PATH;
        }
        SysParameter par  = new SysParameter(dims);
        System.out.println(par);
        SysParser parser = new SysParser(par);

        List<String> input = load(call);
        boolean problem = false;
       
        for (String line : input) {
            if (line.length()>0) {
                SysElement el = parser.createElement(line);
                System.out.println(el);
            }
        }
	assertFalse(problem);
    }



    @Test 
    public void testFd() {
        String call = "pathNullProblem";
        List<String> input = load(call);
        boolean problem = false;
       
        for (String line : input) {
            if (line.length()>0) {
                SysElement el = parser.createElement(line);
                System.out.println(el);
                el.hashCode();
            }
        }
	assertFalse(problem);
    }

    @Test 
    public void testMultiSeq() {
        String file = "DimStuff/Seq";
        DimType[] dims = new DimType[3];
        {
            dims[0] = PATH;
            dims[1] = CALL;
            dims[2] = SEQUENCE;
        }
        SysParameter par  = new SysParameter(dims);
        SysParser parser = new SysParser(par);
        List<String> input = load(file);
        List<String> solution = load(file+".res");
        int i =0;
        boolean problem = false;
        for (String line : input) {
            if (line.length()>0) {
                String result =  solution.get(i++);
                SysElement el = parser.createElement(line);
                // toString is called on el directly, so every non-empty line must produce an
                // element under this dimension set.
                if (!el.toString().equals(result.trim())) problem = true;
            }
        }
	assertFalse(problem);
        // andere Kombination
        DimType[] dims2 = new DimType[2];
        {
            dims2[0] = CALL;
            dims2[1] = SEQUENCE;
        }
         // Reassigns the method's locals, not the fields. Each block builds a new parser and
         // reloads the input, so no parser state carries across combinations.
         par  = new SysParameter(dims2);
         parser = new SysParser(par);
         input = load(file);
         solution = load(file+"2.res");
         i =0;
        for (String line : input) {
            if (line.length()>0) {
                String result =  solution.get(i++);
                SysElement el = parser.createElement(line);
                if (!el.toString().equals(result.trim())) problem = true;
            }
        }
	// problem is not reset, but each block asserts right away, so a failure always points to the
	// block just run.
	assertFalse(problem);

        // andere Kombination
        DimType[] dims3 = new DimType[2];
        {
            dims3[0] = PATH;
            dims3[1] = SEQUENCE;
        }
         par  = new SysParameter(dims3);
         parser = new SysParser(par);
         input = load(file);
         solution = load(file+"3.res");
         i =0;
        for (String line : input) {
            if (line.length()>0) {
                String result =  solution.get(i++);
                SysElement el = parser.createElement(line);
                if (!el.toString().equals(result.trim())) problem = true;
            }
        }
	assertFalse(problem);

        DimType[] dims4 = new DimType[3];
        {
            dims4[0] = PATH;
            dims4[1] = CALL;
            dims4[2] = RETURN;
        }
         par  = new SysParameter(dims4);
         parser = new SysParser(par);
         input = load(file);
         solution = load(file+"4.res");
         i =0;
        for (String line : input) {
            if (line.length()>0) {
                String result =  solution.get(i++);
                SysElement el = parser.createElement(line);
                if (!el.toString().equals(result.trim())) problem = true;
            }
        }
	assertFalse(problem);
    }

    @Test
    public void testBuffer() {
        ProcTable pt = new ProcTable(par);
        int i =0;
        List<String> solution = load("ProcTable/RoundBuffer.res");
        for (int c = 0; c<12;c++) {
            pt.putCall(c);
            String result = solution.get(i++);
            assertTrue(result.equals(Arrays.toString(pt.getCalls())));
        }

    }


    @Test
    public void  testCleanPath() {
        String[] path = new String [] {
            "\"/etc///ld.so.nohwcap\"",
            "////etc/ld.so.nohwcap",
            "/////etc//////ld.so.nohwcap",
            "/usr/lib/eclipse",
            "//usr/lib//eclipse/plugins//org.eclipse.platform_3.2.2.r322_v20070117b/////nl/de/DE/splash.bmp",
            "\"/Socket\""
        };
        String[] clean = new String [] {
            "/etc/ld.so.nohwcap",
            "/etc/ld.so.nohwcap",
            "/etc/ld.so.nohwcap",
            "/usr/lib/eclipse",
            "/usr/lib/eclipse/plugins/org.eclipse.platform_3.2.2.r322_v20070117b/nl/de/DE/splash.bmp",
            "/Socket"
        };
        for (int i =0;i<path.length;i++) {
            System.out.println(parser.cleanPath(path[i]));
            assertTrue(parser.cleanPath(path[i]).equals(clean[i]));
        }
    }

    public static List<String> mySplitArray(String line) {
        String STRING = "\"[^\"]*\"";
        STRING = "\"(\\\"|[^\"])*\"";
        String STRINGTRAIL = "("+STRING+"(\\.\\.\\.)?)";

        String SET = "\\{[^\\}\\{]*\\}";
        String ARRAY = "\\[[^\\[\\]]*\\]";

        // Hex is tried before decimal, so -0x1f is one token and not "-0" followed by other text.
        // Only lower-case hex digits are accepted.
        String NUMBER = "((-?0x[0-9a-f]+)|(-?[0-9]+))";
        String SYMBOL = "([A-Z_\\|]+)";
        String COM = "(/\\*[^\\*]*\\*/)";
        String EXT_SINGLE = "("+STRINGTRAIL+"|"+NUMBER+"|"+SET+"|"+ARRAY+"|"+SYMBOL+"|"+COM+")";
        Pattern extSingleP = Pattern.compile(EXT_SINGLE);
        List<String> list = new ArrayList<String>();
        // substring(1) skips the first character before matching. An empty line throws
        // StringIndexOutOfBoundsException here.
        Matcher m = extSingleP.matcher(line.substring(1));
        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    @Ignore
    @Test
    public void testRegExp() {
        // A quote counts as string content only when the lookbehind sees a backslash directly
        // before it. Any other quote ends the string.
        String STRING = "(\"((?<=\\\\)\"|[^\"])*\")";
        String STRINGTRAIL = "("+STRING+"(\\.\\.\\.)?)";
        
        String FLAT_SET = "(\\{([^\\[\\]\\{\\}\\\"]|"+STRINGTRAIL+")*\\})";
        String FLAT_ARRAY = "(\\[([^\\[\\]\\{\\}\\\"]|"+STRINGTRAIL+")*\\])";

        // A set may contain plain characters, strings, or one level of flat sets and arrays.
        // Deeper nesting ends the match early.
        String SET = "(\\{([^\\}\\{]|"+STRINGTRAIL+"|"+FLAT_SET+"|"+FLAT_ARRAY+")*\\})";


        String NUMBER = "((-?0x[0-9a-f]+)|(-?[0-9]+))";
        String SYMBOL = "([A-Z_\\|]+)";
        String CLONE_VAL = "("+NUMBER+"|"+SYMBOL+")";
        String CLONE_KEY = "(child_stack=|flags=|child_tidptr=|parent_tidptr=)";
        // The set branch sits outside the key-value group, so each match is either one key=value
        // pair or one whole set.
        String CLONE_SINGLE = "("+CLONE_KEY+CLONE_VAL+")|"+SET;        
        Pattern cloneP = Pattern.compile(CLONE_SINGLE);

        List<String> list = load("fd/clone2");
        for (String s : list) {
            System.out.println("s = "+s);
            Matcher m = cloneP.matcher(s);
            while (m.find()) {
                System.out.println(m.group());
            }
        }
    }

    private boolean worksCorrectly(String file) {
        
        List<String> input = load(file);
        List<String> solution = load(file+".res");
        int i =0;
        boolean problem = false;
        // Starts each fixture with a fresh parser and also overwrites the shared field.
        parser = new SysParser(par);
        for (String line : input) {
            if (line.length()>0) {
                SysElement el = parser.createElement(line);
                if (el != null) {
                    String result =  solution.get(i++);
                    // Expected lines are trimmed but the element's text is not, so trailing spaces
                    // in .res files are ignored.
                    if (!el.toString().equals(result.trim())) problem = true;
                }
            }
        }
        // Leftover expected lines count as failure, for example 5 parsed elements against 6 .res
        // lines.
        if (i<solution.size()) problem = true;
        return !problem;
    }

    private List<String> load(String file) {
        // Reads a fixture relative to prefix and drops lines starting with #. Empty lines are
        // kept, and callers skip them. Any IOException, including a missing file, is rethrown as
        // RuntimeException.
        List<String> list = new ArrayList<String>();
        file = prefix+file;
        String line;
        int counter = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            // reads at most 100000 lines
            while ((line = in.readLine()) != null && counter++ < 100000) {
                if (!line.startsWith("#")) {
                    list.add(line);
                }
            }
            return list;
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
