/*
 * Fetches the URL stored in sortUrl and forwards the raw reply text to the caller's Handler. The
 * request map is ignored. setSortUrl must run before getRequestUrl, because the stored string is
 * used as the whole URL. parseParam sends the full JSON text with what 256, or null with what 257
 * when reading throws.
 */
package cn.britevan.hme.request.builder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.britevan.hme.request.BaseBuild;
import cn.britevan.hme.utils.MyLog;

import com.google.gson.JsonElement;

import java.util.Map;

public class QRLongUrlBuild extends BaseBuild  {
	private final String TAG = QRLongUrlBuild.class.getName();
	public String sortUrl = null;
	public QRLongUrlBuild(Handler pHandler) {
		super(pHandler);
	}

	public void setSortUrl(String sortUrl){
		this.sortUrl = sortUrl;
	}
	public String getSortUrl(){
		return this.sortUrl;
	}
	@Override
	public String getRequestUrl(Map<String, Object> param) {
		StringBuffer sb = new StringBuffer();
		// If sortUrl was never set, StringBuffer.append(null) gives the text "null" as the URL.
		sb.append(sortUrl);
		return sb.toString();
	}

	@Override
	public boolean parseParam(JsonElement jsonObj,Map<String, String> httpHeader) {
		try {
			MyLog.Loge(TAG,jsonObj.toString());
			Log.d("----ResponseValue--",jsonObj.toString());
			// The text is taken before the status check, so the message carries the whole reply
			// rather than one field. A reply that is not a JSON object is forwarded with no check
			// at all.
			String shopId = jsonObj.toString();
			if(jsonObj.isJsonObject()){
				// throws when the response carries no statusCode
				jsonObj.getAsJsonObject().get("statusCode").getAsInt();
			}

			Message message = Message.obtain();
			message.what = 256;
			message.arg1 = 10001;
			message.obj = shopId;
			if(handler!=null){
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG,e.getMessage());
			Message msg = Message.obtain();
			msg.what = 257;
			msg.arg1 = 10002;
			msg.obj = null;
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}
		return true;
	}

	/**
	 * Replaces the inherited parse with one that only logs the raw string, so the inherited parse
	 * logic does not run for this builder.
	 */
	@Override
	public void parse(String jsonString, Map<String, String> httpHeader){
		Log.d("--PARSE--",jsonString);
	}
}
