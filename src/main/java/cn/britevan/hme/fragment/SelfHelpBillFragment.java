/*
 * Shows the checkout screen for a dine-in order passed in through the host intent, and lets the
 * user pay it. onCreateView injects the views and calls initData, which reads "inType" and the
 * serialized "payInfo". Only when payInfo is present does it go on to initView (list header,
 * footer and adapter), then showOrderPayInfo (fills them), then initListener (footer buttons);
 * each step reads fields set by the one before. Paying posts the order number to the pay API: a
 * returned URL opens a web page, and an empty one closes the screen and flags the order list for
 * refresh.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.WebActivity;
import cn.britevan.hme.adapter.SelfHelpBillListAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.OrderPayInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 自助买单界面
 */
public class SelfHelpBillFragment extends BaseFragment {

	/**
	 * Set in initView and used for resources, screen width and starting activities.
	 */
	private BaseFragmentActivity mActivity;
	/**
	 * Footer row holding the fee lines, total, tip, "look all" link and pay button.
	 */
	private View mFooterView;
	private View mHeaderView;
	@ViewInject(R.id.self_help_bill_listview)
	private ListView mListView;
	private SelfHelpBillListAdapter mAdapter;
	/**
	 * Read from the intent; while it is null, no list, header or listeners are built.
	 */
	private OrderPayInfo mCheckOrderPayInfo;
	private String mOrderCode;
	/**
	 * Stays -1 when the intent has no "inType" extra; back() switches on it against OrderSuccess.
	 */
	private int mInType = -1;
	public static final int OrderSuccess = 0;
	public static SelfHelpBillFragment mFragment;

	public SelfHelpBillFragment() {
		super();
	}

	/**
	 * Lazily creates one instance held in the static field and returns that same instance on every
	 * later call.
	 */
	public static SelfHelpBillFragment newIntence() {
		if (mFragment == null) {
			mFragment = new SelfHelpBillFragment();
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_self_help_bill, null);
		// Injection must run before initData, because initView uses the injected mListView.
		ViewUtils.inject(this, mView);
		initData();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		// Show runs 0 to 1 and back runs 1 to 0, each over 400 ms; the values reach
		// ShowAnimationUpdate and BackAnimationUpdate.
		setShowValueAnimator(ValueAnimator.ofFloat(0f, 1f)).setDuration(400L);
		setBackValueAnimator(ValueAnimator.ofFloat(1f, 0f)).setDuration(400L);
		mActivity = (BaseFragmentActivity) getActivity();
		mHeaderView = View.inflate(mActivity, R.layout.self_help_bill_header, null);
		mFooterView = View.inflate(mActivity, R.layout.self_help_bill_footer, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterView);
		mAdapter = new SelfHelpBillListAdapter(mActivity, mCheckOrderPayInfo.detail);
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		setTextString(R.id.com_title_title, "自助结账");
		if (getIntent() != null) {
			mInType = getIntent().getIntExtra("inType", -1);
			mCheckOrderPayInfo = (OrderPayInfo) getIntent().getSerializableExtra("payInfo");
			// Without payInfo the list stays empty and the pay button gets no listener.
			if (mCheckOrderPayInfo != null) {
				Loggers.e("mCheckOrderPayInfo!=null");
				initView();
				showOrderPayInfo();
			}
		}
	}

