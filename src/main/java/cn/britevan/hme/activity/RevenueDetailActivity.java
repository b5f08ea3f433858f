/*
 * Shows four rebate icons, each with a label and a description, and lets the user pick one by
 * tapping the icon or its label. A tap snaps the other icons back to the resting size, recolors
 * and enlarges the chosen label, and hides the other descriptions. The chosen description appears
 * after a delay, while the chosen icon grows one step at a time. The growth is a loop through the
 * shared params1 to params4 fields: animN reads and bumps that icon's layout params and posts a
 * message, and handleMessage applies them and calls animN again until the width reaches large.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.RootActivity;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.benefit_detail)
public class RevenueDetailActivity extends RootActivity implements Handler.Callback {

	@ViewInject(R.id.consumer_rebate)
	private ImageView consumer_rebate;
	@ViewInject(R.id.member_rebate)
	private ImageView member_rebate;
	@ViewInject(R.id.business_rebate)
	private ImageView business_rebate;
	@ViewInject(R.id.introducer_rebate)
	private ImageView introducer_rebate;

	@ViewInject(R.id.consumer_rebate_txt)
	private TextView consumer_rebate_txt;
	@ViewInject(R.id.member_rebate_txt)
	private TextView member_rebate_txt;
	@ViewInject(R.id.business_rebate_txt)
	private TextView business_rebate_txt;
	@ViewInject(R.id.introducer_rebate_txt)
	private TextView introducer_rebate_txt;

	@ViewInject(R.id.consumer_rebate_desc)
	private TextView consumer_rebate_desc;
	@ViewInject(R.id.member_rebate_desc)
	private TextView member_rebate_desc;
	@ViewInject(R.id.business_rebate_desc)
	private TextView business_rebate_desc;
	@ViewInject(R.id.introducer_rebate_desc)
	private TextView introducer_rebate_desc;

	/**
	 * Each message code belongs to one icon's growth loop, so handleMessage can tell which icon's
	 * params to apply and which animN to run next.
	 */
	private final int what_anim1 = 1179649;
	private final int what_anim2 = 1179650;
	private final int what_anim3 = 1179651;
	private final int what_anim4 = 1179652;
	/**
	 * Created in onCreate with this activity as its callback, so queued animation messages reach
	 * handleMessage; the delayed description runnables go through it too.
	 */
	private Handler handler = null;

	private LayoutInflater mInflater = null;

	/**
	 * params1 to params4 are the layout params objects that anim1 to anim4 last read from their
	 * icons, and each stays null until that icon is first tapped; the reset blocks in clickMethod
	 * check for null so they skip icons that never grew.
	 */
	private LinearLayout.LayoutParams params1 = null, params2 = null, params3 = null, params4 = null, scaleParams = null;

	/**
	 * init is the resting width, height and left margin used when an icon is reset, and large is
	 * the width at which growth stops; both are pixel values from Tools.dip2px for 50 and 100.
	 */
	private int init = Tools.dip2px(MyApplication.context, 50);
	private int large = Tools.dip2px(MyApplication.context, 100);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so it comes before
		// ViewUtils.inject, which applies the @ContentView layout and binds the fields.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);

		handler = new Handler(this);
		mInflater = LayoutInflater.from(this);

		scaleParams = new LinearLayout.LayoutParams(Tools.dip2px(MyApplication.context, 50), Tools.dip2px(
				MyApplication.context, 50));
		scaleParams.leftMargin = Tools.dip2px(MyApplication.context, 50);

	}

	@OnClick({ R.id.benefit_detail_back, R.id.consumer_rebate, R.id.consumer_rebate_txt, R.id.member_rebate,
			R.id.member_rebate_txt, R.id.business_rebate, R.id.business_rebate_txt, R.id.introducer_rebate,
			R.id.introducer_rebate_txt })
	public void clickMethod(View v) {
		// An icon and its label share one case, so tapping either selects the same entry.
		switch (v.getId()) {
		case R.id.benefit_detail_back:
			PanelManage.getInstance().PopView(null);
			break;
		case R.id.consumer_rebate:
		case R.id.consumer_rebate_txt:
			// These blocks write into the same params objects the other icons hold as their layout
			// params, then reapply them so the layout refreshes; the tapped icon is not reset, so
			// tapping an icon that has already reached large does not grow it again.
			if (params3 != null) {
				params3.height = init;
				params3.width = init;
				params3.leftMargin = init;
				business_rebate.setLayoutParams(params3);
			}
			if (params4 != null) {
				params4.height = init;
				params4.width = init;
				params4.leftMargin = init;
				introducer_rebate.setLayoutParams(params4);
			}
			if (params2 != null) {
				params2.height = init;
				params2.width = init;
				params2.leftMargin = init;
				member_rebate.setLayoutParams(params2);
			}
			// Growth starts only after the other icons are reset, and anim1 re-reads the icon's
			// current params, so an icon snapped back earlier grows again from init.
			anim1();
			consumer_rebate_txt.setTextColor(getResources().getColor(R.color.login_phone));
			consumer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			// The description waits 800 ms so it appears after the growth has mostly run, while
			// the other descriptions are hidden at once below.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					consumer_rebate_desc.setVisibility(View.VISIBLE);
				}
			}, 800);
			member_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			member_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			member_rebate_desc.setVisibility(View.GONE);
			business_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			business_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			business_rebate_desc.setVisibility(View.GONE);
			introducer_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			introducer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			introducer_rebate_desc.setVisibility(View.GONE);
			break;
		case R.id.member_rebate:
		case R.id.member_rebate_txt:
			if (params1 != null) {
				params1.height = init;
				params1.width = init;
				params1.leftMargin = init;
				consumer_rebate.setLayoutParams(params1);
			}
			if (params3 != null) {
				params3.height = init;
				params3.width = init;
				params3.leftMargin = init;
				business_rebate.setLayoutParams(params3);
			}
			if (params4 != null) {
				params4.height = init;
				params4.width = init;
				params4.leftMargin = init;
				introducer_rebate.setLayoutParams(params4);
			}
			anim2();
			consumer_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			consumer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			consumer_rebate_desc.setVisibility(View.GONE);
			member_rebate_txt.setTextColor(getResources().getColor(R.color.login_phone));
			member_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					member_rebate_desc.setVisibility(View.VISIBLE);
				}
			}, 800);
			business_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			business_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			business_rebate_desc.setVisibility(View.GONE);
			introducer_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			introducer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			introducer_rebate_desc.setVisibility(View.GONE);
			break;
		case R.id.business_rebate:
		case R.id.business_rebate_txt:
			if (params1 != null) {
				params1.height = init;
				params1.width = init;
				params1.leftMargin = init;
				consumer_rebate.setLayoutParams(params1);
			}
			if (params4 != null) {
				params4.height = init;
				params4.width = init;
				params4.leftMargin = init;
				introducer_rebate.setLayoutParams(params4);
			}
			if (params2 != null) {
				params2.height = init;
				params2.width = init;
				params2.leftMargin = init;
				member_rebate.setLayoutParams(params2);
			}
			anim3();
			consumer_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			consumer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			consumer_rebate_desc.setVisibility(View.GONE);
			member_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			member_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			member_rebate_desc.setVisibility(View.GONE);
			business_rebate_txt.setTextColor(getResources().getColor(R.color.login_phone));
			business_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					business_rebate_desc.setVisibility(View.VISIBLE);
				}
			}, 800);
			introducer_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			introducer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			introducer_rebate_desc.setVisibility(View.GONE);
			break;
		case R.id.introducer_rebate:
		case R.id.introducer_rebate_txt:
			if (params1 != null) {
				params1.height = init;
				params1.width = init;
				params1.leftMargin = init;
				consumer_rebate.setLayoutParams(params1);
			}
			if (params3 != null) {
				params3.height = init;
				params3.width = init;
				params3.leftMargin = init;
				business_rebate.setLayoutParams(params3);
			}
			if (params2 != null) {
				params2.height = init;
				params2.width = init;
				params2.leftMargin = init;
				member_rebate.setLayoutParams(params2);
			}
			anim4();
			consumer_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			consumer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			consumer_rebate_desc.setVisibility(View.GONE);
			member_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			member_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			member_rebate_desc.setVisibility(View.GONE);
			business_rebate_txt.setTextColor(getResources().getColor(R.color.home_text_top));
			business_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			business_rebate_desc.setVisibility(View.GONE);
			introducer_rebate_txt.setTextColor(getResources().getColor(R.color.login_phone));
			introducer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					introducer_rebate_desc.setVisibility(View.VISIBLE);
				}
			}, 800);
			break;
		}
	}

	/**
	 * Runs one growth step for the consumer icon: width and height each rise by 4 and the left
	 * margin falls by 2, so both edges move out by 2 and the icon stays centred. It then posts
	 * what_anim1 after 10 ms, and handleMessage applies the params and calls back here. For
	 * example, with init 100 and large 200, the loop takes 25 steps and ends at width 200 and
	 * margin 50. The check allows overshoot: a width of 98 below a large of 100 becomes 102.
	 */
	private void anim1() {
		params1 = (LinearLayout.LayoutParams) consumer_rebate.getLayoutParams();
		if (params1 != null) {
			if (params1.width < large) {
				params1.width = params1.width + 4;
				params1.height = params1.height + 4;
				params1.leftMargin = params1.leftMargin - 2;
				handler.sendEmptyMessageDelayed(what_anim1, 10);
			}
		}
	}

	/**
	 * Same stepping as anim1, for the member icon, using params2 and what_anim2.
	 */
	private void anim2() {
		params2 = (LinearLayout.LayoutParams) member_rebate.getLayoutParams();
		if (params2 != null) {
			if (params2.width < large) {
				params2.width = params2.width + 4;
				params2.height = params2.height + 4;
				params2.leftMargin = params2.leftMargin - 2;
				handler.sendEmptyMessageDelayed(what_anim2, 10);
			}
		}
	}

	/**
	 * Same stepping as anim1, for the business icon, using params3 and what_anim3.
	 */
	private void anim3() {
		params3 = (LinearLayout.LayoutParams) business_rebate.getLayoutParams();
		if (params3 != null) {
			if (params3.width < large) {
				params3.width = params3.width + 4;
				params3.height = params3.height + 4;
				params3.leftMargin = params3.leftMargin - 2;
				handler.sendEmptyMessageDelayed(what_anim3, 10);
			}
		}
	}

	/**
	 * Same stepping as anim1, for the introducer icon, using params4 and what_anim4.
	 */
	private void anim4() {
		params4 = (LinearLayout.LayoutParams) introducer_rebate.getLayoutParams();
		if (params4 != null) {
			if (params4.width < large) {
				params4.width = params4.width + 4;
				params4.height = params4.height + 4;
				params4.leftMargin = params4.leftMargin - 2;
				handler.sendEmptyMessageDelayed(what_anim4, 10);
			}
		}
	}

	/**
	 * Returns false for every key, so this screen handles none of them itself.
	 */
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return 18;
	}

	/**
	 * Each case first applies the params the previous animN step changed, which makes the icon lay
	 * out at its new size, and then runs the next step. That step posts another message until the
	 * width reaches large. Returning false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case what_anim1:
			consumer_rebate.setLayoutParams(params1);
			anim1();
			break;
		case what_anim2:
			member_rebate.setLayoutParams(params2);
			anim2();
			break;
		case what_anim3:
			business_rebate.setLayoutParams(params3);
			anim3();
			break;
		case what_anim4:
			introducer_rebate.setLayoutParams(params4);
			anim4();
			break;
		}
		return false;
	}

}
