/*
 * Submits edited user profile fields, carried in the caller's jsonStr query value, and posts the
 * outcome to the handler. The message is what 120 with obj "1" when statusCode is 1, what 120 with
 * a null obj for any other status, and what 121 with arg1 10002 when reading the reply throws.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.JsonElement;

import java.util.Map;

/**--------------------------------------------------------
 * 修改用户信息
 *---------------------------------------------------------*/

public class ChangeInfoBuild extends BaseBuild{
    
    private final String TAG = ChangeInfoBuild.class.getName();
	
	public ChangeInfoBuild(Handler handler) {
		super(handler);
	}
	
	@Override
	public String getRequestUrl(Map<String,Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost()).append("api/user/edit-user-info.api").append("?jsonStr=");
		//避免空数组出现
		if(param != null &&param.get("jsonStr") != null) {
			String area = (String)param.get("jsonStr");
			if(! area.equals("")){
				sb.append(area);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement jsonElement, Map<String, String> headers) {
		try{
    		MyLog.Loge(TAG, jsonElement.toString());
    		// Reading statusCode with getAsInt throws if the field is absent or not numeric, which
    		// sends the reply to the catch.
    		String res = null;
    		if (jsonElement.isJsonObject()
        		&& jsonElement.getAsJsonObject().get("statusCode").getAsInt() == 1) {
        		res = "1";
    		}
    		
    		// Message.obtain takes a Message from the shared pool; the receiver tells the outcomes
    		// apart by what and arg1.
    		Message message = Message.obtain();
    		message.what = 120;
    		message.arg1 = 10001;
    		message.obj = res;
    		if (handler != null) {
    			handler.sendMessage(message);
    		}
	    }catch (Exception e) {
	    	e.printStackTrace();
	    	MyLog.Loge(TAG, e.getMessage());
    		Message message = Message.obtain();
    		message.what = 121;
    		message.arg1 = 10002;
    		message.obj = null;
    		if(handler != null){
    			handler.sendMessage(message);	
    		}
	    }
		return true;
	}
}
