/*
 * Changes the pay password by checking the old pay password. It splits success from refusal like
 * the random-code builder but uses its own codes. getRequestUrl attaches the caller's jsonStr.
 * parseParam posts what 112 with obj "1" on statusCode 1, and what 113 with arg1 10002 otherwise.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.JsonElement;

import java.util.Map;

/**--------------------------------------------------------
 * 密码修改
 *---------------------------------------------------------*/

public class ChangePwdByPwdBuild extends BaseBuild{
    
    private final String TAG = ChangePwdByPwdBuild.class.getName();
	
	public ChangePwdByPwdBuild(Handler handler) {
		super(handler);
	}
	
	@Override
	public String getRequestUrl(Map<String,Object> param) {
		StringBuffer sb = new StringBuffer();
		sb.append(getHost()).append("api/user/edit-paypwd-by-oldpaypwd.api").append("?jsonStr=");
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
        try {
            MyLog.Loge(TAG, jsonElement.toString());
            if (jsonElement.isJsonObject()
                && jsonElement.getAsJsonObject().get("statusCode").getAsInt() == 1) {
                String res = "1";
                Message message = Message.obtain();
                message.what = 112;
                message.arg1 = 10001;
                message.obj = res;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            } else {
                // For a refusal such as statusCode 0, obj becomes the reply's message text; a
                // non-object reply or a missing message field throws instead.
                String res = jsonElement.getAsJsonObject().get("message").getAsString();
                Message message = Message.obtain();
                message.what = 113;
                message.arg1 = 10002;
                message.obj = res;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());
            Message message = Message.obtain();
            // Exceptions reuse what 113 with a null obj, so a null obj is the only sign that the
            // reply itself could not be read.
            message.what = 113;
            message.arg1 = 10002;
            message.obj = null;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
        return true;
    }
}
