/*
 * Fills the records folder with known files and checks the records screen over them. setUp empties
 * the folder, then writes a real short video, a sized mp3, a .dat file and a tmp-named mp4, gives
 * the two media files set modification times, and opens Records from the main screen. The tests
 * cover the listing order, sizes and dates, selecting a row, play, share and info, the long-press
 * menu, removing files, and the header's animation and orientation weights. The sweetAlert helper
 * idles the main looper so posted dialogs are shown before they are read.
 */
package com.dralatro.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.AppPaths;

/** The records screen, opened from the main screen, over a folder of converted files. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	private final AppDriver driver = new AppDriver();
	private ActivityController<Records> controller;
	private Records records;
	private File mp4;
	private File mp3;

	@Before
	public void setUp() throws Exception {
		// recordsDir is the same folder conversions are written to, so leftovers from other tests
		// are removed to keep the counts exact.
		File dir = new File(AppPaths.recordsDir);
		for (File f : dir.listFiles()) f.delete();
		mp4 = new File(dir, "clip.mp4");
		// A real 2-second video gives the info dialog codecs and a duration to show.
		Files.copy(new File(Videos.make(2)).toPath(), mp4.toPath());
		// The mp3 gets the later time, so it lists first.
		mp4.setLastModified(1500000000000L);
		mp3 = new File(dir, "song.mp3");
		// 1572864 bytes is 1.5 × 1048576, which shows as "Size: 1.50 MB".
		new RandomAccessFile(mp3, "rw").setLength(1572864);
		mp3.setLastModified(1600000000000L);
		// The .dat file and the tmp-named mp4 are left out of the list, as the count of 2 below
		// shows.
		new File(dir, "config.dat").createNewFile();
		new File(dir, "tmp123.mp4").createNewFile();

		mainList main = driver.startMain();
		main.clickRecords(null);
		controller = Robolectric.buildActivity(Records.class, shadowOf(main).getNextStartedActivity()).setup();
		records = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		driver.close();
	}

	private View row(int position) {
		ListView list = records.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks with no row view, which is enough to select by position.
	 */
	private void select(int position) {
		records.getListView().performItemClick(null, position, 0);
	}

	private SweetAlertDialog sweetAlert() {
		shadowOf(Looper.getMainLooper()).idle();
		return (SweetAlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void listsFilesNewestFirstWithSizesAndDates() {
		assertEquals(2, records.getListView().getCount());
		assertEquals("song.mp3", text(row(0), R.id.toptext));
		assertEquals("Size: 1.50 MB", text(row(0), R.id.centerText));
		// The pattern accepts two days because the shown day depends on the time zone.
		assertTrue(text(row(0), R.id.bottomtext).matches("Date: 2020/09/1[34] \\d\\d:\\d\\d"));
		assertEquals("clip.mp4", text(row(1), R.id.toptext));
		assertTrue(text(row(1), R.id.centerText).matches("Size: \\d+\\.\\d\\d KB"));
		assertEquals(AppPaths.recordsDir, ((TextView) records.findViewById(R.id.textViewSubHeaderTile)).getText().toString());
		// The header shrinks from 90dp to 40dp over a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View header = records.findViewById(R.id.layoutHeader);
		// 40dp is turned into pixels with the display density and rounded, as the layout height
		// holds pixels.
		assertEquals(Math.round(40 * records.getResources().getDisplayMetrics().density), header.getLayoutParams().height);
	}

	@Test
	public void actionsWarnWhenNothingIsSelected() {
		records.clickPlay(null);
		// With no row selected, play only warns and starts nothing.
		assertEquals("Please select first a record in the list", sweetAlert().getContentText());
		assertEquals(null, shadowOf(records).getNextStartedActivity());
	}

	@Test
	public void tapSelectsAndPlayOpensTheFileByItsType() {
		select(0);
		assertEquals(0xA0BDD1DD, ((ColorDrawable) row(0).findViewById(R.id.LLRow).getBackground()).getColor());
		records.clickPlay(null);
		Intent play = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The MIME type follows the file's extension: .mp3 gives "audio/mp3" and .mp4 gives
		// "video/mp4".
		assertEquals("audio/mp3", play.getType());
		assertEquals(Uri.fromFile(mp3), play.getData());
		select(1);
		records.clickPlay(null);
		assertEquals("video/mp4", shadowOf(records).getNextStartedActivity().getType());
	}

	@Test
	public void shareSendsTheFileThroughAChooser() {
		select(1);
		records.clickShare(null);
		Intent chooser = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Share wraps an intent that carries the file's URI as EXTRA_STREAM inside a chooser.
		assertEquals(Uri.fromFile(mp4), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("video/mp4", send.getType());
	}

	@Test
	public void infoShowsTheFilesFacts() {
		select(1);
		records.clickInfo(null);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(info).getMessage().toString();
		// The message opens with the file name and ends with the duration read from the real
		// video.
		assertTrue(message, message.startsWith("clip.mp4\n\nVideo: MPEG4"));
		assertTrue(message, message.contains("Audio : AAC"));
		assertTrue(message, message.endsWith("Duration : 00:00:02"));
	}

	@Test
	public void longPressMenuShowsThePath() {
		ListView list = records.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The long-press menu's third item is the one that shows the path.
		assertEquals("Show path", menu.getListView().getAdapter().getItem(2));
		shadowOf(menu).clickOnItem(2);
		assertEquals(AppPaths.recordsDir + "clip.mp4", sweetAlert().getContentText());
	}

	@Test
	public void removeDeletesTheSelectedFileAndItsRow() {
		select(0);
		records.clickRemove(null);
		// Nothing is deleted until the dialog's confirm button is pressed.
		sweetAlert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertFalse(mp3.exists());
		assertTrue(mp4.exists());
		assertEquals(1, records.getListView().getCount());
		assertEquals("clip.mp4", text(row(0), R.id.toptext));
	}

	@Test
	public void removeAllKeepsOnlyDatFiles() {
		records.clickRemoveAll(null);
		sweetAlert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// Remove all also deletes the tmp-named mp4 the list never showed; only the .dat file
		// stays.
		String[] left = new File(AppPaths.recordsDir).list();
		assertEquals(1, left.length);
		assertEquals("config.dat", left[0]);
		assertEquals(0, records.getListView().getCount());
	}

	@Test
	public void landscapeGivesTheHeaderALargerShare() {
		RuntimeEnvironment.setQualifiers("+land");
		// Each configuration change reapplies the header weight: 0.2 in landscape and 0.1 in
		// portrait.
		controller.configurationChange();
		LinearLayout header = (LinearLayout) records.findViewById(R.id.layoutHeader);
		assertEquals(0.2f, ((LinearLayout.LayoutParams) header.getLayoutParams()).weight, 0.0001f);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(0.1f, ((LinearLayout.LayoutParams) header.getLayoutParams()).weight, 0.0001f);
	}
}
