/*
 * Process-wide singleton that asks the location manager for fixes, keeps them in one shared
 * LocationInfo, and notifies registered listeners. Callers use getInstance, then init (creates and
 * configures the manager), then start; stop pauses requests and destroy releases everything and
 * clears the singleton. A change event triggers a current-location request; its result updates
 * mLocationInfo under a lock, or retries on error. The outcome is posted as one Message per
 * listener to a main-looper Handler, so listeners are called in handleMessage on the main thread.
 * The first valid fix goes out as a "got" event and later fixes as "changed"; after retries run
 * out, failures go out as the same kind.
 */
package com.cyrarex.kakalib.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.util.SafeHandler;

import com.aliyun.map.location.AliLocation;
import com.aliyun.map.location.AliLocationManager;
import com.aliyun.map.location.GeoTool;
import com.aliyun.map.location.IAliLocationChangedListener;
import com.aliyun.map.location.IAliLocationListener;

import java.util.ArrayList;

public class LocationService implements IAliLocationListener, IAliLocationChangedListener, Handler.Callback {

	private static LocationService mSelf = null;
	
	private final int MSG_GOT = 0;
	private final int MSG_CHANGED = 1;
	private final int ARG_SUCCESS = 0;
	private final int ARG_FAIL = -1;
	
	/**
	 * With the counter starting at 0, errors retry at counts 0 and 1, so the third failed attempt
	 * in a row is delivered as failure.
	 */
	private static int RETRY_MAX = 2; // 只尝试两次
	
	private AliLocationManager mLbsManager = null;
	
	private final ArrayList<LocationChangeListener> mListeners;
	
	private Handler mHandler;
	
	private LocationInfo mLocationInfo = null;
	
	private int mRetryTimes = 0;
	
	/**
	 * The Handler is bound to the main looper so handleMessage always runs on the main thread,
	 * whatever thread the location callbacks use.
	 */
	private LocationService() {
		mLocationInfo = new LocationInfo();
		mListeners = new ArrayList<LocationChangeListener>();
		mLbsManager = null;
		// SafeHandler takes this class as its callback.
		mHandler = new SafeHandler(Looper.getMainLooper(), this);
	}
	
	public static synchronized LocationService getInstance() {
		if(null == mSelf) {
			mSelf = new LocationService();
		}
		return mSelf;
	}
	
	public void init(Context ctx, boolean isGpsOpen) {
		// The application context is kept instead of ctx, so the manager does not hold on to an
		// Activity.
		mLbsManager = new AliLocationManager(ctx.getApplicationContext());
		mLbsManager.register("eTaoGuangJie");
		mLbsManager.setOpenGPS(isGpsOpen);
	}
	
	public void start() {
		if(mLbsManager != null) {
			// clear old state
			mRetryTimes = 0;
			
			// Stopping first means a repeated start restarts the manager rather than stacking
			// sessions.
			mLbsManager.stop();
			mLbsManager.addLocationChangedListener(this);
			mLbsManager.start();
		}
	}
	
	public void stop() {
		if(mLbsManager != null) {
			mLbsManager.stop();
		}
	}
	
	public void destroy() {
		if(mLbsManager != null) {
			mLbsManager.destroy();
		}
		synchronized (mListeners) {
			mListeners.clear();
		}
		mLbsManager = null;
		mLocationInfo = null;
		mHandler = null;
		// Clearing the singleton makes the next getInstance build a new instance, which then needs
		// init again.
		mSelf = null;
	}
	
	public LocationInfo getLocationInfo() {
		synchronized (mLocationInfo) {
			return mLocationInfo;
		}
	}
	
	@Override
	public void onLocationChanged() {
		if(mLbsManager != null) {
			mLbsManager.getCurrentLocation(this);
		}
	}
	
