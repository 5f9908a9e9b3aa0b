/*
 * Sends each call to up to two loggers: first the server's, set by setLogger, then the module's
 * file logger, set by setGDLogger. A logger that is not set is skipped, so calls made before
 * either is set are lost. debug asks ConfigDB on every call and writes only while DEBUG is ON.
 * Nest levels change on each logger that is set.
 */
import ch.tormelia.appserver.util.Logger;

import java.util.function.Consumer;

/**
 * 
 * Writes to the application server's logger and, once it is set, to the module's log file
 * 
 */
public class Log {

	private static Logger logger = null;
	private static Logger gdLogger = null;

	public static void setLogger(Logger logger) {
		Log.logger = logger;
	}

	public static void setGDLogger(Logger gdLogger) {
		Log.gdLogger = gdLogger;
	}

	private static void write(Consumer<Logger> entry) {
		if (logger != null)
			entry.accept(logger);
		if (gdLogger != null)
			entry.accept(gdLogger);
	}

	public static void message(String s) {
		write(l -> l.message(s));
	}

	public static void debug(String s) {
		// The option is read again on every call, so changing DEBUG takes effect without resetting
		// anything, although the caller still builds the text.
		if (ConfigDB.getDebug())
			write(l -> l.debug(s));
	}

	public static void error(String s) {
		write(l -> l.error(s));
	}

	public static void error(String s, Exception x) {
		write(l -> l.error(s, x));
	}

	public static void syserr(String s) {
		write(l -> l.syserr(s));
	}

	public static void syserr(String s, Exception x) {
		write(l -> l.syserr(s, x));
	}

	public static void incNestLevel() {
		write(l -> l.incNestLevel());
	}

	public static void decNestLevel() {
		write(l -> l.decNestLevel());
	}
}
