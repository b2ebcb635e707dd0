/*
 * Puts one job at a time into the list the adapter was built on, renders row 0 and reads its texts
 * back by view id. As the job's flags change, the centre line moves from file duration to speed
 * and times, then to the error text, then to the cancelled text. The target line drops the size
 * when its text is null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dralatro.videoconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The queue row's texts for each state of a job. */
@RunWith(RobolectricTestRunner.class)
public class ConvertListAdapterTest {
	private final ArrayList<ConversionJob> jobs = new ArrayList<ConversionJob>();
	private final ConvertListAdapter adapter = new ConvertListAdapter(RuntimeEnvironment.getApplication(), jobs);

	/**
	 * Clearing first keeps the job at position 0; no view is passed for reuse, so each call builds
	 * its row from the job's current state.
	 */
	private View row(ConversionJob job) {
		jobs.clear();
		jobs.add(job);
		return adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowNameTargetAndState() {
		ConversionJob job = ConversionJobTest.job("Mp4", "/v/clip.mp4");
		job.settings.videoSizeText = "640 x 360";
		job.settings.audioBitrateText = "128kb/s";
		View waiting = row(job);
		assertEquals("clip.mp4", text(waiting, R.id.toptext));
		assertEquals("To: Mp4 (640 x 360/128kb/s)", text(waiting, R.id.centerText2));
		assertEquals("File duration: 00:00:06", text(waiting, R.id.centerText));

		job.running = true;
		job.speed = "2.5";
		job.fps = "60";
		job.currentTime = "00:00:03";
		job.progress = 50;
		View running = row(job);
		// Speed 2.5 and fps 60 make "2.5x, 60Fps"; the next check shows the Fps part is left out
		// when fps is empty.
		assertEquals("Speed: 2.5x, 60Fps (00:00:03 / 00:00:06)", text(running, R.id.centerText));
		assertEquals(50, ((NumberProgressBar) running.findViewById(R.id.progressConvert)).getProgress());
		job.fps = "";
		assertEquals("Speed: 2.5x (00:00:03 / 00:00:06)", text(row(job), R.id.centerText));

		job.finished = true;
		job.failed = true;
		assertEquals("Conversion Error!", text(row(job), R.id.centerText));
		// Cancelled wins over failed, since both flags are true here.
		job.cancelled = true;
		job.settings.videoSizeText = null;
		View cancelled = row(job);
		assertEquals("Conversion cancelled!", text(cancelled, R.id.centerText));
		assertEquals("To: Mp4 (128kb/s)", text(cancelled, R.id.centerText2));
	}
}
