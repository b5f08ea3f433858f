// Stand-in for the Taobao SDK's ImagePoolBinder: an ImageBinder made for one screen.
package android.taobao.imagebinder;

import android.app.Application;

public class ImagePoolBinder extends ImageBinder {

	/** This loader needs none of the arguments: it keeps no named pool. */
	public ImagePoolBinder(String name, Application app, int option1, int option2) {
	}

	/** No progress indicator is drawn while an image loads. */
	public void showProgress(boolean show) {
	}
}
