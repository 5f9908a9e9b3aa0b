import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Time and process helpers
 * 
 */
public class SysUtil {

	/** the time as HH:mm, compared as text with START_TIME and END_TIME */
	public static String getTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	public static String getDateAndTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** runs command, passes its output through, and returns whether it exited with 0 */
	public static boolean execSync(String command) {
		try {
			Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
			p.getInputStream().transferTo(System.out);
			return p.waitFor() == 0;
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			return false;
		} catch (Exception x) {
			Log.error("unable to execute " + command, x);
			return false;
		}
	}
}
