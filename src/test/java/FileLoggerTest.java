/*
 * Checks two loggers. FileLogger keeps a tail of the lines it has written.
 * ch.tormelia.util.FileLogger writes each line, tagged with its type and indented by nest level,
 * both to the console and to its file, and counts errors.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLoggerTest {

	@Test
	void logTailAfterExactlyAFullBuffer(@TempDir Path dir) {
		FileLogger log = new FileLogger(dir.resolve("gd.log").toString());
		log.open();
		// Exactly 100 lines, one full buffer: the tail must hold every line, with the newest last.
		for (int i = 0; i < 100; i++)
			log.message("line " + i);
		Vector tail = log.getLogTail();
		assertEquals(100, tail.size());
		assertEquals(true, ((String) tail.get(99)).endsWith("line 99"));
	}

	@Test
	void utilFileLoggerWritesTaggedIndentedLinesAndCountsErrors(@TempDir Path dir) throws Exception {
		ch.tormelia.util.FileLogger log = new ch.tormelia.util.FileLogger(dir.resolve("u.log").toString());
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console));
		// Only the increase in the error count is checked, so a count that does not start at zero
		// makes no difference.
		int errors = log.getErrorCount();
		try {
			log.setNestLevel(2);
			log.message("hello");
			log.setNestLevel(0);
			log.error("bad");
			log.warning("careful");
		} finally {
			System.setOut(out);
			log.destroy();
		}
		// At nest level 2, six spaces of indent follow the separating space after "MESSAGE,",
		// which is three spaces per level. Each line ends with CRLF.
		String expected = "MESSAGE,       hello\r\nERROR, bad\r\nWARNING, careful\r\n";
		assertEquals(expected, console.toString());
		assertEquals(expected, Files.readString(dir.resolve("u.log")));
		assertEquals(errors + 1, log.getErrorCount());
	}

	@Test
	void utilFileLoggerErrorWithExceptionWithoutLogFile(@TempDir Path dir) {
		// The missing folder does not exist, so the file cannot be written, yet the error must
		// still be counted.
		ch.tormelia.util.FileLogger log = new ch.tormelia.util.FileLogger(dir.resolve("missing/u.log").toString());
		int errors = log.getErrorCount();
		log.error("bad", new Exception("cause"));
		assertEquals(errors + 1, log.getErrorCount());
	}
}
