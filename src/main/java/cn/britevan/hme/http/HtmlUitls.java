/*
 * Sends the app's HTTP requests through the xUtils HttpUtils client and passes their JSON replies
 * to HttpCallback listeners. Most xUtils overloads sign a parameter map with getRequestBody and
 * post it as a single jsonStr field to getData_url plus an API method. Each registers a Requester,
 * with an activity or with RequestManager, keyed by the anonymous RequestCallBack instance, so
 * that callback can later find the caller's HttpCallback and clean up. Registration must happen
 * before send. Static helpers probe a URL, resolve a short link and read a query parameter on
 * worker threads, and getMapParams builds an MD5-signed map.
 */
package cn.britevan.hme.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.AppManager;
import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.Requester;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.HttpCacheUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits from Constants so TEST can be read unqualified; each instance holds the two server URLs
 * read from resources and a Gson created on first use.
 */
public class HtmlUitls extends Constants {
	
	/**
	 * Used for the connectivity check that runs before every request and for reading localized
	 * error strings.
	 */
	private MyApplication mContext;
	/**
	 * Stays null until the first toJson call, then is reused for every later serialization.
	 */
	private Gson mGson;
	
	/**
	 * Both URLs are read once here, and getData_url picks between them on every call, so changing
	 * TEST at runtime switches servers without rebuilding this object.
	 */
	public HtmlUitls(MyApplication context) {
		this.mContext = context;
		dataTest_url = context.getResources().getString(R.string.test_data_url);
		data_url = context.getResources().getString(R.string.server_data_url);
	}

	/**	数据网络 */
	private String dataTest_url;
	/**
	 * Every signed xUtils overload builds its endpoint as this base (or the test base) followed by
	 * the ApiMethod string.
	 */
	private String data_url;
	/**
	 * Returns the test URL whenever the inherited TEST flag is true, otherwise the production URL.
	 */
	public String getData_url() {
		if (TEST) {
			return dataTest_url;
		} else {
			return data_url;
		}
	}

	/**
	 * Set and read only through its accessors; no request in this class uses it.
	 */
	private String token_url;
	public String getToken_url() {
		return token_url;
	}
	public void setToken_url(String token_url) {
		this.token_url = token_url;
	}

	/** 获取长链接成功 */
	public static int GET_LONG_URL_SUCCESS = 0;
	/** 获取长链接失败 */
	public static int GET_LONG_URL_FAILD = -1;

