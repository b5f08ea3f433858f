// Stand-in for the Taobao SDK's ApiID: the handle of one asynchronous request.
package android.taobao.apirequest;

import java.util.concurrent.Future;

public class ApiID {

	final String url;
	volatile boolean cancelled;
	volatile Future<?> future;

	ApiID(String url) {
		this.url = url;
	}
}
