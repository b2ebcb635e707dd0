/*
 * Runs UrlPingTask against a local HttpServer, waits for its background work through get, and
 * counts exactly one request. It is then pointed at a port that was just closed. There the task
 * must finish with a null result instead of throwing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** UrlPingTask has no caller in the program, so this test is its user, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class UrlPingTaskTest {
	@Test
	public void getsTheUrlInTheBackgroundAndOnlyLogsErrors() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which getAddress reads back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ping", exchange -> {
			hits.incrementAndGet();
			// A length of -1 sends headers with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			UrlPingTask ping = new UrlPingTask();
			ping.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
			ping.execute();
			ping.get(10, TimeUnit.SECONDS);
			assertEquals(1, hits.get());
		} finally {
			server.stop(0);
		}

		// Binding and then closing a socket gives a port with nothing listening, so the connection
		// is refused.
		ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closedPort = free.getLocalPort();
		free.close();
		UrlPingTask unreachable = new UrlPingTask();
		unreachable.url = "http://127.0.0.1:" + closedPort + "/ping";
		unreachable.execute();
		// get returns null without throwing, so the failed request ends inside the task.
		assertNull(unreachable.get(10, TimeUnit.SECONDS));
	}
}
