/*
 * Fetches one shop's details: getRequestUrl appends the caller's jsonStr value to the endpoint
 * path, and parseParam decodes the reply's data object into a ShopDetailDO and posts it to the
 * handler given at construction as what 38, or as what 39 after an exception.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.model.ShopDetailDO;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class ShopDetailBuild extends BaseBuild {
	private final String TAG = ShopDetailBuild.class.getName();

	public ShopDetailBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost()).append("api/shop/get-shop-info.api?").append("jsonStr=");
		if (param != null) {
			if (param.get("jsonStr") != null) {
				// Empty, missing and null parameters all give the bare "jsonStr=" query.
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
			
			// Left null when statusCode is not 1, so what 38 alone does not mean the shop was
			// found; the receiver must check obj.
			ShopDetailDO obj = null;
			if (element.isJsonObject()) {
				JsonObject objs = element.getAsJsonObject();
				if (objs.get("statusCode").getAsInt() == 1) {// 通信成功
					Gson gson = new Gson();
					obj = gson.fromJson(objs.get("data"), new TypeToken<ShopDetailDO>() {
					}.getType());

				}
			}
			Message message = Message.obtain();
			message.what = 38;
			message.arg1 = 10001;
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			// A missing statusCode or a malformed data object ends here.
			Message msg = Message.obtain();
			msg.what = 39;
			msg.arg1 = 10002;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}

}
