/*
 * Runs a background thread that periodically reads an RSS feed from the URL option. For each
 * canton and topic pair configured under FETCH_DATA, it picks the matching feed entry, reads that
 * entry's linked feed and downloads every file it lists. Archives are unzipped if asked, and files
 * are filtered by extension. Each file is then copied to an output directory or sent to a check
 * service through an external java command. Empty marker files in a temp directory, named after
 * each file's update timestamp, record finished downloads so that unchanged files are skipped on
 * later runs.
 */
import ch.tormelia.util.Base64Codec;
import ch.tormelia.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class GDLoaderImpl extends Thread {

	/**
	 * Errors while connecting or copying are logged and not thrown, so callers detect failure only
	 * because the target file is missing afterwards. Only an exception from closing a stream
	 * reaches the caller.
	 */
	private void downloadFile(String urlPath, String path, String username, String password) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		boolean complete = false;

		try {
			URL url = new URL(urlPath);
			URLConnection con = url.openConnection();
			// The Basic header is sent when either value is non-blank; for example user "" and
			// password "x" send the encoding of ":x".
			if (!username.trim().isEmpty() || !password.trim().isEmpty()) {
				String authorization = username + ":" + password;
				authorization = "Basic " + Base64Codec.encode(authorization);
				con.setRequestProperty("Authorization", authorization);
			}
			inputStream = con.getInputStream();

			File file = new File(path);
			file.createNewFile();
			outputStream = new FileOutputStream(file, false);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			complete = true;
		} catch (Exception ex) {
			Log.syserr("An error occured during download", ex);
		}

		if (outputStream != null) {
			outputStream.close();
		}

		if (inputStream != null) {
			inputStream.close();
		}

		// A partly written file is deleted so that a truncated download is never processed.
		if (!complete) {
			FileUtil.deleteFile(path);
		}
	}

	/**
	 * Returns how many files were delivered; any setup problem returns 0 before anything is
	 * downloaded.
	 */
	private int getFiles() {
		String url = ConfigDB.getOptionNVL("URL", "unknown");
		String temp_dir = ConfigDB.getTempDir() + "/gdloader_temp";

		if (!FileUtil.directoryExists(temp_dir)) {
			File f = new File(temp_dir);
			if (!f.mkdir()) {
				Log.error("can not create temp_dir " + temp_dir);
				return 0;
			}
		}

		// try to define output directory
		String o_dir = ConfigDB.getOptionNVL("OUTPUT_DIR", "upload");
		// The output directory is tried as given, then under the data directory, then under the
		// server root, and finally falls back to data directory plus "/upload".
		String output_dir = o_dir;

		if (!FileUtil.directoryExists(output_dir)) {
			output_dir = ConfigDB.getDataDir() + "/" + o_dir;
			if (!FileUtil.directoryExists(output_dir)) {
				output_dir = GDLoader.app.getRootDir() + "/" + o_dir;
				if (!FileUtil.directoryExists(output_dir)) {
					output_dir = ConfigDB.getDataDir() + "/upload";
				}
			}
		}
		if (!FileUtil.directoryExists(output_dir)) {
			Log.error("directory exists not output_dir " + output_dir);
			return 0;
		}

		List<FeedEntry> entries = null;
		try {
			Log.message("Getting RSSFeed data from url: " + url);
			RSSFeedParser parser = new RSSFeedParser(url);
			Feed feed = parser.readFeed();
			Log.debug(feed.toString());
			entries = feed.getEntries();

			// Both a null and an empty entry list end the run with 0.
			if (entries == null) {
				Log.message("no RSSFeed data entries found on url: " + url);
				return 0;
			} else if (entries.size() == 0) {
				Log.message("no RSSFeed data entries found on url: " + url);
				return 0;
			}
		} catch (Exception x) {
			Log.syserr("could not retrieve RSSFeed data from url: " + url, x);
			return 0;
		}
		int fileCount = 0;

		// iterate over each FETCH_DATA entry

		Hashtable options = ConfigDB.getOptions();

		if (options == null) {
			Log.error("there is no definition for GDLoader in appserver.opt");
			return 0;
		} else {
			if (!options.containsKey("FETCH_DATA")) {
				Log.error("there is no definition for GDLoader.FETCH_DATA in appserver.opt");
				return 0;
			}
		}
		// FETCH_DATA holds named Hashtables, each with CANTONS and TOPICS and optionally USER,
		// PASSWORD, FORMATS, UNZIP and CHECKSERVICE_FORWARD.
		Hashtable fetch_data = (Hashtable) options.get("FETCH_DATA");
		Enumeration keys = fetch_data.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Hashtable value = (Hashtable) fetch_data.get(key);

			String user = "";
			String password = "";
			String formats = "itf,xtf,zip";
			String unzip = "on";
			String cantons = (String) value.get("CANTONS");
			String topics = (String) value.get("TOPICS");

			if (value.containsKey("USER")) {
				user = (String) value.get("USER");
			}
			if (value.containsKey("PASSWORD")) {
				password = (String) value.get("PASSWORD");
			}

			if (value.containsKey("FORMATS")) {
				formats = (String) value.get("FORMATS");
			}

			if (value.containsKey("UNZIP")) {
				unzip = (String) value.get("UNZIP");
			}
			// Padding with commas makes indexOf match whole extensions only: ",itf,xtf,zip,"
			// contains ",zip," but not ",zi,". The match is case-sensitive.
			formats = "," + formats + ",";
			Vector<String> cantonsList = StringUtil.toVector(cantons);
			Vector<String> topicsList = StringUtil.toVector(topics);

			for (String canton : cantonsList) {
				for (String topicName : topicsList) {
					canton = canton.toLowerCase();
					String topic = topicName.toLowerCase();
					FeedEntry found = null;

					for (FeedEntry entry : entries) {
						String identCode = entry.getIdentCode().toLowerCase();
						// The first entry whose lowercased ident code starts with the topic and
						// ends with the canton is used; for example "abc_be" matches topic "abc"
						// and canton "be".
						if (identCode.startsWith(topic) && identCode.endsWith(canton)) {
							found = entry;
							break;
						}
					}
					if (found == null) {
						Log.error("no entry found for canton: " + canton + " and topic: " + topicName);
						continue;
					} else {
						String downloadLink = found.getLink();
						RSSFeedParser downloadFeedParser = new RSSFeedParser(downloadLink);
						Feed downloadFeed = downloadFeedParser.readFeed();
						if (downloadFeed == null) {
							Log.error("feed: " + downloadLink + " not available");
							continue;
						}
						if (downloadFeed.getEntries() == null) {
							Log.error("feed-entries in: " + downloadLink + " empty");
							continue;
						}
						for (FeedEntry downloadFeedEntry : downloadFeed.getEntries()) {
							String fileLink = downloadFeedEntry.getLink();
							// get last element after last slash
							String fileLinkName = fileLink.substring(fileLink.lastIndexOf('/') + 1);
							String fileLinkNameWithoutExtension = FileUtil.getFileName(fileLinkName);
							// removes all non-numerical chars
							String fileUpdateDateTime = downloadFeedEntry.getUpdated().replaceAll("[^0-9]", "");
							String updateCheckSuffix = "_" + topic + "_" + canton + "_"
									+ fileLinkNameWithoutExtension.toLowerCase();
							// The marker name is the timestamp digits plus
							// "_topic_canton_basename". A matching marker means this version was
							// already delivered.
							String updateCheckFile = fileUpdateDateTime + updateCheckSuffix;
							if (FileUtil.fileExists(temp_dir + "/" + updateCheckFile)) {
								Log.message("skipping: " + fileLinkName + " because file is up to date");
								continue;
							} else {
								File temp_dir_file = new File(temp_dir);
								String tempDirFilesList[] = temp_dir_file.list();
								// Older markers with the same suffix are deleted, so each file
								// link keeps at most one marker. This happens before the format
								// check.
								for (String tmpFile : tempDirFilesList) {
									if (tmpFile.toLowerCase().endsWith(updateCheckSuffix)) {
										FileUtil.deleteFile(temp_dir + "/" + tmpFile);
									}
								}
							}

							String fileLinkExtension = FileUtil.getExtension(fileLinkName);
							if (formats.indexOf("," + fileLinkExtension + ",") < 0) {
								Log.message("skipping: " + fileLinkName + " because format not defined");
								continue;
							}

							// Every archive is unpacked into the same temp_dir/output directory,
							// which is removed after each file is processed.
							String temp_output_directory = temp_dir + "/output";
							String temp_file = temp_dir + "/" + fileLinkName;
							try {
								Log.debug("downloadFile with params: fileLink=" + fileLink + " user=" + user + " password="
										+ (password.isEmpty() ? "" : "******"));
								downloadFile(fileLink, temp_file, user, password);

								long size = 0;
								File file = new File(temp_file);
								if (file.exists() && file.isFile()) {
									size = file.length();
								} else {
									// A missing file means the download failed; no marker is
									// written, so it is retried on the next run.
									continue;
								}
								Log.message("download done: " + fileLinkName + " size=" + size);

								List<String> fileNames = new ArrayList<String>();
								boolean failed = false;
								// Unzipping happens only for the exact extension "zip" with UNZIP
								// exactly "on". Otherwise the archive itself is delivered if "zip"
								// is an allowed format. Only names listed directly in the output
								// directory are considered.
								if (fileLinkExtension.equals("zip") && unzip.equals("on")) {
									ZIP.unzip(temp_file, temp_output_directory);
									File unzipDir = new File(temp_output_directory);
									String fileList[] = unzipDir.list();
									for (String tmpFile : fileList) {
										String tmpFileExt = FileUtil.getExtension(tmpFile);
										if (formats.indexOf("," + tmpFileExt + ",") < 0) {
											Log.message("skipping: " + tmpFile + " because format not defined");
											continue;
										} else {
											fileNames.add(temp_output_directory + "/" + tmpFile);
										}
									}
									FileUtil.deleteFile(temp_file);
								} else {
									fileNames.add(temp_file);
								}

								for (String fileName : fileNames) {
									// The command is java -jar ricsc.jar, followed by each option
									// key lowercased as "-key value", then "-command send -file
									// path".
									if (value.containsKey("CHECKSERVICE_FORWARD")) {
										Hashtable checkservice_options = (Hashtable) value.get("CHECKSERVICE_FORWARD");
										String javaExecutable = ConfigDB.getJavaExecutable();
										String ricscJar = ConfigDB.getSystemDir() + "/bin/ricsc.jar";
										String command = javaExecutable + " -jar " + ricscJar;
										Enumeration checkserviceKeys = checkservice_options.keys();
										while (checkserviceKeys.hasMoreElements()) {
											String param = (String) checkserviceKeys.nextElement();
											String paramValue = (String) checkservice_options.get(param);
											command += " -" + param.toLowerCase() + " " + paramValue;
										}
										command += " -command send";
										command += " -file " + fileName;

										if (!SysUtil.execSync(command)) {
											Log.syserr("can not forward " + fileName + " to checkservice");
											// A failed delivery keeps the marker from being
											// written, so the whole download is repeated on the
											// next run.
											failed = true;
											continue;
										} else {
											FileUtil.deleteFile(fileName);
											fileCount++;
										}
									} else {
										// The delivered name keeps the base name and extension but
										// drops the temp directory path.
										String output_file = output_dir + "/" + FileUtil.getFileName(fileName) + "."
												+ FileUtil.getExtension(fileName);
										if (!FileUtil.copyFile(fileName, output_file)) {
											Log.syserr("can not copy " + fileName + " to " + output_file);
											failed = true;
											continue;
										} else {
											FileUtil.deleteFile(fileName);
											fileCount++;
										}
									}

								}

								if (FileUtil.directoryExists(temp_output_directory)) {
									FileUtil.deleteDirectory(temp_output_directory);
								}
								// The marker is created only when every extracted or downloaded
								// file was delivered.
								if (!failed) {
									File updateFile = new File(temp_dir + "/" + updateCheckFile);
									updateFile.createNewFile();
								}
							} catch (Exception x) {
								// An error on one file is logged, and processing continues with
								// the next feed entry.
								Log.syserr("unable to download or process file: " + fileLink, x);
							}
						}
					}
				}
			}
		}

		if (fileCount == 0) {
			Log.message("no files to update found at: " + url);
		}

		Log.message("finished getting data from url: " + url);

		return fileCount;
	}

	@Override
	public void run() {
		try {
			// Configured values are in seconds and are converted to milliseconds for sleep.
			sleep(ConfigDB.getDelay() * 1000); // initial delay before the first run
		} catch (InterruptedException ie) {
			return;
		}

		while (true) {
			try {
				if (ConfigDB.getOptionNVL("STATE", "ON").equals("ON")) {
					String time = SysUtil.getTime();
					String start_time = ConfigDB.getStartTime();
					String end_time = ConfigDB.getEndTime();

					boolean execute = true;

					// Times are compared as strings, so this is correct only when the current time
					// and the bounds share the same zero-padded format.
					if (start_time != null && time.compareTo(start_time) < 0) {
						execute = false;
					}

					if (end_time != null && time.compareTo(end_time) > 0) {
						execute = false;
					}

					if (execute) {
						getFiles();
					}
				}
			} catch (Exception e) {
				// Any exception from a run is logged, so the loop keeps polling.
				Log.error("unexpected error ", e);
			}

			try {
				sleep(ConfigDB.getInterval() * 1000);
			} catch (InterruptedException ie) {
				// An interrupt during either sleep ends the thread.
				break;
			}
		}

	}
}
