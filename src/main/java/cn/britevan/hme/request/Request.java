/*
 * Sends JSON HTTP requests through one shared Volley queue and routes each outcome back to the
 * BaseBuild that asked for it. reuqstData gets the URL from the builder, tags the request with the
 * builder's hash code and queues it. The success listener hands the decoded body and headers to
 * build.parse, and the error listener reports either a timeout or a general error. interruptThread
 * cancels queued requests by that same tag.
 */
package cn.britevan.hme.request;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.NetWork;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class Request {
	
	private final String TAG = Request.class.getName();
	private RequestQueue mQueue;
	private static Request instance;
	
	private Request() {
		mQueue = Volley.newRequestQueue(MyApplication.context);
		// The cache is emptied once, when the singleton is built, so responses cached in an
		// earlier run are not reused.
		mQueue.getCache().clear();
	}
	public static Request getInstance() {
		if (instance == null) {
			instance = new Request();
		}
		return instance;
	}
	
	public RequestQueue getQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(MyApplication.context);
		}
		return mQueue;
	}
	
	/**
	 * If the network check fails, nothing is queued and the builder gets the error at once on the
	 * caller's thread.
	 */
	public void reuqstData(Map<String, Object> objects,int requestType, final String str,final BaseBuild build) {
		MyLog.Logi(TAG, "into--[reuqstData]");
		if (NetWork.isNetworkAvailable(MyApplication.context)) {
			final String url = build.getRequestUrl(objects);
			MyLog.Logi(TAG, "into--[reuqstData]url--"+url);
			JsonObjectRequest jor = new JsonObjectRequest(requestType, url, str , new MyListener(build), new MyErrorListener(build));
			jor.setTag(build.hashCode());
			mQueue.add(jor);
		}else {
			if (build != null) {
				build.RequestError("网络出错");
			}
		}
	}
	
	class MyListener implements Response.Listener<NetworkResponse> {
		private BaseBuild build;
		public MyListener(BaseBuild build) {
			this.build = build;
		}
		@Override
		public void onResponse(NetworkResponse arg0){
			MyLog.Logi(TAG, "into--[onResponse]"+HttpHeaderParser.parseCharset(arg0.headers));
            try {
				// The body is always decoded as UTF-8; the charset parsed from the headers is only
				// logged.
				String jsonString = new String(arg0.data, "utf-8");
				build.parse(jsonString,arg0.headers);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		}
		
	}
	
	class MyErrorListener implements com.android.volley.Response.ErrorListener {
		private BaseBuild build;
		public  MyErrorListener(BaseBuild build) {
			this.build = build;
		}
		@Override
		public void onErrorResponse(VolleyError arg0) {
				arg0.printStackTrace();
				MyLog.Loge(TAG, "is error"+arg0.toString());
				if (build != null) {
					// A timeout is recognised only by the substring "Timeout" in the error text,
					// for example a TimeoutError's class name; every other error gets the general
					// message.
					if (arg0 != null && arg0.toString().indexOf("Timeout") >= 0) {
						build.RequestTimeoutError("请求超时");
					}else {
						build.RequestError("链接出错！");
					}
				}
		}
		
	}
	
	/**
	 * 取消带有指定标签的所有请求
	 * @param hashCode 请求标签
	 * @return 是否取消成功
	 */
	public boolean interruptThread(int hashCode) {
		MyLog.Logi(TAG, "--into--[interruptThread]tag:"+hashCode);
		boolean result = false;
		try {
			if (mQueue != null) {
				mQueue.cancelAll(hashCode);
			}
			// Also set when mQueue is null and nothing was cancelled, so true means only that no
			// exception occurred.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
