/*
 * Stand-in for the application server's logger interface (the real server is not to be had):
 * the members that the module's Log calls.
 */
package ch.tormelia.appserver.util;

public interface Logger {
	void message(String message);

	void debug(String message);

	void error(String message);

	void error(String message, Exception e);

	void syserr(String message);

	void syserr(String message, Exception e);

	void incNestLevel();

	void decNestLevel();
}
