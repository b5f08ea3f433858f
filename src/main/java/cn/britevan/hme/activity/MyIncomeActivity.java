/*
 * Shows the user's membership level, rebate percentage and income totals. The rebate line is
 * computed locally from the stored level id when the screen is created. Level progress and weekly
 * and total income come from two independent POST requests sent from initFinish, each updating its
 * own views. A failure in either request is shown as a toast, and a parse error leaves the views
 * as they were. Tapping either income row opens the income details screen.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.UserLevelInfo;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.view.UserLevelLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyIncomeActivity extends OldBaseActivity {

	@ViewInject(R.id.my_income_text_prsent)
	private TextView mIncomePrsent;
	@ViewInject(R.id.my_income_text_now_level)
	private TextView mNowLevel;
	@ViewInject(R.id.my_income_text_next_value)
	private TextView mNextValue;
	@ViewInject(R.id.my_income_week_income)
	private TextView mWeekIncome;
	@ViewInject(R.id.my_income_sum_income)
	private TextView mSumIncome;
	@ViewInject(R.id.my_income_userlevellayout)
	private UserLevelLayout mUserLevelLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_income);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		setTextString(R.id.com_title_title, "我的收益");
	}
	
	private void initData(){
		String t=".消费返利提高到基准消费返利的";
		int l=	MyApplication.getUserInfo().getLevelId() ;
		// The rebate starts at 100% for level 1 and rises by 25 points per level; level 3 gives
		// 100 + 2 × 25 = 150, shown as "150%". Level 0 would give 75.
		int p=100+(l-1)*25;
				
		mIncomePrsent.setText(t+p+"%");
	}

	private void initListener() {

	}

	@OnClick({ R.id.com_title_back, R.id.my_income_lin_week_income,
			R.id.my_income_lin_sum_income })
	public void ClickMethod(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.my_income_lin_week_income:
		// The weekly and total rows open the same details screen with no extras.
		case R.id.my_income_lin_sum_income:
			intent.setClass(this, MyIncomeDetailsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void initFinish() {
		super.initFinish();
		BaseActivityManager.getIntance().popBetween(
				MainActivity.class.getSimpleName(), this);
		// The two requests do not depend on each other, and their callbacks may arrive in either
		// order.
		getUserLevelInfo();
		getUserStatisticsInfo();
	}

	private void getUserLevelInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/user/get-user-next-level.api", param,
				new String[] { "userId", "loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("scanToOrder onBack=" + json.toString());
						try {
							UserLevelInfo temp = (UserLevelInfo) JsonUtil.fromJson(
									json.getString("data"),
									new TypeToken<UserLevelInfo>() {
									}.getType());
							if (temp != null) {
								mNowLevel.setText("当前会员等级：VIP"
										+ temp.currLevel);
								// The remaining growth is the next threshold minus the current
								// value; for example, nxtGrowValue 500 and currGrowValue 320 show
								// 180.
								mNextValue.setText("还需"
										+ (temp.nxtGrowValue - temp.currGrowValue)
										+ "成长值升级");
								// The same three values drive the progress layout, so the text and
								// the graphic stay consistent.
								mUserLevelLayout.showLevel(temp.currLevel,temp.currGrowValue,temp.nxtGrowValue);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	private void getUserStatisticsInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST,
				"api/integral/get-income-statistics.api", param,
				new String[] { "userId", "loginRandCode" }, new HttpCallback() {

					@Override
					public void onError(String msg) {
						toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						Loggers.e("scanToOrder onBack=" + json.toString());
						try {
							JSONObject data = new JSONObject(json
									.getString("data"));
							String weekIncome = data
									.getString("weekIncome");
							String sumIncome = data.getString(
									"totalIncome");

							// org.json's getString turns a JSON null into the text "null", so that
							// text is checked as well as a real null before falling back to the
							// no-income label.
							if (weekIncome == null
									|| "null".equals(weekIncome)) {
								weekIncome = "无收益";
							}

							if (sumIncome == null
									|| "null".equals(sumIncome)) {
								sumIncome = "无收益";
							}

							mWeekIncome.setText("本周收益：" + weekIncome);
							mSumIncome.setText("累计收益：" + sumIncome);

						} catch (Exception e) {
						}
					}
				});
	}
}