	private void initListener() {
		// The "look all" link is hidden when the adapter's default row count already covers every
		// detail row; e.g. a default of 5 with 3 rows hides it, with 8 rows shows it.
		if (mAdapter.defualtShowSize >= mCheckOrderPayInfo.detail.size()) {
			mFooterView.findViewById(R.id.self_help_bill_footer_look_all).setVisibility(View.GONE);
		} else {
			mFooterView.findViewById(R.id.self_help_bill_footer_look_all).setVisibility(View.VISIBLE);
		}
		mFooterView.findViewById(R.id.self_help_bill_footer_look_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the adapter expands to all rows there is nothing more to reveal, so the
				// link hides itself.
				mAdapter.showAll();
				mFooterView.findViewById(R.id.self_help_bill_footer_look_all).setVisibility(View.GONE);
			}
		});
		mFooterView.findViewById(R.id.self_help_bill_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startToPay(mCheckOrderPayInfo.orderNo);
			}
		});
	}

	/**
	 * Fills the header with order number, shop, table, party size and open time, then each footer
	 * fee line; a fee line is hidden when its value is empty or parses to zero.
	 */
	private void showOrderPayInfo() {
		TextView orderNoTView = (TextView) mHeaderView.findViewById(R.id.selft_help_bill_header_order_number);
		TextView shopNameTView = (TextView) mHeaderView.findViewById(R.id.selft_help_bill_header_shop_name);
		TextView otherTView = (TextView) mHeaderView.findViewById(R.id.selft_help_bill_header_others);
		TextView startTimeTView = (TextView) mHeaderView.findViewById(R.id.selft_help_bill_header_start_time);
		TextView dishMoneyTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_dish_moeny);
		TextView zheKouTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_zhe_kou);
		TextView baoFangTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_bao_fang);
		TextView fuWuTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_fuwu);
		TextView mianLinTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_mian_lin);
		TextView yuFuTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_yu_fu);
		TextView sumMoenyTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_sum_money);
		TextView tipsTView = (TextView) mFooterView.findViewById(R.id.self_help_bill_footer_tips);

		orderNoTView.setText("订单编号：" + mCheckOrderPayInfo.orderNo);
		shopNameTView.setText(mCheckOrderPayInfo.shopName);
		String tw = "台位：" + mCheckOrderPayInfo.shopAreaName;
		tw += "   人数：" + mCheckOrderPayInfo.peopleNumber;
		otherTView.setText(tw);
		String dateTime = DateTimeUtil.getDataTime(mCheckOrderPayInfo.openTime);
		startTimeTView.setText(dateTime);

		String rmb = mActivity.getResources().getString(R.string.rmb);
		// The dish subtotal comes from the adapter's detail rows, not from payInfo.
		dishMoneyTView.setText(rmb + mAdapter.getDishTotalMoney());
		// An empty ratePerson counts as 0; a non-numeric one makes Float.parseFloat throw
		// NumberFormatException.
		float zk = StringUtils.isEmputy(mCheckOrderPayInfo.ratePerson) ? 0f
				: Float.parseFloat(mCheckOrderPayInfo.ratePerson);
		// A rate of exactly 1 shows the no-discount text, any other nonzero rate is formatted by
		// MoneyUtils, and 0 or empty hides the row.
		if (!StringUtils.isEmputy(mCheckOrderPayInfo.ratePerson) && zk != 0f) {
			String zks = "";
			if (zk == 1f) {
				zks = "没有折扣";
			} else {
				zks = MoneyUtils.getZheKouString(mCheckOrderPayInfo.ratePerson);
			}
			zheKouTView.setText("折扣        " + zks);
		} else {
			zheKouTView.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmputy(mCheckOrderPayInfo.roomFee) && Float.parseFloat(mCheckOrderPayInfo.roomFee) != 0f) {
			// Only the room fee is passed through getNoZeroNumber; the other fees are shown as the
			// raw strings.
			baoFangTView.setText("包房费      " + rmb + MoneyUtils.getNoZeroNumber(mCheckOrderPayInfo.roomFee));
		} else {
			baoFangTView.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmputy(mCheckOrderPayInfo.serviceFee)
				&& Float.parseFloat(mCheckOrderPayInfo.serviceFee) != 0f) {
			fuWuTView.setText("服务费      " + rmb + mCheckOrderPayInfo.serviceFee);
		} else {
			fuWuTView.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmputy(mCheckOrderPayInfo.nonZero)
				&& Float.parseFloat(mCheckOrderPayInfo.nonZero) != 0f) {
			mianLinTView.setText("免零        " + rmb + mCheckOrderPayInfo.nonZero);
		} else {
			mianLinTView.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmputy(mCheckOrderPayInfo.orderPayMoney)
				&& Float.parseFloat(mCheckOrderPayInfo.orderPayMoney) != 0f) {
			yuFuTView.setText("预付款    " + rmb + mCheckOrderPayInfo.orderPayMoney);
		} else {
			yuFuTView.setVisibility(View.GONE);
		}
		// rs drives both the tip and the total: 0 shows the already-prepaid tip, a negative value
		// shows the refund-as-points tip, and a positive value hides the tip.
		String rs = MoneyUtils.sub(mCheckOrderPayInfo.orderPayMoney, mCheckOrderPayInfo.totalMoney);
		if (Double.parseDouble(rs) == 0) {
			tipsTView.setText("您已预付，点击确认结账按钮即可结账");
		} else if (Double.parseDouble(rs) < 0) {
			tipsTView.setText("您的预付款金额大于实际消费金额，\n多余金额将以积分形式退还到您的账户中");
		} else {
			tipsTView.setVisibility(View.GONE);
		}
		sumMoenyTView.setText(rmb + rs);

		// Listeners are wired last because they read mAdapter's default size and the filled
		// footer.
		initListener();
	}

	@OnClick({ R.id.com_title_back })
	public void ClickMethod(View v) {
		switch (v.getId()) {
			case R.id.com_title_back:
				back();
				break;
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		// translationX = W - W*va, so with W = 1080 and va = 0.25 the view sits at 810; showing
		// slides it in from the right edge to 0.
		float va = (Float) animation.getAnimatedValue();
		// 需要对其进行屏幕尺寸适配
		ViewHelper.setTranslationX(mView,
				CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// Once the slide-in ends, showBaseFragments is called.
		showBaseFragments();
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		// The back animator runs 1 to 0, so the same formula moves the view from 0 out to W.
		float va = (Float) animation.getAnimatedValue();
		// 需要对其进行屏幕尺寸适配
		ViewHelper.setTranslationX(mView,
				CommonUtils.getScreenWidth(mActivity) - CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void finishFragment() {
		// Any exit marks the order list for refresh before the base class closes the fragment.
		MyOrderFragment.isRefreshEatingList = true;
		super.finishFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Both mInType cases run the same three steps: remove the fragments, show the bottom
		// fragment, then finish.
		switch (mInType) {
			case OrderSuccess:
				removeFragment(ShopDetailsFragment.class.getSimpleName(), getClass().getSimpleName());
				showButtomFragment();
				finishFragment();
				break;
			default:
				removeFragment(ShopDetailsFragment.class.getSimpleName(), getClass().getSimpleName());
				showButtomFragment();
				finishFragment();
				break;
		}
	}

	/**
	 * fragment名称
	 */
	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}

	/** 开始支付 */
	private void startToPay(String orderNo) {
		// The loading dialog is dismissed in both onError and onBack.
		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("orderNo", orderNo);
		// POSTs the user id, login code and order number to the order-pay endpoint.
		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST, "api/cy/order-pay.api", param,
				new String[] { "userId", "orderNo", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(getActivity());
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("scanToOrder onBack=" + json.toString());
						MyApplication.dismissLoading(getActivity());
						try {
							// getString throws when "data" is missing; the catch returns quietly,
							// so only the dismissed loading dialog is seen.
							String url = json.getString("data");
							if (url != null && !url.equals("")) {
								Intent intent = new Intent();
								intent.setClass(mActivity, WebActivity.class);
								intent.putExtra("url", url);
								// WebActivity receives inType 1 along with the URL.
								intent.putExtra("inType", 1);
								mActivity.startActivity(intent);
							} else {
								// An empty URL is treated as paid at once: toast, refresh flag,
								// close.
								toast("支付成功");
								MyOrderFragment.isRefreshEatingList = true;
								finishFragment();
							}
						} catch (Exception e) {
							return;
						}
					}
				});
	}

}
