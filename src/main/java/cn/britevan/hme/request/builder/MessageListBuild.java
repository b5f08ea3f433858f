/*
 * Requests the message list and hands the parsed MessageListDO to the caller's Handler.
 * getRequestUrl adds the caller's jsonStr after the endpoint. parseParam deserializes the data
 * field only when statusCode is 1 and sends what 134, with a null obj for any other code or for a
 * reply that is not a JSON object. Any exception while reading the reply sends what 135 with a
 * null obj instead.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.model.MessageListDO;
import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MessageListBuild extends BaseBuild  {
	private final String TAG = MessageListBuild.class.getName();

	public MessageListBuild(Handler pHandler) {
		super(pHandler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost())
				.append("api/user/get-message-list.api?")
				.append("jsonStr=");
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
			MessageListDO  message = null;
			// A reply that is not a JSON object skips parsing but still reaches the success
			// message, so receivers must treat a null obj as no data.
			if(jsonObj.isJsonObject()){
				int statusCode = jsonObj.getAsJsonObject().get("statusCode").getAsInt();
				if(statusCode==1){
					Gson gson = new Gson();
					message = gson.fromJson(jsonObj.getAsJsonObject().get("data"), new TypeToken<MessageListDO>(){}.getType());
				}
			}

			Message mes = Message.obtain();
			mes.what = 134;
			mes.arg1 = 10001;
			mes.obj = message;
			// With no Handler the result is dropped without notice, and the method still returns
			// true.
			if(handler!=null){
				handler.sendMessage(mes);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG,e.getMessage());
			Message msg = Message.obtain();
			msg.what = 135;
			msg.arg1 = 10002;
			msg.obj = null;
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}
		return true;
	}
}
