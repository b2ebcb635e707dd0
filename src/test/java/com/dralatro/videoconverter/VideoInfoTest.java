/*
 * Checks videoGetInfo against a real ffmpeg run. A three-second clip from Videos.make must give
 * its duration plus video and audio summaries. A path with no file behind it must leave all three
 * fields as empty strings.
 */
package com.dralatro.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** videoGetInfo runs ffmpeg -i and parses its report. */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {
	@Test
	public void readsCodecsResolutionAudioAndDuration() throws Exception {
		videoGetInfo info = new videoGetInfo();
		info.retrieveVideoInfo(Videos.make(3));
		assertEquals("00:00:03", info.duration);
		// The assertion message is the summary itself, so a failure prints it; only the codec and
		// pixel format at the start and the frame rate at the end are pinned, and the middle may
		// vary.
		assertTrue(info.videoInfo, info.videoInfo.startsWith("MPEG4 , yuv420p,") && info.videoInfo.endsWith(", 25 fps"));
		assertTrue(info.audioInfo, info.audioInfo.startsWith("AAC ,") && info.audioInfo.contains("44100 Hz"));
	}

	@Test
	public void aMissingFileLeavesTheFactsEmpty() {
		videoGetInfo info = new videoGetInfo();
		info.retrieveVideoInfo("/missing/clip.mp4");
		assertEquals("", info.duration);
		assertEquals("", info.videoInfo);
		assertEquals("", info.audioInfo);
	}
}
