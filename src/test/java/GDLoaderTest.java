/*
 * Starts the module through Host and reads its log file to check what init reports. Host.stop then
 * checks that terminate ends the module's thread, both after init has reported its settings and
 * while the module waits out a 60-second initial delay.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GDLoaderTest {

	@Test
	void initReportsEnvironmentToLogFileAndTerminateEndsThread(@TempDir Path dir) throws Exception {
		Host host = new Host(dir);
		// STATE=OFF with a 1-second interval: the sleep lets at least one interval pass, and the
		// log must still show no feed fetched.
		host.start("GDLoader.STATE=OFF\nGDLoader.INTERVAL=1\nGDLoader.START_TIME=00:00\n");
		String log = host.waitFor("INTERVAL is 1 seconds");
		Thread.sleep(1500);
		host.stop();
		assertTrue(log.contains("testing environment ..."));
		assertTrue(log.contains("START_TIME is 00:00"));
		// END_TIME is not set, so no line about it is reported.
		assertFalse(log.contains("END_TIME"));
		assertFalse(Files.readString(host.log).contains("Getting RSSFeed"), "STATE=OFF fetches nothing");
	}

	@Test
	void terminateDuringInitialDelayEndsThread(@TempDir Path dir) throws Exception {
		Host host = new Host(dir);
		host.start("GDLoader.DELAY=60\n");
		host.waitFor("DELAY is 60 seconds");
		host.stop();
	}
}
