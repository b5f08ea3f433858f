/*
 * Receives a request's result as a JSONObject, or an error message.
 */
package cn.britevan.hme.interfaces;

import org.json.JSONObject;

/**
 * http请求用于接收返回解析成JSONOject的接口类
 *
 */
public interface HttpCallback {
	
	public void onBack(JSONObject result);
	
	public void onError(String msg);

}
