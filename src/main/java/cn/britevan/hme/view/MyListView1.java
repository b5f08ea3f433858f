/*
 * Turns a ListView into a list with a pull-down header for refreshing and an auto "load more"
 * footer, both reporting to an OnRefreshLoadListener. The constructors run init, which inflates
 * and hides the header, builds the arrow animations and installs the internal scroll listener and
 * footer. onTouchEvent moves a small state machine (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH,
 * REFRESHING) and pads the header, and changeHeaderViewByState redraws the header for each state.
 * The scroll listener starts onLoadMore at the bottom. The isRefreshable flag is shared by both
 * paths and is set back to true only by onRefreshComplete, which the caller must invoke after each
 * refresh or load.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MyLog;

/**
 * 具有自动加载更多、下拉刷新效果的ListView
 */
public class MyListView1 extends ListView {

	/**
	 * Mode values are 1, 2, 3 and 4 and are compared for equality, not as bit flags.
	 */
	public static final int MODE_NONE = 1;
	public static final int MODE_TOP = 1 << 1;
	public static final int MODE_BOTTOM = 1 << 1 | 1;
	public static final int MODE_BOTH = 1 << 2;
	private static final String TAG = "listview";

	/**
	 * A finger drag is divided by this before it moves the header, so the header follows at one
	 * third of the finger's speed.
	 */
	private static final int RATIO = 3;
	/**
	 * Header states; state starts at DONE, and LOADING is only checked, never assigned here.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	private OnRefreshLoadListener mOnRefreshLoadListener; // 加载更多、刷新接口
	private AbsListView.OnScrollListener mOutOnScrollListener; // 外部滑动监听

	private ProgressBar progressBar;
	private OnRefreshListener refreshListener;
	/**
	 * Adapter position of the lowest visible row, set in onScroll and compared with the adapter's
	 * last index to detect reaching the bottom.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount = 0;
	private int mCurrentScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private LinearLayout mFootLayout;
	/**
	 * Set when the footer shows its end-of-data message; it blocks onLoadMore until a refresh
	 * starts or the list scrolls back to the top.
	 */
	private boolean isNoMoreState = false;
	private int mMode = MODE_BOTH;
	// footerView 上加载的View
	private View mLoadView;
	/** 上方headView 显示下拉刷新所用 */
	private LinearLayout headView;// headView刷新的view
	private TextView mLoadTextView;
	private View mLoadProgressView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/** 刷新是否可用 */
	private boolean isRefreshable;
	private boolean isRecored;// 是否已记录起始位置
	private int headContentWidth;
	private int headContentHeight;
	/**
	 * Y position of the gesture start, recorded only while the first row is visible; every drag
	 * distance is tempY minus this.
	 */
	private int startY;
	private int state;
	/**
	 * Marks that the header has passed RELEASE_To_REFRESH, so that going back to PULL_To_REFRESH
	 * plays the reverse arrow rotation.
	 */
	private boolean isBack;
	private LayoutInflater inflater;// 布局填充器

	private ImageView arrowImageView;
	/**
	 * First visible position from onScroll; a pull is recorded only when it is 0.
	 */
	public int firstItemIndex;
	/**
	 * Starts true; the change from false back to true in onScroll clears isNoMoreState.
	 */
	private boolean isArrvaedTop = true;

	public MyListView1(Context context) {
		super(context);
		init(context);
	}

	public MyListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * mMode still holds its MODE_BOTH initializer here, so header, animations, scroll listener and
	 * footer are all built.
	 */
	private void init(Context context) {
		if (mMode != MODE_NONE) {
			initProgressHeader();
			// 刷新动画
			animation = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// Arrow turns from 0 to -180 degrees around its centre in 250 ms and stays there,
			// showing "release to refresh".
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(250);
			animation.setFillAfter(true);
			// 轻缓转化到初始状态
			reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// Turns the arrow back from -180 to 0 in 200 ms when the user pulls back below the
			// threshold.
			reverseAnimation.setInterpolator(new LinearInterpolator());
			reverseAnimation.setDuration(200);
			reverseAnimation.setFillAfter(true);

			// isRefreshable stays false here only until initListener sets it to true at its end.
			state = DONE;
			isRefreshable = false;
			initListener();
		}
	}

