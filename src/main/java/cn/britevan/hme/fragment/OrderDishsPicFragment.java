/*
 * Shows the dish-type list beside a dish list with pictures, reading and writing the same
 * application-wide order info as the no-picture fragment: its dish lists, selected type position,
 * load state and selected-dish map. It is opened as that fragment's child and inflates the same
 * layout. onCreateView injects the views, then runs initView, initData and initListener in order.
 * Loading dishes, going back and the selected-dish list go to the parent DishsFragment under
 * MainActivity and to DishsActivity otherwise. The right title button refreshes the no-picture
 * fragment through its static hook and then closes this one.
 */
package cn.britevan.hme.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.DishsActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.adapter.OrderDishsPicListAdapter;
import cn.britevan.hme.adapter.OrderDishsTypeListAdapter;
import cn.britevan.hme.base.BaseChildFragment;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.OrderDishCountChangeListener;
import cn.britevan.hme.interfaces.UpdateDishsSelectedListener;
import cn.britevan.hme.model.DishTypesDO;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.model.OrderDishsFragmentInfo;
import cn.britevan.hme.popwindow.DishDetailsPopWindow;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.view.DishsSelectedLin;
import cn.britevan.hme.view.MyListView1;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;

public class OrderDishsPicFragment extends BaseChildFragment {

	@ViewInject(R.id.com_title_left2)
	private TextView mTitleTextView;
	@ViewInject(R.id.order_dishs_pic_listview_dishtype)
	private ListView mDishTypeListView;
	@ViewInject(R.id.order_dishs_pic_listview_dishs)
	private MyListView1 mDishsListView;
	@ViewInject(R.id.order_dishs_selected_lin)
	private DishsSelectedLin mSelectedLayout;

	private OrderDishsTypeListAdapter mDishsTypeListAdapter;
	private OrderDishsPicListAdapter mOrderDishsPicListAdapter;
	private DishDetailsPopWindow mDetailsPopWindow;

	/**
	 * Static so UpdateDishsSelected can reach the attached instance; it is set in initListener and
	 * nulled in onDetach.
	 */
	private static UpdateDishsSelectedListener mUpdateDishsSelectedListener = null;

	private OrderDishsFragmentInfo mInfo;
	private HashMap<Integer, DishesSelectedDO> mSelectedDishMap;

	/**
	 * Runs the refresh and logs only while a listener is registered; otherwise it does nothing.
	 */
	public static void UpdateDishsSelected() {
		if (mUpdateDishsSelectedListener != null) {
			mUpdateDishsSelectedListener.updateDishsSelected();
			Loggers.e("mUpdateDishsSelectedListener.updateDishsSelecte");
		}
	}

	public static OrderDishsPicFragment newIntence() {
		return new OrderDishsPicFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_order_dishs_pic, null);
		// The injected fields are used by initView, so injection has to come first.
		ViewUtils.inject(this, mView);

