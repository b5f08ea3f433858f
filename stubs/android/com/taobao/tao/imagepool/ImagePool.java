// Stand-in for the Taobao image pool: nothing is pooled here, so the memory limit is not needed.
package com.taobao.tao.imagepool;

public class ImagePool {

	private static final ImagePool INSTANCE = new ImagePool();

	public static ImagePool instance() {
		return INSTANCE;
	}

	public void setMaxMemory(int bytes) {
	}
}
