/*
 * Shows the user's favorited shops and favorited dishes as two paged pull-to-refresh lists inside
 * a swipeable pager, filling both from POST requests. The shop list is reloaded from its first
 * page once the show animation ends, and the dish list each time the pager settles on its second
 * page. Each request's page number comes from its adapter's page counter, which a successful
 * non-empty response advances; the callbacks then change the shared list in place and notify the
 * adapter. Cancelling a favorite sends a request and, on a non-empty reply message, removes the
 * matching row locally.
 */
package cn.britevan.hme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.MyCollectDishListAdapter;
import cn.britevan.hme.adapter.MyCollectShopListAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.interfaces.AdapterItemClickListener;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.CollectDishInfo;
import cn.britevan.hme.model.CollectShopInfo;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.view.HorizontalScrollBar;
import cn.britevan.hme.view.MyListView1;
import cn.britevan.hme.view.PagerTitleCropView;
import cn.britevan.hme.view.TitleCropViewPager;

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
 * File Desc: 我的收藏
 * 
 */
public class MyCollectFragment extends BaseFragment {
	/**
	 * Holds the one instance that newIntence hands out, so fields on it stay alive for as long as
	 * this static reference holds it.
	 */
	public static MyCollectFragment mFragment;
	private BaseFragmentActivity mActivity;/**容器activity*/ 
	
	
	@ViewInject(R.id.userinfo_ptcv)
	private PagerTitleCropView mTitleCropView;
	@ViewInject(R.id.userinfo_scroll_bar)
	private HorizontalScrollBar mBar;
	@ViewInject(R.id.userinfo_viewpager)
	private TitleCropViewPager mViewPager;
	
	@ViewInject(R.id.my_collect_shop_listview)
	private MyListView1 mShopListView1;
	@ViewInject(R.id.my_collect_dish_listview)
	private MyListView1 mDishListView1;
	
	/**
	 * Backing lists handed to the adapters in initView; the request and cancel callbacks change
	 * them in place and then call notifyDataSetChanged.
	 */
	private List<CollectShopInfo> mShopList;
	private List<CollectDishInfo> mDishList;
	private MyCollectShopListAdapter mShopListAdapter;
	private MyCollectDishListAdapter mDishListAdapter;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MyCollectFragment newIntence() {
		if(mFragment==null){
			mFragment = new MyCollectFragment();
		}
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		// Injection must run on the inflated view before initView touches the injected fields, and
		// initView must run before initListener because the listeners attach to adapters that
		// initView creates.
		mView =View.inflate(getActivity(), R.layout.fragment_my_collect, null);
		ViewUtils.inject(this, mView);
		initView();
		initListener();
        return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView(){
		//动画时间为400ms
		setShowValueAnimator(ValueAnimator.ofFloat(0, 1)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1, 0)).setDuration(400);
		
		mActivity = (BaseFragmentActivity) getActivity();
		setTitle(R.id.com_title_title, "我的收藏");
		setImageResource(R.id.com_title_back, R.drawable.list_64_icon);
		
		// Links the pager to its scroll bar and title strip.
		mViewPager.setHorizontalScrollBar(mBar);
		mViewPager.setPagerTitleCropView(mTitleCropView);
		
		//店铺列表
		mShopList = new ArrayList<CollectShopInfo>();
		mShopListAdapter = new MyCollectShopListAdapter(mActivity, mShopList);
		mShopListView1.setAdapter(mShopListAdapter);
		
		//菜品列表
		mDishList = new ArrayList<CollectDishInfo>();
		mDishListAdapter = new MyCollectDishListAdapter(mActivity,mDishList);
		mDishListView1.setAdapter(mDishListAdapter);
	}
	