	/**
	 * Adds the header with no data object and logs the call.
	 */
	public void addHeaderView(View view, boolean isSelectable) {
		MyLog.Logi(TAG, "---into[addHeaderView]");
		if (view == null) {
			new Throwable(new NullPointerException("view is empty"));
		}
		addHeaderView(view, null, isSelectable);
	}

	/**
	 * 初始化下拉刷新头部
	 */
	private void initProgressHeader() {
		// The header is measured before it is attached so that its height is known; that height is
		// the hidden offset and the pull threshold.
		inflater = LayoutInflater.from(getContext());
		headView = (LinearLayout) inflater.inflate(R.layout.head, null);
		if (headView == null)
			return;
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		if (arrowImageView == null)
			return;
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		measureView(headView);// 测量头部

		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();
		// A negative top padding equal to the full height hides the header above the list; pulling
		// later raises this value toward 0.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		// The refresh header is added here, so it is header position 0 and also counts in the
		// adapter indexes used for load more.
		addHeaderView(headView, null, false);
		MyLog.Logi("size", "width:" + headContentWidth + " height:" + headContentHeight);
	}

	/**
	 * Only acts while isRefreshable is true, so no pull can start while a load more is pending.
	 * The event is always passed on to ListView so normal scrolling still works.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 判断配置
		if (mMode == MODE_NONE)
			return super.onTouchEvent(event);
		if (isRefreshable) {
			switch (event.getAction()) {
			// On release, PULL_To_REFRESH goes back to DONE, while RELEASE_To_REFRESH starts a
			// refresh; the gesture record is always cleared.
			case MotionEvent.ACTION_UP:
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
						MyLog.Logi(TAG, "由下拉刷新状态，到done状态");
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						if (mOnRefreshLoadListener != null) {
							// The load-more footer view is hidden during a refresh, which also
							// stops onLoadMore, because the scroll check requires it to be
							// visible.
							mLoadView.setVisibility(View.GONE);
							mOnRefreshLoadListener.onRefresh();
						}
						MyLog.Logi(TAG, "由松开刷新状态，到done状态");
					}
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded only at the top of the list; otherwise ACTION_MOVE
				// records it once the list has scrolled to row 0.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();// 手指按下时记录当前位置
					MyLog.Logi(TAG, "在down时候记录当前位置‘");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && firstItemIndex == 0) {
					Log.v(TAG, "在move时候记录下位置");
					isRecored = true;
					startY = tempY;
				}
				// These checks run in order on the same move, so one event can change state and
				// then update padding for the new state.
				if (state != REFRESHING && isRecored && state != LOADING) {
					// 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
					// 可以松手去刷新
					if (state == RELEASE_To_REFRESH) {
						setSelection(0);
						// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
						if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
							MyLog.Logi(TAG, "由松开刷新状态转变到下拉刷新状态");
						}
						// 一下子推到顶了
						else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
							MyLog.Logi(TAG, "由松开刷新状态转变到done状态");
						}
					}
					// 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						// 下拉到可以进入RELEASE_TO_REFRESH的状态
						if ((tempY - startY) / RATIO >= headContentHeight) {
							// Example: with a 60 px header, a 180 px drag gives 180/3 = 60, which
							// reaches the threshold.
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
							MyLog.Logi(TAG, "由done或者下拉刷新状态转变到松开刷新");
						}
						// 上推到顶了
						else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
							MyLog.Logi(TAG, "由DOne或者下拉刷新状态转变到done状态");
						}
					}
					// done状态下
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					// 更新headView的size
					if (state == PULL_To_REFRESH) {
						// Example: header 60 px, drag 90 px: padding is -60 + 30 = -30, so half
						// the header shows.
						headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
					}
					// 更新headView的paddingTop
					if (state == RELEASE_To_REFRESH) {
						// Past the threshold the padding becomes positive, so the header stretches
						// beyond its own height.
						headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 根据当前状态，改变界面HeaderView显示内容
	 */
	private void changeHeaderViewByState() {
		// Only changes the header's appearance, except DONE and REFRESHING, which also set the
		// header padding.
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			MyLog.Logi(TAG, "当前状态，松开刷新");
			break;
		case DONE:
			// Hides the header again and resets the arrow image.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.ssdk_oks_ptr_ptr);
			MyLog.Logi(TAG, "当前状态，done");
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				// Cleared at once so the reverse animation plays only on the first change back
				// from RELEASE_To_REFRESH.
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			MyLog.Logi(TAG, "当前状态，下拉刷新");
			break;
		case REFRESHING:
			// Zero padding holds the header fully open while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			// A refresh reloads from the start, so the end-of-data state is cleared and the footer
			// goes back to its loading text.
			isNoMoreState = false;
			setFooterLoading();
			MyLog.Logi(TAG, "当前状态,正在刷新...");
			break;
		}
	}

	/**
	 * 此方法必须调用，在每次刷新和获取到数据后，否则永远只能调用一次onloadmore
	 * 获取完数据后，改变当前状态为DONE状态
	 */
	public void onRefreshComplete() {
		// Closes the header and shows the footer again for modes with bottom loading.
		state = DONE;
		if (mMode == MODE_BOTTOM || mMode == MODE_BOTH) {
			mLoadView.setVisibility(View.VISIBLE);
		}
		changeHeaderViewByState();
		// Lets touch pulls and onLoadMore work again after a refresh or load more cleared this
		// flag.
		isRefreshable = true;
	}

	/**
	 * With no layout params, the view is measured as full width and wrap-content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width spec comes from an empty unspecified parent spec, so the view reports its own
		// width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is used exactly; match or wrap heights are measured
		// unconstrained to get the natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Sets the adapter as ListView does; the String argument is ignored.
	 */
	public void setAdapter(BaseAdapter adapter, String kongctString) {
		super.setAdapter(adapter);
	}

	/**
	 * Views go into the shared footer layout at index 0, so the loading view always stays at the
	 * bottom under them.
	 */
	@Override
	public void addFooterView(View v) {
		mFootLayout.addView(v, 0);
	}

	/**
	 * Ends loading like setFooterNoMore but hides the text as well as the progress view.
	 */
	public void setAllGone() {
		isNoMoreState = true;
		mLoadProgressView.setVisibility(View.GONE);
		mLoadTextView.setVisibility(View.GONE);
	}

	public void setFooterNoMore() {
		setFooterNoMore("没有更多数据了");
	}

	/**
	 * Stops auto loading and replaces the footer text with the given message.
	 */
	public void setFooterNoMore(String s) {
		isNoMoreState = true;
		mLoadProgressView.setVisibility(View.GONE);
		mLoadTextView.setText(s);
	}

	public void setFooterLoading() {
		mLoadProgressView.setVisibility(View.VISIBLE);
		mLoadTextView.setText("正在加载");
	}

	/**
	 * 设置加载模式，MODE_BOTTOM，MODE_NONE等模式
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		// Only sets footer visibility; header and touch handling are unchanged, but MODE_NONE and
		// MODE_TOP stop onLoadMore in the scroll listener.
		this.mMode = mode;
		switch (mMode) {
		case MODE_BOTTOM:
		case MODE_BOTH:
			mLoadView.setVisibility(View.VISIBLE);
			break;
		case MODE_NONE:
		case MODE_TOP:
			mLoadView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The footer is one vertical layout added once to ListView; the loading view with its text and
	 * progress bar is its first child.
	 */
	private void initFootView() {
		mFootLayout = new LinearLayout(getContext());
		mFootLayout.setOrientation(LinearLayout.VERTICAL);
		mFootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mLoadView = View.inflate(getContext(), R.layout.loading_page, null);
		if (mLoadView != null) {
			mLoadTextView = (TextView) mLoadView.findViewById(R.id.loading_text);
			mLoadProgressView = mLoadView.findViewById(R.id.loading_progressBar);
			mFootLayout.addView(mLoadView);
			// Calls ListView's method directly because addFooterView is overridden here to insert
			// into this layout.
			super.addFooterView(mFootLayout);
		}
	}

	/**
	 * Stores the caller's listener instead of replacing the internal one, which forwards every
	 * callback to it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOutOnScrollListener = l;
	}

	/**
	 * Runs once from init.
	 */
	private void initListener() {
		// 为listview添加滑动监听
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 这里仅仅当IdleState状态时候才判断是否需要加载更多内容
				if (scrollState == SCROLL_STATE_IDLE) {
					// 计算底部item索引值
					int itemsLastIndex = getAdapter().getCount() - 1;
					Loggers.e("itemsLastIndex=" + itemsLastIndex + ",visibleLastIndex=" + visibleLastIndex);

					// Example: header, 10 rows and footer give 12 entries, last index 11; when the
					// footer is visible, visibleLastIndex is 11 and, if all other checks pass, the
					// load starts.
					if (mMode != MODE_NONE && mMode != MODE_TOP && !isNoMoreState && isRefreshable && itemsLastIndex == visibleLastIndex && mLoadView.getVisibility() != View.GONE && mOnRefreshLoadListener != null) {
						// Cleared before the call so that further idle events cannot start a
						// second load; onRefreshComplete sets it back.
						isRefreshable = false;
						mOnRefreshLoadListener.onLoadMore();
					}
				}

				// The caller's listener gets every state change, including ones that started a
				// load.
				if (mOutOnScrollListener != null) {
					mOutOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCounts, int totalItemCount) {
				// Example: first row 5 with 7 rows visible gives visibleLastIndex 11.
				firstItemIndex = firstVisibleItem;
				// 把可见的最底下显示的item的索引
				visibleLastIndex = firstVisibleItem + visibleItemCounts - 1;
				// Clearing isNoMoreState only on the return to the top lets a later scroll to the
				// bottom load again.
				if (firstVisibleItem == 0) {
					if (!isArrvaedTop) {
						isNoMoreState = false; // 如果移动到顶部，那么就将没有更多的状态重置
					}
					isArrvaedTop = true;
				} else {
					isArrvaedTop = false;
				}
				if (mOutOnScrollListener != null) {
					mOutOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCounts, totalItemCount);
				}
			}
		});
		// Forwards a refresh to mOnRefreshLoadListener if one is set.
		refreshListener = new OnRefreshListener() {

			// 添加refresh监听
			@Override
			public void onRefresh() {
				if (mOnRefreshLoadListener != null)
					mOnRefreshLoadListener.onRefresh();
			}
		};
		// Enables touch refresh and load more once the listener and footer are in place.
		isRefreshable = true;
		initFootView();
	}

	/**
	 * Reports whether the first visible position was 0 at the last scroll callback.
	 */
	public boolean getIsArrvaedTop() {
		return isArrvaedTop;
	}

	/**
	 * onRefresh is called when a pull is released past the threshold and onLoadMore when idle at
	 * the bottom; after either, onRefreshComplete must be called.
	 */
	public interface OnRefreshLoadListener {
		// 刷新所调用的接口
		void onRefresh();

		// 加载更多所调用的接口
		void onLoadMore();
	}

	/**
	 * 下拉刷新接口
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 设置刷新和加载更多的对应监听
	 * 
	 * @param l
	 */
	public void setOnRefreshLoadListener(OnRefreshLoadListener l) {
		// May be null; touch and scroll code check it before each call.
		this.mOnRefreshLoadListener = l;
	}
}
