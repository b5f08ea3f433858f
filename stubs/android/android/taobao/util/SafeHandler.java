// Stand-in for the Taobao SDK's SafeHandler: a Handler on a given looper with a callback.
package android.taobao.util;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler extends Handler {

	public SafeHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}
}