	private class MessageDataObject {
		public LocationChangeListener listener;
		public LocationInfo locationInfo;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if(location != null) {			
			// The cast assumes the manager only passes AliLocation objects.
			AliLocation loc = (AliLocation)location;
			if(0 == loc.getErrno()) {
				mRetryTimes = 0;
				synchronized(mLocationInfo) {
					// Captures whether a valid fix existed before this one: false means the first
					// success (MSG_GOT), true means an update (MSG_CHANGED).
					boolean isChanged = mLocationInfo.isValid();
					mLocationInfo.setValid(true);
					mLocationInfo.setLatitude(loc.getLatitude());
					mLocationInfo.setLongitude(loc.getLongitude());
					if(GeoTool.getCity(loc)) {
						Bundle extras = loc.getExtras(); 
						if(extras != null) {
							String cityName = extras.getString("oneCityName");
							// Removes every 市 character from the city name before storing it.
							cityName = cityName.replace("市", "");
							mLocationInfo.setCity(cityName);
							mLocationInfo.setAddress(extras.getString("cityName"));
						}
					}
					if(isChanged) {
						// All messages carry the shared mLocationInfo itself, so a listener reads
						// whatever later fixes have written into it.
						deliverMessage(MSG_CHANGED, ARG_SUCCESS, mLocationInfo);
					} else {
						deliverMessage(MSG_GOT, ARG_SUCCESS, mLocationInfo);
					}
				}
			} else {
				// Retries reuse this same callback; mRetryTimes is reset only by a success or by
				// start.
				if(RETRY_MAX > mRetryTimes && mLbsManager != null) {
					mRetryTimes++;
					mLbsManager.getCurrentLocation(this);
				} else {				
					// Failure still sends the old LocationInfo, so listeners can keep a previous
					// valid fix.
					if(mLocationInfo != null) {
						if(mLocationInfo.isValid()) {
							deliverMessage(MSG_CHANGED, ARG_FAIL, mLocationInfo);
						} else {
							deliverMessage(MSG_GOT, ARG_FAIL, mLocationInfo);
						}
					}
				}
			}			
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message posted here is built by deliverMessage, so obj is always a
		// MessageDataObject.
		MessageDataObject data = (MessageDataObject)msg.obj;
		if(msg.what == MSG_GOT) {
			if(msg.arg1 == ARG_SUCCESS) {
				data.listener.onLocationGot(true, data.locationInfo);
			} else {
				data.listener.onLocationGot(false, data.locationInfo);
			}
		} else {
			// Only MSG_GOT carries the success flag; a changed-type message after failed retries
			// reaches onLocationChanged with the previous data and no failure sign.
			data.listener.onLocationChanged(data.locationInfo);
		}
		
		return true;
	}
	
	/**
	 * Compares by identity; returns false if this listener is already registered, so duplicates
	 * are never added.
	 */
	public boolean addLoctionListener(LocationChangeListener listener) {
		boolean flag = false;
		synchronized (mListeners) {
			LocationChangeListener l = null;
			for (LocationChangeListener i : mListeners) {
				if (i == listener) {
					l = listener;
					break;
				}
			}
			if (l == null) {
				flag = mListeners.add(listener);
			}
		}
		return flag;
	}
	
	/**
	 * Removes only the first identical entry, which is enough because adding never stores
	 * duplicates; null is ignored.
	 */
	public void removeLoctionListener(LocationChangeListener listener) {
		if (listener != null) {
			synchronized (mListeners) {
				int size = mListeners.size();
				LocationChangeListener l = null;
				for (int i = 0; i < size; i++) {
					l = mListeners.get(i);
					if (l == listener) {
						mListeners.remove(i);
						break;
					}
				}
			}
		}
	}
	
	private void deliverMessage(int type, int result, LocationInfo locationInfo) {
		synchronized (mListeners) {
			if (!mListeners.isEmpty()) {
				LocationChangeListener listener = null;
				int count = mListeners.size();
				// Listeners are walked from last to first, so the most recently added listener is
				// messaged first.
				for (int i = count - 1; i >= 0; i--) {
					listener = mListeners.get(i);
					MessageDataObject data = new MessageDataObject();
					data.listener = listener;
					data.locationInfo = locationInfo;
					// Messages are queued, not sent at once, so a listener removed after this
					// point still gets the messages already queued.
					sendMessage(type, result, 0, data, 0);
				}
			}
		}
	}
	
	private void sendMessage(int what, int arg1, int arg2, Object obj, long delay) {
		// After destroy the handler is null, so messages are dropped without notice.
		if(mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mHandler.sendMessageDelayed(msg, delay);
		}
	}
}
