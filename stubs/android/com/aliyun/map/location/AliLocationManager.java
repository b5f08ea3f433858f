// Stand-in for the Aliyun location device: reports the coordinates set by hme.location.lat / hme.location.lng.
package com.aliyun.map.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AliLocationManager {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<IAliLocationChangedListener> changedListeners = new ArrayList<IAliLocationChangedListener>();

	private final Runnable notifyChanged = new Runnable() {
		@Override
		public void run() {
			for (IAliLocationChangedListener l : new ArrayList<IAliLocationChangedListener>(changedListeners)) {
				l.onLocationChanged();
			}
		}
	};

	public AliLocationManager(Context context) {
	}

	/** The key names the caller to the location service; nothing checks it here. */
	public void register(String key) {
	}

	/** GPS or not, the device reports the same set coordinates. */
	public void setOpenGPS(boolean open) {
	}

	public void addLocationChangedListener(IAliLocationChangedListener listener) {
		if (!changedListeners.contains(listener)) {
			changedListeners.add(listener);
		}
	}

	/** Tells the changed-listeners once, on the main thread, that a location is there. */
	public void start() {
		mainHandler.post(notifyChanged);
	}

	public void stop() {
		mainHandler.removeCallbacks(notifyChanged);
	}

	public void destroy() {
		stop();
		changedListeners.clear();
	}

	/** Delivers the set coordinates to listener on the main thread. */
	public void getCurrentLocation(final IAliLocationListener listener) {
		final AliLocation location = new AliLocation("stand-in", 0);
		location.setLatitude(Double.parseDouble(System.getProperty("hme.location.lat", "31.2304")));
		location.setLongitude(Double.parseDouble(System.getProperty("hme.location.lng", "121.4737")));
		location.setTime(System.currentTimeMillis());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(location);
			}
		});
	}
}
