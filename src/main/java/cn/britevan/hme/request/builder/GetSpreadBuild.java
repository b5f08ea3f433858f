/*
 * Fetches the list of incoming credit records and delivers it to a Handler as a Spread.
 * getRequestUrl builds the spread-list URL from the host and the caller's jsonStr. parseParam
 * checks statusCode, deserializes "data" with Gson, and posts the object or null. The outcome is
 * carried only by the Message, since true is always returned.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.model.Spread;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * @description:获取入账流水列表
 */
public class GetSpreadBuild extends BaseBuild {
	private final String TAG = GetSpreadBuild.class.getName();
	public GetSpreadBuild(Handler handler) {
		super(handler);
	}
	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb =new StringBuffer();
		sb.append(getHost());
		sb.append("api/user/get-spread-list.api");// 获取入账流水列表
		sb.append("?jsonStr=");
		// A null or empty jsonStr leaves the query value blank. Any other value is appended
		// exactly as given.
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
			Spread obj = null;
			if(jsonElement.isJsonObject()  && jsonElement.getAsJsonObject().get("statusCode").getAsInt() == 1){
				Gson gson = new Gson();
				// The whole "data" member becomes one Spread object. An absent "data" yields null,
				// and a type mismatch makes Gson throw into the catch block.
				obj = gson.fromJson(jsonElement.getAsJsonObject().get("data"), new TypeToken<Spread>(){}.getType());
			}
			Message message = Message.obtain();
			message.what = 88;
			message.arg1 = 10001;
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}catch(Exception e){
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			Message message = Message.obtain();
			// what 89 with arg1 10002 marks a reply that could not be read. A null obj sent with
			// what 88 means the reply was read but produced no data.
			message.what = 89;
			message.arg1 = 10002;
			message.obj = null;
			if (handler != null) {
				handler.sendMessage(message);
			}
		}
		return true;
	}

}