	/**
	 * Runs on a new thread because Android does not allow network calls on the main thread. It
	 * always posts exactly one message with what 0 and a Boolean obj, and the handler's looper
	 * receives it.
	 */
	public static void checkURL(final String url, final Handler handler) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean value = false;
				try {
					URL ul = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) ul.openConnection();
					// Any status other than 200, for example 404 or 500, leaves value false. A
					// malformed URL or an IOException also leaves it false, because the catches
					// only print.
					if (conn.getResponseCode() != 200) {
						value = false;
					} else {
						value = true;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Posted after the try block, so failure cases still report false instead of
				// leaving the handler waiting.
				Message message = Message.obtain();
				message.what = 0;
				message.obj = value;
				handler.sendMessage(message);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 短域名转换成长域名地址
	 */
	public static void getLongUrlByShortUrl(final String url, final Handler handler) {
		// On success it posts what 0 with the Location value, or what 1 with an empty string when
		// the reply has no Location header. If execute or anything before sendMessage throws, no
		// message is posted at all.
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				try {
					DefaultHttpClient myclient = new DefaultHttpClient();
					// 拒绝自动重定向
					myclient.setRedirectHandler(new DefaultRedirectHandler() {
						// Returning false stops redirect following, so execute returns the 3xx
						// reply itself and its Location header stays readable instead of being
						// consumed by the client.
						@Override
						public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
							return false;
						}
					});

					HttpGet myget = new HttpGet(url);
					HttpResponse response = myclient.execute(myget);

					// 真实的路径
					String longUrl = null;
					// Takes the first non-null Location header. A plain 200 reply has none, so
					// longUrl stays null and the what 1 branch runs.
					Header[] headers = response.getHeaders("Location");
					for (Header header : headers) {
						if (header != null) {
							longUrl = header.getValue();
							break;
						}
					}

					if (longUrl != null) {
						msg.what = 0;
						msg.obj = longUrl;
					} else {
						msg.what = 1;
						msg.obj = "";
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns null for a malformed URL or a URL without a query. The first pair that matches wins,
	 * and its value is returned as it appears in the raw query, without decoding.
	 */
	public static String getHttpParm(String urlStr, String key) {
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		String query = url.getQuery();
		if (query == null) {
			return null;
		}
		String[] strs = query.split("&");
		if (strs != null) {
			for (int i = 0; i < strs.length; i++) {
				// Compares in lower case, so key "id" matches "ID=7". For the query "a=1&ID=7",
				// the second pair matches and the substring of length-3 onward gives "7".
				if (strs[i].toLowerCase(Locale.getDefault()).indexOf((key + "=").toLowerCase(Locale.getDefault())) != -1) {
					String value = strs[i].substring((key + "=").length());
					return value;
				}
			}
		} else {
			return null;
		}
		return null;
	}
	
 
	/**
	 * Posts form fields and files to an absolute url. A request succeeds only when statusCode is
	 * 10000, and errmsg is unicode-decoded before it is reported. Registration goes to whatever
	 * AppManager reports as the current activity at send time.
	 */
	public void xUtils(HttpRequest.HttpMethod httpMethod, String url, Map<String, String> map, List<String> fList, final HttpCallback httpcallback){
		if (!mContext.isNetworkConnected()) {
			if (httpcallback != null) {
				httpcallback.onError(mContext.getResources().getString(R.string.network_disable));
			}
			return;
		}
		RequestParams params = null;
		if (null==params) {
			params = new RequestParams("UTF-8");
			if (map != null && !map.isEmpty()) {
				Set<String> keyset = map.keySet();
				Iterator<String> iters = keyset.iterator();
				while (iters.hasNext()) {
					String key = iters.next();
					String value = map.get(key);
					// A pair is sent only when its value is non-empty and its key is not
					// secret_token in any letter case. Both checks are evaluated because the
					// operator is the non-short-circuit &.
					Boolean isEffective = (!StringUtils.isEmpty(value)) & (!key.equalsIgnoreCase("secret_token"));
					if (isEffective) {
						
						params.addBodyParameter(key, value);
					}
				}
				// Files are attached inside the map check, so with a null or empty map no files
				// are sent even when fList has paths.
				if(fList!=null&&!fList.isEmpty()){
					for (int i = 0; i < fList.size(); i++) {
						// Parts are named by list position: two paths become file0 and file1.
						params.addBodyParameter("file" + i, new File(fList.get(i)));
					}
				}
			}
		}
		
		// The constructor argument sets a 10-second connection timeout, and configSoTimeout sets
		// the same limit for reads.
		HttpUtils client = new HttpUtils(10000);
		client.configSoTimeout(10000);
		final RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// The map entry exists only if a current activity existed at send time. Without
				// one, a failure reaches no HttpCallback.
				if (MyApplication.getRequestHashMap().get(this) != null) {
					final HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
					if (httpcallback != null) {
						httpcallback.onError("数据加载失败");
					}
					// Drops the Requester from its activity and then the map entry, so the
					// finished callback is not kept alive or found again.
					MyApplication.getRequestHashMap().get(this).removeRequester(this);
					MyApplication.getRequestHashMap().remove(this);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String jsonContent = responseInfo.result;
				try {
					// A reply that is not JSON is only logged. No HttpCallback method runs, but
					// the cleanup below still happens.
					if (StringUtils.isJsonFormat(jsonContent)) {
						JSONObject response = new JSONObject(jsonContent);
						final int status = response.optInt("statusCode");
						// getString throws when errmsg is absent, which sends control to the catch
						// and reports the generic load-failure text.
						final String errmsg = StringUtils.unicodeToString(response.getString("errmsg").trim());
						if (MyApplication.getRequestHashMap().get(this) != null) {

							HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
							if (null != httpcallback) {
								// optInt yields 0 when statusCode is missing or not numeric, so
								// such replies go to onError rather than onBack.
								if (status == 10000) {
									httpcallback.onBack(response);
								} else {
									httpcallback.onError(errmsg);
								}
							}
						}
						LogUtils.i("====返回状态码=====" + status + "\n====返回状态消息=====" + errmsg);
					} else {
						LogUtils.e("jsonContent不是合法Json");
					}
				} catch (Exception e) {
					if (MyApplication.getRequestHashMap().get(this) != null) {
						final HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
						if (httpcallback != null) {
							httpcallback.onError("数据加载失败");
						}
					}
				}
				
				// Runs after both the normal path and the catch, so every successful transport
				// reply releases its registration once.
				if (MyApplication.getRequestHashMap().get(this) != null) {
					MyApplication.getRequestHashMap().get(this).removeRequester(this);
					MyApplication.getRequestHashMap().remove(this);
				}
			}
		};
		
		if(AppManager.getAppManager().getCurrentActivity()!=null){
			Requester requester = new Requester();
			requester.setHttpUtils(client);
			requester.setRequestCallBack(requestCallBack);
			requester.setHttpcallback(httpcallback);
			AppManager.getAppManager().getCurrentActivity().addRequester(requester);
			// The RequestCallBack instance itself is the key; its onSuccess and onFailure look
			// themselves up with this.
			MyApplication.getRequestHashMap().put(requestCallBack, AppManager.getAppManager().getCurrentActivity());
		}
		client.send(httpMethod, url , params, requestCallBack);
	}
	
	/**
	 * Does nothing at all, not even a callback, when RequestManager.isRepeat judges current and
	 * pre to be a repeat. Otherwise it sends a signed jsonStr request tracked in RequestManager's
	 * list. A reply succeeds only when statusCode is 1, and the error text comes from message.
	 */
	public void xUtils(Object current, Object pre, final HttpRequest.HttpMethod httpMethod, final String ApiMethod, Map<String, Object> map, String[] macMap,final HttpCallback httpcallback){
		boolean isRepeat = RequestManager.isRepeat(current, pre);
		if(!isRepeat){
			if (!mContext.isNetworkConnected()) {
				if (httpcallback != null) {
					httpcallback.onError(mContext.getResources().getString(R.string.network_disable));
				}
				return;
			}
			
			HttpUtils client = new HttpUtils(10000);
			client.configSoTimeout(10000);
			final RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Loggers.e("zwz onFailure=" + msg);
					// The Requester is looked up and removed before the caller is told, so a
					// failure is reported at most once.
					Requester requester = RequestManager.getRequester(this);
					RequestManager.removeRequester(requester);
					
					if(requester!=null){
						HttpCallback httpcallback = requester.getHttpcallback();
						httpcallback.onError("数据加载失败");
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// When RequestManager no longer holds this callback's Requester, the reply is
					// dropped without notifying anyone.
					Requester requester = RequestManager.getRequester(this);
					if(requester!=null){
						RequestManager.removeRequester(requester);
						HttpCallback httpcallback = requester.getHttpcallback();
						
						final String jsonContent = responseInfo.result;
						Loggers.e("zwz onSuccess=" + jsonContent);
						String errmsg = "";
						try {
							JSONObject response = new JSONObject(jsonContent);
							int status = response.optInt("statusCode");
							if (null != httpcallback) {
								if(status==1){
									httpcallback.onBack(response);
								}else{
									// getString throws when message is missing, so such a reply
									// reaches the catch and the generic failure text.
									httpcallback.onError(response.getString("message").trim());
								}
								LogUtils.i("====返回状态码=====" + status + "\n====返回状态消息=====" + errmsg);
							} else {
								LogUtils.e("jsonContent不是合法Json");
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (httpcallback != null) {
								httpcallback.onError("数据加载失败");
							}
						}
					}
				}
			};
			
			// The base comes from the shared instance held by MyApplication, not from this object,
			// so the shared instance's TEST choice applies.
			String url = MyApplication.getHtmlUitls().getData_url()+ApiMethod;
			// getRequestBody adds signing fields to map, so the caller's map is changed after this
			// call.
			String bodys = getRequestBody(map, macMap);
			
			RequestParams request = new RequestParams();
			// The whole signed JSON object travels as the value of one form field named jsonStr.
			request.addBodyParameter("jsonStr", bodys);
			Loggers.e("request " + toJson(request));
			Loggers.e("url " + url);
			
			Requester requester = new Requester();
			requester.putRequestObject(requester);
			requester.putTouchObject(pre);
			requester.setHttpcallback(httpcallback);
			requester.setHttpUtils(client);
			requester.setRequestCallBack(requestCallBack);
			// Joined to the list before send so that getRequester(this) in either callback can
			// find it.
			RequestManager.getRequestList().add(requester);
			
			client.send(httpMethod, url , request, requestCallBack);
		}
	}
	
	/**
	 * Sends a signed jsonStr request with no registration anywhere. The HttpCallback is captured
	 * directly, so it runs on reply whatever state its caller is in, and success again means
	 * statusCode 1.
	 */
	public void xUtils(Object baseActivity, final HttpRequest.HttpMethod httpMethod, String ApiMethod, Map<String, Object> map, String[] macMap,final HttpCallback httpcallback){
		if (!mContext.isNetworkConnected()) {
			if (httpcallback != null) {
				httpcallback.onError(mContext.getResources().getString(R.string.network_disable));
			}
			return;
		}
		
		HttpUtils client = new HttpUtils(10000);
		client.configSoTimeout(10000);
		final RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Loggers.e("zwz onFailure=" + msg);
				// With no registry to consult, failures go straight to the captured HttpCallback
				// when it is non-null.
				if(httpcallback!=null){
					httpcallback.onError("数据加载失败");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String jsonContent = responseInfo.result;
				Loggers.e("zwz onSuccess=" + jsonContent);
				String errmsg = "";
				try {
					JSONObject response = new JSONObject(jsonContent);
					int status = response.optInt("statusCode");
					if (null != httpcallback) {
						if(status==1){
							httpcallback.onBack(response);
						}else{
							httpcallback.onError(response.getString("message").trim());
						}
						LogUtils.i("====返回状态码=====" + status + "\n====返回状态消息=====" + errmsg);
					} else {
						LogUtils.e("jsonContent不是合法Json");
					}
				} catch (Exception e) {
					Loggers.e("zwz Exception=" + e.toString());
					if (httpcallback != null) {
						httpcallback.onError("数据加载失败");
					}
				}
			}
		};
		
		String url = MyApplication.getHtmlUitls().getData_url()+ApiMethod;
		String bodys = getRequestBody(map, macMap);
		
		RequestParams request = new RequestParams();
		request.addBodyParameter("jsonStr", bodys);
		Loggers.e("request " + toJson(request));
		Loggers.e("url " + url);
		
		client.send(httpMethod, url , request, requestCallBack);
	}
	
	/**
	 * Signed jsonStr request with an optional local cache. map must be non-null because it is read
	 * at once. When map holds loc_cache, any stored reply for the same call is delivered before
	 * the network request is made.
	 */
	public void xUtils(final OldBaseActivity baseActivity, final HttpRequest.HttpMethod httpMethod, String ApiMethod, Map<String, Object> map, String[] macMap,final HttpCallback httpcallback){
		
		HttpUtils client = new HttpUtils(10000);
		RequestParams request = new RequestParams();
		
		boolean isHttpCache = false;
		// Both flag keys are removed before the cache key is built, so the key is ApiMethod
		// followed by the JSON of the real parameters only.
		if(map.get("loc_cache")!=null){
			map.remove("loc_cache");
			// Deletes the stored reply first, so the lookup below misses and only the network
			// reply is delivered.
			if(map.get("clear_cache")!=null){
				map.remove("clear_cache");
				HttpCacheUtil.removeHttpCache(ApiMethod + toJson(map));
			}
			Loggers.e("加入缓存队列:" + ApiMethod + toJson(map));
			String value = HttpCacheUtil.getHttpCache(ApiMethod + toJson(map));
			// The cached JSON goes to onBack synchronously, before the connectivity check. An
			// offline caller therefore gets the cached data and then the network_disable error.
			if(value!=null){
				Loggers.e("数据库中已缓存:" + ApiMethod + toJson(map));
				try {
					httpcallback.onBack(new JSONObject(value));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			isHttpCache = true;
		}
		
		if (!mContext.isNetworkConnected()) {
			if (httpcallback != null) {
				httpcallback.onError(mContext.getResources().getString(R.string.network_disable));
			}
			return;
		}
		
		client.configSoTimeout(10000);
		final RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				Loggers.e("zwz onFailure=" + msg);
				if (MyApplication.getRequestHashMap().get(this) != null) {
					final HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
					if (httpcallback != null) {
						httpcallback.onError("数据加载失败");
					}
					MyApplication.getRequestHashMap().get(this).removeRequester(this);
					MyApplication.getRequestHashMap().remove(this);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String jsonContent = responseInfo.result;
				Loggers.e("zwz onSuccess=" + jsonContent);
				try {
					if (StringUtils.isJsonFormat(jsonContent)) {
						JSONObject response = new JSONObject(jsonContent);
						final int status = response.optInt("statusCode");
						final String errmsg = response.getString("message").trim();
						if (MyApplication.getRequestHashMap().get(this) != null) {

							HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
							if (null != httpcallback) {
								if (status == 1) {
									Requester r = MyApplication.getRequestHashMap().get(this).getRequester(this);
									// For a cached request, the reply is stored and delivered only
									// when it differs from the stored text. An identical reply
									// triggers no second onBack, because the caller already has
									// that data.
									if(r!=null&&r.isHttpCache()){
										String h = HttpCacheUtil.getHttpCache(r.getHttpCacheKey()); 
										if(!jsonContent.equals(h)){
											HttpCacheUtil.putHttpCache(r.getHttpCacheKey(), jsonContent);
											httpcallback.onBack(response);
										}
									}else{
										httpcallback.onBack(response);
									}
								} else {
									httpcallback.onError(errmsg);
								}
							}
						}
						LogUtils.i("====返回状态码=====" + status + "\n====返回状态消息=====" + errmsg);
					} else {
						LogUtils.e("jsonContent不是合法Json");
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (MyApplication.getRequestHashMap().get(this) != null) {
						final HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
						if (httpcallback != null) {
							httpcallback.onError("数据解析异常");
						}
					}
				}
				
				if (MyApplication.getRequestHashMap().get(this) != null) {
					MyApplication.getRequestHashMap().get(this).removeRequester(this);
					MyApplication.getRequestHashMap().remove(this);
				}
			}
		};
		
		if(baseActivity!=null){
			Requester requester = new Requester();
			requester.setHttpUtils(client);
			requester.setRequestCallBack(requestCallBack);
			requester.setHttpcallback(httpcallback);
			// Cache flags are set only when an activity is given. With a null activity there is no
			// Requester, no map entry, and no callback at all on reply.
			if(isHttpCache){
				requester.setHttpCache(isHttpCache);
				// The key is taken before getRequestBody adds timestamp and mac. That keeps it the
				// same across calls, so it matches the key used for the lookup above.
				requester.setHttpCacheKey(ApiMethod + toJson(map));
			}
			baseActivity.addRequester(requester);
			MyApplication.getRequestHashMap().put(requestCallBack, baseActivity);
		}
		
		String url = MyApplication.getHtmlUitls().getData_url()+ApiMethod;
		String bodys = getRequestBody(map, macMap);
		
		request.addBodyParameter("jsonStr", bodys);
		Loggers.e("request " + toJson(request));
		Loggers.e("url " + url);
		
		client.send(httpMethod, url , request, requestCallBack);
	}
	
	/**
	 * Same flow as the activity overload but without caching. The reply is also parsed into a
	 * HashMap through JsonUtil just to log its size, and any parse failure there reports the
	 * parse-error text.
	 */
	public void xUtils(int test, OldBaseActivity baseActivity, final HttpRequest.HttpMethod httpMethod, String ApiMethod, Map<String, Object> map, String[] macMap,final HttpCallback httpcallback){
		if (!mContext.isNetworkConnected()) {
			if (httpcallback != null) {
				httpcallback.onError(mContext.getResources().getString(R.string.network_disable));
			}
			return;
		}
		
		HttpUtils client = new HttpUtils(10000);
		client.configSoTimeout(10000);
		final RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Loggers.e("zwz onFailure=" + msg);
				if (MyApplication.getRequestHashMap().get(this) != null) {
					final HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
					if (httpcallback != null) {
						httpcallback.onError("数据加载失败");
					}
					MyApplication.getRequestHashMap().get(this).removeRequester(this);
					MyApplication.getRequestHashMap().remove(this);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String jsonContent = responseInfo.result;
				Loggers.e("zwz onSuccess=" + jsonContent);
				try {
					if (StringUtils.isJsonFormat(jsonContent)) {
						// The cast is unchecked, and the map is used only for the log line that
						// follows.
						Map<String, Object> temps = (HashMap<String, Object>) JsonUtil.fromJson(jsonContent, new TypeToken<HashMap<String, Object>>(){}.getType());
						Loggers.e("解析通过 ====="+temps.size());
						
						JSONObject response = new JSONObject(jsonContent);
						final int status = response.optInt("statusCode");
						final String errmsg = response.getString("message").trim();
						if (MyApplication.getRequestHashMap().get(this) != null) {

							HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
							if (null != httpcallback) {
								if (status == 1) {
									httpcallback.onBack(response);
								} else {
									httpcallback.onError(errmsg);
								}
							}
						}
						LogUtils.i("====返回状态码=====" + status + "\n====返回状态消息=====" + errmsg);
					} else {
						LogUtils.e("jsonContent不是合法Json");
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (MyApplication.getRequestHashMap().get(this) != null) {
						final HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
						if (httpcallback != null) {
							httpcallback.onError("数据解析异常");
						}
					}
				}
				
				if (MyApplication.getRequestHashMap().get(this) != null) {
					MyApplication.getRequestHashMap().get(this).removeRequester(this);
					MyApplication.getRequestHashMap().remove(this);
				}
			}
		};
		
		if(baseActivity!=null){
			Requester requester = new Requester();
			requester.setHttpUtils(client);
			requester.setRequestCallBack(requestCallBack);
			requester.setHttpcallback(httpcallback);
			
			baseActivity.addRequester(requester);
			MyApplication.getRequestHashMap().put(requestCallBack, baseActivity);
		}
		
		String url = MyApplication.getHtmlUitls().getData_url()+ApiMethod;
		String bodys = getRequestBody(map, macMap);
		
		RequestParams request = new RequestParams();
		request.addBodyParameter("jsonStr", bodys);
		Loggers.e("request " + toJson(request));
		Loggers.e("url " + url);
		
		client.send(httpMethod, url , request, requestCallBack);
	}

	/**
	 * Creates the shared Gson on first use; later calls reuse it.
	 */
	public String toJson(Object obj){
		if(mGson==null){
			mGson = new Gson();
		}
		return mGson.toJson(obj);
	}
	/**
	 * Builds the mac string as the client number, versionName, the values of the macMap fields in
	 * array order, the timestamp and a fixed key, then hashes it with Tools.MD5. It writes
	 * clientNo, timestamp, mac and version into the caller's map, replacing any same-named
	 * entries, and returns the map as JSON. map must be non-null.
	 */
	public String getRequestBody(Map<String, Object> map, String[] macMap) {
		// One clock read feeds both the mac and the timestamp field, so the server can rebuild the
		// same string.
		long time = System.currentTimeMillis();
		//mac = md5(clientNo+version+参与签名字段信息+timestamp+私钥)
		StringBuffer mac = new StringBuffer();
		mac.append("1003").append(Constants.versionName);
		if (macMap != null) {
			for (int i = 0; i < macMap.length; i++) {
				// A field missing from map is appended as "null" by StringBuffer, so the mac still
				// forms; a server would have to build the same text to match.
				mac.append(map.get(macMap[i]));
			}
		}
		mac.append(time).append("YOUR_API_SECRET");
		String macmd5 = Tools.MD5(mac.toString());
		map.put("clientNo","1003");
		map.put("timestamp",time);
		map.put("mac",macmd5);
		map.put("version",Constants.versionName);
		String params = toJson(map);
		return params;
	}
	
	/**
	 * Posts form fields and files to an absolute url, like the first overload. It registers with
	 * the given activity rather than the current one, treats statusCode 10000 as success, and
	 * reads errmsg.
	 */
	public void xUtils(final OldBaseActivity baseActivity, final HttpRequest.HttpMethod httpMethod, String url, Map<String, String> map, List<String> fList,final HttpCallback httpcallback){
		if (!mContext.isNetworkConnected()) {
			if (httpcallback != null) {
				httpcallback.onError(mContext.getResources().getString(R.string.network_disable));
			}
			return;
		}
		RequestParams params = null;
		if (null==params) {
			params = new RequestParams("UTF-8");
			if (map != null && !map.isEmpty()) {
				Set<String> keyset = map.keySet();
				Iterator<String> iters = keyset.iterator();
				while (iters.hasNext()) {
					String key = iters.next();
					String value = map.get(key);
					Boolean isEffective = (!StringUtils.isEmpty(value)) & (!key.equalsIgnoreCase("secret_token"));
					if (isEffective) {
						
						params.addBodyParameter(key, value);
					}
				}
				if(fList!=null&&!fList.isEmpty()){
					for (int i = 0; i < fList.size(); i++) {
						params.addBodyParameter("file" + i, new File(fList.get(i)));
					}
				}
			}
		}
		
		HttpUtils client = new HttpUtils(10000);
		client.configSoTimeout(10000);
		final RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (MyApplication.getRequestHashMap().get(this) != null) {
					final HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
					if (httpcallback != null) {
						httpcallback.onError("数据加载失败");
					}
					MyApplication.getRequestHashMap().get(this).removeRequester(this);
					MyApplication.getRequestHashMap().remove(this);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String jsonContent = responseInfo.result;
				try {
					if (StringUtils.isJsonFormat(jsonContent)) {
						JSONObject response = new JSONObject(jsonContent);
						final int status = response.optInt("statusCode");
						final String errmsg = StringUtils.unicodeToString(response.getString("errmsg").trim());
						if (MyApplication.getRequestHashMap().get(this) != null) {

							HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
							if (null != httpcallback) {
								if (status == 10000) {
									httpcallback.onBack(response);
								} else {
									httpcallback.onError(errmsg);
								}
							}
						}
						LogUtils.i("====返回状态码=====" + status + "\n====返回状态消息=====" + errmsg);
					} else {
						LogUtils.e("jsonContent不是合法Json");
					}
				} catch (Exception e) {
					if (MyApplication.getRequestHashMap().get(this) != null) {
						final HttpCallback httpcallback = MyApplication.getRequestHashMap().get(this).getHttpcallback(this);
						if (httpcallback != null) {
							httpcallback.onError("数据加载失败");
						}
					}
				}
				
				if (MyApplication.getRequestHashMap().get(this) != null) {
					MyApplication.getRequestHashMap().get(this).removeRequester(this);
					MyApplication.getRequestHashMap().remove(this);
				}
			}
		};
		
		if(baseActivity!=null){
			Requester requester = new Requester();
			requester.setHttpUtils(client);
			requester.setRequestCallBack(requestCallBack);
			requester.setHttpcallback(httpcallback);
			
			baseActivity.addRequester(requester);
			MyApplication.getRequestHashMap().put(requestCallBack, baseActivity);
		}
		
		client.send(httpMethod, url , params, requestCallBack);
	}
	
	/**
	 * Hashes the platform-default byte encoding of strSource and returns 32 upper-case hex
	 * characters. It returns null if anything throws.
	 */
	@SuppressLint("DefaultLocale")
	private String EncryptStringByMD5(String strSource) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char str[] = null;
		String s = null;
		try {
			byte[] strTemp = strSource.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte md[] = mdTemp.digest();
			int j = md.length;
			str = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is promoted to int before >>>, so its sign bits are masked off by &
				// 0xf. For byte 0xA3 (-93) this gives 0xA then 0x3, which print as "a3" and become
				// "A3" after toUpperCase.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
			s = s.toUpperCase();
			return s;
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Signs method, post_body, attach and a millisecond timestamp, then adds the result as sign.
	 * If signing throws, the map is returned without a sign entry.
	 */
	public Map<String, String> getMapParams(String method, String post_body, String attach) {
		Map<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			map.put("method", method);
			map.put("post_body", post_body);
			map.put("attach", attach);
			map.put("timestamp", String.valueOf(System.currentTimeMillis()));
			map.put("sign", getS(map));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Copies the non-empty entries other than sign and sign_type into a TreeMap, so keys come out
	 * in ascending order. It joins them as key=value pairs separated by &. For method "m",
	 * post_body "b", empty attach and timestamp "5", the text is
	 * "method=m&post_body=b&timestamp=5", which is then MD5-hashed in upper-case hex.
	 */
	private String getS(Map<String, String> map) throws Exception {
		Map<String, String> treeMap = new TreeMap<String, String>();
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String value = map.get(key);
			Boolean isEffectives = (!key.equalsIgnoreCase("sign"))&(!key.equalsIgnoreCase("sign_type"));
			Boolean isEffective = isEffectives &(!StringUtils.isEmpty(value));
			if (isEffective) {
				treeMap.put(key, value);
			}
		}
		String sign = "";

		Set<String> keyset = treeMap.keySet();
		Iterator<String> iters = keyset.iterator();
		while (iters.hasNext()) {
			String key = iters.next();
			String vString = key + "=" + map.get(key) + "&";
			sign += vString;
		}
		// Drops the final & left by the loop. timestamp is always non-empty, so the text is never
		// empty here.
		String md5Url = sign.substring(0, sign.length() - 1);
		sign = EncryptStringByMD5(md5Url);
		LogUtils.e("Map生成MD5字符串：" + md5Url + "\nsign:" + sign);
		return sign;
	}
}
