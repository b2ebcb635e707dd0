/*
 * Queues videos through the screens a user sees and lets the real service convert them with ffmpeg
 * on its control thread. Each wait idles the main looper, so the service's update broadcasts and
 * notifications reach the list while the test polls job flags. The tests check the output files,
 * the notification text, the row status, cancelling by long press, and how the wake lock is
 * handled when the service is stopped and started. Cleanup is left to driver.close, which stops
 * the service and empties the shared queue.
 */
package com.dralatro.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Arrays;

import unnamed.AppPaths;
import unnamed.ConversionJob;
import unnamed.ServiceBinder;

/**
 * Adds videos the way a user does (Add video, the picker's answer, the settings step's OK) and
 * lets the real service convert them with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionFlowTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void tearDown() throws Exception {
		driver.close();
	}

	// Picks the video through the main screen and queues it with the given preset and start time
	private ConversionJob queue(mainList main, String video, String preset, String start) {
		// clickAdd records the picker intent instead of opening it, so the test answers for the
		// picker next.
		main.clickAdd(null);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoSelector.class.getName(), pick.getComponent().getClassName());
		// Delivering the result runs mainList.onActivityResult, which starts ConversionSetup with
		// the path; the next recorded intent is that start.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("videoPath", video));
		Intent setupIntent = shadowOf(main).getNextStartedActivity();
		ConversionSetup setup = Robolectric.buildActivity(ConversionSetup.class, setupIntent).setup().get();
		Spinner presets = (Spinner) setup.findViewById(R.id.spinnerPreset);
		// Uses the same array ConversionSetup fills its preset spinner from, so the index matches
		// the spinner position.
		presets.setSelection(Arrays.asList(setup.getResources().getStringArray(R.array.presets)).indexOf(preset));
		((EditText) setup.findViewById(R.id.editStart)).setText(start);
		// clickOk appends at the end, so the new job sits at index before, and the size grows by
		// exactly one.
		int before = AppPaths.conversionList.size();
		setup.clickOk(null);
		assertEquals(before + 1, AppPaths.conversionList.size());
		return AppPaths.conversionList.get(before);
	}

	/**
	 * Binds a fresh row view for the position through the list's adapter and reads its status
	 * text.
	 */
	private String rowStatus(mainList main, int position) {
		ListView list = main.getListView();
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.centerText)).getText().toString();
	}

	@Test
	public void queuedVideosConvertInTheBackground() throws Exception {
		mainList main = driver.startMain();
		final ConversionJob mp4 = queue(main, Videos.make(6), "Mp4", "0");
		// Under 5 s the thumbnail is taken at the input's whole seconds
		final ConversionJob mp3 = queue(main, Videos.make(4.5), "Audio Only", "0");
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 120 s for both conversions, both thumbnails and the notification count to
		// settle.
		assertTrue(driver.waitFor(() -> mp4.finished && mp3.finished && mp4.thumbnailReady && mp3.thumbnailReady
				&& "Converted: 2 / 2".equals(shadowOf(notifications).getNotification(654254627).extras.getString(Notification.EXTRA_TEXT)), 120));
		assertFalse(mp4.failed);
		assertFalse(mp3.failed);
		assertTrue(mp4.outputPath.startsWith(AppPaths.outputDir) && mp4.outputPath.endsWith(".mp4"));
		// The "Audio Only" job keeps the settings step's default audio codec, AAC, so its output
		// takes that extension.
		assertTrue(mp3.outputPath.endsWith(".aac"));
		assertTrue(new File(mp4.outputPath).length() > 0);
		assertTrue(Videos.probe(mp4.outputPath).contains("Video: mpeg4"));
		assertTrue(Videos.probe(mp3.outputPath).contains("Audio: aac"));
		// Row 0 is the mp4 job, the first one queued.
		assertEquals("Success!", rowStatus(main, 0));
		assertEquals(100, mp4.progress);
		// The shells of the conversions and thumbnails are gone
		assertTrue(driver.waitFor(() -> ProcessHandle.current().children().count() == 0, 10));
	}

	@Test
	public void backInThePickerQueuesNothing() throws Exception {
		mainList main = driver.startMain();
		main.clickAdd(null);
		Intent pick = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("videoPath", ""));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(0, AppPaths.conversionList.size());
	}

	@Test
	public void longPressCancelsARunningJob() throws Exception {
		String video = Videos.make(120);
		mainList main = driver.startMain();
		// ffmpeg counts time from the start, so the bar rises over the 50 s kept
		final ConversionJob job = queue(main, video, "Android H264 - High Quality", "70");
		// The service is only stopped once the job is mid-conversion, so the stop hits a running
		// job.
		assertTrue(driver.waitFor(() -> job.running && job.progress > 0, 60));
		// Stopped and at once started again, the service goes on and takes a new wake lock;
		// stopped while the job converts, it lets the lock go
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		ServiceBinder.converterService.stop();
		ServiceBinder.converterService.start2();
		assertTrue(driver.waitFor(() -> ShadowPowerManager.getLatestWakeLock() != first && ShadowPowerManager.getLatestWakeLock().isHeld(), 10));
		PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
		ServiceBinder.converterService.stop();
		assertTrue(driver.waitFor(() -> !second.isHeld(), 10));
		// Selects row 0 through onListItemClick before opening its menu.
		main.getListView().performItemClick(null, 0, 0);
		ListView list = main.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the queue menu cancels only the pressed job.
		shadowOf(menu).clickOnItem(0);
		assertTrue(driver.waitFor(() -> job.finished, 60));
		assertTrue(job.cancelled);
		// A cancelled job leaves no output file behind.
		assertFalse(new File(job.outputPath).exists());
		assertEquals("Conversion cancelled!", rowStatus(main, 0));
	}
}
