/*
 * Shows the URL from the url extra, with the user id and token added, under an optional title, and
 * closes through Back from the back icon. JavaScript, DOM storage and file access are enabled, and
 * pages are served from cache when possible. checkWebCache runs before the load. It clears that
 * cache when getDataString gives different strings for the last recorded open time and the current
 * time.
 */
package cn.britevan.hme.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.utils.ConfigUtil;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.StoragePreference;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WebviewActivity extends OldBaseActivity {
	@ViewInject ( R.id.webv )
	private WebView webv;
	@ViewInject ( R.id.webview_title )
	private TextView mTitle;
	/**
	 * The back icon is the only id handled; it closes the screen through Back.
	 */
	@OnClick ( R.id.webview_back_icon )
	public void clickMethod ( View view ) {
		int id = view.getId ( );
		switch ( id ) {
			case R.id.webview_back_icon :
				Back ( );
				break;
			default :
				break;
		}
	}
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		// Turns on hardware acceleration for this window before the layout is set.
		getWindow ( ).setFlags ( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
		setContentView ( R.layout.webview );
		ViewUtils.inject ( this );
		// If the layout yields no webv, nothing beyond the layout is set up.
		if ( webv != null ) {
			String title = getIntent ( ).getStringExtra ( "title" );
			// The title is shown only when non-empty; otherwise the title view keeps its layout
			// visibility.
			if ( title != null && ! "".equals ( title ) ) {
				setTextString ( R.id.webview_title, title );
				if ( mTitle != null )
					mTitle.setVisibility ( View.VISIBLE );
			}
			webv.setVerticalScrollBarEnabled ( false );		// 取消滚动条
			webv.setHorizontalScrollBarEnabled ( false );	// 取消左右滚动条
			WebSettings webSettings = webv.getSettings ( );
			webSettings.setJavaScriptEnabled ( true );		// 支持js
			webSettings.setDomStorageEnabled ( true );    	// 开启 DOM storage Api功能
			webv.requestFocus ( );  						// 触摸焦点起作用
			webSettings.setPluginState ( WebSettings.PluginState.ON );
			webSettings.setAllowFileAccess ( true );
			webSettings.setUseWideViewPort ( true ); // 将图片调整到适合webView的大小
			webSettings.setLoadWithOverviewMode ( true );
			// Cache first, then network, so stale pages are dropped only through checkWebCache.
			webSettings.setCacheMode ( WebSettings.LOAD_CACHE_ELSE_NETWORK );
			webv.setWebViewClient ( new WebViewClient ( ) {
				@Override
				public boolean shouldOverrideUrlLoading ( WebView v, String url ) {
					webv.loadUrl ( url );
					return true;
				}
				@Override
				public void onReceivedError ( WebView webView, int errorCode, String description, String failingUrl ) {
					MyLog.Loge ( "onReceivedError===", description );
				}
				// Passing the certificate error to the default handler cancels the load.
				@Override
				public void onReceivedSslError ( WebView view, SslErrorHandler handler, SslError error ) {
					// 证书错误时拒绝加载
					super.onReceivedSslError ( view, handler, error );
				}
			} );
			checkWebCache ( );
			Bundle bd = getIntent ( ).getExtras ( );
			if ( bd != null && bd.getString ( "url" ) != null && !bd.getString ( "url" ).equals ( "" ) ) {
				MyLog.Loge ( "url===", bd.getString ( "url" ) );
				webv.loadUrl ( ConfigUtil.addUserIdTokenURL ( bd.getString ( "url" ) ) );
			}
			// The isRightFling extra defaults to true; only an explicit false calls
			// setRightFling(false).
			if ( !getIntent ( ).getBooleanExtra ( "isRightFling", true ) )
				setRightFling ( false );
		}
	}
	private void checkWebCache ( ) {
		// The previous open time is read before the current time overwrites it, so the comparison
		// is against the last open, not this one.
		String v = StoragePreference.ShareInstance ( ).get ( "webviewactivity" );
		StoragePreference.ShareInstance ( ).put ( "webviewactivity", System.currentTimeMillis ( ) + "" );
		// On a first open the value is null or empty, and only the new time is stored.
		if ( ! "".equals ( v ) && v != null ) {
			long l = Long.parseLong ( v );
			String start = DateTimeUtil.getDataString ( l + "" );
			String end = DateTimeUtil.getDataString ( System.currentTimeMillis ( ) + "" );
			// When the strings differ, the key is removed and the cache cleared. The removal also
			// drops the time just written, so the next open only stores a fresh time without
			// clearing.
			if ( !start.equals ( end ) ) {
				StoragePreference.ShareInstance ( ).remove ( "webviewactivity" );
				webv.clearCache ( true );   
			}
		}
	}
}
