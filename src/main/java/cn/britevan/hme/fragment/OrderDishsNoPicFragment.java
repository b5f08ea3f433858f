/*
 * Shows the dish-type list beside a dish list without pictures and keeps both in step with the
 * application-wide order info: its dish lists, selected type position, load state and
 * selected-dish map. onCreateView injects the views, then runs initView, initData and initListener
 * in that order, because the listeners use the adapters built in initData. Loading dishes, going
 * back and opening the selected-dish list go to the parent DishsFragment under MainActivity and to
 * DishsActivity otherwise. A static listener lets other code refresh this screen while it is
 * attached, and the right title icon opens the picture-mode fragment as a child.
 */
package cn.britevan.hme.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.activity.DishsActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.adapter.OrderDishsNoPicListAdapter;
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

public class OrderDishsNoPicFragment extends BaseChildFragment {

	@ViewInject(R.id.com_title_left2)
	private TextView mTitleTextView;
	@ViewInject(R.id.com_title_right2)
	private ImageView mRight2ImageView;
	@ViewInject(R.id.order_dishs_pic_listview_dishtype)
	private ListView mDishTypeListView;
	@ViewInject(R.id.order_dishs_pic_listview_dishs)
	private MyListView1 mDishsListView;
	@ViewInject(R.id.order_dishs_selected_lin)
	private DishsSelectedLin mSelectedLayout;

	private OrderDishsTypeListAdapter mDishsTypeListAdapter;
	private OrderDishsNoPicListAdapter mOrderDishsNoPicListAdapter;
	private DishDetailsPopWindow mDetailsPopWindow;

	/**
	 * Static so UpdateDishsSelected can reach the live instance without holding a reference; it is
	 * set in initListener and cleared in onDetach.
	 */
	private static UpdateDishsSelectedListener mUpdateDishsSelectedListener = null;

	private HashMap<Integer, DishesSelectedDO> mSelectedDishMap;
	private OrderDishsFragmentInfo mInfo;

	/**
	 * Does nothing before initListener has run or after onDetach; otherwise it runs the refresh
	 * defined in initListener.
	 */
	public static void UpdateDishsSelected() {
		if (mUpdateDishsSelectedListener != null) {
			mUpdateDishsSelectedListener.updateDishsSelected();
		}
	}

