/*
 * Thin wrappers over java.io.File and java.nio.file that check, name, delete and copy paths.
 * deleteFile and copyFile report failure as false. deleteDirectory lets an IOException from
 * walking the tree through but ignores a failed delete.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * 
 * File and folder helpers
 * 
 */
public class FileUtil {

	public static boolean directoryExists(String path) {
		return new File(path).isDirectory();
	}

	public static boolean fileExists(String path) {
		return new File(path).isFile();
	}

	/** the name without folder and extension */
	public static String getFileName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// For example, archive.tar.gz gives archive.tar, and a name that starts with its only dot,
		// such as .log, gives the empty string.
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** what follows the last dot of the name, or "" */
	public static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// For example, archive.tar.gz gives gz.
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** deletes the folder with all it holds */
	public static void deleteDirectory(String path) throws IOException {
		try (Stream<java.nio.file.Path> walk = Files.walk(Paths.get(path))) {
			// Reverse order puts each child before its parent, so a folder is already empty when
			// its own delete comes.
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	public static boolean copyFile(String source, String target) {
		try {
			// An existing target is overwritten.
			Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException x) {
			return false;
		}
	}
}
