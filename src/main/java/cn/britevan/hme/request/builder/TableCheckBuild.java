/*
 * Queries a shop table's state: getRequestUrl appends the caller's jsonStr value to the endpoint
 * path, and parseParam reads the reply's data as an int and posts it to the handler given at
 * construction as what 150, or as what 151 after an exception.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class TableCheckBuild extends BaseBuild {
	private final String TAG = TableCheckBuild.class.getName();

	public TableCheckBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost()).append("api/shop/shop-table-state.api?").append("jsonStr=");
		if (param != null) {
			if (param.get("jsonStr") != null) {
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

			// Starts at 0, not null, so a non-1 status arrives as what 150 with obj 0, the same as
			// a data value of 0.
			Integer ret = 0;
			if (element.isJsonObject()) {
				JsonObject obj = element.getAsJsonObject();
				if (obj.get("statusCode").getAsInt() == 1) {// 通信成功
					// A data field that is missing or not a number throws here and is reported as
					// what 151.
					ret = obj.get("data").getAsInt();
				}
			}
			Message message = Message.obtain();
			message.what = 150;
			message.arg1 = 10001;
			message.obj = ret;
			if (handler != null) {
				handler.sendMessage(message);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			
			Message msg = Message.obtain();
			msg.what = 151;
			msg.arg1 = 10002;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}

}
