/*
 * Plain JUnit with no Robolectric runner. Checks the static FileUtils helpers for markers,
 * durations, file names and unique paths. Also checks HistoryEntry's natural order and
 * ConversionOptions' mapping from display names to ffmpeg arguments and its list filling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/** FileUtils, HistoryEntry's order and ConversionOptions' helpers, which the jobs rest on. */
public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractBetweenNeedsBothMarkersAfterTheStart() {
		// A start marker found at index 0 counts as absent, as does a missing end marker after it;
		// either case gives "".
		assertEquals("00:00:06", FileUtils.extractBetween("x time=00:00:06.00 bitrate", " time=", "."));
		assertEquals("", FileUtils.extractBetween("time=00:00:06.00", "time=", "."));
		assertEquals("", FileUtils.extractBetween("x time=00:00:06", " time=", "."));
		assertEquals("", FileUtils.extractBetween("x speed", " time=", "."));
	}

	@Test
	public void durationsParseHoursMinutesSecondsOrGiveZero() {
		// 1 h 2 min 3 s is 3600+120+3 = 3723 s, or 3723000 ms; surrounding spaces are tolerated.
		// Anything but three numeric parts gives 0.
		assertEquals(3723000, FileUtils.parseDurationMillis(" 01:02:03 "));
		assertEquals(3723, FileUtils.parseDurationSeconds("01:02:03"));
		assertEquals(0, FileUtils.parseDurationMillis("02:03"));
		assertEquals(0, FileUtils.parseDurationSeconds("aa:bb:cc"));
		assertEquals(0, FileUtils.parseDurationMillis(""));
	}

	@Test
	public void uniqueFileNameCountsUpPastExistingFiles() throws Exception {
		String root = tmp.getRoot().getPath() + File.separator;
		// The extension comes back lower-cased; with a.mp4 and a(1).mp4 present, the count moves
		// on to (2).
		assertEquals(root + "a.mp4", FileUtils.uniqueFileName(root, "a", ".MP4"));
		tmp.newFile("a.mp4");
		tmp.newFile("a(1).mp4");
		assertEquals(root + "a(2).mp4", FileUtils.uniqueFileName(root, "a", ".mp4"));
	}

	@Test
	public void fileNameFromPathTakesTheLastPart() {
		assertEquals("c.mp4", FileUtils.fileNameFromPath("/a/b/c.mp4"));
		// Both / and \ separate parts, and a trailing separator leaves an empty last part.
		assertEquals("y.avi", FileUtils.fileNameFromPath("C:\\x\\y.avi"));
		assertEquals("", FileUtils.fileNameFromPath("/a/b/"));
	}

	@Test
	public void historyEntriesSortNewestFirst() {
		ArrayList<HistoryEntry> list = new ArrayList<HistoryEntry>();
		for (long t : new long[] {2000, 3000, 1000}) {
			HistoryEntry e = new HistoryEntry();
			e.date = new Date(t);
			list.add(e);
		}
		Collections.sort(list);
		// Natural order puts the latest date first: 3000, then 2000, then 1000.
		assertEquals(3000, list.get(0).date.getTime());
		assertEquals(1000, list.get(2).date.getTime());
	}

	@Test
	public void optionHelpersMapDisplayNamesToArguments() {
		assertEquals("mpeg4 -vtag DIVX", ConversionOptions.toCodecName("divx"));
		assertEquals("libx264", ConversionOptions.toCodecName("H.264"));
		assertEquals("libvorbis", ConversionOptions.toCodecName("OGG"));
		// A display name with no mapping gives "" rather than passing through.
		assertEquals("", ConversionOptions.toCodecName("HEVC"));
		assertEquals("", ConversionOptions.toSizeArg("same as original"));
		assertEquals("-s 640x360", ConversionOptions.toSizeArg("640 x 360"));
		assertEquals("-aspect 16:9", ConversionOptions.toAspectArg("16:9"));
		assertEquals("-r 25", ConversionOptions.toFrameRateArg("25"));
		assertEquals("2", ConversionOptions.toChannelCount("Stereo"));
		assertEquals("1", ConversionOptions.toChannelCount("Mono"));
	}

	@Test
	public void fillsAppendTheirLists() {
		ConversionOptions o = new ConversionOptions();
		o.videoSizes = new ArrayList();
		o.fillDefaultSizes();
		assertEquals("Same as original", o.videoSizes.get(0));
		assertEquals(true, o.sizesLoaded);
		// sizesLoaded is already true, yet this second call appends again, so the list ends at 52,
		// two copies of 26 entries.
		o.fillDefaultSizes();
		assertEquals(52, o.videoSizes.size());
	}
}