	public static OrderDishsNoPicFragment newIntence() {
		return new OrderDishsNoPicFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_order_dishs_pic, null);
		// Must come before initView, which already uses the @ViewInject fields.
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
		// Clearing the static listener stops UpdateDishsSelected from touching this fragment's
		// views once it is detached.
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
		// Fade in from alpha 0 to 1 and out from 1 to 0, each over 400 ms; the update callbacks
		// below apply the value.
		setShowValueAnimator(ValueAnimator.ofFloat(0f, 1f)).setDuration(400);
		setBackValueAnimator(ValueAnimator.ofFloat(1f,0f)).setDuration(400);
		mTitleTextView.setText("菜品列表");
		mRight2ImageView.setImageResource(R.drawable.have_pic_mode_63_w_icon);
	}

	/** 初始化数据 */
	private void initData() {
		mInfo=MyApplication.getOrderDishsFragmentInfo();
		// The dish adapter and the details pop window get this same map instance, which the size
		// checks below also read.
		mSelectedDishMap = MyApplication.getOrderDishsFragmentInfo().getSelectedDishMap();

		mDishsTypeListAdapter = new OrderDishsTypeListAdapter(getActivity(), mInfo.getDishTypeList(), 2);
		mDishTypeListView.setAdapter(mDishsTypeListAdapter);

		mOrderDishsNoPicListAdapter = new OrderDishsNoPicListAdapter(getActivity(), mInfo.getDishList(), mSelectedDishMap);
		mDishsListView.setAdapter(mOrderDishsNoPicListAdapter);

		mDetailsPopWindow = new DishDetailsPopWindow(getOldBaseActivity(), mSelectedDishMap);

		updateData();
	}

	private OldBaseActivity getOldBaseActivity(){
		return (OldBaseActivity)getActivity();
	}

	/** 更新数据 */
	public void updateData() {
		// Re-highlights the stored type and redraws both lists; mDishsShowState 0 shows the
		// loading footer, any other value shows no-more.
		int position = mInfo.mClickTypePosition;
		mDishsTypeListAdapter.setSelectedIndex(position);
		mDishsTypeListAdapter.notifyDataSetChanged();

		mOrderDishsNoPicListAdapter.notifyDataSetChanged();

		if (mInfo.mDishsShowState==0) {
			mDishsListView.setFooterLoading();
		} else {
			mDishsListView.setFooterNoMore();
		}
	}

	/** 设置监听 */
	private void initListener() {
		// Pull-to-refresh reloads the list, and reaching the end asks for the next page through
		// showDishList(false).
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

		mOrderDishsNoPicListAdapter.setOrderDishCountChangeListener(new OrderDishCountChangeListener() {

			@Override
			public void OnChanged(int ecount) {
				Loggers.e("OnChanged " + ecount);
				// A count of 0 hides the selected-dish bar. Otherwise show() runs only if the bar
				// is hidden, so it is not animated again, and then the count is written. Going
				// from 0 to 1 shows the bar with 1; going from 1 to 2 only changes the text.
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
				// ListView positions count header rows, so with one header, row 1 maps to dish 0;
				// footer rows fall outside the size check and are ignored.
				position = position - mDishsListView.getHeaderViewsCount();
				if (position >= 0 && position < mInfo.getDishList().size()) {
					mDetailsPopWindow.showCenterPop(mOrderDishsNoPicListAdapter.getAddRemoveView(position),
							(DishesSelectedDO) mInfo.getDishList().get(position));
				}
			}
		});

		mUpdateDishsSelectedListener = new UpdateDishsSelectedListener() {

			@Override
			public void updateDishsSelected() {

				// Visibility follows the number of map entries, while the label takes its number
				// from getSelectedDishMapCount.
				if (mSelectedDishMap.size() == 0) {
					mSelectedLayout.setVisibility(View.GONE);
				} else {
					mSelectedLayout.showNoAnim();
					mSelectedLayout.setCountTextView(MyApplication.getOrderDishsFragmentInfo().getSelectedDishMapCount());
				}

				// The picture-mode fragment also writes this position, so it is read again from
				// the shared info.
				int position = MyApplication.getOrderDishsFragmentInfo().mClickTypePosition;
				mDishsTypeListAdapter.setSelectedIndex(position);

				mOrderDishsNoPicListAdapter.notifyDataSetChanged();
				mDishsTypeListAdapter.notifyDataSetChanged();
				mOrderDishsNoPicListAdapter.updateShowCount();

				// Ends any pull-to-refresh in progress before the last redraw and footer reset.
				mDishsListView.onRefreshComplete();
				mOrderDishsNoPicListAdapter.notifyDataSetChanged();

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
			startChildFragment(OrderDishsPicFragment.newIntence());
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
		// Under MainActivity the parent DishsFragment is finished; any other host is cast to
		// DishsActivity and told to go back.
		if (getActivity() instanceof MainActivity) {
			((DishsFragment)getParentFragment()).finishFragment();
		} else {
			((DishsActivity) getActivity()).Back();
		}
	}

	/** 显示菜式列表 */
	public void showDishList(boolean isRefresh) {
		// True reloads and false loads more; DishsActivity also gets the inverse flag, so false
		// becomes (false, true).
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

		// Same header adjustment as the dish list; a negative result, which is a header click, is
		// ignored.
		position = position - mDishTypeListView.getHeaderViewsCount();

		if (position >= 0) {
			// The position is stored and highlighted before the range check, so a click past the
			// last type moves the highlight but does not reload.
			MyApplication.getOrderDishsFragmentInfo().mClickTypePosition = position;

			mDishsTypeListAdapter.setSelectedIndex(position);
			mDishsTypeListAdapter.notifyDataSetChanged();
			if (mInfo.getDishTypeList().size()<=position) {
				Loggers.e("dishtypelist size "+mInfo.getDishTypeList().size());
			} else {
			// Saves the chosen type's id in the shared info, then asks the host for a fresh dish
			// list.
			mInfo.mDishType = ((DishTypesDO) mInfo.getDishTypeList().get(position)).dishTypeId;
			showDishList(true);
			}
		}
	}

	@Override
	public void ShowAnimationStart(Animator animation) {
		super.ShowAnimationStart(animation);

		// When the screen starts to appear, the bar is shown without animation if any dish is
		// selected, and hidden otherwise.
		if (mSelectedDishMap.size() > 0) {
			mSelectedLayout.showNoAnim();
		} else {
			mSelectedLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void ShowAnimationEnd(Animator animation) {
		super.ShowAnimationEnd(animation);
		// Starts the first load when the screen has finished appearing and holds no dishes.
		if (mInfo.getDishList().size()==0) {
			showDishList(true);
		}
	}

	@Override
	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
		// getAnimatedValue returns an Object; the cast unboxes the Float from ofFloat, and the
		// root view's alpha follows it.
		float v=(float)animation.getAnimatedValue();
		ViewHelper.setAlpha(mView,v);
	}

	@Override
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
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
