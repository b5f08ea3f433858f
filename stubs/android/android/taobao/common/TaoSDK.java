// Stand-in for the Taobao SDK's TaoSDK: init records the API base URL in SDKConfig.
package android.taobao.common;

import android.app.Application;

public class TaoSDK {

	/** Only the base URL is kept: nothing here signs requests or reads the other values. */
	public static void init(Application app, String baseUrl, String appKey, String appName, String protocol) {
		SDKConfig.getInstance().setGlobalBaseUrl(baseUrl);
	}
}
