/*
 * Static helpers that cut text between two markers, turn h:m:s durations into milliseconds or
 * seconds, find an unused output path, and take the last segment of a path.
 */
package unnamed;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileUtils {
	public static String extractBetween(String text, String start, String end) {
		String res = "";
		int si = text.indexOf(start, 0);
		// The start marker must be found past index 0; a match at index 0, or no match, gives "".
		// For text "x[ab]" with start "[" and end "]", si becomes 2, ei becomes 4 and the result
		// is "ab".
		if (si > 0) {
			si += start.length();
			int ei = text.indexOf(end, si);
			if (ei > 0) {
				res = text.substring(si, ei);
			}
		}
		return res;
	}

	//given string like 00:12:31 returns milliseconds
	public static long parseDurationMillis(String s) {
		long seconds = 0;
		try {
			s = s.trim();
			if (s.length() == 0) return seconds;
			String[] parts = s.split(":");
			// Fewer than three parts give 0 and parts after the third are ignored. A non-integer
			// part such as "01.50" throws into the catch, which also gives 0. "00:12:31" gives 751
			// seconds, so 751000 here.
			if (parts.length >= 3) {
				//h:m:s
				seconds = Long.parseLong(parts[0]) * 60 * 60 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
				seconds = seconds * 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seconds;
	}

	//given string like 00:12:31 returns seconds
	public static long parseDurationSeconds(String s) {
		long seconds = 0;
		try {
			s = s.trim();
			if (s.length() == 0) return seconds;
			String[] parts = s.split(":");
			if (parts.length >= 3) {
				//h:m:s
				seconds = Long.parseLong(parts[0]) * 60 * 60 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seconds;
	}

	/**
	 * root, name and extension are joined exactly as given, so root needs its own trailing
	 * separator and extension its own dot. If "a.mp4" exists, it tries "a(1).mp4", then
	 * "a(2).mp4", and so on.
	 */
	public static String uniqueFileName(String root, String name, String extension) {
		int count = 1;
		extension = extension.toLowerCase();
		String newFilePath = root + name + extension;
		File temp = new File(newFilePath);
		boolean exists = temp.exists();
		while (exists) {
			newFilePath = root + name + "(" + String.valueOf(count) + ")" + extension;
			temp = new File(newFilePath);
			exists = temp.exists();
			count++;
		}
		return newFilePath;
	}

	public static String fileNameFromPath(String path) {
		String result = "";
		// Takes the trailing run of characters that contains no slash or backslash: "/v/clip.mp4"
		// gives "clip.mp4", and a path ending in a separator gives "".
		Pattern p = Pattern.compile(".*?([^\\\\/]+)$");
		Matcher m = p.matcher(path);
		if (m.find()) {
			result = m.group(1);
		}
		return result;
	}
}
