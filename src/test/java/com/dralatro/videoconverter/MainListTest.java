/*
 * Starts the program as the launcher does and checks the screen and the service's state right
 * after launch. The first test resolves the launcher intent from the manifest, then checks the
 * foreground notification and the empty queue, and draws the window into target/mainList.png;
 * native graphics mode lets the draw produce real pixels. The second test checks that back stops
 * the service only when no job runs.
 */
package com.dralatro.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import com.dralatro.videoconverter.service.serviceconverter;

import unnamed.AppPaths;
import unnamed.ConversionJob;
import unnamed.ConversionSettings;
import unnamed.ConvertListAdapter;
import unnamed.ServiceBinder;

/**
 * Starts the program as the launcher does: the manifest's launcher activity, with the real
 * conversion service bound. Also writes target/mainList.png, the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainListTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void tearDown() throws Exception {
		driver.close();
	}

	@Test
	public void launcherStartsMainListWithServiceBound() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// The manifest's launcher activity must be mainList, the class the rest of the tests
		// drive.
		assertEquals(mainList.class.getName(), found.get(0).activityInfo.name);

		mainList activity = driver.startMain();

		// Binding ran onServiceConnected, whose start2 put the service in the foreground with a
		// notification.
		Notification n = shadowOf(driver.service).getLastForegroundNotification();
		assertNotNull(n);
		// With an empty queue the service reports nothing running.
		assertFalse(ServiceBinder.converterService.isRunning());
		ListView list = activity.getListView();
		assertTrue(list.getAdapter() instanceof ConvertListAdapter);
		assertEquals(0, list.getCount());

		// The decor view is drawn into a bitmap of its laid-out size and saved as PNG.
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/mainList.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void backStopsTheServiceOnlyWhenNothingConverts() throws Exception {
		mainList activity = driver.startMain();
		ConversionJob job = new ConversionJob(new videoGetInfo(), new ConversionSettings(), activity);
		// A job flagged running is enough for isRunning to be true, so back must not request a
		// stop.
		job.running = true;
		AppPaths.conversionList.add(job);
		activity.onBackPressed();
		assertFalse(serviceconverter.stopRequested);
		AppPaths.conversionList.clear();
		// A fresh main screen and service are started after the queue is emptied, so this time
		// nothing runs and back stops the service.
		activity = driver.startMain();
		activity.onBackPressed();
		assertTrue(serviceconverter.stopRequested);
		assertTrue(shadowOf(driver.service).isForegroundStopped());
	}
}
