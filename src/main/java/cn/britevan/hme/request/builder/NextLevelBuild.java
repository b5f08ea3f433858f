/*
 * Requests the user's next-level data and passes the parsed NextLevel to the caller's Handler. The
 * URL is the host and endpoint followed by the caller's jsonStr. A statusCode of 1 fills the
 * result from data. Any other code sends what 144 with null, and an exception while reading sends
 * what 145 with null.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.model.NextLevel;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class NextLevelBuild extends BaseBuild  {
	private final String TAG = NextLevelBuild.class.getName();
	public NextLevelBuild(Handler pHandler) {
		super(pHandler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost())
		  .append("api/user/get-user-next-level.api")
		  .append("?jsonStr=");
		String jsonStr = null;
		if(param!=null&&param.get("jsonStr")!=null){
			// The cast expects a String under jsonStr; any other type throws ClassCastException
			// out of getRequestUrl, because getRequestUrl has no catch.
			jsonStr =   (String)param.get("jsonStr");
			if(!jsonStr.equals("")){
				sb.append(jsonStr);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement jsonObj,Map<String, String> httpHeader) {
		try {
			MyLog.Loge(TAG,jsonObj.toString());
			NextLevel order = null;
			if(jsonObj.isJsonObject()){
				// A missing statusCode makes getAsInt run on null and throw, so the catch below
				// sends the failure message.
				int statusCode = jsonObj.getAsJsonObject().get("statusCode").getAsInt();
				if(statusCode==1){
					Gson gson = new Gson();
					order = gson.fromJson(jsonObj.getAsJsonObject().get("data"), new TypeToken<NextLevel>(){}.getType());
				}
			}

			Message message = Message.obtain();
			message.what = 144;
			message.arg1 = 10001;
			message.obj = order;
			if(handler!=null){
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG,e.getMessage());
			Message msg = Message.obtain();
			msg.what = 145;
			msg.arg1 = 10002;
			msg.obj = null;
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}
		return true;
	}
}
