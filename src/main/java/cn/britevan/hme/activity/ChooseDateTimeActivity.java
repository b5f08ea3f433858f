/*
 * Lets the user pick a dining date and then a time slot for one shop, and returns both to the
 * calling screen. After setup, initFinish fetches the shop's reservation weekdays. The reply fills
 * mBookedHashMap1, and from that the pager's pages of days in mDateList. Tapping an open day
 * stores mDate and loads that day's time slots into mTimeList for the horizontal RecyclerView.
 * Tapping a slot stores mTime. checkResult finishes the screen only once both values are set.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.ChooseDatePagerAdapter;
import cn.britevan.hme.adapter.ChooseTimeAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.AppointTimeInfo;
import cn.britevan.hme.model.DateInfo;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseDateTimeActivity extends OldBaseActivity {

	@ViewInject(R.id.choose_date_time_hlistview11)
	private RecyclerView mRecyclerView;
	@ViewInject(R.id.choose_date_viewpager)
	private ViewPager mDatePager;

	private ChooseDatePagerAdapter mDatePagerAdapter;
	/**
	 * Holds one inner list per pager page. The inner list is indexed by the week value the date
	 * click reports, so mDateList.get(itemPage).get(week) is the tapped day.
	 */
	private ArrayList<ArrayList<DateInfo>> mDateList;

	private List<String> mTimeList;
	private ChooseTimeAdapter mChooseTimeAdapter;

	private ArrayList<AppointTimeInfo> mAppointTimeList;
	/**
	 * Built by DateTimeUtil.getWeekBookeds1 from the server list and null until the first fetch
	 * succeeds. Lookups use week + 1, so a reported week of 0 reads key 1.
	 */
	private HashMap<Integer, AppointTimeInfo> mBookedHashMap1;

	/**
	 * Both mDate and mTime must be non-empty before checkResult returns a result.
	 */
	private String mDate = null;
	private String mTime = null;

	/**
	 * Stays -1 when no "shopId" extra was passed, and then no fetch is made.
	 */
	private long mShopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_choose_date_time);
		initView();
		initData();
		initListner();
		setRightFling(false);
	}

	private void initView() {
		setTextString(R.id.com_title_title, "就餐时间");

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// Time slots scroll sideways in a single row.
		mRecyclerView.setLayoutManager(linearLayoutManager);

		mAppointTimeList = new ArrayList<AppointTimeInfo>();
		mDateList = new ArrayList<ArrayList<DateInfo>>();
		// The adapter is given mDateList itself, so later updates refill this same list in place
		// rather than replacing it.
		mDatePagerAdapter = new ChooseDatePagerAdapter(this, mDateList);
		mDatePager.setAdapter(mDatePagerAdapter);

		mTimeList = new ArrayList<String>();
		mChooseTimeAdapter = new ChooseTimeAdapter(this, mTimeList);
		mRecyclerView.setAdapter(mChooseTimeAdapter);
	}

	private void initData() {
		mDate = null;
		mTime = null;
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to -1 when the extra is absent, which initFinish treats as "no shop".
			mShopId = getIntent().getLongExtra("shopId", -1);
		}
	}

	private void initListner() {
		if (mDatePagerAdapter != null && mChooseTimeAdapter != null) {
			mDatePagerAdapter
					.setOnItemClickListener(new ChooseDatePagerAdapter.onItemClickListener() {
						@Override
						public void onItemClick(View v, int itemPage,
								int week, boolean isAvisable) {
							Loggers.e("mAppointTimes week " + week
									+ " onItemClick " + itemPage);
							// On a day the shop does not take bookings, only a toast is shown and
							// the earlier mDate is kept.
							if (isAvisable == false) {
								toast("商家不接受当天的预定");
								return;
							}
							DateInfo dateInfo = mDateList.get(itemPage).get(
									week);
							mDate = dateInfo.getDateString();
							// The strip is cleared first, so a day with no slots shows nothing
							// instead of the previous day's times.
							mTimeList.clear();
							mChooseTimeAdapter.notifyDataSetChanged();
							// Example: week 2 reads key 3. Times are shown only when that entry
							// exists and its timeList is non-empty.
							if (mBookedHashMap1.get(week + 1) != null) {
								List<String> list = mBookedHashMap1.get(
										(week + 1)).timeList;
								boolean isHaved = list != null
										&& list.size() != 0;
								if (isHaved) {
									mTimeList.addAll(list);
									mChooseTimeAdapter.notifyDataSetChanged();
									// This finishes the screen only if a time was already chosen;
									// otherwise mTime is still null and checkResult just returns.
									checkResult();
								}
							}
						}
					});
			mChooseTimeAdapter
					.setOnItemClickLitener(new ChooseTimeAdapter.OnItemClickLitener() {
						@Override
						public void onItemClick(View view, int position) {
							// Ignores taps on positions past the end of the current list, which
							// can happen after the list is cleared.
							if (mTimeList.size() > position) {
								// Marks the tapped slot as selected before the adapter redraws.
								mChooseTimeAdapter.setClickIndex(position);
								mChooseTimeAdapter.notifyDataSetChanged();
								mTime = mTimeList.get(position);
								checkResult();
							}
						}
					});
		}
	}

	@OnClick({ R.id.com_title_back })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		}
	}

	private void checkResult() {
		// If either the date or the time is missing, the screen stays open.
		if (StringUtils.isEmputy(mDate) || StringUtils.isEmputy(mTime))
			return;
		Intent data = new Intent();
		String dateTime = mDate + " " + mTime;
		data.putExtra("dateTime", dateTime);
		// Result code 1, with the extra "dateTime" holding the date, a space, then the time.
		ChooseDateTimeActivity.this.setResult(1, data);
		Back();
	}

	@Override
	public void initFinish() {
		super.initFinish();
		// The reservation fetch runs only when a real shop id was passed in.
		if (mShopId != -1) {
			getShopAppointTimes();
		}
	}

	/**
	 * 获取门店预约时间
	 */
	private void getShopAppointTimes() {
		MyApplication.showLoading(ChooseDateTimeActivity.this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("shopId", mShopId);
		MyApplication
				.getHtmlUitls()
				.xUtils(ChooseDateTimeActivity.this, HttpRequest.HttpMethod.POST,
						"api/shop/shop-reservation-time.api", param,
						new String[] { "shopId" }, new HttpCallback() {

							@Override
							public void onError(String msg) {
								toast(msg);
								MyApplication
										.dismissLoading(ChooseDateTimeActivity.this);
							}

							@Override
							public void onBack(JSONObject json) {
								MyApplication
										.dismissLoading(ChooseDateTimeActivity.this);
								Loggers.e("getShopAppointTimes onBack="
										+ json.toString());
								try {
									List<AppointTimeInfo> temp = (List<AppointTimeInfo>) JsonUtil.fromJson(
											new JSONObject(json.getString("data"))
													.getString("weekList"),
											new TypeToken<List<AppointTimeInfo>>() {
											}.getType());
									
									// A null or empty weekList leaves the days already shown
									// unchanged.
									if (temp != null && temp.size() != 0) {
										mAppointTimeList.clear();
										mAppointTimeList.addAll(temp);
										mBookedHashMap1 = DateTimeUtil
												.getWeekBookeds1(mAppointTimeList);
										mDateList.clear();
										mDateList.addAll(DateTimeUtil
												.getNearMonth1(mBookedHashMap1));
										mDatePagerAdapter
												.notifyDataSetChanged();
										// Setting the adapter again makes the ViewPager recreate
										// its pages from the refilled mDateList.
										mDatePager.setAdapter(mDatePagerAdapter);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	}
}
