/*
 * Requests a registration verification code by SMS and reports whether the server accepted the
 * request. The URL joins the BaseBuild host, the send-register endpoint and the caller's jsonStr.
 * parseParam turns the reply into the flag "1" or null and posts it in one Message to the
 * constructor's handler.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.JsonElement;

import java.util.Map;

/**
 * @description:获取注册验证码
 */
public class GetRegiCodedBuild extends BaseBuild {
	private final String TAG = GetRegiCodedBuild.class.getName();
	public GetRegiCodedBuild(Handler handler) {
		super(handler);
	}
	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb =new StringBuffer();
		sb.append(getHost());
		sb.append("api/sms/send-register.api");//获取注册验证码
		sb.append("?jsonStr=");
		// A null map, a missing key or an empty string all result in a URL that ends at
		// "?jsonStr=".
		if(param!=null){
			if(param.get("jsonStr")!=null){
				String area = (String) param.get("jsonStr");
				if(!area.equals("")){
					sb.append(area);
				}
			}
		}
		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement jsonElement,
			Map<String, String> header) {
		try{
			MyLog.Loge(TAG, jsonElement.toString());
			String obj = null;
			if(jsonElement.isJsonObject()  && jsonElement.getAsJsonObject().get("statusCode").getAsInt() == 1){
				obj = "1";
			}
			Message message = Message.obtain();
			// The normal path sends what 24 and arg1 10001. A reply that is not a JSON object also
			// takes this path, with a null obj.
			message.what = 24;
			message.arg1 = 10001;
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}catch(Exception e){
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			Message message = Message.obtain();
			// The exception path sends what 25 and arg1 10002, for example when statusCode is
			// absent and get returns null.
			message.what = 25;
			message.arg1 = 10002;
			message.obj = null;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}
		return true;
	}

}
