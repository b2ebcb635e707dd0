package com.dralatro.videoconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import unnamed.AppPaths;
import unnamed.ServiceBinder;
import com.dralatro.videoconverter.service.serviceconverter;

/**
 * Runs the program the way a user does under Robolectric: the real serviceconverter stands
 * behind bindService, mainList is started through its lifecycle, and waits idle the main looper.
 */
final class AppDriver {
	serviceconverter service;

	Application app() {
		return RuntimeEnvironment.getApplication();
	}

	mainList startMain() throws Exception {
		Application app = app();
		// A single real service. Its binder is what bindService hands back, so mainList talks to
		// this instance.
		service = Robolectric.buildService(serviceconverter.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceconverter.class), service.onBind(null));
		mainList activity = Robolectric.buildActivity(mainList.class).setup().get();
		// Idling delivers the pending onServiceConnected, which calls start2.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// Idles the main looper until the condition holds, for at most the given seconds
	boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		// seconds is an int, so 1000L keeps the product in long.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return true;
			// The pause lets the service's threads and ffmpeg move on between polls.
			Thread.sleep(100);
		}
		return false;
	}

	// Stops the control thread and empties the shared queue, which outlive one test
	void close() throws Exception {
		if (ServiceBinder.converterService != null) ServiceBinder.converterService.stop();
		// Gives the control thread time to notice the stop before the queue is emptied.
		Thread.sleep(600);
		AppPaths.conversionList.clear();
	}
}
