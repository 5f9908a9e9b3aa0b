package ch.tormelia.util;

/**
 * Tagged, indented log lines with a nesting depth
 */
public interface Logger {
	void setNestLevel(int level);

	int getNestLevel();

	void incNestLevel();

	void decNestLevel();

	void debug(String s);

	void message(String s);

	void warning(String s);

	void error(String s);

	void error(String s, Exception e);

	void syserr(String s);

	void security(String s);
}
