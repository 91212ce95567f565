/*
 * Prints the requested number of random lines shaped like /a/b | /c/d to standard output, sleeping
 * the given number of milliseconds after each line.
 */
package alneza.test;

import java.util.Random;

public class PipeTests {
    public static void main(String[] args) {
        Random gen = new Random();
	// Both arguments are required: the first is the line count and the second is the pause in
	// milliseconds.
	if (args.length < 2) {
	    System.out.println("Anzahl und Delay angeben!");
	    return;
	}
	long lines = Long.parseLong(args[0]);
	int delay = Integer.parseInt(args[1]);
	System.out.println("Anzahl "+lines+" und Delay "+delay);
	for (int i = 0; i < lines; i++) {
	    // Each field is nextInt(4)+1, so always 1 to 4, giving lines like "/3/1 | /4/2".
	    System.out.println("/"+(gen.nextInt(4)+1)+"/"+(gen.nextInt(4)+1)+" | /"+(gen.nextInt(4)+1)+"/"+(gen.nextInt(4)+1));
	    try {
		// If the sleep is interrupted, the stack trace is printed and the loop goes on with the
		// next line.
		Thread.sleep(delay);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
    }

}
