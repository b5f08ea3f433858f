/*
 * Base for request handlers that turn a server reply into Handler messages. parse reads the text
 * as JSON with Gson and hands the tree and response headers to the subclass's parseParam.
 * RequestError and RequestTimeoutError report transport failures. Every message sent here uses
 * what 1, with the status code in arg1 and a text in obj, and nothing is sent when handler is
 * null.
 */
package cn.britevan.hme.request;

import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.MyApplication;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

public abstract  class BaseBuild
{
	final String NODE = "data";
	public Handler     handler = null;   //把信息提供给主线程
	public static final int Request_Success       = 10001;    //请求成功
	public static final int Request_Error         = 10002;     //请求失败
	public static final int Request_NetWork_Error = 10003;    //网络问题请求错误
	public static final int Request_Timeout_Error = 10004;    //请求超时
	public String      header = "";

	
	public BaseBuild(Handler handler)
	{
		this.handler = handler;
	}
	
	/*
	 * 返回数据的解析,把解析完成后的数据回传
	 */
	public void parse(String jsonString,Map<String,String> header)
	{
		// Any exception, whether from malformed JSON or thrown inside parseParam, becomes a
		// Request_Error message with obj "fail". The boolean that parseParam returns is ignored
		// here.
		try
		{			
			JsonParser parser = new JsonParser();			
			JsonElement element = parser.parse(jsonString);
			parseParam(element,header);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Message msgMessage = Message.obtain();
		    msgMessage.what = 1;
			msgMessage.arg1 = Request_Error;
			msgMessage.obj = "fail";
			if(null != handler) handler.sendMessage(msgMessage);
		}		
	}
	


	public void RequestError(String error)
	{
		Message msgMessage = Message.obtain();
	    msgMessage.what = 1;
		msgMessage.arg1 = Request_NetWork_Error;
		msgMessage.obj = error;
		if(null != handler) handler.sendMessage(msgMessage);
	}
	
	public void RequestTimeoutError(String error)
	{
		Message msgMessage = Message.obtain();
	    msgMessage.what = 1;
		msgMessage.arg1 = Request_Timeout_Error;
		msgMessage.obj = error;
		if(null != handler) handler.sendMessage(msgMessage);
	}
	/**
	 * Base of every request URL: the app's server setting, which the current program's requests use.
	 */
	protected static String getHost()
	{
		return MyApplication.getHtmlUitls().getData_url();
	}
	/*
	 * 请求的URL地址
	 */
	public abstract String getRequestUrl(Map<String,Object> params);
	/*
	 * 得到JsonElement后，要解析的数据
	 */
	public abstract boolean parseParam(JsonElement element,Map<String,String> header);
}
