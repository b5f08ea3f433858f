/*
 * Shows a paged, filterable list of shops under an auto-rotating banner. onCreateView injects the
 * views and builds the adapters and the filter popup in initView. It then sends the first shop
 * request and the banner request and wires the listeners, which use the objects initView made.
 * getShopList builds a POST body from the popup's current region, type and sort choices and the
 * adapter's page index, then replaces or appends rows. getBannerList fills the banner lists and
 * starts a Timer whose task messages mHandler every three seconds to advance the pager; onDetach
 * cancels that timer.
 */
package cn.britevan.hme.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.SearchActivity;
import cn.britevan.hme.activity.ShopDetailsActivity;
import cn.britevan.hme.activity.WebviewActivity;
import cn.britevan.hme.activity.ZXQRScanActivity;
import cn.britevan.hme.adapter.HomeListListAdapter;
import cn.britevan.hme.adapter.PictureBrowsePagerAdapter;
import cn.britevan.hme.base.BaseFragment;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.AdapterItemClickListener;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.BannerDO;
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.model.ShopTypeDO;
import cn.britevan.hme.model.SortDO;
import cn.britevan.hme.popwindow.ChooseShopFilterPopWindow;
import cn.britevan.hme.utils.CheckUserValidityUtils;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.ViewUtil;
import cn.britevan.hme.view.HomeListBodyLayout;
import cn.britevan.hme.view.MyListView1;
import cn.britevan.hme.view.PictureBrowseViewPager;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeListFragment extends BaseFragment
{
	public static HomeListFragment mFragment;

	public static HomeListFragment newIntence()
	{
		return new HomeListFragment();
	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
		// The task and timer are cancelled here so the timer thread stops sending messages to
		// mHandler once the fragment has left its activity.
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
		}
		if (mTimer != null)
		{
			mTimer.cancel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// An already inflated mView is reused, so a re-created fragment injects, rewires and
		// reloads shops and banners on the same view tree.
		if (mView == null)
		{
			mView = View.inflate(getActivity(), R.layout.fragment_homelist, null);
		}

		ViewUtils.inject(this, mView);
		initView();
		// This label is shown until the user picks a sort in the popup; getShopList's default
		// request body is independent of it.
		mFilterNear.setText("综合排序");

		getShopList(true);
		getBannerList();
		initListener();

		// post runs after layout, so measured sizes are known. The banner height is width*235/750:
		// a 750px width gives 235px, and a 1080px width gives 338px after the int cast.
		mBannerLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				ViewGroup.LayoutParams lp = mBannerLayout.getLayoutParams();
				lp.height = (int) (mBannerLayout.getMeasuredWidth() * 235f / 750);
				mBannerLayout.setLayoutParams(lp);
				// Because mView can be reused, this guard makes the list grow by the banner height
				// only once per inflated view rather than on every onCreateView.
				if (mListHeightAdjustedView != mView)
				{
					mListHeightAdjustedView = mView;
					mListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mListView.getMeasuredHeight()
							+ mBannerLayout.getMeasuredHeight()));
				}
			}
		});

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Loggers.e("HomeListFragment onResume");
		initData();
	}

	private void initView()
	{
		// These animators drive ShowAnimationUpdate and BackAnimationUpdate, which fade mView in
		// from 0 to 1 alpha or out from 1 to 0 over 400ms.
		setShowValueAnimator(ValueAnimator.ofFloat(0f, 1f)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1f, 0f)).setDuration(400);
		// getShopList mutates this list in place and then calls notifyDataSetChanged on the
		// adapter built from it.
		mShopList = new ArrayList<ShopDO>();
		mAdapter = new HomeListListAdapter(getActivity(), mShopList);
		mListView.setAdapter(mAdapter);
		try
		{
			// The 10dp blank header spaces the first row; onScroll subtracts the header count so
			// this spacer is not treated as a shop row.
			mListView.addHeaderView(ViewUtil.getNoneView(getActivity(), CommonUtils.dip2px(getActivity(), 10)));
		}
		catch (Exception e)
		{
		}
		// The popup opens below the filter bar, and its mRegionDO, mShopTypeDO and mSortDO fields
		// hold the selections that getShopList reads.
		mFilterPopWindow = new ChooseShopFilterPopWindow(getOldBaseActivity());
		mFilterPopWindow.setShowAtDownView(mFilterLayout);

		// mBannerList holds image paths for the pager and mBannerDOList the matching banner
		// objects. getBannerList fills both in the same order, so one pager position indexes both.
		mBannerList = new ArrayList<String>();
		mBannerDOList = new ArrayList<BannerDO>();
		mBannerAdapter = new PictureBrowsePagerAdapter(getActivity(), mBannerList, getXUtilsImageLoader());
		mBannerAdapter.setImageViewScaleType(ImageView.ScaleType.FIT_XY);
	}

	private OldBaseActivity getOldBaseActivity()
	{
		return (OldBaseActivity) getActivity();
	}

	private void initData()
	{
	}

	private void initListener()
	{
		mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int index)
			{
				//记录页面位置
				mAdvIndex = index;
				refreshPoints(mAdvIndex);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}
			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});


		// Pull-to-refresh asks for the first page again and replaces the rows; load-more asks for
		// the adapter's current page and appends.
		mListView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener()
		{
			@Override
			public void onRefresh()
			{
				getShopList(true);
			}
			@Override
			public void onLoadMore()
			{
				getShopList(false);
			}
		});
		mBodyLayout.setOnFilterShowListener(new HomeListBodyLayout.onFilterShowListener()
		{
			@Override
			public void onShow(int type)
			{
				mFilterPopWindow.show(type);
			}
		});
		mFilterPopWindow.setOnSelectedShopFilterListener(new ChooseShopFilterPopWindow.onSelectedShopFilterListener()
		{
			@Override
			public void onSelected(int who, RegionDO regionDO, ShopTypeDO shopTypeDO, SortDO sortDO)
			{
				// who is 0 for region, 1 for shop type and 2 for sort; only that tab's label
				// changes. The reload then reads every current selection from the popup's fields.
				switch (who)
				{
					case 0:
						mFilterArea.setText(regionDO.name);
						break;
					case 1:
						mFilterClass.setText(shopTypeDO.name);

						break;
					case 2:
						mFilterNear.setText(sortDO.value);
						break;
				}
				getShopList(true);
			}
		});
		mBannerAdapter.setOnItemClickListener(new PictureBrowsePagerAdapter.onItemClickListener()
		{
			@Override
			public void onItemClick(View v, int position)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebviewActivity.class);
				// position indexes mBannerDOList, which getBannerList keeps in the same order as
				// the pager's image list.
				intent.putExtra("url", mBannerDOList.get(position).getSkipUrl());
				getActivity().startActivity(intent);
			}
		});
		mAdapter.setAdapterItemClickListener(new AdapterItemClickListener()
		{
			@Override
			public void itemClick(final int position)
			{
				// 如果用户已经登录。则判断用户的有效性
				if (MyApplication.isLogin())
				{
					CheckUserValidityUtils.check(getOldBaseActivity(), new CheckUserValidityListener()
					{
						@Override
						public void validity()
						{
							if (position < 0 || position >= mShopList.size())
							{
								return;
							}
							Intent intent = new Intent();
							intent.putExtra("shopId", mShopList.get(position).shopId);
							if (MainActivity.RunMode == 2)
							{
								intent.setClass(getActivity(), ShopDetailsActivity.class);
								getActivity().startActivity(intent);
							}
							else
							{
								startFragment(getActivity(), ShopDetailsFragment.newIntence(), intent);
							}
						}
						@Override
						public void notValidity()
						{
							toast("您的账户已失效，请重新登录");
						}
					});

				}
				// 未登录时直接打开商户详情
				else
				{
					if (position < 0 || position >= mShopList.size())
					{
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("shopId", mShopList.get(position).shopId);
					if (MainActivity.RunMode == 2)
					{
						intent.setClass(getActivity(), ShopDetailsActivity.class);
						getActivity().startActivity(intent);
					}
					else
					{
						startFragment(getActivity(), ShopDetailsFragment.newIntence(), intent);
					}
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// 当滑出第一页时，显示返回顶部
				if (firstVisibleItem - mListView.getHeaderViewsCount() >= 1)
				{
					mGoTop.setVisibility(View.VISIBLE);
				}
				else
				{
					mGoTop.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Each call cancels any earlier Timer and TimerTask, then makes a new pair and overwrites the
	 * fields. onDetach cancels the latest pair.
	 */
	private void startAdvView()
	{
		// initPoints rebuilds the dots for the current mBannerList and may reset mAdvIndex before
		// ticking starts.
		initPoints();
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
		}
		if (mTimer != null)
		{
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				//发送消息
				mHandler.sendMessage(new Message());
			}
		};
		// The first tick comes after 3s and then every 3s. The task only posts a message, so pager
		// and dot updates run on mHandler's thread, not the timer thread.
		mTimer.schedule(mTimerTask, 3000, 3000);
	}

	private void initPoints()
	{
		mBannerPointLayout.removeAllViews();
		ImageView imageView;
		// One dot is added per banner with a 5dp margin on each side, and the first dot starts
		// selected to match page 0.
		for (int i = 0; i < mBannerList.size(); i++)
		{
			imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = CommonUtils.dip2px(getActivity(), 5);
			lp.rightMargin = CommonUtils.dip2px(getActivity(), 5);
			imageView.setLayoutParams(lp);
			imageView.setImageResource(R.drawable.dot_none);
			if (i == 0)
			{
				imageView.setImageResource(R.drawable.dot_selected);
			}
			mBannerPointLayout.addView(imageView);
		}
		// With two or more banners, the first tick moves to image 1. With zero or one, mAdvIndex
		// is left alone and the handler wraps it to 0.
		if (mBannerList.size() >= 2)
		{
			//下一次轮播切到第二张图片
			mAdvIndex = 1;
		}
	}

	/**
	 * 更新点
	 *
	 * @param index
	 */
	private void refreshPoints(int index)
	{
		// The dot at index is selected and the others cleared; an index past the child count
		// leaves every dot cleared.
		for (int i = 0; i < mBannerPointLayout.getChildCount(); i++)
		{
			ImageView imageView = (ImageView) mBannerPointLayout.getChildAt(i);
			if (index == i)
			{
				imageView.setImageResource(R.drawable.dot_selected);
			}
			else
			{
				imageView.setImageResource(R.drawable.dot_none);
			}
		}
	}


	/**
	 * xUtils routes clicks on the listed views to this method, and the switch dispatches by the
	 * clicked view's id.
	 */
	@OnClick({2131165374, 2131165375, 2131165376, 2131165561, 2131165552, 2131165554, 2131165556, 2131165562,
			2131165559})
	public void ClickMethod(View v)
	{
		switch (v.getId())
		{
			case R.id.home_title_map:
				((MainActivity) getActivity()).showTabFragment(1, null);
				break;
			case R.id.homelist_scantwocode:
			case R.id.home_title_scan:
				// Scanning needs a login. When logged out, the login flow starts; when logged in
				// but invalid, a toast is shown and login is started again.
				if (!MyApplication.isLogin())
				{
					MyApplication.Login(getOldBaseActivity(), null);
					break;
				}
				CheckUserValidityUtils.check(getOldBaseActivity(), new CheckUserValidityListener()
				{
					@Override
					public void validity()
					{
						Intent intent = new Intent();
						// scanQrcode
						intent.setClass(getActivity(), ZXQRScanActivity.class);
						intent.putExtra("inType", 0);
						getActivity().startActivity(intent);
					}
					@Override
					public void notValidity()
					{
						toast("您的账户已失效，请重新登录");
						MyApplication.Login(getOldBaseActivity(), null);
					}
				});
				break;
			case R.id.home_title_search:
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.homelist_filter_area:
				// Each filter tab scrolls the body layout with its tab index and marks that tab's
				// corner icon; the index matches FilterCorners order.
				mBodyLayout.goTop(0);
				setFilterSelected(0);
				break;
			case R.id.homelist_filter_class:
				mBodyLayout.goTop(1);
				setFilterSelected(1);
				break;
			case R.id.homelist_filter_nearest:
				mBodyLayout.goTop(2);
				setFilterSelected(2);
				break;
			case R.id.homelist_go_top:
				// Position 0 is the spacer header, so the list returns to its very top.
				mListView.setSelection(0);
				break;
			case R.id.homelist_filter_lin:
				break;
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation)
	{
		super.ShowAnimationUpdate(animation);
		// The alpha follows the animator value directly: 0 to 1 on show, 1 to 0 on back.
		float va = (float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);
	}
	@Override
	public void BackAnimationUpdate(ValueAnimator animation)
	{
		super.BackAnimationUpdate(animation);
		float va = (float) animation.getAnimatedValue();
		ViewHelper.setAlpha(mView, va);
	}
	@Override
	public void finishFragment()
	{
		super.finishFragment();
	}
	@Override
	public String getFragmentName()
	{
		return getClass().getSimpleName();
	}

	private void setFilterSelected(int index)
	{
		ImageView iv;
		// FilterCorners positions 0, 1 and 2 match the area, class and nearest tabs. Only the
		// selected tab gets the cornered icon.
		for (int i = 0; i < FilterCorners.length; i++)
		{
			iv = (ImageView) mBodyLayout.findViewById(FilterCorners[i]);
			if (index == i)
			{
				iv.setImageResource(R.drawable.homelist_filter_cornered);
			}
			else
			{
				iv.setImageResource(R.drawable.homelist_filter_corner);
			}
		}
	}

	@ViewInject(R.id.homelist_filter_lin)
	private LinearLayout mFilterLayout;

	@ViewInject(R.id.homelist_filter_area)
	private TextView mFilterArea;

	@ViewInject(R.id.homelist_filter_class)
	private TextView mFilterClass;

	@ViewInject(R.id.homelist_filter_nearest)
	private TextView mFilterNear;
	@ViewInject(R.id.homelist_listview)
	private MyListView1 mListView;

	/**
	 * 获取商户列表
	 */
	private void getShopList(final boolean isRefresh)
	{
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("location", MyApplication.getUserInfo().getBaiduLocation());
		// The adapter computes the page number from isRefresh. getShopList itself only resets
		// PageIndex to 1 or advances it after a response.
		param.put("pageNum", mAdapter.getPageIndex(isRefresh));
		param.put("numPerPage", mAdapter.perPageCount);
		param.put("busTypeId", "1");
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loc_cache", "1");
		// A region code of "all" or a shop type id of -1 means no filter, so the key is left out
		// of the body.
		if (mFilterPopWindow.mRegionDO != null && !"all".equals(mFilterPopWindow.mRegionDO.code))
		{
			param.put("areaCode", mFilterPopWindow.mRegionDO.code);
		}
		if (mFilterPopWindow.mShopTypeDO != null && mFilterPopWindow.mShopTypeDO.id != -1)
		{
			param.put("typeIds", mFilterPopWindow.mShopTypeDO.id);
		}

		// Without a chosen sort, the request asks for distance ordering through a sorter map
		// holding sortEnum DISTANCE.
		if (mFilterPopWindow.mSortDO != null)
		{
			param.put("shopSorter", mFilterPopWindow.mSortDO.getSortMap());
		}
		else
		{
			//			 distance
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("sortEnum", "DISTANCE");
			param.put("shopSorter", temp);
		}

		MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(), HttpRequest.HttpMethod.POST, "api/shop/search-shop-list.api", param, new String[0], new HttpCallback()
		{
			@Override
			public void onError(String msg)
			{
				// The refresh spinner stops on every error. Only the "no suitable data found"
				// message clears the rows and resets paging, even when the request was a
				// load-more.
				toast(msg);
				mListView.onRefreshComplete();
				if (msg.equals("未能找到合适的数据"))
				{
					mShopList.clear();
					mAdapter.PageIndex = 1;
					mAdapter.notifyDataSetChanged();
					mListView.setFooterNoMore();
				}
			}
			@Override
			public void onBack(JSONObject json)
			{
				mListView.onRefreshComplete();
				try
				{
					// data arrives as a JSON string and is parsed again before its dataList array
					// is read into ShopDO objects.
					JSONObject data = new JSONObject(json.getString("data"));
					List<ShopDO> temps = JsonUtil.fromJson(data.getString("dataList"), new TypeToken<List<ShopDO>>()
					{
					}.getType());
					if (temps == null || temps.size() == 0)
					{
						// On an empty page, only a refresh clears the rows. PageIndex returns to 1
						// and the footer shows that nothing more is available.
						if (isRefresh)
						{
							mShopList.clear();
						}
						mAdapter.PageIndex = 1;
						mAdapter.notifyDataSetChanged();
						mListView.setFooterNoMore();
					}
					else
					{
						// Suppose totalCount is 25 with 10 per page. Holding 10 and receiving 10
						// gives 20 < 25, so PageIndex advances. The next 5 bring the total to 25
						// and paging stops.
						if (isRefresh)
						{
							mShopList.clear();
						}
						// Once the rows held and this page reach the total, everything has arrived
						// and paging stops. Otherwise PageIndex moves on so the next load-more asks
						// for the following page.
						if (data.getInt("totalCount") <= mShopList.size() + temps.size())
						{
							mShopList.addAll(temps);
							mAdapter.notifyDataSetChanged();
							mListView.setFooterNoMore();
						}
						else
						{
							mAdapter.PageIndex++;
							mShopList.addAll(temps);
							mAdapter.notifyDataSetChanged();
						}
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (OutOfMemoryError e)
				{
					toast("内存不足，请清理内存或稍后重试");
				}
			}
		});
	}

	/**
	 * 获取广告数据集合
	 */
	private void getBannerList()
	{
		// api/ad/get-banner.api
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loc_cache", "1");
		MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(), HttpRequest.HttpMethod.POST, "api/ad/get-banner.api", param, new String[0], new HttpCallback()
		{
			// Banner errors are ignored, so earlier banners and their timer keep running.
			@Override
			public void onError(String msg)
			{

			}
			@Override
			public void onBack(JSONObject json)
			{
				try
				{
					List<BannerDO> temps = JsonUtil.fromJson(json.getString("data"), new TypeToken<List<BannerDO>>()
					{
					}.getType());
					// Null data returns before anything is cleared, so the previous banners stay.
					if (temps == null)
					{
						Loggers.e("temps is null");
						return;
					}
					mBannerDOList.clear();
					mBannerDOList.addAll(temps);
					ArrayList<String> strings = new ArrayList<String>();
					for (int i = 0; i < temps.size(); i++)
					{
						Loggers.e("banner url=" + temps.get(i).imagePath);
						strings.add(temps.get(i).imagePath);
					}
					Loggers.e("strings.size=" + strings.size());

					mBannerList.clear();
					mBannerList.addAll(strings);
					// The adapter is set again after both lists are refilled, so the pager
					// rebuilds from the new paths; startAdvView then rebuilds the dots and
					// restarts the timer.
					mBannerViewPager.setAdapter(mBannerAdapter);
					startAdvView();

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Loggers.e("JSONException =" + e.toString());
				}
			}
		});


	}
	@ViewInject(R.id.homelist_go_top)
	private ImageView mGoTop;
	@ViewInject(R.id.homelist_bodylayout)
	private HomeListBodyLayout mBodyLayout;

	/**
	 * The adapter also holds the paging state, PageIndex and perPageCount, that getShopList reads
	 * and updates.
	 */
	private HomeListListAdapter mAdapter;
	private List<ShopDO> mShopList;
	private ChooseShopFilterPopWindow mFilterPopWindow;

	/**
	 * These are the corner icon ids for the area, class and nearest tabs, in tab index order.
	 */
	private int[] FilterCorners = {R.id.homelist_filter_area_cor, R.id.homelist_filter_class_cor, R.id.homelist_filter_nearest_cor};

	private List<BannerDO> mBannerDOList;
	//适配器
	private PictureBrowsePagerAdapter mBannerAdapter;
	//广告集合
	private ArrayList<String> mBannerList;
	//广告索引
	private int mAdvIndex = 0;
	//定时器
	private Timer mTimer = null;
	//任务
	private TimerTask mTimerTask = null;
	// The view whose list height already includes the banner height
	private View mListHeightAdjustedView = null;

	/**
	 * 轮播图
	 */
	@ViewInject(R.id.homelist_banner_pbviewpager)
	private PictureBrowseViewPager mBannerViewPager;

	@ViewInject(R.id.homelist_banner)
	private RelativeLayout mBannerLayout;

	/**
	 * 点视图
	 */
	@ViewInject(R.id.homelist_banner_lin_point)
	private LinearLayout mBannerPointLayout;

	/**
	 * With 3 banners, mAdvIndex starts at 1. The ticks show 1 and then 2; at 3 it wraps, shows 0
	 * and moves on to 1. With no banners, the index stays at 0.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			//判断索引值是否大于广告数量
			if (mAdvIndex >= mBannerList.size())
			{
				mAdvIndex = 0;
			}
			mBannerViewPager.setCurrentItem(mAdvIndex);
			refreshPoints(mAdvIndex);
			mAdvIndex++;
		}
	};
}
