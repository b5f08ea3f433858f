/*
 * Base activity that records its creation time and keeps a list of Requester objects for its HTTP
 * requests, tearing all of them down in onDestroy. It also provides helpers for toasts, string
 * checks, starting activities by class name, dialing, and image loading through a lazily created
 * xUtilsImageLoader. Lookups match a Requester to its RequestCallBack by reference, so callers
 * must pass the same callback object given when it was added. onResume and onPause report the page
 * by class simple name through UmengUtil, and two pause flags survive instance-state saves.
 */
package cn.britevan.hme.base;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.Requester;
import cn.britevan.hme.base1.SwipeBackActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.utils.UmengUtil;
import cn.britevan.hme.utils.xUtilsImageLoader;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类Activity
 * 
 */
public class OldBaseActivity extends SwipeBackActivity {
	
	/**
	 * Bundle keys under which onSaveInstanceState stores the two pause flags.
	 */
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * Defaults are no pause on scroll and pause on fling. onRestoreInstanceState falls back to
	 * these same values when a key is missing.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	private List<Requester> mRequesters;
	/**
	 * Milliseconds since the epoch at the moment onCreate ran.
	 */
	public long InTimeStamp;//开始时间戳
	//资源
	private Resources res;
	//toast
	protected Toast toast = null;
	//当前activity的Fragment父容器ID
	private int mFContentId = -1;

