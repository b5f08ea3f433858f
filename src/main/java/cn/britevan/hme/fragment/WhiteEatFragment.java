/*
 * Shows a banner scaled to a fixed aspect ratio above a WebView page that loads cache-first, with
 * a one-day cache expiry kept in StoragePreference under the page URL. onCreateView injects the
 * views and then runs initView and initListener. checkCache compares the stored timestamp with the
 * clock and clears the WebView cache when it is stale, before the page loads. onPageFinished
 * writes a timestamp only when none is stored, so the value marks the first load since the last
 * clear. Two buttons lead onward: one to a MainActivity tab after a user validity check, or to
 * login, and one to BackPublicityActivity.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.BackPublicityActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.utils.CheckUserValidityUtils;
import cn.britevan.hme.utils.StoragePreference;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//白嫖

public class WhiteEatFragment extends BaseFragment {

	/// 根据来源获取Activity的类别
	public static final int InTypeHome = 0;   //首页进入
	public static final int InTypeMyOrder = 1;   //我的订单进入

	
	@ViewInject(R.id.white_eat_my_back)
	private TextView myBack;
	@ViewInject(R.id.white_eat_back_publicity)
	private TextView backPublic;
	
	@ViewInject(R.id.white_eat_banner)
	private ImageView mBanner;
	@ViewInject(R.id.white_eat_web)
	private WebView mWebView;
	
	private int mInType = InTypeHome;
	private String mUrl = "http://m.rebate-shop.example/res/static/embed/rebate_introduce.html";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The view is inflated without a parent, and ViewUtils.inject must run before initView
		// because every @ViewInject field is filled from mView.
		mView = View.inflate(getActivity(), R.layout.activity_white_eat, null);
		ViewUtils.inject(this, mView);

		initView();
		initData();
		initListener();

		return mView;
	}

	private void initView() {
		setTextString(R.id.com_title_title, "赚钱");

		mView.findViewById(R.id.com_title_back).setVisibility(View.GONE);

		// 获取来源类别
		mInType = getIntent().getIntExtra("inType", InTypeHome);

		myBack.setVisibility(View.VISIBLE);

		// Posted so that it runs after layout, when the drawable and layout params are in place.
		// The height comes from the bitmap's pixel width, not the view width: 750 gives 287, and
		// 1080 gives 1080*287/750 = 413 by integer division. The cast requires the banner drawable
		// to be a BitmapDrawable.
		mBanner.post(new Runnable() {

		
			@Override
			public void run() {
				// 按 750x287 的比例设置横幅高度
				Bitmap image = ((BitmapDrawable) mBanner.getDrawable()).getBitmap();
				ViewGroup.LayoutParams lp = mBanner.getLayoutParams();
				lp.height = image.getWidth() * 287 / 750;
				mBanner.setLayoutParams(lp);
			}
		});

		// This has to run before loadUrl so that a stale cached copy is cleared before the
		// cache-first mode below can serve it.
		checkCache();
		
		mWebView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条 
		mWebView.setVerticalScrollBarEnabled(false);//垂直不显示滚动条 

		// With LOAD_CACHE_ELSE_NETWORK a cached copy is used whatever its age, so checkCache's
		// one-day rule is what brings fresh content.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl(mUrl);
	}

	/**
	 * 检测缓存
	 */
	private void checkCache() {
		// The value is a millisecond time stored as a decimal string. Null or empty means no load
		// has been recorded since the last clear. A non-numeric value would make Long.parseLong
		// throw.
		String str = StoragePreference.ShareInstance().get(mUrl);
		if ("".equals(str) || str == null)
			return;
		long time = Long.parseLong(str);
		// The limit is 86,400,000 ms. For example, if the stored time is 1,000 and now is
		// 86,401,001, the difference is 86,400,001, so the key is removed and the cache is
		// cleared. Removing the key lets onPageFinished record a new time.
		if (System.currentTimeMillis() - time > 1000 * 60 * 60 * 24) {
			StoragePreference.ShareInstance().remove(mUrl);
			mWebView.clearCache(true);
		}
	}

	/**
	 * 获取缓存路径
	 * 
	 * @return
	 */
	private String getCachePath() {
		return getActivity().getCacheDir().getAbsolutePath() + "/webcache/rebate_introduce.html";
	}

	private void initData() {

	}

	private void initListener() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this same WebView instead of being handed to another
				// app.
				mWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The key is the URL that finished loading. After in-page navigation this can
				// differ from mUrl, and checkCache only looks up mUrl.
				String str = StoragePreference.ShareInstance().get(url);
				if ("".equals(str) || str == null)
					StoragePreference.ShareInstance().put(url, System.currentTimeMillis() + "");
			}
		});
		
		
	}

	@OnClick({ R.id.com_title_back, R.id.white_eat_my_back, R.id.white_eat_back_publicity })
	public void ClickMethod(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.white_eat_my_back:

			// The cast requires the host activity to be an OldBaseActivity. A valid user goes to
			// skipMyOrderActivity; otherwise the login flow starts with a null second argument.
			CheckUserValidityUtils.check((OldBaseActivity) getActivity(), new CheckUserValidityListener() {

				@Override
				public void validity() {
					skipMyOrderActivity();
				}

				@Override
				public void notValidity() {
					MyApplication.Login((OldBaseActivity) getActivity(), null);

				}
			});

			

			break;
		case  R.id.white_eat_back_publicity: {
			intent.setClass(getActivity(), BackPublicityActivity.class);
			startActivity(intent);
		}
			break;
		

		default:
			break;
		}
	}




	/**
	 * 跳转到我的返现
	 */
	private void skipMyOrderActivity() {
		// Switches the host MainActivity to tab fragment 3, passing these extras, and then
		// refreshes tab 2. This only works when the host is a MainActivity.
		Intent intent = new Intent();
		intent.putExtra("inType", 7);
		intent.putExtra("showIndex", 2);
		((MainActivity) getActivity()).showTabFragment(3, intent);
		((MainActivity) getActivity()).refreshTab(2);
	}

	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}
}
