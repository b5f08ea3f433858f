// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon; the stand-in draws no map, so it holds no bitmap.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }

    public void recycle() {
    }
}