	//xutils图片加载器
	private xUtilsImageLoader mXUtilsImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InTimeStamp = System.currentTimeMillis();
		res = this.getResources();
	}
	
	public List<Requester> getRequesters() {
		if(mRequesters == null){
			mRequesters = new ArrayList<Requester>();
		}
		return mRequesters;
	}
	
	public void addRequester(Requester requester){
		getRequesters().add(requester);
	}
	
	/**
	 * Returns the first Requester whose callback is the same object, or null if none is.
	 */
	public Requester getRequester(RequestCallBack<String> requestCallBack){
		Requester requester = null;
		for (int i = 0; i < getRequesters().size(); i++) {
			if(requestCallBack ==  getRequesters().get(i).getRequestCallBack()){
				requester = getRequesters().get(i);
				break;
			}
		}
		return requester;
	}
	
	public void removeRequester(RequestCallBack<String> requestCallBack) {
		List<Requester> temps = getRequesters();
		// The first check uses identity and the second uses equals. Either one removes and clears
		// the entry, and only the newest match is affected.
		for (int i = temps.size() - 1; i >= 0; i--) {
			Requester requester = temps.get(i);
			if(requestCallBack == requester.getRequestCallBack()){
				temps.remove(i);
				requester.clear();
				break;
			}
			if(requestCallBack.equals(requester.getRequestCallBack())){
				temps.remove(i);
				requester.clear();
				break;
			}
		}
	}

	public void removeAllRequester() {
		List<Requester> temps = getRequesters();
		// Each Requester is detached from both callbacks and its HTTP client's connection manager
		// is shut down, then it leaves the list and its HttpUtils is dropped.
		for (int i = temps.size() - 1; i >= 0; i--) {
			Requester requester = temps.get(i);
			requester.removeHttpcallback();
			requester.removeRequestCallBack();
			requester.getHttpUtils().getHttpClient().getConnectionManager().shutdown();
			temps.remove(i);
			requester.removeHttpUtils();
		}
	}
	
	public HttpCallback getHttpcallback(RequestCallBack<String> requestCallBack){
		List<Requester> temps = getRequesters();
		HttpCallback httpcallback = null;
		// Searches from the newest entry and returns null when no Requester holds this exact
		// callback object.
		for (int i = temps.size() - 1; i >= 0; i--) {
			Requester requester = temps.get(i);
			if(requester.getRequestCallBack() == requestCallBack){
				httpcallback = requester.getHttpcallback();
				break;
			}
		}
		return httpcallback;
	}
	

	/**
	 * 判断 字符是不是空
	 * @param str
	 * @return
	 */
	public boolean isNull(String str){
		// True for null, the empty string, and the text "null" in any letter case, such as "NULL".
		// isEmpty applies the same rule.
		return (str == null || "".equals(str) || "null".equalsIgnoreCase(str));
	}
	
	public void startActivityClear(Class<?> cls){
		Intent intent = new Intent(this, cls);
		// REORDER_TO_FRONT brings an existing instance of cls to the front instead of creating a
		// new one; no other activity is finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		super.startActivity(intent);
	}
	
	public void startActivity(String cls) {
		startActivity(cls, null);
	}
	
	public void startActivity(String cls, Bundle bundle) {
		try {
			// cls must be a fully qualified class name. If the class cannot be found, the stack
			// trace is printed and nothing starts.
			Intent intent = new Intent(this, Class.forName(cls));
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
    /**
     * 显示提醒
     * 
     * @param msg
     */
    @Override
    public void toast(String msg) {
		try {
			// One Toast is reused, so a new message replaces the current text instead of queuing
			// another toast. On any exception the field is reset, so the next call builds a fresh
			// one.
			if (toast == null) {
				toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}
			toast.show();
		} catch (Exception e) {
			toast = null;
		}
    }
    
	public String getStr(int resID){
		// res is assigned in onCreate, so this works only after onCreate has run.
		return res.getString(resID);
	}
	
	/**
     * 获取编辑框文本
     * 
     * @param editText
     * @return
     */
    public String getStr(EditText editText) {
		// Removes every space character, not just leading and trailing ones; for example, " a b "
		// becomes "ab".
		return editText.getText().toString().replaceAll(" ", "").trim();
    }
    
    /**
     * 获取光标
     * 
     * @param editText
     */
    public void getEditText(EditText editText){
		Editable etext = editText.getText();
		// Moves the cursor to just after the last character.
		int position = etext.length();
		Selection.setSelection(etext, position);
    }
    
    /**
     * 判断字符串是否为空
     * @param str
     * @return
     */
    public boolean isEmpty(String str) {
		return (str == null || "".equals(str) || "null".equalsIgnoreCase(str));
	}
 
    /**
     * 打电话
     * @param phone
     */
    public void callPhone(String phone) {
		// Opens the dialer with the number filled in rather than placing the call. Null or empty
		// numbers are ignored.
		if (phone != null && !"".equals(phone)) {
	        Intent phoneIntent = new Intent("android.intent.action.DIAL", 
	        		Uri.parse("tel:" + phone));  
			startActivity(phoneIntent);
		}
    }

	/**
	 * Requests are torn down and the loading indicator is removed before super.onDestroy runs.
	 */
	@Override
	protected void onDestroy() {
		//请求列入销毁
		removeAllRequester();
		//销毁loading
		MyApplication.removeLoading(this);
		super.onDestroy();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
    
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Start and end are keyed by the class simple name, so each subclass is reported
		// separately. onPause sends the matching end.
		UmengUtil.onPageStart(this.getClass().getSimpleName());
		UmengUtil.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPageEnd(this.getClass().getSimpleName()); 
		UmengUtil.onPause(this);
	}
	
	public void setFContentId(int id){
		mFContentId = id;
	}
	
	/**
	 * Returns -1 until setFContentId is called.
	 */
	public int getFragmentContentId(){
		return mFContentId;
	}
	
	public xUtilsImageLoader getXUtilsImageLoader(){
		// Created on first use and reused by every display call in this activity.
		if(mXUtilsImageLoader == null){
			mXUtilsImageLoader = new xUtilsImageLoader(this);
		}
		return mXUtilsImageLoader;
	}
	
	public void displayImage(ImageView view, String url){
		getXUtilsImageLoader().display(view, url);
	}
	
	public void displayRoundCenterImage(ImageView view, String url, int corner){
		getXUtilsImageLoader().displayRoundCenter(view, url, corner);
	}

	/**
	 * Makes the same call as displayRoundCenterImage; size is passed through as the corner
	 * argument.
	 */
	public void displayRoundCenter(ImageView iv_user_img, String imgUrl, int size) {
		getXUtilsImageLoader().displayRoundCenter(iv_user_img, imgUrl, size);
	}
}
