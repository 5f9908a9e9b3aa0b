/*
 * Runs the fetch end to end against a Host that serves Atom feeds and files on a local port. The
 * service feed points to the feed of each canton and topic. Each feed lists file links, and the
 * zip holds z.itf and readme.txt. run writes the options, starts the module, waits until the log
 * reports DONE, and stops it. The tests then check the out folder, log lines, and the requests
 * Host recorded in hits and auth.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FetchTest {

	static final String DONE = "finished getting data";
	/**
	 * There are two sets, AV and NP. The CANTONS list may contain spaces, as in "zh, be". Only NP
	 * has USER and PASSWORD, so only its downloads should send an Authorization header.
	 */
	static final String SETS = "GDLoader.FETCH_DATA.AV.CANTONS=zh, be\nGDLoader.FETCH_DATA.AV.TOPICS=av\n"
			+ "GDLoader.FETCH_DATA.NP.CANTONS=zh,be\nGDLoader.FETCH_DATA.NP.TOPICS=nplan\n"
			+ "GDLoader.FETCH_DATA.NP.USER=u\nGDLoader.FETCH_DATA.NP.PASSWORD=p\n";

	@TempDir
	Path dir;
	Host host;

	@BeforeEach
	void serve() throws Exception {
		host = new Host(dir);
		// av_be links to /gone, which nothing serves, so Host answers 404. There is no entry for
		// be with nplan.
		host.feed("/service", "av_zh", "/av_zh", "2026-01-01", "av_be", "/gone", "2026-01-01", "nplan_zh", "/np_zh",
				"2026-01-01");
		host.feed("/av_zh", "", "/a.itf", "2026-01-02T10:00:00Z", "", "/b.xtf", "2026-01-02T10:00:00Z", "", "/c.zip",
				"2026-01-02T10:00:00Z");
		host.feed("/np_zh", "", "/e.itf", "2026-01-03T10:00:00Z");
		host.files.put("/a.itf", "a".getBytes());
		host.files.put("/b.xtf", "b".getBytes());
		host.files.put("/e.itf", "e".getBytes());
		// Each zip entry holds its own name as bytes, so z.itf is 5 bytes long.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			for (String name : new String[] { "z.itf", "readme.txt" }) {
				z.putNextEntry(new ZipEntry(name));
				z.write(name.getBytes());
			}
		}
		host.files.put("/c.zip", zip.toByteArray());
	}

	Set<String> output() throws Exception {
		try (var files = Files.list(dir.resolve("out"))) {
			return files.map(p -> p.getFileName().toString()).collect(Collectors.toSet());
		}
	}

	/**
	 * Each run starts and stops the module fully, so a test can run it again over the same temp
	 * folder and see what the earlier run left behind.
	 */
	String run(String options) throws Exception {
		host.start(options);
		String log = host.waitFor(DONE);
		host.stop();
		return log;
	}

	@Test
	void fetchCopiesWantedFilesOfEachSet() throws Exception {
		String log = run(SETS);
		// a.itf, b.xtf and e.itf are copied, and c.zip is unpacked to z.itf with readme.txt
		// skipped. c.zip itself is not kept when UNZIP=off is absent.
		assertEquals(Set.of("a.itf", "b.xtf", "z.itf", "e.itf"), output());
		assertTrue(log.contains("skipping: readme.txt because format not defined"));
		assertTrue(log.contains("feed: " + host.url("/gone") + " not available"));
		assertTrue(log.contains("no entry found for canton: be and topic: nplan"));
		// AV has no credentials, so its request carries no Authorization header, while NP's
		// carries the Basic header built from u and p.
		assertNull(host.auth.get("/a.itf"));
		assertEquals("Basic dTpw", host.auth.get("/e.itf"));
	}

	@Test
	void upToDateFilesAreSkippedUntilTheirEntryChanges() throws Exception {
		run(SETS);
		// hits is cleared so that only the second run's requests are checked.
		host.hits.clear();
		assertTrue(run(SETS).contains("skipping: a.itf because file is up to date"));
		assertFalse(host.hits.contains("/a.itf"));
		// This replaces the av_zh feed with a single a.itf entry with a later updated time, so the
		// file counts as changed.
		host.feed("/av_zh", "", "/a.itf", "2026-02-01T10:00:00Z");
		Files.delete(dir.resolve("out/a.itf"));
		run(SETS);
		assertTrue(Files.exists(dir.resolve("out/a.itf")));
		// The marker named from the old updated time's digits, av_zh and a must be gone once the
		// newer version is fetched.
		assertFalse(Files.exists(dir.resolve("gdloader_temp/20260102100000_av_zh_a")));
	}

	@Test
	void droppedDownloadIsNotCopiedAndIsRetried() throws Exception {
		// Host cuts off any path starting with /drop after the body, so this download fails
		// partway.
		host.feed("/av_zh", "", "/drop.itf", "2026-01-02T10:00:00Z");
		host.files.put("/drop.itf", "d".getBytes());
		assertTrue(run(SETS).contains("An error occured during download"));
		assertFalse(output().contains("drop.itf"));
		host.hits.clear();
		run(SETS);
		// The failed download left no marker saying the file is up to date, so the next run
		// requests it again.
		assertTrue(host.hits.contains("/drop.itf"));
	}

	@Test
	void formatsAndUnzipOff() throws Exception {
		// FORMATS limits AV to itf and zip, so b.xtf is skipped, and UNZIP=off copies c.zip
		// unopened. e.itf still comes from the NP set.
		String log = run(SETS + "GDLoader.FETCH_DATA.AV.FORMATS=itf,zip\nGDLoader.FETCH_DATA.AV.UNZIP=off\n");
		assertEquals(Set.of("a.itf", "c.zip", "e.itf"), output());
		assertTrue(log.contains("skipping: b.xtf because format not defined"));
	}

	/** forwards through target/bin/ricsc.jar, the stand-in that the build makes */
	static final String FORWARD = "SYSTEM_DIR=target\nGDLoader.FETCH_DATA.AV.CANTONS=zh\nGDLoader.FETCH_DATA.AV.TOPICS=av\n"
			+ "GDLoader.FETCH_DATA.AV.CHECKSERVICE_FORWARD.PROFILE=av\n";

	@Test
	void forwardedFilesAreDeletedAndNotCopied() throws Exception {
		// The output of the forward command is passed through to System.out, so the console is
		// captured here and restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		String log;
		try {
			log = run(FORWARD);
		} finally {
			System.setOut(out);
		}
		assertTrue(console.toString().contains("ricsc: sent " + dir.resolve("gdloader_temp/output/z.itf") + " (5 bytes) with {profile=av}"));
		assertFalse(log.contains("can not forward"));
		assertFalse(Files.exists(dir.resolve("gdloader_temp/a.itf")));
		// Forwarded files go only to the check service, so out stays empty.
		assertEquals(Set.of(), output());
	}

	@Test
	void failingForwardKeepsFile() throws Exception {
		// JAVA=false makes the forward command a program that exits with a non-zero status, so
		// forwarding fails.
		String log = run(FORWARD + "JAVA=false\n");
		assertTrue(log.contains("can not forward " + dir.resolve("gdloader_temp/a.itf") + " to checkservice"));
		assertTrue(Files.exists(dir.resolve("gdloader_temp/a.itf")));
		assertFalse(Files.exists(dir.resolve("gdloader_temp/20260102100000_av_zh_a")), "retried next time");
	}

	@Test
	void noFetchDataIsReported() throws Exception {
		// With no FETCH_DATA options, the module logs this notice instead of DONE, so the test
		// waits for the notice.
		host.start("");
		host.waitFor("there is no definition for GDLoader.FETCH_DATA in appserver.opt");
		host.stop();
	}
}
