/*
 * Provides bit-flag controlled console logging plus file logging through one shared LogDatabase on
 * log.txt, created when the class loads. Each level is a distinct bit, so DEBUG may combine them:
 * with DEBUG = NORMAL | POLICE (17), a message logged at POLICE prints because 16 & 17 is
 * non-zero.
 */
package alneza.tools;

public class LogService {
	
	private static LogDatabase logDB = new LogDatabase("log.txt");
	
	public static final boolean LOG_TO_FILE = true;
	
	public static final int SILENT = 0;
	public static final int NORMAL = 1;
	
	public static final int OUTPUTLOG = 2;
	
	public static final int COMPR_NICE = 4;
	public static final int COMPR_UGLY = 8;
	/**
	 * COMPR_ALL is zero, so a message logged at this level never matches any DEBUG mask.
	 */
	public static final int COMPR_ALL = 0;
	public static final int POLICE = 16;
	public static final int LOGIT = 32;
	public static final int DUMPTRIE = 64;
	public static final int COMPARE = 128;
	
	public static final int OUTPUTHHH = 256;
	
	public static final int EXACT = 512;
	
	/**
	 * All bits set, so as a DEBUG value every non-zero level prints.
	 */
	public static final int ALL = -1;
	
	public static int DEBUG = SILENT;
	
	
	public static boolean shouldLog(int debugLevel) {
		return (debugLevel & DEBUG) != 0;
	}

	public static void log(int debugLevel, String s) {
		if((debugLevel & DEBUG) != 0) System.out.println(s);
	}	

	public static void log(int debugLevel, Object s) {
		log(debugLevel, s.toString());
	}	

    public static void logF(String s){
    	logDB.println(s);
    }
    public static void logFnnl(String s){
    	logDB.print(s);
    }
    public static void logDBClose(){
    	logDB.close();
    }
}
