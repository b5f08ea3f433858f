package cn.britevan.hme.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Helpers of the older screens.
 */
public class Util {

	/**
	 * Distance in km between two points given as longitude and latitude, cut to one decimal as
	 * MapUtil.getUserDistanceKm cuts it.
	 */
	public static float LantitudeLongitudeDist(double lng1, double lat1, double lng2, double lat2) {
		double metres = DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
		return (int) (metres / 100) / 10f;
	}
}