	private void initListener() {
		// Pull-to-refresh passes true to restart from the first page. Load-more passes false to
		// fetch the next page and append it.
		mShopListView1.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
			@Override
			public void onRefresh() {
				getCollectShopList(true);
			}
			@Override
			public void onLoadMore() {
				getCollectShopList(false);
			}
		});
		
		mDishListView1.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {
			@Override
			public void onRefresh() {
				getCollectDishList(true);
			}
			
			@Override
			public void onLoadMore() {
				getCollectDishList(false);
			}
		});
		
		mViewPager.addOnChangeItemListener(new TitleCropViewPager.OnChangeItemListener() {
			@Override
			public void onChangeFinished(int currentPage) {
				// Page 0 needs no action because the shop list is loaded when the show animation
				// ends. Settling on page 1 refreshes the dish list from its first page every time.
				switch (currentPage) {
				case 0:
					
					break;
				case 1:
					getCollectDishList(true);
					break;

				default:
					break;
				}
			}
		});
		
		mShopListAdapter.setCancelShopCollectListener(new MyCollectShopListAdapter.CancelShopCollectListener() {
			
			@Override
			public void cancel(long id) {
				// Target type 2 marks a shop. RemoveCollect removes from the dish list only for
				// type 3, so every other type falls to the shop list.
				RemoveCollect(2, id);
			}
		});
		
		mDishListAdapter.setCancelDishCollectListener(new MyCollectDishListAdapter.CancelDishCollectListener() {
			@Override
			public void cancel(long id) {
				RemoveCollect(3, id);
			}
		});
		
		mShopListAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
			@Override
			public void itemClick(int position) {
				// Positions outside the current list are ignored rather than indexing past its
				// bounds.
				if(position<0||position>=mShopList.size())
					return;
				Intent intent = new Intent();
				intent.putExtra("shopId", mShopList.get(position).id);
				startFragment(mActivity, ShopDetailsFragment.newIntence(),intent);
			}
		});
		
		mDishListAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
			@Override
			public void itemClick(int position) {
				if(position<0||position>=mDishList.size())
					return;
				// A dish row opens its shop's ordering screen: the app-wide shop id is set first,
				// then the shop id and an inType of 2 go in the intent.
				long shopId = mDishList.get(position).shopId;
				MyApplication.setAppShopId(shopId);
				Intent intent = new Intent();
				intent.putExtra("shopId", shopId);
				intent.putExtra("inType", 2);
				MyApplication.skipOrderDishsFragment(mThisFragment, intent);
			}
		});
	}
	
	/**
	 * 刷新店铺列表
	 */
	private void removeAndRefreshShopList(long shopId){
		// Removes the first row whose id matches and stops there, since removing shifts later
		// indices. The adapter is notified only when a row was actually removed.
		for(int i=0;i<mShopList.size();i++){
			if(mShopList.get(i).id==shopId){
				mShopList.remove(i);
				mShopListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * 刷新菜品列表
	 */
	private void removeAndRefreshDishList(long dishId){
		for(int i=0;i<mDishList.size();i++){
			if(mDishList.get(i).id==dishId){
				mDishList.remove(i);
				mDishListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@OnClick(R.id.com_title_back)
	public void ClickMethod(View view){
		switch(view.getId()){
			case R.id.com_title_back:
				// The back icon starts the user center fragment instead of finishing this one.
				startFragment(mActivity, UserCenterFragment.newIntence());
				break;
			default:
				break;
		}
	}	
	
	/** 展示动画调用函数 */
	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);
	}

	/** 展示动画结束调用 */
	@Override
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// After the fade-in completes, the shop list is reloaded from its first page.
		removeScanHomeToNowFragment();
		getCollectShopList(true);
	}

	/** 返回调用函数 */
	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		float va = (Float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);
	}

	/** 关闭动画效果 */
	@Override
	public void finishFragment() {
		super.finishFragment();
	}
	
	@Override
	public String getFragmentName() {
		return this.getClass().getSimpleName();
	}
	
	/**
	 * 获取关注店铺列表
	 */
	private void getCollectShopList(final boolean isRefresh) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Each successful non-empty response increments PageIndex, so successive load-more calls
		// request later pages.
		param.put("pageNum", mShopListAdapter.getPageIndex(isRefresh));
		param.put("numPerPage", mShopListAdapter.perPageCount);
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("userId", MyApplication.getUserInfo().getUserId());
		MyApplication.getHtmlUitls().xUtils(
				this.getBaseFragmentActivity(), HttpRequest.HttpMethod.POST,
				"api/user/get-attention-shop-list.api", param, new String[]{
						"userId", "loginRandCode"}, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						mShopListView1.onRefreshComplete();
						// This exact server message is treated as "no favorites": the list is
						// cleared, PageIndex is reset to 1 and the footer shows that nothing more
						// remains.
						if (msg.equals("未能找到合适的数据")) {
							mShopList.clear();
							mShopListAdapter.PageIndex = 1;
							mShopListAdapter.notifyDataSetChanged();
							mShopListView1.setFooterNoMore();
						}
					}

					@Override
					public void onBack(JSONObject json) {
						mShopListView1.onRefreshComplete();
						try {
							// The data field is read as a string and parsed again as its own JSON
							// object.
							JSONObject data = new JSONObject(json.getString("data"));
							List<CollectShopInfo> temps = JsonUtil.fromJson(
									data.getString("dataList"),
									new TypeToken<List<CollectShopInfo>>() {
									}.getType());
							int count = data.getInt("totalCount");
							// An empty page marks the end of the list and leaves both the list and
							// PageIndex unchanged.
							if (temps == null || temps.size() == 0) {
								mShopListView1.setFooterNoMore();
								return;
							} else {
								// A refresh replaces the rows and a load-more appends to them.
								if (isRefresh)
									mShopList.clear();
								mShopListAdapter.PageIndex++;
								mShopList.addAll(temps);
								mShopListAdapter.notifyDataSetChanged();
								// The footer stops further loading once the row count equals the
								// server's totalCount, for example 25 rows against a totalCount of
								// 25. Counts that never match exactly leave load-more enabled.
								if (count == mShopList.size()) {
									mShopListView1.setFooterNoMore();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
				});
	}
	
	/**
	 * 获取关注菜品列表
	 */
	private void getCollectDishList(final boolean isRefresh){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pageNum", mDishListAdapter.getPageIndex(isRefresh));
		param.put("numPerPage", mDishListAdapter.perPageCount);
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("userId", MyApplication.getUserInfo().getUserId());
		MyApplication.getHtmlUitls().xUtils(
				this.getBaseFragmentActivity(), HttpRequest.HttpMethod.POST,
				"api/user/get-attention-dish-list.api", param, new String[]{
						"userId", "loginRandCode"}, new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						mDishListView1.onRefreshComplete();
						if (msg.equals("未能找到合适的数据")) {
							mDishList.clear();
							mDishListAdapter.PageIndex = 1;
							mDishListAdapter.notifyDataSetChanged();
							mDishListView1.setFooterNoMore();
						}
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							// A JSON null in data matches, because org.json's NULL sentinel equals
							// Java null, and is taken as the end of the list. A missing key throws
							// and is caught below.
							if (json.get("data").equals(null)) {
								mDishListView1.setFooterNoMore();
								return;
							} else {
								JSONObject data = new JSONObject(json.getString("data"));
								List<CollectDishInfo> temps = JsonUtil.fromJson(
										data.getString("dataList"),
										new TypeToken<List<CollectDishInfo>>() {
										}.getType());
								int count = data.getInt("totalCount");
								if (temps == null || temps.size() == 0) {
									mDishListView1.setFooterNoMore();
									return;
								} else {
									if (isRefresh){
										mDishList.clear();
									}
									mDishListAdapter.PageIndex++;
									mDishList.addAll(temps);
									mDishListAdapter.notifyDataSetChanged();
									if (count == mDishList.size()) {
										mDishListView1.setFooterNoMore();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Unlike the shop callback, completion is signalled in finally, so it
							// also runs after the early returns and after a parse failure.
							mDishListView1.onRefreshComplete();
						}
					}
				});
	}
	
	/**
	 * 取消收藏
	 * @param type
	 * @param id
	 */
	private void RemoveCollect(final int type, final long id){
		// The loading indicator shown here is dismissed in both the error and the success
		// callback.
		MyApplication.showLoading(mActivity);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("method", 2);
		param.put("targetType", type);
		param.put("targetId", id);
		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/user/user-favorite.api", param, new String[] {
						"userId", "loginRandCode", "targetType","targetId","method" },
				new HttpCallback() {
					@Override
					public void onError(String msg) {
						toast(msg);
						MyApplication.dismissLoading(mActivity);
					}
					
					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(mActivity);
						try {
							// The reply message is read as a string. A null or empty message
							// changes nothing and shows no toast, and any exception is swallowed,
							// leaving the list as it was.
							String temp = JsonUtil.fromJson(
									json.getString("message"),
									new TypeToken<String>() {
									}.getType());
							if (temp == null || "".equals(temp)) {
									return;
							} else {
								if (type == 3) {
									removeAndRefreshDishList(id);
								} else {
									removeAndRefreshShopList(id);
								}
								toast("取消收藏成功");
							}
						} catch (Exception e) {
						}

					}
				});
	}
}
