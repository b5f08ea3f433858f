// Stand-in for the Taobao SDK's TaoApiRequest: builds a GET URL of query parameters plus data={json}.
package android.taobao.apirequest;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaoApiRequest {

	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> dataParams = new LinkedHashMap<String, String>();

	public void addParams(String key, String value) {
		params.put(key, value);
	}

	public void addDataParam(String key, String value) {
		dataParams.put(key, value);
	}

	/** base + the parameters in the order added + data=the data parameters as one JSON object, all URL-encoded. */
	public String generalRequestUrl(String base) {
		return generalRequestUrl(base, dataJson());
	}

	String generalRequestUrl(String base, String data) {
		StringBuilder url = new StringBuilder(base == null ? "" : base);
		if (url.indexOf("?") < 0) {
			url.append('?');
		} else if (url.charAt(url.length() - 1) != '?' && url.charAt(url.length() - 1) != '&') {
			url.append('&');
		}
		for (Map.Entry<String, String> e : params.entrySet()) {
			url.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
		}
		return url.append("data=").append(encode(data)).toString();
	}

	String dataJson() {
		return JSON.toJSONString(dataParams);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
