/*
 * Starts the main screen, follows the intent its About button records into aboutcls, and checks
 * that tapping the about layout's second child opens a web page through ACTION_VIEW.
 */
package com.dralatro.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen, opened by the main screen's About. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void tearDown() throws Exception {
		driver.close();
	}

	@Test
	public void buttonOpensTheHomePage() throws Exception {
		mainList main = driver.startMain();
		main.clickAbout(null);
		// Building the activity from the recorded intent launches it the way the main screen
		// would.
		aboutcls about = Robolectric.buildActivity(aboutcls.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		// The button is found by its position in the layout, so reordering the layout's children
		// breaks this test.
		content.getChildAt(1).performClick();
		Intent home = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://www.exampleco.example", home.getDataString());
	}
}
