/*
 * Fetches income statistics: getRequestUrl appends the caller's jsonStr value to the endpoint
 * path, and parseParam decodes the reply's data object into a RevenueDO and posts it to the
 * handler given at construction. The normal path goes out as what 130 and any exception as what
 * 131.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.model.RevenueDO;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class RevenueBuild extends BaseBuild {
	private final String TAG = RevenueBuild.class.getName();

	public RevenueBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost()).append("api/integral/get-income-statistics.api?").append("jsonStr=");
		if (param != null) {
			if (param.get("jsonStr") != null) {
				// Nothing is appended when the map is null, the key is missing or the value is
				// empty, so the URL then ends in "jsonStr=".
				String area = (String) param.get("jsonStr");
				if (!area.equals("")) {
					sb.append(area);
				}

			}

		}
		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement element, Map<String, String> header) {
		try {

			MyLog.Loge(TAG, element.toString());
			
			// Left null when the reply is not an object or statusCode is not 1, so the receiver of
			// what 130 has to handle a null obj.
			RevenueDO obj = null;
			if (element.isJsonObject()) {
				JsonObject objs = element.getAsJsonObject();
				if (objs.get("statusCode").getAsInt() == 1) {// 通信成功
					Gson gson = new Gson();
					obj = gson.fromJson(objs.get("data"), new TypeToken<RevenueDO>() {
					}.getType());
					
					

				}
			}
			Message message = Message.obtain();
			message.what = 130;
			message.arg1 = 10001;
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			
			Message msg = Message.obtain();
			msg.what = 131;
			msg.arg1 = 10002;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}

}
