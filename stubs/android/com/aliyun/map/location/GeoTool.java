// Stand-in for the Aliyun location SDK's GeoTool: no reverse geocoding here, so no city is ever found.
package com.aliyun.map.location;

public class GeoTool {

	/** Would put the city names into the location's extras; returns false, as no geocoder is at hand. */
	public static boolean getCity(AliLocation location) {
		return false;
	}
}
