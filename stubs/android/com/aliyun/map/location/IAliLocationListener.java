// Stand-in for the Aliyun location SDK's IAliLocationListener: receives one location.
package com.aliyun.map.location;

import android.location.Location;

public interface IAliLocationListener {
	void onLocationChanged(Location location);
}
