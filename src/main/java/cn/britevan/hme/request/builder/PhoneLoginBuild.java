/*
 * Logs in by phone number and passes the returned UserDO to the caller's Handler. The URL carries
 * the caller's jsonStr after the endpoint. For statusCode 1 the user is read from the user field
 * inside data and sent with what 6. Other codes send what 6 with null, and an exception sends what
 * 7 with null.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.model.UserDO;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class PhoneLoginBuild extends BaseBuild  {
	private final String TAG = PhoneLoginBuild.class.getName();
	public PhoneLoginBuild(Handler pHandler) {
		super(pHandler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost())
		  .append("api/user/login-by-phone.api")
		  .append("?jsonStr=");
		String jsonStr = null;
		if(param!=null&&param.get("jsonStr")!=null){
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
			UserDO userInfor = null;
			if(jsonObj.isJsonObject()){
				int statusCode = jsonObj.getAsJsonObject().get("statusCode").getAsInt();
				if(statusCode==1){
					Gson gson = new Gson();
					// The user object sits one level down, under data.user. If data is missing or
					// is not a JSON object, this line throws and the failure message goes out.
					userInfor = gson.fromJson(jsonObj.getAsJsonObject().get("data").getAsJsonObject().get("user"), new TypeToken<UserDO>(){}.getType());
				}
			}

			Message message = Message.obtain();
			message.what = 6;
			message.arg1 = 10001;
			message.obj = userInfor;
			if(handler!=null){
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG,e.getMessage());
			Message msg = Message.obtain();
			msg.what = 7;
			msg.arg1 = 10002;
			msg.obj = null;
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}
		return true;
	}
}
