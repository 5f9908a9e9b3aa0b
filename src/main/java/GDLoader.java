/*
 * Plugs the GD loader into the application server as a module. init loads the configuration and
 * routes logging to the server logger, and also to a FileLogger when its file can be opened. It
 * then logs the effective settings and starts a GDLoaderImpl background thread. terminate
 * interrupts that thread, so it expects init to have run first, because the thread field is only
 * set there.
 */
import ch.tormelia.appserver.module.AppServer;

/**
 * 
 * Main module class for the application server
 * 
 */
public class GDLoader implements ch.tormelia.appserver.module.Module {

	public final static String ModuleName = "GDLoader";
	public final static String ModuleVersion = "1.0d";
	public final static String APPLI = ModuleName + " " + ModuleVersion;

	public static AppServer app;
	private static GDLoaderImpl t;

	/* Module Part */
	@Override
	public String getName() {
		return ModuleName;
	}

	@Override
	public String getVersion() {
		return ModuleVersion;
	}

	@Override
	public int getLoadOrder() {
		return 4;
	}

	private static void testEnvironment() {
		Log.message("testing environment ...");
		Log.incNestLevel();
		Log.message("STATE is " + ConfigDB.getOptionNVL("STATE", "ON"));
		Log.message("URL is " + ConfigDB.getOptionNVL("URL", "unknown"));
		Log.message("OUTPUT_DIR is " + ConfigDB.getOptionNVL("OUTPUT_DIR", "temp"));
		Log.message("DELAY is " + ConfigDB.getDelay() + " seconds");
		Log.message("INTERVAL is " + ConfigDB.getInterval() + " seconds");

		if (ConfigDB.getStartTime() != null)
			Log.message("START_TIME is " + ConfigDB.getStartTime());
		if (ConfigDB.getEndTime() != null)
			Log.message("END_TIME is " + ConfigDB.getEndTime());

		Log.decNestLevel();
	}

	/**
	 * Initialize function called by the application server
	 */
	@Override
	public void init(AppServer app) {
		// Kept in a static field because GDLoaderImpl reads the server root directory through
		// GDLoader.app when resolving the output directory.
		GDLoader.app = app;

		// initialize ConfigDB
		ConfigDB.initialize();
		// initialize logger
		Log.setLogger(app.getLogger("GDL"));
		FileLogger logGD = new FileLogger(ConfigDB.getLogFile());

		// If the file cannot be opened, the file logger is never installed, and messages still
		// reach the server logger.
		if (!logGD.open()) {
			Log.syserr("unable to open logfile: " + ConfigDB.getLogFile());
		} else {
			Log.setGDLogger(logGD);
		}

		// Failures while logging the settings are caught, so the worker thread is still started.
		try {
			GDLoader.testEnvironment();
		} catch (Exception x) {
			Log.syserr(x.toString());
		}

		t = new GDLoaderImpl();
		t.start();
	}

	/**
	 * Terminate function called by the application server
	 */
	@Override
	public void terminate() {
		// The interrupt makes the thread's next or current sleep throw, which ends its run loop.
		t.interrupt();
	}
}
