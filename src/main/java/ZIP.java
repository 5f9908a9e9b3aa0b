/*
 * Reads a zip archive one entry at a time and writes each file below folder. Folders are created
 * as needed, and existing files are overwritten.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 
 * Extracts zip archives
 * 
 */
public class ZIP {

	/** extracts every entry of zipFile into folder */
	public static void unzip(String zipFile, String folder) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// The entry name is joined to folder as stored, so an entry such as sub/x.itf
				// lands in folder/sub/x.itf.
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					// Files.copy reads the ZipInputStream only up to the end of the current entry,
					// so the next getNextEntry continues with the following entry.
					Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