		initView();
		initData();
		initListener();

		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mUpdateDishsSelectedListener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		// Both animators run for 400 ms; the update callbacks below turn their 0-to-1 and 1-to-0
		// values into the root view's alpha.
		setShowValueAnimator(ValueAnimator.ofFloat(0f, 1f)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1f,0f)).setDuration(400);
		mTitleTextView.setText("菜品列表");
	}

	private OldBaseActivity getOldBaseActivity(){
		return (OldBaseActivity)getActivity();
	}

	/** 初始化数据 */
	private void initData() {
		// All setup, including both adapters and the pop window, runs only when getIntent() is
		// non-null.
		if (getIntent() != null) {
			mInfo = MyApplication.getOrderDishsFragmentInfo();
			mSelectedDishMap = MyApplication.getOrderDishsFragmentInfo().getSelectedDishMap();

			mDishsTypeListAdapter = new OrderDishsTypeListAdapter(getActivity(), mInfo.getDishTypeList(), 0);
			mDishTypeListView.setAdapter(mDishsTypeListAdapter);

			// The adapter and the details pop window below share one selected-dish map instance
			// with this fragment's size checks.
			mOrderDishsPicListAdapter = new OrderDishsPicListAdapter(getActivity(), mInfo.getDishList(), mSelectedDishMap);
			mDishsListView.setAdapter(mOrderDishsPicListAdapter);

			mDetailsPopWindow = new DishDetailsPopWindow(getOldBaseActivity(), mSelectedDishMap);

			updateData();
		}
	}

	/** 更新数据 */
	public void updateData() {
		// The highlight follows the type position stored in the shared info; a show state of 0
		// gives the loading footer, anything else gives no-more.
		int position = mInfo.mClickTypePosition;
		mDishsTypeListAdapter.setSelectedIndex(position);
		mDishsTypeListAdapter.notifyDataSetChanged();

		mOrderDishsPicListAdapter.notifyDataSetChanged();

		if (mInfo.mDishsShowState==0) {
			mDishsListView.setFooterLoading();
		} else {
			mDishsListView.setFooterNoMore();
		}
	}

	/** 设置监听 */
	private void initListener() {
		// Refresh asks the host for a new list and load-more asks for the next page.
		mDishsListView.setOnRefreshLoadListener(new MyListView1.OnRefreshLoadListener() {

			@Override
			public void onRefresh() {
				showDishList(true);
			}

			@Override
			public void onLoadMore() {
				showDishList(false);
			}
		});

		mOrderDishsPicListAdapter.setOrderDishCountChangeListener(new OrderDishCountChangeListener() {

			@Override
			public void OnChanged(int ecount) {
				Loggers.e("OnChanged " + ecount);
				// Zero hides the bar. A positive count shows it only when it is hidden, so the
				// show animation does not run again, and then the number is set.
				if (ecount==0) {
					mSelectedLayout.dismiss();
				} else {
					if (!mSelectedLayout.getIsShow()) {
						mSelectedLayout.show();
					}
					mSelectedLayout.setCountTextView(ecount);
				}
			}
		});

		mDishsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are counted in ListView positions, so they are subtracted; footer
				// rows fail the size check. With one header, row 3 opens dish 2.
				position = position - mDishsListView.getHeaderViewsCount();
				if (position >= 0 && position < mInfo.getDishList().size()) {
					// The adapter's add-dish view for that row goes to the pop window together
					// with the dish.
					mDetailsPopWindow.showCenterPop(mOrderDishsPicListAdapter.getAddDishView1(position),
							(DishesSelectedDO) mInfo.getDishList().get(position));
				}
			}
		});

		mUpdateDishsSelectedListener = new UpdateDishsSelectedListener() {

			@Override
			public void updateDishsSelected() {

				// Shown state depends on the number of map entries, and the label uses
				// getSelectedDishMapCount.
				if (mSelectedDishMap.size() == 0) {
					mSelectedLayout.setVisibility(View.GONE);
				} else {
					mSelectedLayout.showNoAnim();
					mSelectedLayout.setCountTextView(MyApplication.getOrderDishsFragmentInfo().getSelectedDishMapCount());
				}

				int position = MyApplication.getOrderDishsFragmentInfo().mClickTypePosition;
				mDishsTypeListAdapter.setSelectedIndex(position);

				mOrderDishsPicListAdapter.notifyDataSetChanged();
				mDishsTypeListAdapter.notifyDataSetChanged();
				mOrderDishsPicListAdapter.updateShowCount();

				// Ends pull-to-refresh state before the final redraw and footer update.
				mDishsListView.onRefreshComplete();
				mOrderDishsPicListAdapter.notifyDataSetChanged();

				if (mInfo.mDishsShowState==0) {
					mDishsListView.setFooterLoading();
				} else {
					mDishsListView.setFooterNoMore();
				}
			}
		};
	}

	/** 点击监听 */
	@OnClick({ R.id.com_title_back, R.id.com_title_right2, R.id.order_dishs_selected_lin })
	public void ClickMethod(View view) {
		switch (view.getId()) {
		case R.id.com_title_back:
			finishParentFragment();
			break;
		case R.id.com_title_right2:
			// Refreshes the no-picture fragment's bar, highlight and list from the shared state
			// before this child closes, so selections made here show there.
			OrderDishsNoPicFragment.UpdateDishsSelected();
			finishChildFragment();
			break;
		case R.id.order_dishs_selected_lin:
			showSelectedDishs();
			break;
		default:
			break;
		}
	}

	/** 返回上一级 */
	public void finishParentFragment() {
		// A MainActivity host means the parent is a DishsFragment to finish; otherwise the
		// activity is treated as a DishsActivity and goes back.
		if (getActivity() instanceof MainActivity) {
			((DishsFragment)getParentFragment()).finishFragment();
		} else {
			((DishsActivity) getActivity()).Back();
		}
	}

	/** 显示菜式列表 */
	public void showDishList(boolean isRefresh) {
		// DishsActivity receives the flag and its inverse, so a refresh is (true, false) and
		// load-more is (false, true).
		if (getActivity() instanceof MainActivity) {
			((DishsFragment)getParentFragment()).getDishsList(isRefresh);
		} else {
			((DishsActivity) getActivity()).getDishsList(isRefresh,!isRefresh);
		}
	}

	/** 显示已点菜列表 */
	public void showSelectedDishs() {
		if (getActivity() instanceof MainActivity) {
			((DishsFragment)getParentFragment()).showSelectedDishs();
		} else {
			((DishsActivity)getActivity()).showSelectedDishs();
		}
	}

	/** 列表点击监听 */
	@OnItemClick(R.id.order_dishs_pic_listview_dishtype)
	public void ItemClickMethod(AdapterView<?> parent, View view, int position, long id) {

		// Header clicks give a negative index and are ignored.
		position = position - mDishTypeListView.getHeaderViewsCount();

		if (position >= 0) {
			// This index is written and highlighted even when it is past the end of the type list;
			// that case only logs the size and skips the reload.
			MyApplication.getOrderDishsFragmentInfo().mClickTypePosition = position;

			mDishsTypeListAdapter.setSelectedIndex(position);
			mDishsTypeListAdapter.notifyDataSetChanged();
			if (mInfo.getDishTypeList().size()<=position) {
				Loggers.e("dishtypelist size "+mInfo.getDishTypeList().size());
			} else {
			// The chosen type's id is saved in the shared info before a fresh list is requested.
			mInfo.mDishType = ((DishTypesDO) mInfo.getDishTypeList().get(position)).dishTypeId;
			showDishList(true);
			}
		}
	}

	@Override
	public void ShowAnimationStart(Animator animation) {
		super.ShowAnimationStart(animation);

		// At the start of the show animation the bar appears without animating if the map has
		// entries, and is hidden otherwise.
		if (mSelectedDishMap.size() > 0) {
			mSelectedLayout.showNoAnim();
		} else {
			mSelectedLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void ShowAnimationEnd(Animator animation) {
		super.ShowAnimationEnd(animation);
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		// The cast unboxes the Float produced by ofFloat; the root view fades in with it.
		float v=(float)animation.getAnimatedValue();
		ViewHelper.setAlpha(mView,v);
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
		// On the way back the same value fades the root view out from 1 to 0.
		float v=(float)animation.getAnimatedValue();
		ViewHelper.setAlpha(mView,v);
	}

	@Override
	public void finishFragment() {
		super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return getClass().getSimpleName();
	}
}
