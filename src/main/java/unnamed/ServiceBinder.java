/*
 * Starts and binds the converter service for an activity and keeps the connected interface in the
 * static converterService. bindConverterService returns a BindToken that must later be passed to
 * unbindConverterService. bindings maps each token's context to its connection so the unbind can
 * find it. converterService is cleared when the last binding is removed or when the service
 * disconnects.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dralatro.videoconverter.service.serviceconverter;

import java.util.HashMap;

public final class ServiceBinder {
	public static final class BindToken {
		ContextWrapper context;

		BindToken(ContextWrapper context) {
			this.context = context;
		}
	}

	static final class ServiceConnectionWrapper implements ServiceConnection {
		ServiceConnection delegate;

		ServiceConnectionWrapper(ServiceConnection delegate) {
			this.delegate = delegate;
		}

		public final void onServiceConnected(ComponentName classname, IBinder service) {
			Log.v("OK!!!!", "onServiceConnected");
			// converterService is set before the caller's callback runs, so the callback can
			// already use it.
			ServiceBinder.converterService = ConverterServiceInterface.ConverterServiceStub.asInterface(service);
			if (delegate != null) {
				delegate.onServiceConnected(classname, service);
			}
		}

		public final void onServiceDisconnected(ComponentName classname) {
			Log.v("OK!!!!", "onServiceDisconnected");
			if (delegate != null) {
				delegate.onServiceDisconnected(classname);
			}
			ServiceBinder.converterService = null;
		}
	}

	private static HashMap bindings = new HashMap();
	public static ConverterServiceInterface converterService = null;

	public static BindToken bindConverterService(Activity activity, ServiceConnection callback) {
		// An activity embedded in a parent binds through the parent instead.
		Activity realActivity = activity.getParent();
		Activity usingActivity = realActivity == null ? activity : realActivity;

		ContextWrapper contextWrapper = new ContextWrapper(usingActivity);
		// The service is started before binding because bindService is called with flags 0, which
		// does not create the service.
		contextWrapper.startService(new Intent(contextWrapper, serviceconverter.class));
		ServiceConnectionWrapper serviceconn = new ServiceConnectionWrapper(callback);

		if (!contextWrapper.bindService(new Intent().setClass(contextWrapper, serviceconverter.class), serviceconn, 0)) {
			Log.e("elementutils", "Failed to bind to service");
			return null;
		}
		// Each call makes a new ContextWrapper, so every successful bind gets its own map entry,
		// even for the same activity.
		bindings.put(contextWrapper, serviceconn);
		return new BindToken(contextWrapper);
	}

	public static void unbindConverterService(BindToken token) {
		if (token == null) {
			Log.e("elementutils", "Trying to unbind with null token");
			return;
		}
		ContextWrapper contextwrapper = token.context;
		// An unknown or already unbound token finds no entry and is only logged.
		ServiceConnectionWrapper serviceconnection = (ServiceConnectionWrapper) bindings.remove(contextwrapper);
		if (serviceconnection == null) {
			Log.e("elementutils", "Trying to unbind for unknown Context");
			return;
		}
		contextwrapper.unbindService(serviceconnection);
		if (bindings.isEmpty()) {
			converterService = null;
		}
	}
}
