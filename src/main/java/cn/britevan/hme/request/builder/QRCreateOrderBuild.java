/*
 * Places an in-shop order and reports only whether the server accepted it. The reply's data is
 * never read. statusCode 1 sends what 116 with the string "1", any other code sends what 116 with
 * null, and an exception sends what 117 with null.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.JsonElement;

import java.util.Map;

public class QRCreateOrderBuild extends BaseBuild  {
	private final String TAG = QRCreateOrderBuild.class.getName();
	public QRCreateOrderBuild(Handler pHandler) {
		super(pHandler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost())
		  .append("api/order/cy/set-order-in-shop.api")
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
			String ret = null;
			if(jsonObj.isJsonObject()){
				int statusCode = jsonObj.getAsJsonObject().get("statusCode").getAsInt();
				if(statusCode==1){
					// The fixed "1" lets the receiver tell an accepted order from the null obj
					// sent for other status codes.
					ret = "1";
				}
			}

			Message message = Message.obtain();
			message.what = 116;
			message.arg1 = 10001;
			message.obj = ret;
			if(handler!=null){
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG,e.getMessage());
			Message msg = Message.obtain();
			msg.what = 117;
			msg.arg1 = 10002;
			msg.obj = null;
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}
		return true;
	}
}
