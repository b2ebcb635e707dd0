/*
 * Fills the emulated MediaStore with videos, opens the picker from the main screen's Add video,
 * and checks what it lists and returns. The cases cover the newest-first order and row texts, the
 * path a tap returns, a provider that refuses the query, the answer back gives, and the storage
 * states other than mounted. Every test sets the external storage state first, because the picker
 * checks it before it queries.
 */
package com.dralatro.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The video picker, opened by the main screen's Add video, over the device's MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void tearDown() throws Exception {
		driver.close();
	}

	/**
	 * Inserts one video row and reads back the DATA path the provider assigned, which is the path
	 * the picker returns.
	 */
	private String insert(String title, long duration, long size, long modified) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Video.Media.TITLE, title);
		v.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
		v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// Duration is in milliseconds and size in bytes.
		v.put(MediaStore.Video.Media.DURATION, duration);
		v.put(MediaStore.Video.Media.SIZE, size);
		v.put(MediaStore.Video.Media.DATE_MODIFIED, modified);
		Uri uri = driver.app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = driver.app().getContentResolver().query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null);
		c.moveToFirst();
		return c.getString(0);
	}

	private VideoSelector openPicker() throws Exception {
		mainList main = driver.startMain();
		main.clickAdd(null);
		// The picker is built from the intent clickAdd recorded, as the main screen would launch
		// it.
		return Robolectric.buildActivity(VideoSelector.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void listsVideosNewestFirstAndReturnsTheTappedPath() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so "01:02:05"; 5242880 bytes is 5 ×
		// 1048576, so "5.00MB".
		insert("older", 3725000, 5242880, 1000);
		// 61000 ms gives "00:01:01" and 1048576 bytes gives "1.00MB". Its modified value of 2000
		// beats 1000, so this row comes first.
		String newer = insert("newer", 61000, 1048576, 2000);
		VideoSelector picker = openPicker();
		ListView list = picker.getListView();
		assertEquals(2, list.getCount());
		long firstId = list.getItemIdAtPosition(0);
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("newer", ((TextView) first.findViewById(R.id.row_title)).getText().toString());
		assertEquals("00:01:01 [1.00MB]", ((TextView) first.findViewById(R.id.row_duration)).getText().toString());
		assertEquals("older", ((TextView) second.findViewById(R.id.row_title)).getText().toString());
		assertEquals("01:02:05 [5.00MB]", ((TextView) second.findViewById(R.id.row_duration)).getText().toString());
		// The second row was bound last, and the tap on the first still returns the first
		list.performItemClick(first, 0, firstId);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(newer, shadowOf(picker).getResultIntent().getStringExtra("videoPath"));
		// A tap answers RESULT_OK with the path and closes the picker.
		assertTrue(picker.isFinishing());
	}

	// MediaStore refuses the query, as without the storage permission
	public static class RefusingProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query fails the same way, whatever the URI or projection.
			throw new SecurityException("Permission denied");
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void aRefusedQueryLeavesAnEmptyScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under MediaStore.AUTHORITY puts this provider in place of the default one
		// for the picker's query.
		Robolectric.setupContentProvider(RefusingProvider.class, MediaStore.AUTHORITY);
		VideoSelector picker = openPicker();
		assertNull(picker.getListAdapter());
		// The failed query leaves no adapter, and the picker stays open instead of closing.
		assertFalse(picker.isFinishing());
	}

	@Test
	public void backReturnsAnEmptyPath() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VideoSelector picker = openPicker();
		picker.onBackPressed();
		// Back answers RESULT_OK with an empty path, not a cancel, and mainList treats the empty
		// path as nothing picked.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("videoPath"));
	}

	@Test
	public void storageStatesOtherThanMountedShowAToastAndNoList() throws Exception {
		// Each case pairs a storage state with the toast the picker must show for it.
		String[][] cases = {{Environment.MEDIA_UNMOUNTED, "No SD Card mounted"},
				{Environment.MEDIA_MOUNTED_READ_ONLY, "SD Card is readOnly"}, {Environment.MEDIA_SHARED, "SD Card is shared"}};
		for (String[] c : cases) {
			ShadowEnvironment.setExternalStorageState(c[0]);
			VideoSelector picker = openPicker();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertNull(picker.getListAdapter());
			// Closing inside the loop stops the service and empties the queue before the next
			// startMain; @After closes once more at the end.
			driver.close();
		}
	}
}
