/*
 * Keeps the application server's option table and this module's own table, which is taken from it
 * under GDLoader.ModuleName. initialize must run before the getters return configured values.
 * Every getter goes through nvl, which falls back to its default when the key is missing, when the
 * value is not a String, or when the table is null. DELAY and INTERVAL are parsed as integers, so
 * a value that is not a number throws NumberFormatException.
 */
import java.io.File;
import java.util.Hashtable;

/**
 * 
 * Options of the module (GDLoader.* in appserver.opt) and of the application server
 * 
 */
public class ConfigDB {

	private static Hashtable appserverOptions = new Hashtable();
	/**
	 * This is null until initialize runs, and stays null if the server has no entry for the
	 * module; nvl then treats it as a table without keys.
	 */
	private static Hashtable options = null;

	public static void initialize() {
		appserverOptions = GDLoader.app.getOptions();
		options = (Hashtable) appserverOptions.get(GDLoader.ModuleName);
	}

	public static Hashtable getOptions() {
		return options;
	}

	private static String nvl(Hashtable table, String name, String defaultValue) {
		// A dotted key such as FETCH_DATA.AV.CANTONS nests into a Hashtable, so asking for
		// FETCH_DATA returns the default rather than the table.
		Object value = table == null ? null : table.get(name);
		return value instanceof String ? (String) value : defaultValue;
	}

	public static String getOptionNVL(String name, String defaultValue) {
		return nvl(options, name, defaultValue);
	}

	public static String getAppserverOptionNVL(String name, String defaultValue) {
		return nvl(appserverOptions, name, defaultValue);
	}

	public static int getDelay() {
		return Integer.parseInt(getOptionNVL("DELAY", "60"));
	}

	public static int getInterval() {
		return Integer.parseInt(getOptionNVL("INTERVAL", "3600"));
	}

	public static String getStartTime() {
		return getOptionNVL("START_TIME", null);
	}

	public static String getEndTime() {
		return getOptionNVL("END_TIME", null);
	}

	public static String getLogFile() {
		return getOptionNVL("LOG_FILE", GDLoader.app.getRootDir() + "/gdloader.log");
	}

	public static boolean getDebug() {
		// Only the exact text ON turns debugging on, so on or On leave it off.
		return getOptionNVL("DEBUG", "OFF").equals("ON");
	}

	public static String getTempDir() {
		return getAppserverOptionNVL("TEMP_DIR", System.getProperty("java.io.tmpdir"));
	}

	public static String getDataDir() {
		return getAppserverOptionNVL("DATA_DIR", GDLoader.app.getRootDir() + "/data");
	}

	public static String getSystemDir() {
		return getAppserverOptionNVL("SYSTEM_DIR", GDLoader.app.getRootDir() + "/system");
	}

	public static String getJavaExecutable() {
		// With no JAVA option, the java launcher of the running runtime is used, for example
		// <java.home>/bin/java.
		return getAppserverOptionNVL("JAVA",
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
	}

	public static String getAdminEMail() {
		return getAppserverOptionNVL("ADMIN_EMAIL", "");
	}
}
