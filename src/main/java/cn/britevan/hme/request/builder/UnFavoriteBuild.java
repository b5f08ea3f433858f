/*
 * Builds the request URL for the user-favorite endpoint and turns its JSON reply into a Handler
 * message. getRequestUrl appends the caller's jsonStr. parseParam reads statusCode and posts
 * what=64 with obj "1" on success or null otherwise, or what=65 with obj null when reading the
 * reply throws.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class UnFavoriteBuild extends BaseBuild {
	private final String TAG = UnFavoriteBuild.class.getName();

	public UnFavoriteBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		// jsonStr is added straight after "?jsonStr=" with no encoding. If the map has
		// no jsonStr, or it is empty, the URL ends at "?jsonStr=".
		sb.append(getHost()).append("api/user/user-favorite.api").append("?jsonStr=");

		if (param != null && param.get("jsonStr") != null) {
			String jsonStr = (String) param.get("jsonStr");
			if (!jsonStr.equals(""))
				sb.append(jsonStr);
		}

		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement element, Map<String, String> header) {
		try {
			MyLog.Loge(TAG, element.toString());
			String ret = null;

			if (element.isJsonObject()) {
				JsonObject jObject = element.getAsJsonObject();
				// A reply without statusCode makes get return null, so getAsInt throws and control
				// goes to the catch block, which sends the what=65 message.
				int result = jObject.get("statusCode").getAsInt();
				if (result == 1) {// 成功
					ret = "1";
				}
			}

			Message message = Message.obtain();

			// Any statusCode other than 1, and any reply that is not a JSON object, still sends
			// what=64, but with obj left null.
			message.what = 64;
			message.arg1 = 10001;
			message.obj = ret;

			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			Message msg = Message.obtain();
			msg.what = 65;
			msg.arg1 = 10002;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}

		// The method returns true on both paths, so the outcome reaches callers only through the
		// posted message.
		return true;
	}

}
