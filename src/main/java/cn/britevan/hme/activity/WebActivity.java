/*
 * Shows a web page in a WebView with JavaScript on and a native bridge, loading the intent's "url"
 * with the user id and token added by ConfigUtil. Links whose host matches the starting URL's host
 * load in the same view, and other hosts are handed to an outside viewer. The "inType" extra, read
 * once in onCreate, decides everything after that. For the three payment values, the back key
 * opens a give-up-payment popup instead of closing, and both the popup's confirm handler and
 * JsGoOrderDetail rearrange MainActivity's screens before calling Back.
 */
package cn.britevan.hme.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.britevan.hme.AppManager;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.fragment.MyOrderFragment;
import cn.britevan.hme.js.HmeJavaScriptInterface;
import cn.britevan.hme.popwindow.GiveUpPayPopWindow;
import cn.britevan.hme.utils.ConfigUtil;
import cn.britevan.hme.utils.Loggers;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WebActivity extends OldBaseActivity{
	/**
	 * Payment entry values. Any other inType, including -1 when the extra is absent, gets no popup
	 * and normal back-key handling.
	 */
	public static final int InType_Appoint_Pay = 0;
	public static final int InType_Eated_Pay = 1;
	public static final int InType_Order_Pay = 2;	//来自订单订单列表
	/**
	 * Created only for the three payment values, the same three that onKeyDown checks before
	 * calling showCenterPop.
	 */
	private GiveUpPayPopWindow mGiveUpPayPopWindow;
	@ViewInject ( R.id.webv )
	private WebView webv;
	private String mNotBack = "0";//控制是否返回
	private int mInType = -1;
	
	@Override
	@SuppressLint ( "JavascriptInterface" )
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.web );
		ViewUtils.inject ( this );
		setRightFling ( false );
		// Caching is off and the cache is cleared, so each visit fetches the page again.
		webv.getSettings ( ).setJavaScriptEnabled ( true );
		webv.getSettings ( ).setCacheMode ( WebSettings.LOAD_NO_CACHE );
		webv.clearCache ( true );
		// Page scripts reach this activity through the global name hmeNative.
		webv.addJavascriptInterface ( new HmeJavaScriptInterface ( this ), "hmeNative" );
		webv.setWebViewClient ( new WebViewClient ( ) {
			@Override
			public boolean shouldOverrideUrlLoading ( WebView v, String url ) {
				// Only the host of the page the app opened stays here, with the native bridge;
				// links to other sites open outside the app.
				if ( !TextUtils.equals ( Uri.parse ( url ).getHost ( ), Uri.parse ( getIntent ( ).getStringExtra ( "url" ) ).getHost ( ) ) ) {
					try {
						// If no app can open the link, the exception is ignored and the link is
						// still consumed, so nothing loads. For example, with a start host a.com,
						// a link to b.com leaves the app and a link to a.com/pay stays.
						startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( url ) ) );
					} catch ( ActivityNotFoundException e ) {
					}
					return true;
				}
				// Same-host links are loaded as given, without the id and token that were added to
				// the first URL.
				webv.loadUrl ( url );
				return true;
			}
		} );
		Bundle bd = getIntent ( ).getExtras ( );
		// A missing or empty url leaves the view blank, but the inType setup below still runs.
		if ( bd.getString ( "url" ) != null && !bd.getString ( "url" ).equals ( "" ) ) {
			webv.loadUrl ( ConfigUtil.addUserIdTokenURL ( bd.getString ( "url" ) ) );
			Loggers.e("WebActivity "+ bd.getString ( "url" ) );
		}
		this.mNotBack = getIntent ( ).getStringExtra ( "notBack" );
		this.mInType = getIntent ( ).getIntExtra ( "inType", -1 );
		switch (mInType) {
		case InType_Appoint_Pay:	//预约
		case InType_Eated_Pay:		//点菜
		case InType_Order_Pay:		//订单
			mGiveUpPayPopWindow = new GiveUpPayPopWindow(this);
			initListener();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 取消放弃支付的弹窗监听事件
	 */
	public void initListener(){
		//设置放弃支付操作
		mGiveUpPayPopWindow.setGiveUpClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (mInType){
				case InType_Appoint_Pay:
					//轻屏模式进来的就直接回到主页
					if(MainActivity.RunMode == 2){
						Intent intent = new Intent();
						intent.putExtra("inType", 5);
						MainActivity.showTab(3, intent);
						BaseActivityManager.getIntance().popBetween(MainActivity.class.getSimpleName(), WebActivity.this);
					}else{
						// MainActivity is looked up by class name. Its last listed fragment is
						// told to remove fragments only when it is a BaseFragmentActivity.
						OldBaseActivity mainActivity = AppManager.getAppManager().getBaseActivity(MainActivity.class.getName());
			            if(null != mainActivity && mainActivity instanceof BaseFragmentActivity){
			               BaseFragmentActivity bfa = (BaseFragmentActivity)mainActivity;
			               BaseFragment bFragment = (BaseFragment) bfa.getBaseFragments().get(bfa.getBaseFragments().size() -1);
			               bFragment.removeScanHomeAndNowFragment();
			            }
					}
					Back ( );
					break;
				case InType_Eated_Pay:
					Back ( );
					break;
				default:
					Back ( );
					break;
			}
			}
		});
		//关闭弹窗
		mGiveUpPayPopWindow.setCancelClickListener(new View.OnClickListener() {
			
			// Cancel runs no code here, so the activity is not closed and the payment page stays.
			@Override
			public void onClick(View arg0) {
			}
		});
		
	}
	
	/**
	 * 跳转到订单详情
	 */
	
	public void JsGoOrderDetail() {
		// Only the appointment and ordering types are rerouted. Order-list payments fall to
		// default and just go back.
		OldBaseActivity mainActivity = AppManager.getAppManager().getBaseActivity(MainActivity.class.getName());
		switch (mInType){
			case InType_Appoint_Pay:		//预约
				//轻屏模式进来的就直接回到主页
				if(MainActivity.RunMode == 2){
					Intent intent = new Intent();
					intent.putExtra("inType", 5);
					MainActivity.showTab(3, intent);
					BaseActivityManager.getIntance().popBetween(MainActivity.class.getSimpleName(), WebActivity.this);
					Back ( );
				}else{
					if(null != mainActivity){
						BaseFragmentActivity bfa = (BaseFragmentActivity)mainActivity;
						Intent intent = new Intent();
						intent.putExtra("inType", 5);
						BaseFragment bFragment = (BaseFragment) bfa.getBaseFragments().get(bfa.getBaseFragments().size() -1);
						// Appointment uses removeScanHomeToNowFragment, while ordering below uses
						// removeScanHomeAndNowFragment. In both cases MyOrderFragment is then
						// opened with inType 5.
						bFragment.removeScanHomeToNowFragment();
						bfa.startShowFragment(MyOrderFragment.newIntence(), intent);
					}
					Back ( );
				}
			break;
			case InType_Eated_Pay:
				//轻屏模式进来的就直接回到主页
				if(MainActivity.RunMode == 2){
					Intent intent = new Intent();
					intent.putExtra("inType", 5);
					MainActivity.showTab(3, intent);
					BaseActivityManager.getIntance().popBetween(MainActivity.class.getSimpleName(), WebActivity.this);
					Back ( );
				}else{
					// 点菜
					if(null != mainActivity){
						BaseFragmentActivity bfa = (BaseFragmentActivity)mainActivity;
						Intent intent = new Intent();
						intent.putExtra("inType", 5);
						BaseFragment bFragment = (BaseFragment) bfa.getBaseFragments().get(bfa.getBaseFragments().size() -1);
						bFragment.removeScanHomeAndNowFragment();
						bfa.startShowFragment(MyOrderFragment.newIntence(), intent);
					}
					Back ( );
				}
				break;
			default:
				Back ( );
				break;
		}
	}
	
	@Override
	public boolean onKeyDown ( int keyCode, KeyEvent event ) {
		boolean b = true;
		// During payment, the back key shows the popup and returns true, so the key counts as
		// handled and the activity stays open. Any other key or entry type goes to the superclass.
		if ( keyCode == KeyEvent.KEYCODE_BACK && ( mInType == InType_Appoint_Pay || mInType == InType_Eated_Pay || mInType == InType_Order_Pay ) ) {
			mGiveUpPayPopWindow.showCenterPop();
		} else {
			b = super.onKeyDown ( keyCode, event );
		}
		return b;
	}
}
