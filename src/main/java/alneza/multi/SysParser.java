package alneza.multi;

import alneza.tools.LogService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ist fuer das Parsen von strace-Daten erzeugt worden. Methodenkoepfe sind relativ sprechend benannt.
 */
public class SysParser {

    public static final int MAXDEPTH = 20;

    // Inhalt eines Strings, dann ein optionaler Abbruch mit drei Punkten
    private String STRING = "(\"((?<=\\\\)\"|[^\"])*\")";
    /**
     * A quoted argument may end in "..." when strace has shortened it. The lookbehind in STRING
     * keeps an escaped quote inside the string, so commas and brackets inside quotes never split a
     * token.
     */
    private String STRINGTRAIL = "(" + STRING + "(\\.\\.\\.)?)";

    /**
     * Hex comes before decimal in the alternation; in the other order "0x1f" would match only as
     * "0".
     */
    private String NUMBER = "((-?0x[0-9a-f]+)|(-?[0-9]+))";

    // der Rueckgabewert als Zahl (einer Systemfunktion) oder ?
    private String RETVAL = "(" + NUMBER + "|\\?)";

    // Fehlercode als Bezeichner in Grossbuchstaben
    private String ERRCO = "(\\s[A-Z_]+)?";

    // optionaler Klammerausdruck
    private String OPTBR = "(\\([^\\(\\)]*\\))?";

    // sind immer optional
    private String OPTPART = "((" + ERRCO + "\\s" + OPTBR + ")?)";

    /**
     * Matches the line end after " = ": the return value, then an optional error name and a
     * bracketed text. For "open(\"/x\", O_RDONLY) = -1 ENOENT (No such file or directory)" it
     * matches "-1 ENOENT (No such file or directory)", and retP takes "-1" from that. The
     * lookbehind needs blanks on both sides of "=".
     */
    private String TAIL = "(?<=(\\s=\\s))" + RETVAL + OPTPART + "$";

    private String OCT = "[0-7]+";
    // Symbol aus Grossbuchstaben, _ und |
    private String SYMBOL = "([A-Z_\\|]+)";
    // Symbol mit optionalem Oktalwert nach |
    private String EXT_SYMBOL = "(" + SYMBOL + "\\|" + OCT + ")" + "|(" + SYMBOL + ")";

    private String KEY = "[a-z_]+";
    /**
     * A lower-case key with a symbolic or numeric value, e.g. "st_mode=S_IFREG|0644" or
     * "st_size=4096". The first EXT_SYMBOL branch takes the octal bits after the last "|".
     */
    private String KEYVAL = KEY + "=(" + EXT_SYMBOL + "|" + NUMBER + ")";

    // kein verschachtelter Array
    String FLAT_SET = "(\\{([^\\[\\]\\{\\}\\\"]|" + STRINGTRAIL +

    ")*\\})";

    /**
     * FLAT_SET and FLAT_ARRAY contain no brackets at all. SET and ARRAY below may hold them once,
     * so parameters are recognised up to two levels deep, e.g. "[{fd=3, events=POLLIN}]".
     */
    String FLAT_ARRAY = "(\\[([^\\[\\]\\{\\}\\\"]|" + STRINGTRAIL +

    ")*\\])";

    // Beispiel: {SIG_DFL, [], SA_RESTORER, 0x343a648790}
    String SET = "(\\{([^\\}\\{]|" + STRINGTRAIL +

    "|" + FLAT_SET +

    "|" + FLAT_ARRAY + ")*\\})";

    // Beispiel: [RUSR, WUSR]
    String ARRAY = "(\\[([^\\[\\]\\{\\}\\\"]|" + STRINGTRAIL +

    "|" + FLAT_SET +

    "|" + FLAT_ARRAY + ")*\\])";

    private String COM = "(/\\*[^\\*]*\\*/)";

    /**
     * Token pattern for getPars. Lower-case words and "key=" prefixes match no branch and are
     * skipped, so the indices in the get* methods count matched tokens only. Flags joined by "|"
     * come out as one SYMBOL token.
     */
    private String SINGLE = "(" + STRINGTRAIL + "|" + NUMBER + "|" + SET + "|" + ARRAY + "|" + SYMBOL + ")";

    // (nur fuer clone)
    private String CLONE_VAL = "(" + NUMBER + "|" + SYMBOL + ")";

    /**
     * clone prints its arguments as key=value, which SINGLE would split. getClone relies on
     * child_stack being matched before flags, at indices 1 and 2.
     */
    private String CLONE_KEY = "(child_stack=|flags=|child_tidptr=|parent_tidptr=)";

    private String CLONE_SINGLE = "(" + CLONE_KEY + CLONE_VAL + ")" + "|" + SET;

    private String EXT_SINGLE = "(" + STRINGTRAIL + "|" + NUMBER + "|" + SET + "|" + ARRAY + "|" + SYMBOL + "|" + COM +

    ")";

    /**
     * Used by splitSet and splitComment. KEYVAL keeps "st_mode=S_IFDIR|0755" as one element
     * instead of losing the key.
     */
    private String EXT_SINGLE_KV = STRINGTRAIL + "|" + NUMBER + "|" + SET + "|" + ARRAY + "|" + SYMBOL + "|" + KEYVAL;

    private Pattern singleP;

    private Pattern extSingleP;

    private Pattern extSingleKVP;

    private Pattern cloneP;

    private Pattern unfinishedP;

    private Pattern resumedP;

    private Pattern sigP;

    private Pattern killP;

    // Prozessnummer am Anfang der Zeile
    private Pattern pidP;

    private Pattern tailP;

    private Pattern retP;

    private SysParameter myParams;

    /**
     * One ProcTable per PID string as printed at the line start. It holds the descriptor table, a
     * pending unfinished part and the call sequence. copyProcTable may store null as a value.
     */
    private HashMap<String, ProcTable> procTables = new HashMap<String, ProcTable>();

    /**
     * createElement sets this and currentReturnValue for each line before it dispatches.
     * fixElement reads both for the SEQUENCE and RETURN dimensions, so it must run only after they
     * were set for the same line.
     */
    private String currentPid = null;

    private String currentReturnValue = null;

    // Anzahl der Zeilen, aus denen ein Systemcall-Name gelesen wurde
    int counter = 0;

    /**
     * @param myParams
     *            Parameter fuer Index / Baum
     */
    public SysParser(SysParameter myParams) {
        // Parameter fuer Index / Baum
        this.myParams = myParams;
        // compilierte reg. Ausdruecke fuer die gesamte Parser-Funktionalitaet
        singleP = Pattern.compile(SINGLE);
        extSingleP = Pattern.compile(EXT_SINGLE);
        extSingleKVP = Pattern.compile(EXT_SINGLE_KV);
        cloneP = Pattern.compile(CLONE_SINGLE);
        // "<unfinished ...>" counts only at the line end. A resumed marker needs a call name of at
        // least two characters.
        unfinishedP = Pattern.compile("<unfinished\\s\\.\\.\\.>[\\s]*$");
        resumedP = Pattern.compile("<\\.\\.\\.\\s[a-z_][a-z_0-9]+\\sresumed>");
        // Signal lines ("1234 --- SIGCHLD {...} ---") and exit lines ("1234 +++ exited with 0
        // +++") carry no call and are dropped.
        sigP = Pattern.compile("^[0-9]+[\\s]+---[\\s]+");
        killP = Pattern.compile("^[0-9]+[\\s]+\\+\\+\\+[\\s]+");
        pidP = Pattern.compile("^[0-9]+");
        tailP = Pattern.compile(TAIL);
        retP = Pattern.compile(RETVAL);
    }

