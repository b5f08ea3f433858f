/*
 * Shows the user's point balance and a paged list of point-flow records, with a link to the
 * cash-withdrawal screen. initView creates the backing list and its adapter, and the request
 * callbacks later fill that same list and notify the adapter. The adapter also keeps the current
 * page index. Pull-to-refresh reloads from the start, load-more fetches the next page. Both data
 * requests run when the show animation ends and on every resume after the first, because the first
 * resume is skipped through isFirstIn.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.PointsListAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.PointsWaterInfo;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.MyListView1;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@描述: 我的积分
 */
public class MyPointsFragment extends BaseFragment  {  
	/**
	 * One shared static instance returned by newIntence, so the list, adapter and flags survive
	 * between visits.
	 */
	public static MyPointsFragment mFragment;
	private BaseFragmentActivity mActivity;
    @ViewInject(R.id.my_points_points)
	private TextView mShowPoints;
    @ViewInject(R.id.my_points_listview)
	private MyListView1 mListView;
    private PointsListAdapter mAdapter;
    /**
     * This is the same list object given to the adapter; callbacks change it in place and then
     * call notifyDataSetChanged, so replacing the reference would cut the adapter off from new
     * data.
     */
    private List<PointsWaterInfo> mPointsList;
    /**
     * Stays true until the first onFragmentResume, which lets that first resume skip loading
     * because ShowAnimationEnd already loads.
     */
    private  boolean isFirstIn = true;
	public static MyPointsFragment newIntence() {
		if (mFragment == null) {
			mFragment = new MyPointsFragment();
		}
		return mFragment;
	}

	/**
	 * 在此写用户界面，与逻辑无关
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_points, null);
		ViewUtils.inject(this, mView);
		initView();
		initListener();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 在此写与界面有关的东西
	 */
	private void initView() {
		this.setShowValueAnimator(ValueAnimator.ofFloat(0.0f, 1.0f))
				.setDuration(400L);
		this.setBackValueAnimator(ValueAnimator.ofFloat(1.0f, 0.0f))
				.setDuration(400L);
		mActivity = getBaseFragmentActivity();
		setImageResource(R.id.com_title_back, R.drawable.list_64_icon);
		setTextString(R.id.com_title3_left2, "我的积分");		
		mView.findViewById(R.id.com_title_right1).setVisibility(View.GONE);
        mPointsList = new ArrayList<PointsWaterInfo>();
        // The adapter is created with mActivity, so mActivity must be assigned before this line.
        mAdapter = new PointsListAdapter(mActivity,mPointsList);
        mListView.setAdapter(mAdapter); 
	}


	private void initListener() {
		// A refresh asks the adapter for the first-page index, and load-more asks for the next
		// one, both through getPageIndex.
		mListView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() { 
			@Override
			public void onRefresh() {
				getPointsList(true);
			}
			@Override
			public void onLoadMore() {
				getPointsList(false);
			}
		});
		
	}

	
	@OnClick({R.id.com_title_back,R.id.my_points_get_money})
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			startFragment(getActivity(),UserCenterFragment.newIntence());
			break;
		case R.id.my_points_get_money:
			  // An empty Intent is passed so that the three-argument startFragment overload is
			  // used.
			  Intent intent =new Intent();
	      	    startFragment(mActivity,WithDrawCashFragment.newIntence(),intent);
			break;
		}
	}
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		 // On resumes after the first, both the balance and the first page are reloaded. The flag
		 // is cleared after the check, so only the first resume is skipped.
		 if(!isFirstIn){
			 getPointsInfo();
		     getPointsList(true); 
		 }
		isFirstIn = false;
	}
	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);
	}

	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		removeScanHomeToNowFragment();
		getPointsInfo();
		getPointsList(true);
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);

	}

	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return this.getClass().getSimpleName();
	}
	
    /**
     * Raw strings from the latest successful points-info response; they are overwritten on each
     * success and stay unchanged on failure.
     */
    private String mAmount,mFreeAmount;
	/**
	 * 获取积分列表
	 */
	private void getPointsList(final boolean isRefresh) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The page number comes from the adapter's state and the refresh flag, and the page size
		// comes from the adapter's perPageCount.
		param.put("pageNum", mAdapter.getPageIndex(isRefresh));
		param.put("numPerPage", mAdapter.perPageCount);
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("userId", MyApplication.getUserInfo().getUserId()); 
		
		MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(),
				HttpRequest.HttpMethod.POST,
				"api/integral/get-integral-flow.api", param, new String[] {
						"userId", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
					  toast(msg);
					  // The refresh indicator is closed on error as well, so it does not keep
					  // spinning.
					  mListView.onRefreshComplete();
					  // When this exact server message arrives, the screen is treated as empty:
					  // rows are cleared, the page resets to 1, and the footer shows that there is
					  // no more data.
					  if(msg.equals("未能找到合适的数据")){
						  mPointsList.clear();
						  mAdapter.PageIndex = 1;
						  mAdapter.notifyDataSetChanged();
						  mListView.setFooterNoMore();
					  }
					}
					@Override
					public void onBack(JSONObject json) {
						// The indicator is closed before parsing, so a JSONException below still
						// ends the refresh.
						mListView.onRefreshComplete();
						try {
							JSONObject data = new JSONObject(json
									.getString("data"));
							List<PointsWaterInfo > temps = (List<PointsWaterInfo>) JsonUtil.fromJson(data.getString("dataList"),new TypeToken<List<PointsWaterInfo>>() {}.getType());
							int count = data.getInt("totalCount");
							// Old rows are cleared only when the new page has items, so a refresh
							// that returns nothing keeps the old rows on screen.
							if (temps != null&&temps.size()!=0) {
								if(isRefresh){
									mPointsList.clear();
								}
								// The page advances only after a non-empty page, so an empty
								// load-more asks for the same page again next time.
								mAdapter.PageIndex++;
								mPointsList.addAll(temps);
								mAdapter.notifyDataSetChanged();
							}
							 // Example: if totalCount is 25 and perPageCount is 10, the footer
							 // switches to no-more after the third page brings the list to 25. A
							 // count of 0 switches it at once.
							 if(count==0||count==mPointsList.size()){
								  mListView.setFooterNoMore();
							 }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 获取积分
	 */
	private void getPointsInfo() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("userId", MyApplication.getUserInfo().getUserId()); 
		
		MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(),
				HttpRequest.HttpMethod.POST,
				"api/integral/get-integral-info.api", param, new String[] {
						"userId", "loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
					  toast(msg); 
					}
					@Override
					public void onBack(JSONObject json) {
						try {
							JSONObject data = new JSONObject(json
									.getString("data")); 
							 mAmount = data.getString("amount");
							 mFreeAmount = data.getString("freeAmount");
							// The balance label changes only when amount is non-empty by
							// StringUtils.isEmputy, and MoneyUtils formats it for display.
							if(!StringUtils.isEmputy(mAmount)){
								 mShowPoints.setText(MoneyUtils.getString(mAmount));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
