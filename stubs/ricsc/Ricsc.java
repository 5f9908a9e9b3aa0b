/*
 * Stand-in for ricsc.jar, the check service's command-line client (not to be had). It takes
 * "-<param> <value>" pairs; for "-command send" with a readable "-file" it prints one line naming
 * the file, its size and the other parameters and exits 0, otherwise it prints why and exits 1.
 */
package ricsc;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Ricsc {

	public static void main(String[] args) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < args.length && args[i].startsWith("-"); i += 2) {
			params.put(args[i].substring(1), args[i + 1]);
		}
		String command = params.remove("command");
		String file = params.remove("file");
		if (!"send".equals(command)) {
			System.out.println("ricsc: unknown command: " + command);
			System.exit(1);
		}
		if (file == null || !new File(file).canRead()) {
			System.out.println("ricsc: can not read file: " + file);
			System.exit(1);
		}
		System.out.println("ricsc: sent " + file + " (" + new File(file).length() + " bytes) with " + params);
	}
}
