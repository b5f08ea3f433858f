/*
 * Shows the lookup result for a scanned code. onCreate reads the TBBarcodeResult passed under
 * KEY_OF_PRODUCT and closes the screen at once if it is absent. Otherwise it creates the
 * ImagePoolBinder, then adds a Product4TaobaoDialogFragment that shares that binder; onDestroy
 * releases the binder. Each onResume relabels and rewires the bottom button, depending on whether
 * the package named by kakalib_kaka_package_name is installed: it opens that app or opens a
 * download URL in the browser. A message from KaKaLibUtils.readHuoyanPRMsg appears below the
 * result only when it is non-empty.
 */
package com.cyrarex.kakalib;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.taobao.imagebinder.ImagePoolBinder;
import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.views.KakaTopNavView;
import com.cyrarex.kakalib.views.Product4TaobaoDialogFragment;

/**
 * 商品查询结果页Activity
 */
public class KakaLibProductResultActivity extends FragmentActivity {

	// 扫码得到的商品Key value为条形码结果的value
	public static final String KEY_OF_PRODUCT = "KEY_OF_PRODUCT";

	protected static final String TAG = "KakaLibProductResultActivity";

	private KakaTopNavView mNav;

	/**
	 * Created in onCreate and handed to the product fragment; it stays null when onCreate finishes
	 * early, which is why onDestroy checks it before calling destroy.
	 */
	private ImagePoolBinder mImageBinder;

	public ImagePoolBinder getmImageBinder() {
		return mImageBinder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every layout, view and string in this class is looked up through KakaLibResourceUtil,
		// which takes both a resource name and an R id.
		setContentView(KakaLibResourceUtil.getLayoutIdByName(this,
                "kakalib_product_result_activity",R.layout.activity_register));

		TBBarcodeResult productInfo = (TBBarcodeResult) getIntent()
				.getSerializableExtra(KEY_OF_PRODUCT);
		// Without a product there is nothing to render, so the activity finishes before the binder
		// or any view is touched; onDestroy later sees a null binder.
		if (productInfo == null) {
			// 闪退
			finish();
			return;
		}

		// Must be built before showProductMessageFragment runs, because that method passes
		// getmImageBinder() to the fragment.
		mImageBinder = new ImagePoolBinder(this.getClass().getName(),
				(Application) KaKaLibApplication.getKakaLibApplicationContext(),
				1, 0);

		showProductMessageFragment(productInfo);
        mNav = (KakaTopNavView) findViewById(KakaLibResourceUtil.getIdByName(this, "nav_product_result",R.id.nav_product_result));
		// The nav bar's left button behaves like the system back key.
		mNav.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// 清空默认内容
		findViewById(KakaLibResourceUtil.getIdByName(KakaLibProductResultActivity.this, "viewHuoyanLine2", R.id.viewHuoyanLine2))
				.setVisibility(View.GONE);
		// The divider and the message text both start hidden; checkHuoyanPRMsg, called next, shows
		// them again only when there is a message.
		findViewById(KakaLibResourceUtil.getIdByName(KakaLibProductResultActivity.this, "textViewMsgFromKakaServer", R.id.textViewMsgFromKakaServer))
				.setVisibility(View.GONE);

		/*
		 * 检查下载域名的广告推广文案，若存在则在底部显示
		 */
		checkHuoyanPRMsg();
	}

