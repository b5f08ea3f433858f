// Stand-in for the Aliyun location SDK's AliLocation: a Location with an error number (0 = a valid fix).
package com.aliyun.map.location;

import android.location.Location;

public class AliLocation extends Location {

	private final int errno;

	AliLocation(String provider, int errno) {
		super(provider);
		this.errno = errno;
	}

	public int getErrno() {
		return errno;
	}
}
