package unnamed;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

/**
 * Fire-and-forget GET: opens the url's stream and closes it, and all errors are only logged.
 */
public final class UrlPingTask extends AsyncTask {

	@Override
	protected final Object doInBackground(Object[] params) {
		return pingUrl();
	}

	public String url;

	private Void pingUrl() {
		try {
			URL u = new URL(url);
			URLConnection c = u.openConnection();
			c.setDefaultUseCaches(false);
			// A timeout of 0 means connecting waits forever.
			c.setConnectTimeout(0);
			c.getInputStream().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
