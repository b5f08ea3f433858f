// Stand-in for the Aliyun location SDK's IAliLocationChangedListener: told that a new location can be fetched.
package com.aliyun.map.location;

public interface IAliLocationChangedListener {
	void onLocationChanged();
}