    /**
     * Erzeugt aus einer strace-Zeile ein SysElement, sofern der Systemcall genutzt wird.
     * 
     * @param line
     *            der Systemcall, i.d.R. einer Zeile aus strace
     * @return das SysElement, das sich aus dem Systemcall ergibt, oder null
     */
    public SysElement createElement(String line) {
        String call;
        // Order matters. The PID check runs first because every later step keys on getPid.
        // Unfinished lines are stored before the resumed check, and only the merged line goes on
        // to the call name.
        try {
            // Kommentarzeilen werden uebersprungen
            if (line.startsWith("#")) {
                System.out.println("\n\n");
                return null;
            }

            // pruefen, ob strace mit -f gelaufen ist bzw. ob PID an Zeilenanfang
            Matcher m = pidP.matcher(line);
            if (!m.find()) {
                // Caught below and logged together with the line, like any other parse error.
                throw new RuntimeException("Strace bitte mit -f laufen lassen, Zeilen muessen PIDs enthalten.");
            }

            // solche Zeilen wuerden beim Parsen sinnlos - fangen mit "---" an
            m = sigP.matcher(line);
            if (m.find()) return null;

            // solche Zeilen wuerden beim Parsen sinnlos - fangen mit "+++" an
            m = killP.matcher(line);
            if (m.find()) return null;

            // Pruefung, ob in dieser Zeile ein <unfinished...> aufgetreten ist bzw ob
            // sie einen <... resumed> Teil enthaelt. Beim unfinished-Teil kann hier
            // (vorerst) kein Element erzeugt werden.
            m = unfinishedP.matcher(line);
            if (m.find()) {
                storeUnfinished(line);
                return null;
            }
            m = resumedP.matcher(line);
            if (m.find()) {
                line = mergeResumed(line);
            }
            // Fehlschlag beim Versuch, <unfinished ...> mehrerer Zeilen zusammenzufuehren
            if (line == null) return null;

            call = getCallName(line);

            // Counts every line with a call name, including calls that are not used.
            counter++;
            if (!isUsed(call)) return null;

            // der Rest dient der Erzeugung des Elements
            // 2 globale Variablen
            currentPid = getPid(line);

            currentReturnValue = getReturnValue(line);

            // Without " = value" the line gives no element and is not added to the sequence.
            if (currentReturnValue == null) return null;

            // Recorded before the get* methods run, so the SEQUENCE dimension of this element
            // already includes this call.
            updateSequence(currentPid, call);

            // Exact name match. A used call without a branch here falls through and is logged at
            // the end.
            if (call.equals("open")) {
            return getOpen(line);
            }
            if (call.equals("read")) {
            return getRead(line);
            }
            if (call.equals("write")) {
            return getWrite(line);
            }
            if (call.equals("mmap2")) {
            return getMmap2(line);
            }
            if (call.equals("munmap")) {
                return getMunmap(line);
            }
            if (call.equals("lseek")) {
            return getLseek(line);
            }

            if (call.equals("_llseek")) {
                return get_llseek(line);
            }
            if (call.equals("select")) {
                return getSelect(line);
            }
            if (call.equals("fstat64")) {
                return getStat64(line, "fstat64");
            }
            if (call.equals("stat64")) {
                return getStat64(line, "stat64");
            }
            if (call.equals("lstat64")) {
                return getStat64(line, "lstat64");
            }
            if (call.equals("fstat")) {
                return getStat64(line, "fstat");
            }
            if (call.equals("stat")) {
                return getStat64(line, "stat");
            }
            if (call.equals("lstat")) {
                return getStat64(line, "lstat");
            }
            if (call.equals("writev")) {
                return getWritev(line);
            }

            if (call.equals("access")) {
                return getAccess(line);
            }

            // fcntl und fcntl64 werden gemeinsam in getFcntl64 behandelt
            if (call.equals("fcntl64")) {
                return getFcntl64(line);
            }
            if (call.equals("fcntl")) {
                return getFcntl64(line);
            }
            if (call.equals("dup")) {
                return getDupfd(line, "dup");
            }

            if (call.equals("dup2")) {
                return getDupfd(line, "dup2");
            }
            if (call.equals("dup3")) {
                return getDupfd(line, "dup3");
            }
            if (call.equals("close")) {
                return getClose(line);
            }

            // listet Eintraege in einem Ordner auf
            if (call.equals("getdents")) {
                return getDents(line);
            }
            if (call.equals("getdents64")) {
            return getDents(line);
            }

            if (call.equals("clock_gettime")) {
                return getClock_gettime(line);
            }

            if (call.equals("mprotect")) {
                return getMprotect(line);
            }

            if (call.equals("futex")) {
                return getFutex(line);
            }
            if (call.equals("poll")) {
                return getPoll(line);
            }
            if (call.equals("recvmsg")) {
                return getRecvUni(line, "recvmsg");
            }
            if (call.equals("recv")) {
                return getRecvUni(line, "recv");
            }
            if (call.equals("send")) {
                return getSendUni(line, "send");
            }
            if (call.equals("sendmsg")) {
                return getSendUni(line, "sendmsg");
            }
            if (call.equals("sendto")) {
                return getSendUni(line, "sendto");
            }

            // zum Setzen von Signalhandlern
            if (call.equals("rt_sigaction")) {
                return getRt_sigaction(line);
            }

            if (call.equals("pipe")) {
                return getPipe(line, "pipe");
            }
            if (call.equals("pipe2")) {
                return getPipe(line, "pipe2");
            }
            if (call.equals("socket")) {
                return getSocket(line);
            }

            if (call.equals("inotify_init")) {
                return getInotify_init(line);
            }

            if (call.equals("inotify_init1")) {
                return getInotify_init(line);
            }

            if (call.equals("accept")) {
                return getAccept(line, "accept");
            }
            if (call.equals("accept4")) {
                return getAccept(line, "accept4");
            }
            // Programm wird gestartet
            if (call.equals("execve")) {
                return getExecve(line);
            }
            // Erzeugen von Threads und Prozessen
            if (call.equals("clone")) {
                return getClone(line);
            }
            if (call.equals("fork")) {
                return getFork(line, "fork");
            }
            if (call.equals("vfork")) {
                return getFork(line, "vfork");
            }
            if (call.equals("unshare")) {
                return getUnshare(line);
            }
            if (call.equals("nanosleep")) {
                return getNanosleep(line);
            }

            if (call.equals("ioctl")) {
            return getSimpleWFd(line, "/DEVICE/ioctl");
            }
            if (call.equals("readlink")) {
                return getSimpleWPath(line, "/INFO/readlink");
            }
            // das Folgende ist komplett pfadunabhaengig
            // liefert die aktuelle Zeit
            if (call.equals("gettimeofday")) {
                return getSimple("/INFO/gettimeofday");
            }
            if (call.equals("time")) {
                return getSimple("/INFO/time");
            }
            if (call.equals("uname")) {
                return getSimple("/INFO/uname");
            }
            if (call.equals("brk")) {
                return getSimple("/PROCMEM/brk");
            }
        } catch (Exception e) {
            LogService.logF("# Problem beim Parsen der Systemcalls: line = " + line + " fuehrt zu Fehler:  " + e.toString() + " ");
        }

        // Reached for lines that threw and for used calls without a branch. The early null returns
        // above log nothing.
        LogService.logF(line);

        return null;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * fuer open
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getOpen(String s) {
        // "1234 open(\"/etc/hosts\", O_RDONLY|O_CLOEXEC) = 3" gives ["3", "\"/etc/hosts\"",
        // "O_RDONLY|O_CLOEXEC"]. Descriptor 3 is registered with close-on-exec and the code is
        // "1".
        List<String> args = getPars(s);
        // Close-on-Exec-Flag
        boolean cloExec = false;
        // Dateideskriptor-Nummer
        int ret = Integer.parseInt(args.get(0));
        String file = args.get(1);
        if (args.get(2).contains("CLOEXEC")) cloExec = true;
        int intFlag = -1;
        // The checks are independent; if several access modes appear, the last matching one wins.
        if (args.get(2).contains("O_RDONLY")) intFlag = 1;
        if (args.get(2).contains("O_WRONLY")) intFlag = 2;
        if (args.get(2).contains("O_RDWR")) intFlag = 3;

        // Only a successful open registers a descriptor, and it does so before the access-mode
        // check can throw.
        if (ret > -1) putFile(getPid(s), ret, file, cloExec);
        if (intFlag < 0) throw new RuntimeException("IntFlag nicht gefunden " + s);

        return fixElement(file, "/FILESYS/open", intFlag + "");
    }

    private SysElement getWritev(String s) {
        List<String> args = getPars(s);
        String file = getFile(getPid(s), args.get(1));
        int size = 1;
        // Index 3 is the iovec count; more than 3 buffers give size 2.
        if (Integer.parseInt(args.get(3)) > 3) {
            size = 2;
        }
        return fixElement(file, "/FILESYS/writev", size + "");
    }

    /**
     * fuer read und write
     * 
     * @param s
     *            Systemcall-String
     * @param write
     *            boolean Flag, das signalisiert, ob es ein Schreiben oder Lesen war
     * @return SysElement
     */
    private SysElement getReadWrite(String s, boolean write) {
        List<String> args = getPars(s);
        String file = getFile(getPid(s), args.get(1));
        int size = 1;
        // wenn groesser als ein kB, dann wird es als gross eingestuft
        if (Integer.parseInt(args.get(3)) > 1024) {
            size = 3;
        } else if (Integer.parseInt(args.get(3)) > 128) {
            size = 2;
        }
        String call;
        if (write) {
            call = "/FILESYS/write";
        } else {
            call = "/FILESYS/read";
        }
        return fixElement(file, call, size + "");
    }

    /**
     * fuer read
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getRead(String s) {
        return getReadWrite(s, false);
    }

    /**
     * fuer write
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getWrite(String s) {
        return getReadWrite(s, true);
    }

    /**
     * fuer close
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getClose(String s) {
        List<String> args = getPars(s);
        // The name is read before the entry is removed, so the element still names the closed
        // file.
        String file = getFile(getPid(s), args.get(1));
        removeFile(getPid(s), args.get(1));
        return fixElement(file, "/FILESYS/close", "");
    }

    /**
     * fuer lseek
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getLseek(String s) {
    // The offset is at index 2 and whence at index 3. A negative offset gives amount 1, 0 to 512
    // gives 2, above 512 gives 3. SEEK_SET with 4096 yields "1/3". lseek and _llseek share the
    // taxonomy path /FILESYS/_llseek.
    List<String> args = getPars(s);
        String file = getFile(getPid(s), args.get(1));
        int amount = 2;
        int seek = 0;
        // Sprung um mehrere Bloecke voraus oder zurueck
        if (Integer.parseInt(args.get(2)) > 512) {
            amount = 3;
        }
        if (Integer.parseInt(args.get(2)) < 0) {
            amount = 1;
        }
        if (args.get(3).contains("SEEK_SET")) {
            seek = 1;
        }
        if (args.get(3).contains("SEEK_CUR")) {
            seek = 2;
        }
        if (args.get(3).contains("SEEK_END")) {
            seek = 3;
        }
        String code = seek + "/" + amount;
        return fixElement(file, "/FILESYS/_llseek", code);
    }

    /**
     * fuer llseek
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement get_llseek(String s) {
        // strace prints "_llseek(3, 4096, [4096], SEEK_SET)", so the result array sits at index 3
        // and whence moves to index 4.
        List<String> args = getPars(s);
        String file = getFile(getPid(s), args.get(1));
        int amount = 2;
        int seek = 0;
        // Sprung um mehrere Bloecke voraus oder zurueck
        if (Integer.parseInt(args.get(2)) > 512) {
            amount = 3;
        }
        if (Integer.parseInt(args.get(2)) < 0) {
            amount = 1;
        }
        if (args.get(4).contains("SEEK_SET")) {
            seek = 1;
        }
        if (args.get(4).contains("SEEK_CUR")) {
            seek = 2;
        }
        if (args.get(4).contains("SEEK_END")) {
            seek = 3;
        }
        String code = seek + "/" + amount;
        return fixElement(file, "/FILESYS/_llseek", code);
    }

    /**
     * fuer fcntl und fcntl64
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getFcntl64(String s) {
        List<String> args = getPars(s);
        String fd = args.get(1);
        String file = getFile(getPid(s), fd);
        // Kategorie und Unterart dieser Gruppe von Systemcalls
        int cat = 7;
        int val = 0;
        if (args.get(2).equals("F_DUPFD")) {
            cat = 1;
            val = 1;
        }
        if (args.get(2).equals("F_DUPFD_CLOEXEC")) {
            cat = 1;
            val = 2;
        }
        // F_DUPFD and F_DUPFD_CLOEXEC give the returned descriptor the same file name; only the
        // CLOEXEC variant sets the flag.
        if (cat == 1) {
            int ret = Integer.parseInt(args.get(0));
            if (ret > -1) {
                if (val == 2)
                    putFile(getPid(s), ret, file, true);
                else
                    putFile(getPid(s), ret, file, false);
            }
        }
        if (args.get(2).equals("F_GETFD")) {
            cat = 2;
            val = 1;
        }
        if (args.get(2).equals("F_SETFD")) {
            cat = 2;
            val = 2;
            int ret = Integer.parseInt(args.get(0));
            if (ret > -1) {
                // Index 3 is the flag argument, e.g. "FD_CLOEXEC"; any other value clears the flag
                // in the table.
                if (args.get(3).contains("CLOEXEC"))
                    setCloseOnExec(getPid(s), fd, true);
                else
                    setCloseOnExec(getPid(s), fd, false);
            }
        }
        if (args.get(2).equals("F_GETFL")) {
            cat = 3;
            val = 1;
        }
        if (args.get(2).equals("F_SETFL")) {
            cat = 3;
            val = 2;
        }
        if (args.get(2).equals("F_GETLK")) {
            cat = 4;
            val = 1;
        }
        // warten
        if (args.get(2).equals("F_SETLKW")) {
            cat = 4;
            val = 2;
        }
        // nicht warten
        if (args.get(2).equals("F_SETLK")) {
            cat = 4;
            val = 3;
        }
        if (args.get(2).equals("F_GETOWN")) {
            cat = 5;
            val = 1;
        }
        if (args.get(2).equals("F_SETOWN")) {
            cat = 5;
            val = 2;
        }
        if (args.get(2).equals("F_GETSIG")) {
            cat = 5;
            val = 3;
        }
        if (args.get(2).equals("F_SETSIG")) {
            cat = 5;
            val = 4;
        }
        if (args.get(2).equals("F_GETLEASE")) {
            cat = 6;
            val = 1;
        }
        if (args.get(2).equals("F_SETLEASE")) {
            cat = 6;
            val = 2;
        }
        String code = cat + "/" + val;
        return fixElement(file, "/FILESYS/fcntl64", code);
    }

    /**
     * fuer dup,dup2,dup3
     * 
     * @param s
     *            Systemcall-String
     * @param name
     *            Name des Systemcalls
     * @return SysElement
     */
    private SysElement getDupfd(String s, String name) {
        List<String> args = getPars(s);
        String file = getFile(getPid(s), args.get(1));
        int ret = Integer.parseInt(args.get(0));
        String code = "";
        // Only dup3 has flags (index 3); dup and dup2 keep an empty code. The new descriptor
        // inherits the file name of the old one.
        if (name.equals("dup3")) {
            if (args.get(3).contains("CLOEXEC"))
                code = "1";
            else
                code = "2";
        }
        // zuweisen
        if (ret > -1) {
            if (code.equals("1"))
                putFile(getPid(s), ret, file, true);
            else
                putFile(getPid(s), ret, file, false);
        }
        return fixElement(file, "/FILESYS/" + name, code);
    }

    /**
     * fuer stat und stat64
     * 
     * @param s
     *            Systemcall-String
     * @param name
     *            Name des Systemcalls
     * @return SysElement
     */
    private SysElement getStat64(String s, String name) {
        List<String> args = getPars(s);
        // Index 2 is the stat struct, and its first element is taken as st_mode.
        // "{st_mode=S_IFDIR|0755, st_size=4096, ...}" gives mode 6; without a file type the mode
        // stays 1.
        List<String> struct = splitSet(args.get(2));
        String file;
        // fstat variants take a descriptor and look up its name; the others carry the path itself.
        if (name.contains("fstat"))
            file = getFile(getPid(s), args.get(1));
        else
            file = args.get(1);
        // Default
        int mode = 1;
        if (struct.size() > 0) {
            if (struct.get(0).contains("S_IFREG")) // regulaere Datei
                mode = 2;
            if (struct.get(0).contains("S_IFIFO"))
                mode = 3;
            if (struct.get(0).contains("S_IFCHR"))
                mode = 4;
            if (struct.get(0).contains("S_IFSOCK")) // Socket
                mode = 5;
            if (struct.get(0).contains("S_IFDIR")) // Ordner
                mode = 6;
            if (struct.get(0).contains("S_IFLNK")) // Link
                mode = 7;
        }
        return fixElement(file, "/INFO/" + name, mode + "");
    }

    /**
     * fuer access
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getAccess(String s) {
        List<String> args = getPars(s);
        String file = args.get(1);
        int mode = 2;
        int read = 2;
        int write = 2;
        int exec = 2;
        // F_OK ignores the other bits and gives "1/0/0/0". Otherwise each absent right stays 2, so
        // "R_OK|X_OK" gives "2/1/2/1".
        if (args.get(2).contains("F_OK")) {
            mode = 1;
            read = 0;
            write = 0;
            exec = 0;
        } else {
            if (args.get(2).contains("R_OK"))
                read = 1;
            if (args.get(2).contains("W_OK"))
                write = 1;
            if (args.get(2).contains("X_OK"))
                exec = 1;
        }
        // Code ohne Fuehrungsleerzeichen
        String code = mode + "/" + read + "/" + write + "/" + exec;
        return fixElement(file, "/INFO/access", code);
    }

    /**
     * fuer getdents und getdents64
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getDents(String s) {
        List<String> args = getPars(s);
        String file = getFile(getPid(s), args.get(1));
        // keine oder wenige Eintraege / grosse Anzahl von Eintraegen
        int size = 1;
        if (splitComment(args.get(2)) > 0) {
            size = 2;
            if (splitComment(args.get(2)) > 10) {
                size = 3;
            }
        }
        return fixElement(file, "/INFO/getdents", size + "");
    }

    /**
     * fuer select
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getSelect(String s) {
        List<String> args = getPars(s);
        // ob gelesen, geschrieben bzw. bei Ausnahme gepollt wird (NULL/non NULL)
        int read = 1;
        int write = 1;
        int exceptions = 1;
        // Indices 2 to 4 are the read, write and exception sets; "NULL" or an empty "[]" gives 2.
        // "select(4, [3], NULL, NULL, {1, 0})" yields "1/2/2".
        if (args.get(2).equals("NULL") || args.get(2).equals("[]")) // ausdruecklich kein Lesen
            read = 2;
        if (args.get(3).equals("NULL") || args.get(3).equals("[]")) {
            write = 2;
        }
        if (args.get(4).equals("NULL") || args.get(4).equals("[]")) {
            exceptions = 2;
        }
        String code = read + "/" + write + "/" + exceptions;
        return fixElement("*", "/INFO/select", code);
    }

    /**
     * fuer poll
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getPoll(String s) {
        List<String> args = getPars(s);
        // warten ja - nein
        int time = 2;
        // ein File oder mehrere
        int single = 0;
        // Index 2 is the descriptor count and index 3 the timeout; a timeout of 0 or below gives
        // 2. "poll([{fd=3, events=POLLIN}], 1, 5000) = 1" yields "1/1".
        if (Integer.parseInt(args.get(3)) > 0) {
            time = 1;
        } else {
            time = 2;
        }
        if (Integer.parseInt(args.get(2)) == 1) {
            single = 1;
        } else {
            single = 2;
        }
        // Code ohne Fuehrungsleerzeichen
        String code = time + "/" + single;
        return fixElement("*", "/INFO/poll", code);
    }

    /**
     * fuer inotify_init
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getInotify_init(String s) {
        List<String> args = getPars(s);
        String file = "*";
        int ret = Integer.parseInt(args.get(0));
        if (ret > -1) {
            file = "\"/Inotify\"";
            // Only inotify_init1 has a flag argument, hence the size check.
            if (args.size() > 1 && args.get(1).contains("CLOEXEC"))
                putFile(getPid(s), ret, file, true);
            else
                putFile(getPid(s), ret, file, false);
        }
        return fixElement(file, "/INFO/inotify_init", "");
    }

    /**
     * fuer clock_gettime
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getClock_gettime(String s) {
        List<String> args = getPars(s);
        // Default
        int clockId = 0;
        if (args.get(1).contains("CLOCK_REALTIME"))
            clockId = 1;
        if (args.get(1).contains("CLOCK_MONOTONIC"))
            clockId = 2;
        if (args.get(1).contains("CLOCK_PROCESS_CPUTIME_ID"))
            clockId = 3;
        if (args.get(1).contains("CLOCK_THREAD_CPUTIME_ID"))
            clockId = 4;
        return fixElement("*", "/INFO/clock_gettime", clockId + "");
    }

    /**
     * fuer recvmsg und recv
     * 
     * @param s
     *            Systemcall-String
     * @param name
     *            Name des Systemcalls
     * @return SysElement
     */
    private SysElement getRecvUni(String s, String name) {
        List<String> args = getPars(s);
        int flags = 2;
        // recvmsg hat die Flags als 3. Parameter, "recv" erst als 4.
        int position;
        // recvmsg(fd, msg, flags) puts the flags at index 3, recv(fd, buf, len, flags) at index 4.
        // The message struct must match as a single token for this to hold.
        if (name.contains("recvmsg"))
            position = 3;
        else
            position = 4;
        // MSG_PEEK: Daten lesen, aber nicht aus der Warteschlange entfernen
        if (args.get(position).contains("MSG_PEEK"))
            flags = 1;
        else
            flags = 2;
        return fixElement("*", "/COMMUNICATION/" + name, flags + "");
    }

    /**
     * fuer sendmsg und send
     * 
     * @param s
     *            Systemcall-String
     * @param name
     *            Name des Systemcalls
     * @return SysElement
     */
    private SysElement getSendUni(String s, String name) {
        List<String> args = getPars(s);
        int flags = 2;
        // (analog zu recvmsg)
        int position;
        // sendto(fd, buf, len, flags, addr, addrlen) also has its flags at index 4.
        if (name.contains("sendmsg"))
            position = 3;
        else
            position = 4;
        // MSG_NOSIGNAL - SIGPIPE wird nicht erzeugt
        if (args.get(position).contains("MSG_NOSIGNAL"))
            flags = 1;
        else
            flags = 2;
        return fixElement("*", "/COMMUNICATION/" + name, flags + "");
    }

    /**
     * fuer rt_sigaction
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getRt_sigaction(String s) {
        List<String> args = getPars(s);
        // Exact comparison: only a struct printed as "{SIG_DFL}" or "{SIG_IGN}" changes the
        // action; anything else stays 3. "rt_sigaction(SIGPIPE, {SIG_IGN}, NULL, 8) = 0" yields
        // "2/4/4".
        int action = 3;
        int sigCategory = 1;
        int sig = 0;
        // keine eigene Behandlung
        if (args.get(2).equals("{SIG_DFL}"))
            action = 1;
        // Ignorieren
        if (args.get(2).equals("{SIG_IGN}"))
            action = 2;
        if (args.get(1).contains("SIGCONT")) {
            sigCategory = 2;
            sig = 0;
        }
        if (args.get(1).contains("SIGCHLD")) {
            sigCategory = 3;
            sig = 0;
        }
        if (args.get(1).contains("SIGHUP")) {
            sigCategory = 4;
            sig = 1;
        }
        if (args.get(1).contains("SIGINT")) {
            sigCategory = 4;
            sig = 2;
        }
        if (args.get(1).contains("SIGKILL")) {
            sigCategory = 4;
            sig = 3;
        }
        if (args.get(1).contains("SIGPIPE")) {
            sigCategory = 4;
            sig = 4;
        }
        if (args.get(1).contains("SIGALRM")) {
            sigCategory = 4;
            sig = 5;
        }
        if (args.get(1).contains("SIGTERM")) {
            sigCategory = 4;
            sig = 6;
        }
        if (args.get(1).contains("SIGUSR1")) {
            sigCategory = 4;
            sig = 7;
        }
        if (args.get(1).contains("SIGUSR2")) {
            sigCategory = 4;
            sig = 8;
        }
        if (args.get(1).contains("SIGQUIT")) {
            sigCategory = 5;
            sig = 1;
        }
        if (args.get(1).contains("SIGILL")) {
            sigCategory = 5;
            sig = 2;
        }
        if (args.get(1).contains("SIGABRT")) {
            sigCategory = 5;
            sig = 3;
        }
        if (args.get(1).contains("SIGFPE")) {
            sigCategory = 5;
            sig = 4;
        }
        if (args.get(1).contains("SIGSEGV")) {
            sigCategory = 5;
            sig = 5;
        }
        if (args.get(1).contains("SIGSTOP")) {
            sigCategory = 6;
            sig = 1;
        }
        if (args.get(1).contains("SIGTSTP")) {
            sigCategory = 6;
            sig = 2;
        }
        if (args.get(1).contains("SIGTTIN")) {
            sigCategory = 6;
            sig = 3;
        }
        if (args.get(1).contains("SIGTTOU")) {
            sigCategory = 6;
            sig = 4;
        }
        // Code ohne Fuehrungsleerzeichen
        String code = action + "/" + sigCategory + "/" + sig;
        return fixElement("*", "/COMMUNICATION/rt_sigaction", code);
    }

    /**
     * fuer pipe und pipe2
     * 
     * @param s
     *            Systemcall-String
     * @param name
     *            Name des Systemcalls
     * @return SysElement
     */
    private SysElement getPipe(String s, String name) {
        List<String> args = getPars(s);
        String fileR = "*";
        int ret = Integer.parseInt(args.get(0));
        // The descriptor pair is parsed before the return value is checked, so the line must show
        // two numbers even when the call fails. "pipe2([3, 4], O_CLOEXEC) = 0" registers 3 as
        // "/RPipe" and 4 as "/WPipe", both close-on-exec, with code "1".
        List<String> fileDescr = splitArray(args.get(1));
        int fdR = Integer.parseInt(fileDescr.get(0));
        int fdW = Integer.parseInt(fileDescr.get(1));
        // 0 steht fuer "pipe" ohne Flags
        int cloExec = 0;
        if (name.equals("pipe2")) {
            if (args.get(2).contains("CLOEXEC"))
                cloExec = 1;
            else
                cloExec = 2;
        }
        if (ret > -1) {
            fileR = "\"/RPipe\"";
            String fileW = "\"/WPipe\"";
            if (cloExec == 1) {
                putFile(getPid(s), fdR, fileR, true);
                putFile(getPid(s), fdW, fileW, true);
            } else {
                putFile(getPid(s), fdR, fileR, false);
                putFile(getPid(s), fdW, fileW, false);
            }
        }
        SysElement sysEl;
        if (name.equals("pipe2")) {
            // The element names only the read end.
            sysEl = fixElement(fileR, "/COMMUNICATION/pipe2", cloExec + "");
        } else {
            sysEl = fixElement(fileR, "/COMMUNICATION/pipe", "");
        }
        return sysEl;
    }

    /**
     * fuer socket
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getSocket(String s) {
        List<String> args = getPars(s);
        String file = "*";
        int ret = Integer.parseInt(args.get(0));
        String domain = args.get(1);
        // Matched on the suffix, so PF_INET and AF_INET both give 2, and "INET6" does not end in
        // "INET". AX25 also ends in "X25", so its check must come later to overwrite 6 with 7.
        // "socket(PF_INET, SOCK_STREAM|SOCK_CLOEXEC, IPPROTO_TCP) = 3" gives "2" and registers 3
        // as "/Socket" with close-on-exec.
        int domainInt = 0;
        // (Socket zwischen Prozessen auf dem gleichen Rechner)
        if (domain.endsWith("UNIX"))
            domainInt = 1;
        if (domain.endsWith("LOCAL"))
            domainInt = 1;
        if (domain.endsWith("INET"))
            domainInt = 2;
        if (domain.endsWith("INET6"))
            domainInt = 3;
        if (domain.endsWith("IPX"))
            domainInt = 4;
        if (domain.endsWith("NETLINK"))
            domainInt = 5;
        if (domain.endsWith("X25"))
            domainInt = 6;
        if (domain.endsWith("AX25"))
            domainInt = 7;
        if (domain.endsWith("ATMPVC"))
            domainInt = 8;
        if (domain.endsWith("APPLETALK"))
            domainInt = 9;
        if (domain.endsWith("PACKET"))
            domainInt = 10;
        if (domain.endsWith("FILE"))
            domainInt = 11;
        if (ret > -1) {
            file = "\"/Socket\"";
            if (args.get(2).contains("CLOEXEC"))
                putFile(getPid(s), ret, file, true);
            else
                putFile(getPid(s), ret, file, false);
        }
        return fixElement(file, "/COMMUNICATION/socket", domainInt + "");
    }

    /**
     * fuer accept und accept4
     * 
     * @param s
     *            Systemcall-String
     * @param name
     *            Name des Systemcalls
     * @return SysElement
     */
    private SysElement getAccept(String s, String name) {
        List<String> args = getPars(s);
        String file = "*";
        int ret = Integer.parseInt(args.get(0));
        // Stays 0 when the call fails, so accept4 then yields code "0".
        int cloExec = 0;
        // Socket oeffnen
        if (ret > -1) {
            file = "\"/ConnectedSocket\"";
            // accept4(fd, addr, addrlen, flags) has its flags at index 4. Plain accept has fewer
            // tokens, hence the size check.
            if (args.size() > 4 && args.get(4).contains("CLOEXEC")) {
                putFile(getPid(s), ret, file, true);
                cloExec = 1;
            } else {
                putFile(getPid(s), ret, file, false);
                cloExec = 2;
            }
        }
        SysElement sysEl;
        if (name.equals("accept")) {
            sysEl = fixElement(file, "/COMMUNICATION/accept", "");
        } else { // accept4
            sysEl = fixElement(file, "/COMMUNICATION/accept4", cloExec + "");
        }
        return sysEl;
    }

    /**
     * fuer mmap2
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getMmap2(String s) {
        List<String> args = getPars(s);
        String file = "";
        // Arguments: addr 1, length 2, prot 3, flags 4, fd 5. An anonymous mapping has fd -1 and
        // keeps the empty name, which fixElement turns into "*".
        int fd = Integer.parseInt(args.get(5));
        if (fd > -1) {
            file = getFile(getPid(s), args.get(5));
        }
        int share;
        if (args.get(4).contains("MAP_PRIVATE"))
            share = 2;
        else
            share = 1;
        int addr;
        if (args.get(1).contains("NULL"))
            addr = 1;
        else
            addr = 2;
        // Starts at 1 and adds 4, 2 and 1 for read, write and exec, giving the range 1 to 8.
        // PROT_READ|PROT_EXEC gives 6, so a private mapping at NULL yields "2/1/6".
        int rwe = 1;
        if (args.get(3).contains("PROT_READ"))
            rwe += 4;
        if (args.get(3).contains("PROT_WRITE"))
            rwe += 2;
        if (args.get(3).contains("PROT_EXEC"))
            rwe += 1;
        // Code ohne Fuehrungsleerzeichen
        String code = share + "/" + addr + "/" + rwe;
        return fixElement(file, "/PROCMEM/mmap2", code);
    }

    /**
     * fuer munmap
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getMunmap(String s) {
        List<String> args = getPars(s);
        int size;
        // Index 2 is the length; more than 4096 bytes gives 2.
        if (Integer.parseInt(args.get(2)) > 4096) {
            size = 2;
        } else {
            size = 1;
        }
        return fixElement("*", "/PROCMEM/munmap", size + "");
    }

    /**
     * fuer mprotect
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getMprotect(String s) {
        List<String> args = getPars(s);
        int cat = 2;
        int prot = 0;
        // Later checks overwrite earlier ones, so the last matching right wins:
        // PROT_READ|PROT_WRITE gives "2/2", PROT_NONE gives "1/0".
        if (args.get(3).contains("PROT_NONE")) {
            cat = 1;
        } else {
            if (args.get(3).contains("PROT_READ"))
                prot = 1;
            if (args.get(3).contains("PROT_WRITE"))
                prot = 2;
            if (args.get(3).contains("PROT_EXEC"))
                prot = 3;
        }
        // Code ohne Fuehrungsleerzeichen
        String code = cat + "/" + prot;
        return fixElement("*", "/PROCMEM/mprotect", code);
    }

    /**
     * fuer futex
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getFutex(String s) {
        List<String> args = getPars(s);
        int op = 0;
        // Operations not listed yield "0/0". "futex(0x804a0c0, FUTEX_WAIT_PRIVATE, 2, NULL) = 0"
        // yields "1/2".
        int cat = 0;

        // spezifischere Operationen ueberschreiben die allgemeineren, da sie deren Namen enthalten
        if (args.get(2).contains("FUTEX_WAIT")) {
            cat = 1;
            op = 1;
        }
        if (args.get(2).contains("FUTEX_WAIT_PRIVATE")) {
            cat = 1;
            op = 2;
        }

        if (args.get(2).contains("FUTEX_WAKE")) {
            cat = 2;
            op = 1;
        }
        if (args.get(2).contains("FUTEX_REQUEUE")) {
            cat = 2;
            op = 2;
        }

        if (args.get(2).contains("FUTEX_CMP_REQUEUE")) {
            cat = 2;
            op = 3;
        }
        if (args.get(2).contains("FUTEX_CMP_REQUEUE_PRIVATE")) {
            cat = 2;
            op = 4;
        }

        if (args.get(2).contains("FUTEX_WAKE_PRIVATE")) {
            cat = 2;
            op = 5;
        }
        if (args.get(2).contains("FUTEX_WAKE_OP_PRIVATE")) {
            cat = 2;
            op = 6;
        }
        // Code ohne Fuehrungsleerzeichen
        String code = cat + "/" + op;
        return fixElement("*", "/PROCMEM/futex", code);
    }

    /**
     * fuer execve
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getExecve(String s) {
        List<String> args = getPars(s);
        String file = args.get(1);
        // Argumentliste
        List<String> argList = splitArray(args.get(2));
        // Anzahl der Argumente
        int argnum = argList.size();
        // mehr als ein Argument wird zusammengefasst
        if (argnum > 1) {
            argnum = 2;
        }
        // alle Dateien mit close-on-exec-Flag schliessen
        doCloseOnExec(getPid(s));
        return fixElement(file, "/PROCMEM/execve", argnum + "");
    }

    /**
     * fuer clone
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getClone(String s) {
        // Yields e.g. ["1235", "child_stack=0", "flags=CLONE_VM|CLONE_FILES|...|CLONE_THREAD"].
        List<String> args = getParsForClone(s);
        String oldPid = getPid(s);
        // The return value is the child PID. Its string becomes the key under which the child's
        // own lines find their table.
        String newPid = args.get(0);
        // oder -1
        int intNewPid = Integer.parseInt(newPid);

        int cloneFiles = 0;
        int stackNull = 0;
        int cloneThread = 0;
        // With CLONE_FILES the child gets shareFd() of the parent's table, otherwise clone(). A
        // failed call (-1) touches no table. shareProcTable needs the parent to have a table
        // already.
        if (args.get(2).contains("CLONE_FILES")) {
            if (intNewPid > -1) shareProcTable(oldPid, newPid);
            cloneFiles = 1;
        } else {
            if (intNewPid > -1) copyProcTable(oldPid, newPid);
            cloneFiles = 2;
        }

        String[] comps = args.get(1).split("=");
        if (comps[1].trim().equals("0")) { // child_stack = 0
            stackNull = 1;
        } else {
            stackNull = 2;
        }

        if (args.get(2).contains("CLONE_THREAD")) {
            cloneThread = 1;
        } else {
            cloneThread = 2;
        }
        // Code ohne Fuehrungsleerzeichen
        String code = cloneFiles + "/" + stackNull + "/" + cloneThread;
        // A thread with its own stack and CLONE_FILES|CLONE_THREAD yields "1/2/1".
        return fixElement("*", "/PROCMEM/clone", code);
    }

    /**
     * fuer fork und vfork
     * 
     * @param s
     *            Systemcall-String
     * @param name
     *            Name des Systemcalls
     * @return SysElement
     */
    private SysElement getFork(String s, String name) {
        List<String> args = getPars(s);
        String oldPid = getPid(s);
        // oder -1
        String newPid = args.get(0);
        int intNewPid = Integer.parseInt(newPid);
        // fork and vfork always get a copy of the parent's table.
        if (intNewPid > -1) copyProcTable(oldPid, newPid);
        return fixElement("*", "/PROCMEM/" + name, "");
    }

    /**
     * fuer unshare
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getUnshare(String s) {
        List<String> args = getPars(s);
        String pid = getPid(s);
        // oder -1
        int ret = Integer.parseInt(args.get(0));
        int files = 0;
        int fs = 0;
        int newns = 0;
        if (args.get(1).contains("CLONE_FILES"))
            files = 1;
        else
            files = 2;

        if (args.get(1).contains("CLONE_FS"))
            fs = 1;
        else
            fs = 2;
        if (args.get(1).contains("CLONE_NEWNS"))
            newns = 1;
        else
            newns = 2;
        // Only with CLONE_FILES and a successful call is the process's table replaced, under its
        // own PID, by copyProcTable(pid, pid).
        if (files == 1) {
            // nur bei Erfolg
            if (ret > -1) copyProcTable(pid, pid);
        }
        // Code ohne Fuehrungsleerzeichen
        String code = files + "/" + fs + "/" + newns;
        return fixElement("*", "/PROCMEM/unshare", code);
    }

    /**
     * fuer nanosleep
     * 
     * @param s
     *            Systemcall-String
     * @return SysElement
     */
    private SysElement getNanosleep(String s) {
        List<String> args = getPars(s);
        int time = 0;
        List<String> timespec = splitSet(args.get(1));
        int secs = Integer.parseInt(timespec.get(0));
        // Both timespec elements must be bare numbers, e.g. {0, 20000000}. That is exactly 20 ms
        // and gives 2; {0, 20000001} or {1, 0} give 1.
        int nano = Integer.parseInt(timespec.get(1));
        // hoechstens 20 ms gilt als kurz
        if (secs <= 0 && nano <= 20000000) {
            time = 2;
        } else {
            time = 1;
        }
        return fixElement("*", "/PROCMEM/nanosleep", time + "");
    }

    /**
     * fuer einen Systemcall, der nur mit einem Pfad identifiziert ist
     * 
     * @param s
     *            Systemcall-String
     * @param code
     *            Taxonomie-Pfad des Systemcalls
     * @return SysElement
     */
    private SysElement getSimpleWPath(String s, String code) {
        List<String> args = getPars(s);
        String file = args.get(1);
        return fixElement(file, code, "");
    }

    /**
     * fuer einen Systemcall, der nur mit einem Deskriptor identifiziert ist
     * 
     * @param s
     *            Systemcall-String
     * @param code
     *            Taxonomie-Pfad des Systemcalls
     * @return SysElement
     */
    private SysElement getSimpleWFd(String s, String code) {
        List<String> args = getPars(s);
        String file = getFile(getPid(s), args.get(1));
        return fixElement(file, code, "");
    }

    /**
     * fuer einen Systemcall ohne Pfad oder Deskriptor
     * 
     * @param code
     *            Taxonomie-Pfad des Systemcalls
     * @return SysElement
     */
    private SysElement getSimple(String code) {
        // The empty name becomes "*" in fixElement.
        return fixElement("", code, "");
    }

    /**
     * Diese Methode parst die kommaseparierte Liste von Parametern eines Systemcalls in einem String. Das erste Element
     * ist der Rueckgabewert.
     * 
     * @param line
     *            der Systemcall, i.d.R. einer Zeile aus strace
     * @return die Liste der Parameter
     */
    public List<String> getPars(String line) {
        List<String> pars = new ArrayList<String>();

        pars.add(getReturnValue(line));

        // Rueckgabewert abschneiden
        int pos = line.lastIndexOf("=");
        // Cutting after the last "=" drops the result and any error text, so a bracket in "(No
        // such file or directory)" is never taken as the closing bracket. Within createElement
        // this runs only after a return value was found, so "=" and both brackets are present.
        line = line.substring(0, pos + 1);

        // nur den Teil zwischen der ersten "(" und der letzten ")" nutzen
        int end = line.lastIndexOf(")");

        int start = line.indexOf("(");
        line = line.substring(start, end + 1);

        // "1234 open(\"/x\", O_RDONLY) = -1 ENOENT (...)" leaves "(\"/x\", O_RDONLY)" and gives
        // ["-1", "\"/x\"", "O_RDONLY"].
        Matcher m = singleP.matcher(line);
        while (m.find()) {
            pars.add(m.group());
        }
        return pars;
    }

    /**
     * Wie getPars, aber mit dem Muster fuer die Parameter von clone.
     * 
     * @param line
     *            line auszulesende Zeile
     * @return die Liste der Parameter, beginnend mit dem Rueckgabewert
     */
    public List<String> getParsForClone(String line) {
        List<String> pars = new ArrayList<String>();
        pars.add(getReturnValue(line));
        int pos = line.lastIndexOf("=");
        line = line.substring(0, pos + 1);
        int end = line.lastIndexOf(")");
        int start = line.indexOf("(");
        line = line.substring(start, end + 1);

        Matcher m = cloneP.matcher(line);
        while (m.find()) {
            pars.add(m.group());
        }
        return pars;
    }

    /**
     * Liest den Rueckgabewert eines Systemcalls aus.
     * 
     * @param line
     *            auszulesende Zeile
     * @return der Rueckgabewert eines Systemcalls, "-2" bei "?", oder null, wenn keiner gefunden wurde
     */
    public String getReturnValue(String line) {
        String ret = null;

        Matcher m = tailP.matcher(line);
        // Lines without " = value" at the end, e.g. unfinished ones, give null.
        if (!m.find()) return null;

        m = retP.matcher(m.group());
        if (m.find()) {
            ret = m.group();
            // unbekannter Rueckgabewert
            if (ret.equals("?")) ret = "-2";
            // "?" is reported as "-2", which fixElement counts as no error.
            return ret.trim();
        }

        return null;
    }

    /**
     * Splittet ein []-Paar auf. Elemente, die nicht dem Muster entsprechen, bleiben unberuecksichtigt.
     * 
     * @param line
     *            das []-Paar als String
     * @return Liste der Elemente im []-Paar, meistens Strings
     */
    public List<String> splitArray(String line) {
        List<String> list = new ArrayList<String>();
        // substring(1) drops the opening bracket, which would otherwise make the whole text match
        // as one ARRAY; the closing bracket matches nothing. The string must not be empty.
        // "[\"ls\", \"-l\"]" gives ["\"ls\"", "\"-l\""].
        Matcher m = extSingleP.matcher(line.substring(1));
        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    /**
     * Splittet ein {}-Paar auf. Elemente, die nicht dem Muster entsprechen, bleiben unberuecksichtigt.
     * 
     * @param line
     *            das {}-Paar als String
     * @return Liste der Elemente im {}-Paar, z.B. st_size=Zahl
     */
    public List<String> splitSet(String line) {
        List<String> list = new ArrayList<String>();

        // "{st_mode=S_IFREG|0644, st_size=10, ...}" gives ["st_mode=S_IFREG|0644", "st_size=10"];
        // the trailing "..." matches nothing.
        Matcher m = extSingleKVP.matcher(line.substring(1));
        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    /**
     * extrahiert die Zahl aus einem Kommentar-Parameter
     * 
     * @param line
     *            der Parameter
     * @return die erste Zahl, die in line steht, oder 0, wenn nichts gefunden wurde
     */
    public int splitComment(String line) {
        Matcher m = extSingleKVP.matcher(line);
        Integer res = null;
        int val = 0;
        // Takes the first match. Callers pass a bare number such as "12"; when nothing matches the
        // result is 0.
        if (m.find()) {
            res = Integer.parseInt(m.group());
        }
        if (res != null) val = res;
        return val;
    }

    /**
     * holt die Pid mittels Pattern und Matcher
     * 
     * @param s
     *            auszulesende Zeile
     * @return die Pid als String
     */
    public String getPid(String s) {
        Matcher m = pidP.matcher(s);
        // Assumes a leading PID, which createElement checks first; without one, group() throws
        // IllegalStateException.
        m.find();
        return m.group();
    }

    /**
     * Wenn der File Deskriptor noch nicht registriert ist, wird ein Pfadname als Stub zurueckgegeben.
     * 
     * @param pid
     *            Prozessnummer
     * @param fd
     *            File-Descriptor-Nummer als String
     * @return der registrierte Pfad oder der Stub
     */
    public String getFile(String pid, String fd) {
        String file = null;
        ProcTable pt = procTables.get(pid);
        if (pt != null) {
            file = pt.getFile(fd);
        }
        if (file == null) {
            // The stub keeps quotes like paths from strace, so cleanPath treats both alike.
            file = "\"/DateiUnbekannt\"";
        }
        return file;
    }

    /**
     * traegt einen Pfad als Dateinamen ein. Naheliegender Usecase ist "open".
     * 
     * @param pid
     *            Prozessnummer
     * @param fd
     *            File-Descriptor-Nummer
     * @param file
     *            String, der absolute Pfad oder ein spezieller Pfad
     * @param cloExec
     *            Close-on-Exec-Flag
     */
    public void putFile(String pid, int fd, String file, boolean cloExec) {
        ProcTable pt = procTables.get(pid);
        if (file == null) file = "\"/DateiUnbekannt\"";
        // Tables are created on first use, which also replaces a null left by copyProcTable.
        if (pt == null) {
            pt = new ProcTable(myParams);
            procTables.put(pid, pt);
        }
        pt.putFile(fd, file, cloExec);
    }

    /**
     * entfernt einen Deskriptor aus der Prozesstabelle
     * 
     * @param pid
     *            Prozess-Nummer-String
     * @param fd
     *            File Descriptor, beeinflusst den Index in der procTable
     * @return Pfadname des entfernten Deskriptors oder Stub
     */
    public String removeFile(String pid, String fd) {
        String file = null;
        ProcTable pt = procTables.get(pid);
        if (pt != null) {
            file = pt.getFile(fd);
            pt.removeFile(fd);
        }
        if (file == null) {
            file = "\"/DateiUnbekannt\"";
        }
        return file;
    }

    /**
     * setzt das Close-on-Exec-Flag eines Deskriptors
     * 
     * @param pid
     *            Prozessnummer
     * @param fd
     *            File-Descriptor-String, beeinflusst den Index in der procTable
     * @param cloExec
     *            Close-Flag
     */
    public void setCloseOnExec(String pid, String fd, boolean cloExec) {
        ProcTable pt = procTables.get(pid);
        if (pt != null) {
            pt.setCloseOnExec(fd, cloExec);
        }
    }

    /**
     * Kopiert eine Tabelle und legt sie unter einer neuen PID ab.
     * 
     * @param oldPid
     *            Prozessnummer des Vorgaengers
     * @param newPid
     *            Prozessnummer des Nachfolgers
     */
    public void copyProcTable(String oldPid, String newPid) {
        ProcTable pt = procTables.get(oldPid);
        if (pt == null) {
            // A parent without a table leaves the child mapped to null. putFile, storeUnfinished
            // and updateSequence create a fresh one later.
            procTables.put(newPid, null);
        } else {
            procTables.put(newPid, pt.clone());
        }
    }

    /**
     * Teilt eine Tabelle und legt sie unter einer neuen PID ab
     * 
     * @param oldPid
     *            Prozessnummer des Vorgaengers
     * @param newPid
     *            Prozessnummer des Nachfolgers
     */
    public void shareProcTable(String oldPid, String newPid) {
        ProcTable pt = procTables.get(oldPid);
        // Needs an existing table for oldPid.
        procTables.put(newPid, pt.shareFd());
    }

    /**
     * Enfernt alle Datei- / Pipe / Socket-Handles, die mit einem close-on-exec Flag versehen wurden
     * 
     * @param pid
     *            Prozessnummer
     */
    public void doCloseOnExec(String pid) {
        ProcTable pt = procTables.get(pid);
        if (pt != null) {
            pt.doCloseOnExec();
        }
    }

    /**
     * Konkateniert eine gesplittete Zeile, indem das unfinished-Teil des Vorgaengers mit dem 'resumed'-Tail
     * zusammengehaengt wird.
     * 
     * @param line
     *            der resumed-Teil des Systemcalls, i.d.R. eine Zeile aus strace
     * @return die komplette Zeile oder null, wenn keine Prozesstabelle vorhanden ist
     */
    public String mergeResumed(String line) {
        String mergedLine = null;
        String pid = getPid(line);
        ProcTable pt = procTables.get(pid);
        if (pt != null) {
            // null if the process has no table, which makes createElement drop the line.
            mergedLine = pt.mergeParts(line);
        }
        return mergedLine;
    }

    /**
     * Merkt sich den ersten, nicht abgeschlossenen Teil aus einer mehrzeiligen Eingabe.
     * 
     * @param line
     *            das unfinished-Teil, i.d.R. eine Zeile aus strace
     */
    public void storeUnfinished(String line) {
        String pid = getPid(line);
        ProcTable pt = procTables.get(pid);
        if (pt == null) {
            pt = new ProcTable(myParams);
            procTables.put(pid, pt);
        }
        pt.setUnfinishedPart(line);
    }

    /**
     * traegt den flachen Code eines Systemcalls in die Aufrufsequenz des Prozesses ein
     * 
     * @param pid
     *            Prozessnummer als String
     * @param call
     *            Name des Systemcalls
     */
    public void updateSequence(String pid, String call) {
        ProcTable pt = procTables.get(pid);
        int flat = call2flat(call);
        // nur Aufrufe mit positivem Code beruecksichtigen
        if (flat > 0) {
            if (pt == null) {
                pt = new ProcTable(myParams);
                procTables.put(pid, pt);
            }
            pt.putCall(flat);
        }
    }

    /**
     * holt die Sequenz aus der Prozesstabelle des Prozesses der Zeile
     * 
     * @param line
     *            eine Zeile von strace
     * @return Sequenz des Prozesses oder null
     */
    public String getSequence(String line) {
        String sequence = null;
        String pid = getPid(line);
        ProcTable pt = procTables.get(pid);
        if (pt != null) {
            sequence = pt.getSequence();
        }
        return sequence;
    }

    /**
     * erzeugt ein SysElement aus Datei, Systemcall und Code
     * 
     * @param file
     *            Dateiname
     * @param call
     *            eigentlicher Name eines Systemcalls
     * @param code
     *            der kodierte Aufruf
     * @return das erzeugte SysElement
     */
    public SysElement fixElement(String file, String call, String code) {
        // nur ein Element - der Standard
        String[] eStr = new String[myParams.getDimS()];
        // pathDim() of -1 leaves the string dimension unset. null or "" become "*", and cleanPath
        // is skipped for one-character names so "*" survives.
        if (myParams.pathDim() > -1) {
            if (file == null || file.equals("")) file = "*";
            if (file.length() > 1) file = cleanPath(file);
            eStr[myParams.pathDim()] = file; // bei -1 fehlt der Pfad immer
        }

        String[] eInt = new String[myParams.getDimI()];
        int[] res;
        // The integer dimensions follow the string ones in dimContents, hence the offset
        // getDimS().
        for (int i = 0; i < myParams.getDimI(); i++) {
            eInt[i] = "";
            switch (myParams.dimContents(i + myParams.getDimS())) {
                case CALL:
                    // E.g. getCode("open") + "/1". An empty code leaves a trailing "/".
                    String callCode = getCode(call);
                    eInt[i] = callCode == null ? null : callCode + "/" + code; // Systemcall inkl. moeglicher Zuspitzung
                    if (eInt[i] == null) {
                        throw new RuntimeException("Kann den Code fuer " + call + " nicht in der Taxonomie finden.");
                    }
                break;
                case SEQUENCE:
                    int[] callSeq = null;
                    ProcTable pt = procTables.get(currentPid);
                    if (pt != null) {
                        callSeq = pt.getCalls();
                    }
                    // A missing table or a sequence of length 1 gives "*". Otherwise the entries
                    // from index 1 on that are above 0 become "/a/b/...".
                    if (callSeq == null || callSeq.length == 1) {
                        eInt[i] = "*";
                    } else {
                        for (int k = 1; k < callSeq.length; k++) {
                            if (callSeq[k] > 0) eInt[i] += "/" + callSeq[k];
                        }
                    }

                    break;
                case RETURN:
                    // Only "-1" counts as an error (/2). "?" arrives as "-2" and counts as /1.
                    if (currentReturnValue.equals("-1")) {
                        eInt[i] = "/2";
                    } else {
                        eInt[i] = "/1";
                    }
                break;
                default:
                    throw new RuntimeException("default");
            }
        }
        res = Element.stringToInt(eInt, myParams);
        SysElement sysEl = new SysElement(eStr, res, myParams);
        if (sysEl != null) sysEl.capHierarchy(myParams.getCap());
        return sysEl;
    }

    /**
     * erzeugt ein SysElement aus einer mit | getrennten Zeile
     * 
     * @param line
     *            die Zeile
     * @return das erzeugte SysElement
     */
    public SysElement parseLine(String line) {
        // Fields are separated by "|"; pathDim, callDim, seqDim and retDim give their positions.
        String[] comps = line.split("\\|");
        // nur ein Element - der Standard
        String[] eStr = new String[myParams.getDimS()];
        if (myParams.pathDim() > -1) {
            String file = comps[myParams.pathDim()].trim();
            if (file == null || file.equals("")) file = "*";
            if (file.length() > 1) file = cleanPath(file);
            eStr[myParams.pathDim()] = file; // bei -1 fehlt der Pfad immer
        }
        String[] eInt = new String[myParams.getDimI()];
        int[] res;
        for (int i = 0; i < myParams.getDimI(); i++) {
            eInt[i] = "";
            String clean;
            switch (myParams.dimContents(i + myParams.getDimS())) {
                case CALL:
                    clean = comps[myParams.callDim()].trim();
                    eInt[i] = getFullCode(clean);
                    if (eInt[i] == null) {
                        throw new RuntimeException("Kann den Code fuer " + eInt[0] + " nicht in der Taxonomie finden.");
                    }
                break;
                case SEQUENCE:
                    clean = comps[myParams.seqDim()].trim();
                    String[] singleCall = clean.split("/");
                    if (singleCall.length == 1) {
                        eInt[i] = "*";
                    } else {
                        for (int k = 1; k < singleCall.length; k++) {
                            eInt[i] += "/" + myParams.getTaxonomy().call2flat(singleCall[k]);
                        }
                    }
                    break;
                case RETURN:
                    clean = comps[myParams.retDim()].trim();
                    // Only /ERROR, /NO_ERROR and "*" are accepted, as /2, /1 and /0.
                    if (clean.equals("/ERROR")) eInt[i] = "/2";
                    if (clean.equals("/NO_ERROR")) eInt[i] = "/1";
                    if (clean.equals("*")) eInt[i] = "/0";
                    if (eInt[i].equals("")) {
                        throw new RuntimeException("Kann Rueckgabewert nicht aufloesen: " + clean);
                    }
                break;
                default:
                    throw new RuntimeException("default");
            }
        }
        res = Element.stringToInt(eInt, myParams);
        SysElement sysEl = new SysElement(eStr, res, myParams);
        if (sysEl != null) sysEl.capHierarchy(myParams.getCap());
        return sysEl;
    }

    /**
     * liefert den Code eines Systemcalls aus der Taxonomie
     * 
     * @param s
     *            einer der Systemcalls
     * @return der kodierte Aufruf
     */
    public String getCode(String s) {
        return myParams.getTaxonomy().getCode(s);
    }

    /**
     * liefert den Code zu einem Pfad in der Taxonomie, mit '/' getrennt
     * 
     * @param s
     *            Pfad-Label eines Systemcalls
     * @return der kodierte Aufruf
     */
    public String getFullCode(String s) {
        int[] array = myParams.getTaxonomy().pathlabel2code(s);
        String code = "";
        // Index 0 is skipped, e.g. [0, 3, 2] becomes "/3/2".
        for (int i = 1; i < array.length; i++) {
            code += "/" + array[i];
        }
        return code;
    }

    /**
     * liefert den flachen Code eines Systemcalls aus der Taxonomie
     * 
     * @param call
     *            einer der Systemcalls
     * @return der kodierte Aufruf
     */
    public int call2flat(String call) {
        return myParams.getTaxonomy().call2flat(call);
    }

    /**
     * Methode, die den Namen des Systemcalls zwischen dem ersten Leerzeichen und der ersten "(" herauspickt.
     * 
     * @param s
     *            auszulesende Zeile
     * @return Systemcall-String
     */
    public String getCallName(String s) {
        // "1234 open(...)" gives " open" between the first blank and "(", trimmed to "open"; extra
        // blanks after the PID are trimmed too.
        int start = s.indexOf(" ");
        int stop = s.indexOf("(");
        // If "(" comes before the first blank, substring throws after this message, and
        // createElement catches and logs it.
        if (start + 1 > stop) {
            System.out.println("Fehler in getCallName: Zeile = " + s + ", start = " + start + " stop= " + stop);
        }
        return s.substring(start + 1, stop).trim();
    }

    /**
     * ist eine Aktion dabei, die genutzt werden kann; nutzt Liste der Aufrufe aus SysParameter
     * 
     * @param call
     *            Systemcall-String
     * @return Wahrheitswert
     */
    public boolean isUsed(String call) {
    return myParams.usedCalls().contains(call);
    }

    /**
     * Bringt die Pfade in ein Einheitsformat
     * 
     * @param file
     *            Dateiname, meist nicht normalisiert
     * @return Dateiname ohne Anfuehrungszeichen, ohne abschliessende und ohne doppelte Slashs
     */
    public String cleanPath(String file) {
        if (file == null) file = "/DateiUnbekannt";

        if (file.startsWith("\"")) {
            file = file.substring(1);
            if (file.endsWith("\"")) file = file.substring(0, file.length() - 1);
        }

        // E.g. "\"//usr//lib/\"" becomes "/usr/lib". The quotes and trailing slashes go first,
        // then each doubled slash is cut below.
        while (file.endsWith("/"))
            file = file.substring(0, file.length() - 1);

        int lev = 0;
        int k = file.indexOf('/', 0);
        int oldk = k;
        while (k >= 0) {
            k = file.indexOf('/', k + 1);
            if (k == oldk + 1) {
                if (k == 1) {
                    file = file.substring(k);
                } else {
                    file = file.substring(0, k - 1) + file.substring(k);
                }
                // After a slash is removed, the search resumes one position earlier, so runs of
                // three or more slashes collapse as well: "/a///b" becomes "/a/b".
                k = k - 1;
            } else {
                lev++;
                oldk = k;
            }
        }
        return file;
    }
}
