package app.events2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Static file helpers: base64 of a file, reading a text file, and the line tools of the file
 * actions and the log grooming. Line numbers are 1-based. The tools that rewrite a file keep the
 * bytes and line endings of the lines they keep.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** The file's bytes as base64, or "" when it cannot be read. */
	public static String toBase64(File file) {
		try {
			return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return "";
		}
	}

	public static String encodeToBase64(File file) {
		return toBase64(file);
	}

	public static String readFile(String path, Charset charset) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), charset);
	}

	public static String readText(String path, Charset charset) throws IOException {
		return readFile(path, charset);
	}

	public static String readString(String path, Charset charset) throws IOException {
		return readFile(path, charset);
	}

	/** Number of lines, or -1 when the file cannot be read. */
	public static int countLines(String path) {
		try {
			return readRawLines(path).size();
		} catch (IOException e) {
			return -1;
		}
	}

	/** Line number lineNr (1-based) without its line break, or null when missing or unreadable. */
	public static String readLine(String path, int lineNr) {
		try {
			List<String> lines = splitLines(readFile(path, StandardCharsets.UTF_8));
			if (lineNr < 1 || lineNr > lines.size()) {
				return null;
			}
			return lines.get(lineNr - 1).replaceAll("[\r\n]+$", "");
		} catch (IOException e) {
			return null;
		}
	}

	/** Removes the lines from..to (1-based, both included). Failures leave the file as it was. */
	public static void removeLines(String path, int from, int to) {
		try {
			List<String> lines = readRawLines(path);
			List<String> kept = new ArrayList<>();
			for (int i = 0; i < lines.size(); i++) {
				if (i + 1 < from || i + 1 > to) {
					kept.add(lines.get(i));
				}
			}
			writeRawLines(path, kept);
		} catch (IOException e) {
			// unreadable or read-only file: nothing removed
		}
	}

	/** Keeps only the newest (last) keep lines of the file. */
	public static void truncateLines(int keep, String path) throws IOException {
		List<String> lines = readRawLines(path);
		int start = Math.max(0, lines.size() - Math.max(0, keep));
		writeRawLines(path, lines.subList(start, lines.size()));
	}

	/** Lines with their line breaks, read byte for byte (ISO-8859-1) so any encoding survives. */
	private static List<String> readRawLines(String path) throws IOException {
		return splitLines(readFile(path, StandardCharsets.ISO_8859_1));
	}

	private static void writeRawLines(String path, List<String> lines) throws IOException {
		Files.write(Paths.get(path), String.join("", lines).getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Splits after each "\n", "\r\n" or lone "\r", keeping the breaks. */
	private static List<String> splitLines(String text) {
		List<String> lines = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || (c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n'))) {
				lines.add(text.substring(start, i + 1));
				start = i + 1;
			}
		}
		if (start < text.length()) {
			lines.add(text.substring(start));
		}
		return lines;
	}
}
