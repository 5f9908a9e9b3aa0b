/*
 * Stand-in for the application server (a host program that is not to be had). It reads
 * <root>/appserver.opt, a properties file whose dotted keys nest into Hashtables, hands out
 * console loggers, and starts the modules named on its command line:
 *   java -cp target/classes ch.tormelia.appserver.module.AppServer <root> GDLoader
 */
package ch.tormelia.appserver.module;

import ch.tormelia.appserver.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class AppServer {

	private final String rootDir;
	private final Hashtable<String, Object> options = new Hashtable<String, Object>();

	public AppServer(String rootDir) throws IOException {
		this.rootDir = rootDir;
		File opt = new File(rootDir, "appserver.opt");
		Properties p = new Properties();
		if (opt.exists()) {
			try (InputStream in = new FileInputStream(opt)) {
				p.load(in);
			}
		}
		for (String key : p.stringPropertyNames()) {
			String[] parts = key.split("\\.");
			Hashtable<String, Object> table = options;
			for (int i = 0; i < parts.length - 1; i++) {
				table = (Hashtable<String, Object>) table.computeIfAbsent(parts[i], k -> new Hashtable<String, Object>());
			}
			table.put(parts[parts.length - 1], p.getProperty(key).trim());
		}
	}

	public String getRootDir() {
		return rootDir;
	}

	/** the options of appserver.opt: server options as Strings, each module's as a nested Hashtable */
	public Hashtable<String, Object> getOptions() {
		return options;
	}

	public Logger getLogger(String module) {
		return new Logger() {
			private int nestLevel = 0;

			private void write(String type, String text) {
				System.out.println(type + ", " + module + ", " + "   ".repeat(Math.max(nestLevel, 0)) + text);
			}

			public void message(String s) { write("MESSAGE", s); }
			public void debug(String s) { write("DEBUG", s); }
			public void error(String s) { write("ERROR", s); }
			public void error(String s, Exception e) { write("ERROR", s + ": " + e); }
			public void syserr(String s) { write("SYSERR", s); }
			public void syserr(String s, Exception e) { write("SYSERR", s + ": " + e); }
			public void incNestLevel() { nestLevel++; }
			public void decNestLevel() { nestLevel--; }
		};
	}

	public static void main(String[] args) throws Exception {
		AppServer app = new AppServer(args[0]);
		Logger log = app.getLogger("APPSERVER");
		List<Module> modules = new ArrayList<Module>();
		for (int i = 1; i < args.length; i++) {
			Module m = (Module) Class.forName(args[i]).getDeclaredConstructor().newInstance();
			log.message("loaded module " + m.getName() + " " + m.getVersion());
			modules.add(m);
		}
		modules.sort(Comparator.comparingInt(Module::getLoadOrder));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (Module m : modules) {
				log.message("terminating module " + m.getName());
				m.terminate();
			}
		}));
		for (Module m : modules) {
			m.init(app);
		}
	}
}
