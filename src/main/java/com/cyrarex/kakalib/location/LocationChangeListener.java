/*
 * Receives location results from the location service, always called on the main thread.
 */
package com.cyrarex.kakalib.location;

public interface LocationChangeListener {
	public void onLocationGot(boolean isSuccess, LocationInfo loc);
	
	public void onLocationChanged(LocationInfo loc);
}
