/*
 * Builds ConversionJobs from one fixed settings set and checks the ffmpeg argument strings from
 * buildConvertArgs and buildVideoOnlyArgs for several presets. ConversionWorker.run is then called
 * on the test thread to check output names, failure flags and trimming. Both builders take the
 * start and end pieces as ready strings: the first goes before -i, the second before -y.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralatro.videoconverter.Videos;
import com.dralatro.videoconverter.videoGetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The ffmpeg arguments ConversionJob builds and the worker's output names, trim and errors. */
@RunWith(RobolectricTestRunner.class)
public class ConversionJobTest {
	/**
	 * Every codec, size and rate is fixed so expected strings can be written out in full; the info
	 * carries a six-second duration without probing any file. BinderTest and
	 * ConvertListAdapterTest reuse this.
	 */
	static ConversionJob job(String preset, String input) {
		ConversionSettings s = new ConversionSettings();
		s.presetName = preset;
		s.inputPath = input;
		s.videoCodec = "MPEG4";
		s.audioCodec = "AAC";
		s.videoSize = "640 x 360";
		s.aspectRatio = "16:9";
		s.frameRate = "25";
		s.audioChannels = "Stereo";
		s.videoBitrate = 1000;
		s.audioBitrate = 128;
		s.audioSampleRate = 44100;
		s.withAudio = true;
		videoGetInfo info = new videoGetInfo();
		info.duration = "00:00:06";
		return new ConversionJob(info, s, RuntimeEnvironment.getApplication());
	}

	@Test
	public void containerPresetsCarryVideoAndAudioOptions() {
		// The path's own quote becomes '\'' (close, escaped quote, reopen), so a shell reads
		// /v/it's.mp4 whole; the lower-case "mp4" still matches the preset.
		assertEquals(" -ss 1  -i '/v/it'\\''s.mp4' -f mp4 -vcodec mpeg4 -vb 1000K -s 640x360 -aspect 16:9 -r 25"
				+ " -acodec aac -ar 44100 -ac 2 -ab 128K -t 2  -y ", job("mp4", "/v/it's.mp4").buildConvertArgs(" -ss 1 ", " -t 2 "));
		assertTrue(job("Ps4", "/v/a.mp4").buildConvertArgs(" ", " ").endsWith(" -y -level 41 -crf 24 "));
		assertTrue(job("DVD (PAL format)", "/v/a.mp4").buildConvertArgs(" ", " ").contains(" -target pal-dvd -vcodec mpeg4 "));
		// An unmatched preset gives an empty string and not a partial command.
		assertEquals("", job("Unknown", "/v/a.mp4").buildConvertArgs(" ", " "));
	}

	@Test
	public void audioOnlyDropsVideoEvenWithoutAudio() {
		for (String built : new String[] {job("Audio Only", "/v/a.mp4").buildConvertArgs(" ", " "),
				job("Audio Only", "/v/a.mp4").buildVideoOnlyArgs(" ", " ")}) {
			// Both builders give the same string: -vn drops video and the audio options stay, with
			// no -an added.
			assertEquals("  -i '/v/a.mp4' -vn  -acodec aac -ar 44100 -ac 2 -ab 128K  -y ", built);
		}
	}

	@Test
	public void videoOnlyArgsReplaceAudioWithAn() {
		String args = job("Flv", "/v/a.mp4").buildVideoOnlyArgs(" ", " ");
		assertTrue(args, args.contains(" -f flv -vcodec mpeg4 ") && args.contains(" -an "));
		assertFalse(args.contains("-acodec"));
	}

	@Test
	public void transposeAddsAFilterAndRotationATag() {
		ConversionJob j = job("Avi", "/v/a.mp4");
		j.settings.transpose = 5;
		j.settings.rotation = 3;
		// transpose 5 yields two transpose=2 filters and rotation 3 a rotate tag of 180, both
		// ahead of -f.
		assertTrue(j.buildConvertArgs(" ", " ").startsWith("  -i '/v/a.mp4' -vf \"transpose=2, transpose=2\" -metadata:s:v rotate=\"180\" -f avi "));
		j.settings.transpose = 2;
		j.settings.rotation = 0;
		// transpose 2 yields transpose=1, and rotation 0 adds no rotate tag.
		assertTrue(j.buildVideoOnlyArgs(" ", " ").startsWith("  -i '/v/a.mp4' -vf \"transpose=1\" -f avi "));
	}

	@Test
	public void workerNamesOutputsByPresetAndFailsWithoutAnInput() {
		String[][] cases = {{"HTML5 (Theora)", ".ogv"}, {"HTML5 (WebM)", ".webm"}, {"3G2", ".3g2"}, {"Asf", ".asf"},
				{"DVD (NTSC format)", ".vob"}, {"Mpeg2", ".mpg"}, {"Wmv", ".wmv"}, {"iPad", ".mp4"}, {"Audio Only", ".aac"}, {"Other", ""}};
		for (String[] c : cases) {
			ConversionJob j = job(c[0], "/missing/input.avi");
			// run is called directly, so the flags are settled when asserted; a missing input
			// fails, but outputPath is set first from the name without extension plus the preset's
			// extension, and "Other" gets none.
			new ConversionWorker(j).run();
			assertEquals(c[0], AppPaths.outputDir + "input" + c[1], j.outputPath);
			assertTrue(j.finished && j.failed && !j.running);
		}
		// An input with no dot must also end failed and not running, rather than throw.
		ConversionJob noDot = job("Mp4", "/missing/input");
		new ConversionWorker(noDot).run();
		assertTrue(noDot.finished && noDot.failed && !noDot.running);
	}

	@Test
	public void workerTrimsFromStartToEnd() throws Exception {
		// A real six-second clip trimmed from second 1 to 3 must probe at two seconds.
		ConversionJob j = job("Avi", Videos.make(6));
		j.settings.withAudio = false;
		j.settings.startTime = 1;
		j.settings.endTime = 3;
		new ConversionWorker(j).run();
		assertFalse(j.failed);
		String out = Videos.probe(j.outputPath);
		assertTrue(out, out.contains("Duration: 00:00:02"));
		// The output lands in AppPaths.outputDir, not in a temp folder, so it is deleted here.
		Files.delete(new File(j.outputPath).toPath());
	}
}
