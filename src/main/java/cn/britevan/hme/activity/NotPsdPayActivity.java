/*
 * Lets the user pick a password-free payment limit in points (500, 1000, 2000, 5000 or 10000) or
 * turn the feature off. On initFinish, getPointsInfo loads the current freeAmount into
 * mFreeAmount, and initData then sets the switch, the tip text and the highlighted option. Tapping
 * an option stores the choice in mClickPoints and mClickId and opens the pay-password popup. Its
 * OK button, or switching the toggle off, calls modifyFreePoints. Only a successful response
 * copies the choice into mFreeAmount and refreshes the UI.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.popwindow.InputPayPasswordPopWindow;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.OnOffView;
import cn.britevan.hme.view.RoundView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotPsdPayActivity extends OldBaseActivity {
	
	/**
	 * Pending value sent by modifyFreePoints and copied into mFreeAmount on success. "0" means the
	 * feature is off.
	 */
	private String mClickPoints = "";// 用户选择积分

	@ViewInject(R.id.on_off_lineview)
	private OnOffView mOnOffView;// 开关

	@ViewInject(R.id.not_psd_pay_tips)
	private TextView mTipsTextView;// tips
	
	// 免密支付金额
	private String mFreeAmount = "0";

	private InputPayPasswordPopWindow mInputPayPasswordPopWindow;// 输入支付密码对话框

	/**
	 * Id of the chosen option's LinearLayout, matched against Linearlayouts in
	 * refreshNotPsdPayPoint. It is reset to 0 when the feature is turned off, so no option
	 * matches.
	 */
	private int mClickId;// 用户选择ui对应id

	/**
	 * Parallel arrays in which index i of each refers to the same option, ordered 500, 1000, 2000,
	 * 5000, 10000. refreshNotPsdPayPoint walks them by index, so all three must keep the same
	 * order and length.
	 */
	int[] 		Linearlayouts = new int[]{R.id.not_psd_pay_lin_point500, R.id.not_psd_pay_lin_point1000, R.id.not_psd_pay_lin_point2000, R.id.not_psd_pay_lin_point5000, R.id.not_psd_pay_lin_point10000};
	int[] 		RoundViews = new int[]{R.id.not_psd_pay_rv_point500, R.id.not_psd_pay_rv_point1000, R.id.not_psd_pay_rv_point2000, R.id.not_psd_pay_rv_point5000, R.id.not_psd_pay_rv_point10000};
	int[] 		TextViews = new int[]{R.id.not_psd_pay_tv_point500, R.id.not_psd_pay_tv_point1000, R.id.not_psd_pay_tv_point2000, R.id.not_psd_pay_tv_point5000, R.id.not_psd_pay_tv_point10000};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_not_psd_pay);
		
		initView();
		initData();
		initListener();
	}

	/**
	 * @description 初始化view
	 */
	private void initView() {
		setTextString(R.id.com_title_title, "\u5c0f\u989d\u514d\u5bc6\u652f\u4ed8");
		
		mInputPayPasswordPopWindow = new InputPayPasswordPopWindow(this);
	}

	/**
	 * @description 初始化数据
	 */
	private void initData() {
		// initData runs once from onCreate with the default "0" and again after getPointsInfo has
		// loaded the server value.
		if (mFreeAmount.equals("0")) {
			mOnOffView.setOFF();
		} else {
			mOnOffView.setON();
		}
		refreshTips();
		
		// An amount that matches no option, such as "0" or "300", keeps id at 0, so every option
		// is drawn unselected.
		int id = 0;
		if ("500".equals(mFreeAmount)) {
			id = Linearlayouts[0];
		} else if ("1000".equals(mFreeAmount)) {
			id = Linearlayouts[1];
		} else if ("2000".equals(mFreeAmount)) {
			id = Linearlayouts[2];
		} else if ("5000".equals(mFreeAmount)) {
			id = Linearlayouts[3];
		} else if ("10000".equals(mFreeAmount)) {
			id = Linearlayouts[4];
		}
		refreshNotPsdPayPoint(id);
		
	}

	/**
	 * @description 设置监听
	 */
	private void initListener() {
		mOnOffView.setOnOffChangeListener(new OnOffView.OnOffChangeListener() {
			
			@Override
			public void onChange(boolean isOn) {
				// Only switching off sends a request right away. Switching on changes nothing on
				// the server until an option is tapped and the popup's OK is pressed.
				if (!isOn) {
					mClickPoints = "0";
					modifyFreePoints(mClickPoints);
				}
			}
		});
		
		mInputPayPasswordPopWindow.setOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 修改免密
				modifyFreePoints(mClickPoints);
			}
		});
		
	}

	/**
	 * @description 初始化tips
	 */
	private void refreshTips() {
		// Example: with "2000" the tip embeds 2000 as the limit, and with "0" the off text is
		// shown.
		if (mFreeAmount.equals("0")) {
			mTipsTextView.setText("\u60a8\u5df2\u5173\u95ed\u5c0f\u989d\u514d\u5bc6\u652f\u4ed8\u529f\u80fd");
		} else {
			mTipsTextView.setText("\u4f7f\u7528\u79ef\u5206\u652f\u4ed8\u65f6\uff0c\u4e0d\u8d85\u8fc7"+mFreeAmount+"\u79ef\u5206\u5219\u4e0d\u9700\u8981\u8f93\u5165\u5bc6\u7801");
		}
	}

	@OnClick({ R.id.com_title_back, R.id.not_psd_pay_lin_point500, R.id.not_psd_pay_lin_point1000, R.id.not_psd_pay_lin_point2000, R.id.not_psd_pay_lin_point5000, R.id.not_psd_pay_lin_point10000 })
	public void ClickMethod(View view) {
		switch (view.getId()) {
		case R.id.com_title_back: {// 返回
			Back();
			break;
		}
		case R.id.not_psd_pay_lin_point500: {
			// Each option case records its layout id and point string before opening the popup;
			// they are used only after OK.
			mClickId = view.getId();
			mClickPoints = "500";
			// 开启密码对话框
			mInputPayPasswordPopWindow.showCenterPop();
			break;
		}
		case R.id.not_psd_pay_lin_point1000: {
			mClickId = view.getId();
			mClickPoints = "1000";
			// 开启密码对话框
			mInputPayPasswordPopWindow.showCenterPop();
			break;
		}
		case R.id.not_psd_pay_lin_point2000: {
			mClickId = view.getId();
			mClickPoints = "2000";
			// 开启密码对话框
			mInputPayPasswordPopWindow.showCenterPop();
			break;
		}
		case R.id.not_psd_pay_lin_point5000: {
			mClickId = view.getId();
			mClickPoints = "5000";
			// 开启密码对话框
			mInputPayPasswordPopWindow.showCenterPop();
			break;
		}
		case R.id.not_psd_pay_lin_point10000: {
			mClickId = view.getId();
			mClickPoints = "10000";
			// 开启密码对话框
			mInputPayPasswordPopWindow.showCenterPop();
			break;
		}
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
		getPointsInfo();
	}
	
	/**
	 * @param clickId 当前选中id
	 */
	private void refreshNotPsdPayPoint(int clickId) {
		for (int i = 0; i < Linearlayouts.length; i++) {
			RoundView rv = (RoundView)findViewById(RoundViews[i]);
			TextView tv = (TextView)findViewById(TextViews[i]);
			// Example: with clickId set to the 1000 layout, index 1 gets the common_text colour
			// and the other four get the background and black_a colours.
			if (clickId == Linearlayouts[i]) {
				rv.setBackgroundResource(R.color.commmon_text);
				tv.setTextColor(getResources().getColor(R.color.commmon_text));
			} else {
				rv.setBackgroundResource(R.color.commmon_background);
				tv.setTextColor(getResources().getColor(R.color.black_a));
			}
		}
	}
	
	/**
	 * @description 修改小额免密支付额度
	 */
	private void modifyFreePoints(String points) {
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("freeAmount", points);
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/integral/update-free-amount.api", param, new String[]{"userId", "loginRandCode", "freeAmount"}, new HttpCallback() {
			
			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(NotPsdPayActivity.this);
				toast(msg);
			}
			
			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(NotPsdPayActivity.this);
				try {
					// Success is judged only by the message field parsing to a non-null string. A
					// null result leaves all state unchanged and shows no toast.
					String temps = (String)JsonUtil.fromJson(json.getString("message"), new TypeToken<String>(){
			        }.getType());
			        if (temps == null) return;
			        
					toast("\u4fee\u6539\u6210\u529f");
					// Takes the value from mClickPoints rather than from the points parameter;
					// every caller here passes mClickPoints, so the two match.
					mFreeAmount = mClickPoints;
					Loggers.e("mClickPoints "+mClickPoints);
					if (mClickPoints.equals("0")) {
						mOnOffView.setOFF();
						// Clearing mClickId makes refreshNotPsdPayPoint leave every option
						// unselected.
						mClickId = 0;
					} else {
						mOnOffView.setON();
					}
					refreshTips();
					refreshNotPsdPayPoint(mClickId);
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 获取积分信息
	 */
	private void getPointsInfo() {
		MyApplication.showLoading(NotPsdPayActivity.this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("userId", MyApplication.getUserInfo().getUserId());
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/integral/get-integral-info.api", param, new String[]{"userId", "loginRandCode"}, new HttpCallback() {

			@Override
			public void onError(String msg) {
				MyApplication.dismissLoading(NotPsdPayActivity.this);
				toast(msg);
			}

			@Override
			public void onBack(JSONObject json) {
				MyApplication.dismissLoading(NotPsdPayActivity.this);
				try {
					// data is read as a string and parsed again into an object.
					JSONObject data = new JSONObject(json.getString("data"));
					mFreeAmount = data.getString("freeAmount");
					// An empty value or a JSON null (which comes back as the text "null") skips
					// initData, so the off state set in onCreate stays on screen.
					if (StringUtils.isEmputy(mFreeAmount) || "null".equals(mFreeAmount)) {
						return;
					}
					initData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
