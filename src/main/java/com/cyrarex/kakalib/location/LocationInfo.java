/*
 * A mutable holder for one position. Until its setters run, latitude and longitude read 0.0 and
 * valid reads false, so callers must test isValid before trusting the numbers, as
 * getLoactionGpsString does.
 */
package com.cyrarex.kakalib.location;

/**
 * The last location LocationService got; valid stays false until a fix arrives.
 */
public class LocationInfo {
	private double latitude;
	private double longitude;
	private String city;
	private String address;
	/**
	 * Set separately from the coordinates; nothing here ties valid to them.
	 */
	private boolean valid;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
