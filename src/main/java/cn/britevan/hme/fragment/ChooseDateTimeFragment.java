/*
 * Lets the user pick a reservation day and a time slot for a shop, then hands the combined value
 * back to the opener. The shop id arrives as an intent extra. After the slide-in animation, if the
 * id is not -1, the shop's weekly reservation times are fetched. DateTimeUtil turns them into a
 * weekday-keyed map and into pages of dates for the pager. Tapping an open day fills the
 * horizontal time list from that day's first and last times. Tapping a time completes the pair,
 * and checkResult returns it and closes the fragment.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.ChooseDatePagerAdapter;
import cn.britevan.hme.adapter.ChooseTimeAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.AppointTimeInfo;
import cn.britevan.hme.model.DateInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseDateTimeFragment extends BaseFragment {

	private OldBaseActivity mActivity;
	public static ChooseDateTimeFragment mFragment = null;
	@ViewInject(R.id.choose_date_time_hlistview11)
	private RecyclerView mRecyclerView;
	@ViewInject(R.id.choose_date_viewpager)
	private ViewPager mDatePager;
	private ChooseDatePagerAdapter mDatePagerAdapter;
	private ArrayList<AppointTimeInfo> mAppointTimeList;
	/**
	 * The outer index is the pager page and the inner index is the week column within that page,
	 * matching the itemPage and week arguments of the date click.
	 */
	private ArrayList<ArrayList<DateInfo>> mDateList;
	private List<String> mTimeList;
	private ChooseTimeAdapter mChooseTimeAdapter;

	private long mShopId;

	/**
	 * Both values must be non-empty before checkResult returns a result.
	 */
	private String mDate = null;
	private String mTime = null;
	/**
	 * Stays null until getShopAppointTimes succeeds. It is then rebuilt from the weekList response
	 * by getWeekBookeds1.
	 */
	private HashMap<Integer, AppointTimeInfo> mBookedHashMap1;

	/**
	 * The first call creates the instance and stores it in the static field, and later calls reuse
	 * it. initData resets the chosen date and time each time the view is created.
	 */
	public static ChooseDateTimeFragment newIntence() {
		if (mFragment == null) {
			mFragment = new ChooseDateTimeFragment();
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_choose_date_time, null);
		ViewUtils.inject(this, mView);
		initView();
		initData();
		initListner();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(400);

		mActivity = (OldBaseActivity) getActivity();
		setTitle(R.id.com_title_title, "就餐时间");

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
		// Horizontal orientation lays the time slots out in a single sideways-scrolling row.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);

		mAppointTimeList = new ArrayList<AppointTimeInfo>();
		mDateList = new ArrayList<ArrayList<DateInfo>>();
		// Each adapter keeps the list instance it is given, so later clear and addAll calls on
		// these fields change what it displays.
		mDatePagerAdapter = new ChooseDatePagerAdapter(mActivity, mDateList);
		mDatePager.setAdapter(mDatePagerAdapter);

		mTimeList = new ArrayList<String>();
		mChooseTimeAdapter = new ChooseTimeAdapter(mActivity, mTimeList);
		mRecyclerView.setAdapter(mChooseTimeAdapter);

	}

	private void initData() {

		mDate = null;
		mTime = null;

		Intent intent = getIntent();
		if (intent != null) {
			// The default of -1 marks "no shop" and suppresses the fetch in ShowAnimationEnd. With
			// no intent, the field keeps its earlier value, which is 0 on a fresh instance.
			mShopId = getIntent().getLongExtra("shopId", -1);
		}
	}

	private void initListner() {

		if (mDatePagerAdapter != null && mChooseTimeAdapter != null) {

			mDatePagerAdapter.setOnItemClickListener(new ChooseDatePagerAdapter.onItemClickListener() {

				@Override
				public void onItemClick(View v, int itemPage, int week, boolean isAvisable) {
					Loggers.e("mAppointTimes week " + week + " onItemClick " + itemPage);
					// For a day the adapter marks unavailable, only a toast is shown and mDate is
					// left unchanged.
					if (!isAvisable) {
						toast("商家不接受当天的预定");
						return;
					}
					DateInfo dateInfo = mDateList.get(itemPage).get(week);
					mDate = dateInfo.getDateString();
					// The list is cleared and the adapter notified before the lookup, so the
					// previous day's slots disappear even when the new day has none.
					mTimeList.clear();
					mChooseTimeAdapter.notifyDataSetChanged();
					// Only the first and last entries of the day's list are used; the intermediate
					// slots are rebuilt between them. A day with no entry or an empty list leaves
					// the time list empty.
					if (mBookedHashMap1.get(week + 1) != null) {
						// The map key is one more than the column index: column 0 reads key 1 and
						// column 6 reads key 7.
						List<String> list = mBookedHashMap1.get(week + 1).timeList;
						if (list != null && list.size() != 0) {
							String startTime = list.get(0);
							String endTime = list.get(list.size() - 1);
							Loggers.e("startTime=" + startTime + ",endTime=" + endTime);
							// getBussnissList rebuilds the slots between the start and end times.
							mTimeList.addAll(DateTimeUtil.getBussnissList(startTime, endTime));
							mChooseTimeAdapter.notifyDataSetChanged();
							checkResult();
						}
						return;
					}
				}

			});

			mChooseTimeAdapter.setOnItemClickLitener(new ChooseTimeAdapter.OnItemClickLitener() {
				@Override
				public void onItemClick(View view, int position) {
					// Positions at or beyond the current list size are ignored, for example a
					// click that arrives after the list was cleared.
					if (mTimeList.size() > position) {
						// The tapped slot is highlighted before mTime is stored. Because mDate was
						// already set by the day tap, checkResult then returns the result and
						// closes.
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
			finishFragment();
			break;

		default:
			break;
		}
	}

	private void checkResult() {

		// If either part is still missing, nothing happens and the screen waits for the other
		// choice.
		if (StringUtils.isEmputy(mDate) || StringUtils.isEmputy(mTime)) {
			return;
		}

		Intent data = new Intent();
		// The two parts are joined with a single space, so date "D" and time "T" become "D T".
		data.putExtra("dateTime", mDate + " " + mTime);
		setResult(data, 1);
		finishFragment();
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);

		float va = (float) animation.getAnimatedValue();

		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity)
				- CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// An id of -1 skips the request, and the pager stays empty.
		if (mShopId != -1) {
			getShopAppointTimes();
		}
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);

		float va = (float) animation.getAnimatedValue();
		ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(mActivity)
				- CommonUtils.getScreenWidth(mActivity) * va);
	}

	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}

	private void getShopAppointTimes() {

		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("shopId", mShopId);

		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/shop/shop-reservation-time.api", param, new String[] { "shopId" },
				new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(getActivity());
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(getActivity());
						Loggers.e("getShopAppointTimes onBack=" + json.toString());
						try {
							// "data" holds a JSON object as a string, and its "weekList" field
							// holds the array. If either field is missing, getString throws, and
							// the catch below handles it.
							String data = new JSONObject(json.getString("data")).getString("weekList");

							List<AppointTimeInfo> temp = JsonUtil.<List<AppointTimeInfo>> fromJson(data,
									new TypeToken<List<AppointTimeInfo>>() {
									}.getType());

							// A null or empty list returns early and keeps the previously shown
							// dates and map.
							if (temp == null || temp.size() == 0) {
								return;
							}
							mAppointTimeList.clear();
							mAppointTimeList.addAll(temp);
							mBookedHashMap1 = DateTimeUtil.getWeekBookeds1(mAppointTimeList);
							mDateList.clear();
							mDateList.addAll(DateTimeUtil.getNearMonth1(mBookedHashMap1));
							mDatePagerAdapter.notifyDataSetChanged();
							// Setting the adapter again makes the ViewPager drop and recreate its
							// pages. notifyDataSetChanged alone does not recreate pages that
							// already exist unless the adapter's getItemPosition reports them as
							// changed.
							mDatePager.setAdapter(mDatePagerAdapter);

						} catch (Exception e) {
							// Any parse failure is only printed, because the loading dialog was
							// already dismissed above.
							e.printStackTrace();
						}
					}
				});
	}

}
