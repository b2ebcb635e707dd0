/*
 * Makes short MPEG-4/AAC test clips in temp files from a generated test pattern and a sine tone,
 * and returns ffmpeg's report on a file; both go through run, which merges stderr into stdout so
 * ffmpeg's report is captured.
 */
package com.dralatro.videoconverter;

import java.io.File;
import java.util.Scanner;

/** Makes test videos (lavfi test pattern and a sine tone) and reads files back with ffmpeg. */
public final class Videos {
	public static String make(double seconds) throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
				"-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "mpeg4", "-c:a", "aac", file.getPath());
		return file.getPath();
	}

	public static String probe(String path) throws Exception {
		return run("ffmpeg", "-hide_banner", "-i", path);
	}

	private static String run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The \A delimiter makes the whole stream one token; an empty stream has no token, so
		// hasNext guards it and gives "".
		Scanner out = new Scanner(p.getInputStream()).useDelimiter("\\A");
		String text = out.hasNext() ? out.next() : "";
		// The output is read before waitFor, so make returns its path only after ffmpeg has
		// exited.
		p.waitFor();
		return text;
	}
}
