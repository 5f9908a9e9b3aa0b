/*
 * Writes tagged log lines to standard output and to a file opened on first use, indented by a
 * nesting depth and counting errors. All state is static, so every instance shares one stream,
 * depth and count, and the latest constructor picks the file. The first message truncates the
 * file; after destroy, the next message reopens and truncates it again.
 */
package ch.tormelia.util;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class FileLogger implements Logger {
	static String logfile;
	static FileOutputStream log = null;
	static int nestLevel = 0;
	/**
	 * Raised only by error and syserr and never reset.
	 */
	static int errorCount = 0;
	
	public FileLogger(String logfile) {
		this.logfile = logfile;
	}
	
	public int getErrorCount() {
		return errorCount;
	}
	
	private boolean open() {
		try {
			if (log == null) {
				log = new FileOutputStream(logfile,false);
			}
			return true;			
		} catch (Exception x) {
			System.out.println("unable to open log file " + logfile);
			return false;
		}
	}
	
	private void close() {
		try {
			if (log != null) {
				log.close();
				log = null;
			}
		} catch (Exception x) {		
		}		
	}
	
	public void destroy() {
		close();
	}
	
	private void write(String s) {
		try {
			System.out.print(s);
			// Failures are swallowed, so without a stream the text still reaches the console.
			log.write(s.getBytes());			
		} catch (Exception x) {	
		}
	}
	
	@Override
	public void setNestLevel(int level) {
		nestLevel = level;
	}

	@Override
	public int getNestLevel() {
		return nestLevel;
	}
	
	@Override
	public void incNestLevel() {
		nestLevel++;
	}

	@Override
	public void decNestLevel() {
		nestLevel--;
	}
	
	private void writeMsg(String t, String s) {
		open();
		write(t);
		write(", ");
		// Level 2 gives "MESSAGE, " plus six spaces before the text; zero or negative levels add
		// none.
		for (int i=0; i<nestLevel; i++) {
			write("   ");
		}
		write(s + "\r\n");
	}

	@Override
	public synchronized void debug(String s) {
		writeMsg("DEBUG", s);
	}

	@Override
	public synchronized void message( String s) {
		writeMsg("MESSAGE", s);
	}
	
	@Override
	public synchronized void warning(String s) {
		writeMsg("WARNING", s);
	}

	@Override
	public synchronized void error(String s) {
		errorCount++;
		writeMsg("ERROR", s);
	}

	@Override
	public synchronized void error(String s, Exception e) {
		error(s);
		e.printStackTrace();
		if (log != null) {
			e.printStackTrace(new PrintStream(log));
		}
	}
	
	@Override
	public synchronized void syserr(String s) {
		errorCount++;
		writeMsg("SYSERR", s);
	}

	@Override
	public synchronized void security(String s) {
		writeMsg("SECURITY", s);
	}
}
