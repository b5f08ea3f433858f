/*
 * Shows a fixed introduction page under a banner whose height is scaled to its image, with buttons
 * to the cashback order list and a publicity screen. The page loads from the WebView cache when it
 * can. onPageFinished records the first load time under the page URL, and checkCache clears the
 * WebView cache once that time is more than 24 hours old. The order-list button needs a valid
 * user, so it checks validity first and sends everyone else to login.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.utils.CheckUserValidityUtils;
import cn.britevan.hme.utils.StoragePreference;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WhiteEatActivity extends OldBaseActivity {
	@ViewInject(R.id.white_eat_banner)
	private ImageView mBanner;
	@ViewInject(R.id.white_eat_web)
	private WebView mWebView;
	/**
	 * Used both as the page address and as the preference key under which its load time is stored.
	 */
	private String mUrl = "http://m.shop.example/res/static/embed/rebate_introduce.html";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_white_eat);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		setTextString(R.id.com_title_title, "吃饭赚钱");
		// Posted, so it runs after the view is attached. The height is taken from the bitmap's
		// width times 287 / 750; for example, a 750 px wide image gives 287 and a 1500 px one
		// gives 574.
		mBanner.post(new Runnable() {
			@Override
			public void run() {
				Bitmap image = ((BitmapDrawable) mBanner.getDrawable()).getBitmap();
				ViewGroup.LayoutParams lp = mBanner.getLayoutParams();
				lp.height = image.getWidth() * 287 / 750;
				mBanner.setLayoutParams(lp);
			}
		});
		// Runs before the load, so an expired cache is dropped before cache-first mode can serve
		// from it.
		checkCache();
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl(mUrl);
	}
	
	// 判断是否过期
	private void checkCache ( ) {
		String v = StoragePreference.ShareInstance().get(mUrl);
		if(! "".equals ( v ) && v != null ) {
			long l = Long.parseLong ( v );
			// 86400000 ms is 24 hours. A time stored 25 hours ago is removed and the cache
			// cleared; one stored 23 hours ago is kept.
			if ( System.currentTimeMillis ( ) - l > 86400000L ) {
				StoragePreference.ShareInstance ( ).remove ( mUrl );
				mWebView.clearCache ( true );
			}
		}
	}

	// 获取缓存目录
	private String getCachePath() {
		return getCacheDir ( ).getAbsolutePath ( ) + "/webcache/rebate_introduce.html";
	}
	private void initData() {
	}
	private void initListener() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				mWebView.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedError ( WebView view, int errorCode, String description, String failingUrl ) {
			}
			@Override
			public void onReceivedSslError ( WebView view, SslErrorHandler handler, SslError error ) {
				// 证书错误时拒绝加载
				super.onReceivedSslError ( view, handler, error );
			}

			@Override
			public void onPageFinished ( WebView view, String url ) {
				super.onPageFinished ( view, url );
				// A time is written only when none exists, keyed by the finished URL, so reloads
				// within the window do not push the expiry back.
				String v = StoragePreference.ShareInstance().get(url);
				if ( "".equals(v) || v == null ) {
					StoragePreference.ShareInstance ( ).put ( url, System.currentTimeMillis ( ) + "" );
				}
			}
		});
	}
	@OnClick ( { R.id.com_title_back, R.id.white_eat_back_publicity, R.id.white_eat_my_back } )
	public void ClickMethod ( View view ) {
		Intent intent = new Intent ( );
		switch ( view.getId ( ) ) {
			case R.id.white_eat_my_back:
				// A valid user goes straight to the cashback order list; otherwise the login
				// screen is opened from this activity.
				CheckUserValidityUtils.check ( this, new CheckUserValidityListener ( ) {
					@Override
					public void validity ( ) {
						skipMyOrderActivity ( );
					}
					@Override
					public void notValidity ( ) {
						MyApplication.Login ( WhiteEatActivity.this, null );
					}
				} );
				break;
			case R.id.white_eat_back_publicity:
				intent.setClass ( this, BackPublicityActivity.class );
				startActivity ( intent );
				break;
			case R.id.com_title_back:
				Back ( );
				break;
		}
	}
	
	/** Description: 跳转到我的返现 */
	private void skipMyOrderActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MyOrderActivity.class);
		// Opens MyOrderActivity with inType 7 and showIndex 2.
		intent.putExtra ( "inType", 7 );
		intent.putExtra ( "showIndex", 2 );
		startActivity(intent);
	}
	@Override
	public void backFinish ( ) {
		super.backFinish ( );
		// Clears the inherited isAvild flag after the base class has handled the finish.
		isAvild = false;
	}
}
