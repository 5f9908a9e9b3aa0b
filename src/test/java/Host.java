import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import ch.tormelia.appserver.module.AppServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts GDLoader in the host stand-in, against feeds and files served on a free local port. */
class Host {
	final Path dir;
	final Path log;
	final HttpServer http;
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Map<String, String> auth = new ConcurrentHashMap<String, String>();
	final List<String> hits = new CopyOnWriteArrayList<String>();

	Host(Path dir) throws IOException {
		this.dir = dir;
		this.log = dir.resolve("gd.log");
		Files.createDirectories(dir.resolve("out"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = files.get(path);
			hits.add(path);
			String a = ex.getRequestHeaders().getFirst("Authorization");
			if (a != null)
				auth.put(path, a);
			if (body != null && path.startsWith("/drop")) {
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(body);
				ex.getResponseBody().flush();
				throw new IOException("connection dropped"); // the host closes it without the last chunk
			}
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	/** serves an Atom feed at path with one entry per (identCode, link path, updated) */
	void feed(String path, String... entries) {
		StringBuilder s = new StringBuilder("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:dls='urn:dls'>");
		for (int i = 0; i < entries.length; i += 3)
			s.append("<entry><dls:spatial_dataset_identifier_code>" + entries[i]
					+ "</dls:spatial_dataset_identifier_code><link rel='describedby' href='x'/><link rel='alternate' href='"
					+ url(entries[i + 1]) + "'/><updated>" + entries[i + 2] + "</updated></entry>");
		files.put(path, s.append("</feed>").toString().getBytes());
	}

	/** starts the module with these options after the common ones, as the host does */
	void start(String options) throws IOException {
		Files.writeString(dir.resolve("appserver.opt"), "TEMP_DIR=" + dir + "\nGDLoader.DELAY=0\nGDLoader.INTERVAL=3600\n"
				+ "GDLoader.LOG_FILE=" + log + "\nGDLoader.URL=" + url("/service") + "\nGDLoader.OUTPUT_DIR=" + dir.resolve("out")
				+ "\n" + options);
		new GDLoader().init(new AppServer(dir.toString()));
	}

	/** the log file once it holds text, within 20 seconds */
	String waitFor(String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			String s = Files.exists(log) ? Files.readString(log) : "";
			if (s.contains(text))
				return s;
			Thread.sleep(100);
		}
		return fail("log file lacks: " + text);
	}

	/** terminates the module as the host does and checks that its thread ends */
	void stop() throws InterruptedException {
		new GDLoader().terminate();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof GDLoaderImpl) {
				t.join(10000);
				assertFalse(t.isAlive());
			}
		}
	}
}
