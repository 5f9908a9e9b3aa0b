/*
 * Stand-in for the application server's module API (the real server is not to be had):
 * the members a module overrides.
 */
package ch.tormelia.appserver.module;

public interface Module {
	String getName();

	String getVersion();

	int getLoadOrder();

	void init(AppServer app);

	void terminate();
}
