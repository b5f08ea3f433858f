// Stand-in for the Taobao SDK's SDKConfig: holds the API base URL that TaoSDK.init sets.
package android.taobao.common;

import android.taobao.apirequest.IEcodeProvider;

public class SDKConfig {

	private static final SDKConfig INSTANCE = new SDKConfig();

	private volatile String globalBaseUrl;

	public static SDKConfig getInstance() {
		return INSTANCE;
	}

	/** Nothing here signs requests, so the TTID is not kept. */
	public SDKConfig setGlobalTTID(String ttid) {
		return this;
	}

	/** Nothing here signs requests, so the secret is not kept. */
	public SDKConfig setGlobalAppSecret(String appSecret) {
		return this;
	}

	/** Nothing here saves files, so the folder is not kept. */
	public SDKConfig setGlobalSaveFileRootDir(String dir) {
		return this;
	}

	void setGlobalBaseUrl(String baseUrl) {
		globalBaseUrl = baseUrl;
	}

	public String getGlobalBaseUrl() {
		return globalBaseUrl;
	}

	/** No ecode provider is configured here, so requests carry no ecode. */
	public IEcodeProvider getGlobalIEcodeProvider() {
		return null;
	}
}
