// Stand-in for the Taobao SDK's ImageBinder: loads an image URL into an ImageView off the UI thread.
package android.taobao.imagebinder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageBinder {

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean destroyed;

	/**
	 * Fetches and decodes url on a pool thread and sets the bitmap on the UI thread, unless the
	 * binder was destroyed or the view was given another URL meanwhile. Returns false for a null url.
	 */
	public boolean setImageDrawable(final String url, final ImageView view) {
		if (url == null || view == null) {
			return false;
		}
		view.setTag(url);
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && !destroyed && url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
		return true;
	}

	/** Results still in flight are dropped. */
	public void destroy() {
		destroyed = true;
	}

	private static Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
