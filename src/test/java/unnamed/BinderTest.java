/*
 * Drives serviceconverter's binder through the proxy built on it. start2 must give a foreground
 * notification, and cancel must mark only running jobs. isRunning must follow the running flag,
 * and stop must set stopRequested and leave the foreground. Jobs live in the static
 * AppPaths.conversionList, which tearDown empties after each test.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;

import com.dralatro.videoconverter.service.serviceconverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service's binder, reached in process and through the proxy's transaction codes 1 to 4. */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {
	@After
	public void tearDown() throws Exception {
		// The static list outlives the test, so it is cleared here; otherwise its jobs would reach
		// the next test.
		Thread.sleep(600);
		AppPaths.conversionList.clear();
	}

	@Test
	public void proxyStartsAsksCancelsAndStops() throws Exception {
		serviceconverter service = Robolectric.buildService(serviceconverter.class).create().get();
		IBinder binder = service.onBind(null);
		// asInterface hands back the same binder object, so an in-process caller gets the stub
		// itself and not a proxy.
		assertSame(binder, ConverterServiceInterface.ConverterServiceStub.asInterface(binder));
		ConverterServiceInterface proxy = new ConverterServiceInterface.ConverterServiceStub.ConverterServiceProxy(binder);

		proxy.start2();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertFalse(serviceconverter.stopRequested);

		ConversionJob running = ConversionJobTest.job("Mp4", "/v/a.mp4");
		// This job is both running and finished, yet cancel still marks it, while the finished,
		// not-running job stays uncancelled; the running flag alone decides.
		running.running = true;
		running.finished = true;
		ConversionJob done = ConversionJobTest.job("Mp4", "/v/b.mp4");
		done.finished = true;
		AppPaths.conversionList.add(running);
		AppPaths.conversionList.add(done);
		assertTrue(proxy.isRunning());
		proxy.cancel();
		assertTrue(running.cancelled);
		assertFalse(done.cancelled);

		// Both jobs stay in the list, but with no running flag set isRunning turns false.
		running.running = false;
		assertFalse(proxy.isRunning());
		proxy.stop();
		assertTrue(serviceconverter.stopRequested);
		assertTrue(shadowOf(service).isForegroundStopped());
	}
}