	@Override
	protected void onResume() {
		Button buttonDwonloadHuoyan = (Button) findViewById(KakaLibResourceUtil
                .getIdByName(this,
                "buttonDownloadHuoyan",R.id.buttonDownloadHuoyan));

		// Installation is checked on every resume, so the label and the click action follow an
		// install or removal made while this screen was in the background.
		final boolean isHuoyanInstalled = KaKaLibUtils
				.isAppInstalled(getString(KakaLibResourceUtil.getStringIdByName(
				KakaLibProductResultActivity.this,
                "kakalib_kaka_package_name",cn.sharesdk.R.string.ssdk_weibo_oauth_regiseter)));
		if (isHuoyanInstalled) {
            buttonDwonloadHuoyan.setText(KakaLibResourceUtil.getStringIdByName(this,
                    "kakalib_huoyan_ad_open",cn.sharesdk.R.string.ssdk_qzone));
		} else {
            buttonDwonloadHuoyan.setText(KakaLibResourceUtil.getStringIdByName(this,
                    "kakalib_huoyan_ad_download",cn.sharesdk.R.string.ssdk_wechat));
		}

		// The listener captures the isHuoyanInstalled value from this resume, so a click acts on
		// the state checked at the last onResume.
		buttonDwonloadHuoyan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isHuoyanInstalled) {
                    KaKaLibUtils.openApp(
                            KakaLibProductResultActivity.this,
                            getString(KakaLibResourceUtil.getStringIdByName(
                                    KakaLibProductResultActivity.this,
                                    "kakalib_kaka_package_name", cn.sharesdk.R.string.ssdk_weibo_oauth_regiseter)));
				} else {
					KaKaLibUtils
							.openAnUrlByBrowser(
                                    KakaLibProductResultActivity.this,
									getString(KakaLibResourceUtil
                                            .getStringIdByName(KakaLibProductResultActivity.this,
                                                            "kakalib_url_huoyan_apk_download",
                                                            cn.sharesdk.R.string.ssdk_instapager_login_html)));
				}
			}
		});

		super.onResume();
	}

	/**
	 * 检查下载域名的广告推广文案，若存在则在底部显示
	 */
	@SuppressWarnings("deprecation")
	private void checkHuoyanPRMsg() {
		String msgFromHuoyanServer = KaKaLibUtils.readHuoyanPRMsg(this);
		TaoLog.Logd(TAG, "系统当前宣传文案" + msgFromHuoyanServer);

		// A null or empty message leaves the two views hidden, as onCreate set them.
		if (!TextUtils.isEmpty(msgFromHuoyanServer)) {
			// Any exception while finding or updating the views is swallowed, so a view id that
			// cannot be resolved leaves the message unshown instead of crashing the screen.
			try {
				findViewById(KakaLibResourceUtil.getIdByName(KakaLibProductResultActivity.this, "viewHuoyanLine2", R.id.viewHuoyanLine2))
						.setVisibility(View.VISIBLE);
				findViewById(KakaLibResourceUtil.getIdByName(KakaLibProductResultActivity.this, "textViewMsgFromKakaServer", R.id.textViewMsgFromKakaServer))
						.setVisibility(View.VISIBLE);
                TextView textviewMsg= (TextView) findViewById(KakaLibResourceUtil.getIdByName(this,
                        "textViewMsgFromKakaServer",R.id.textViewMsgFromKakaServer));
				textviewMsg.setText(msgFromHuoyanServer);
			} catch (Exception e) {
				// 防止更改控件名称 引起的异常
			}
		}
	}

	@Override
	protected void onDestroy() {
		TaoLog.Logi(TAG, "------onDestroy");
		super.onDestroy();

		// Null when onCreate returned early for lack of a product.
		if (getmImageBinder() != null) {
			getmImageBinder().destroy();
		}
	}

	/**
	 * 显示搜索到的商品信息
	 * 
	 * @param productInfo
	 */
	private void showProductMessageFragment(final TBBarcodeResult productInfo) {
		// Returns without adding any fragment when there is no product.
		if (productInfo == null) {
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// The fragment gets the product and this activity's image binder; its click starts a
		// search by the product title.
		Product4TaobaoDialogFragment frgment = Product4TaobaoDialogFragment
				.newInstance(productInfo);
		frgment.setImageBinder(getmImageBinder());

		frgment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // An ActivityNotFoundException from the call is printed and the click then does
                // nothing more, instead of crashing.
                try {
                    KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(KakaLibProductResultActivity.this, productInfo.getTitle());
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
		});

		// The fragment goes into the containerOfProductMsg view, tagged with KEY_OF_PRODUCT.
		ft.add(KakaLibResourceUtil.getIdByName(this, "containerOfProductMsg", R.id.containerOfProductMsg), frgment,
				KEY_OF_PRODUCT);
		// commit only schedules the transaction; the fragment is attached later on the main
		// thread.
		ft.commit();

		finishDelay();
	}

	private void finishDelay() {
	}


}
