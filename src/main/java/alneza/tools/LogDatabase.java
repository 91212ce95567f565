/*
 * Wraps a buffered writer on one file, opened and truncated in the constructor, with print and
 * println that swallow write errors; text only reaches the file once the buffer fills or close is
 * called.
 */
package alneza.tools;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class LogDatabase {

	private String filename = null;
	private BufferedWriter out = null;

	public LogDatabase(String filename){
		this.filename = filename;
		openWrite();
	}


	/**
	 * Returns false when the file cannot be opened, and out then stays null.
	 */
	private boolean openWrite(){
		boolean success = true;
		try{
			out = new BufferedWriter(new FileWriter(filename));
		}
		catch (FileNotFoundException e) {
			System.out.print(e.getMessage());
			success = false;
		}
		catch (IOException e) {
			success = false; }

		return success;
	}

	public void close(){
		try{
			out.close();
		}
		catch(IOException ex){}
	}


	public void println(String s){

		try{
			// Appends the platform line separator read from the system property.
			out.write(s+System.getProperty("line.separator"));
		}
		catch (FileNotFoundException e) 
	    {System.out.print(e.getMessage()); } 
	    catch (IOException e) {} 
	}
	public void print(String s){

		try{
			out.write(s);
		}
		catch (FileNotFoundException e) 
	    {System.out.print(e.getMessage()); } 
	    catch (IOException e) {} 
	}
	
}
