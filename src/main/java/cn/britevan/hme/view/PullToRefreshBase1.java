/*
 * Builds a pull-to-refresh container: a FrameLayout holding a ListView, a header above it, a
 * footer below it, and full-size loading, no-data and load-failed views, all supplied by subclass
 * hooks. dispatchTouchEvent and onInterceptTouchEvent decide whether a vertical drag belongs to
 * the list or to a pull at the top or bottom edge. onTouchEvent then turns that drag into the
 * offset mScrollY and steps through the STATE_ values. refreshViewLocation lays every child out
 * shifted by mScrollY, and startScrollY animates the offset on release. A release past the header
 * or footer height holds it open in a loading state and calls the listener when the animation
 * ends; hideTopBottomView closes it again.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public abstract class PullToRefreshBase1 extends FrameLayout {
    /**
     * Receives STATE_TOP_LONDING or STATE_BOTTOM_LONDING once a pull past the header or footer
     * height has been released and its snap animation has ended.
     */
    public interface onRefreshListener {
        void onRefresh(int state);
    }

    /**
     * STATE_TOP and STATE_BOTTOM mean a pull is past the threshold but not yet released; the
     * LONDING states hold the header or footer open after release.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_TOP = 1;
    public final static int STATE_BOTTOM = 2;
    public final static int STATE_TOP_LONDING = 3;
    public final static int STATE_BOTTOM_LONDING = 4;
    /**
     * Modes gate which direction may start a pull; every direction check accepts MODE_BOTH or its
     * own mode, so MODE_DISABLE blocks new pulls both ways.
     */
    public final static int MODE_BOTH = 0;
    public final static int MODE_TOP = 1;
    public final static int MODE_BOTTOM = 2;
    public final static int MODE_DISABLE = 3;

    private View mTopView, mBottomView, mLoadingView, mNoDataView, mLoadFailView;

    private ListView mListView;

    /**
     * Vertical offset in pixels applied to every child: positive reveals the header, negative the
     * footer, zero is at rest.
     */
    private int mScrollY = 0;

    /**
     * Raw screen Y that the current drag is measured from; it is reset whenever a pull is taken
     * over or the offset is clamped at rest.
     */
    private float mStartScrollY;

    private int mScrollEndY;// 滑动结束后的Y

    /**
     * Set when both edges may be pulled: the list fits entirely on screen, or a no-data or failure
     * view replaces it.
     */
    private boolean isShowed = false;

    /**
     * These two flags mark which edge the current or next pull belongs to; interception and
     * onTouchEvent choose their clamping by them.
     */
    private boolean isArrivdTop = true;

    private boolean isArrivdBottom = false;

    /**
     * Read at construction by addLoadingView, which runs before any setMode call is possible, so
     * both header and footer are always requested; later changes only affect the touch checks.
     */
    public int mode = MODE_BOTH;

    /**
     * Raw Y of the last ACTION_DOWN, compared with later moves for the 5 pixel slop and the drag
     * direction.
     */
    private float lastTouchY;

    private int mListViewY = 0;

    // 是否锁定触摸事件
    private boolean isLockTouch = false;

    public PullToRefreshBase1(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshBase1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshBase1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int state = STATE_NORMAL;
    private onRefreshListener mRefreshListener;

    /**
     * Children are added header, footer, list, then state views, so the state views draw over the
     * list. This runs inside this class's constructor, before a subclass's own fields are
     * initialized, and that is when the abstract view getters are called.
     */
    private void init(Context context) {
        addLoadingView();
        addListView(context);
        addLoadStateView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The visible view is chosen only while at rest (mScrollY == 0) and after an adapter is
        // set. An empty adapter shows the loading view here, not the no-data view, unless a state
        // view already hides the list.
        if (mListView != null && mScrollY == 0 && mListView.getAdapter() != null) {
            if (mListView.getAdapter().getCount() != 0) {
                Log.e("zwz", "showListView");
                // Runs on each measure pass at rest, so the edge flags are recomputed from the
                // current child and item counts.
                showListView();
            } else if (mListView.getVisibility() == View.VISIBLE) {
                Log.e("zwz", "showLoadingView");
                showLoadingView();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplies the drag offset after the FrameLayout positions children at rest; otherwise
        // any layout pass during a pull or while loading would snap the header and content back.
        refreshViewLocation();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private void addLoadingView() {
        if (mode == MODE_BOTH || mode == MODE_TOP) {
            mTopView = getTopLoadingView();
            if (mTopView != null)
                addView(mTopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        if (mode == MODE_BOTH || mode == MODE_BOTTOM) {
            mBottomView = getBottomLoadingView();
            if (mBottomView != null)
                addView(mBottomView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }

    private void addListView(Context context) {
        mListView = new ListView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(params);
        addView(mListView);
        // 监听滑动事件
        initListViewListener();
    }

    private void addLoadStateView() {
        mLoadingView = getLoadingView();
        if (mLoadingView != null)
            addView(mLoadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mNoDataView = getNoDataView();
        if (mNoDataView != null)
            addView(mNoDataView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLoadFailView = getLoadFailView();
        if (mLoadFailView != null)
            addView(mLoadFailView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 获取mListView,可以用来setAdapter及其它操作
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * Hides the list and locks touch, so dispatchTouchEvent swallows every event and no pull can
     * start while loading.
     */
    public void showLoadingView() {
        mListView.setVisibility(View.GONE);
        isLockTouch = true;
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.VISIBLE);
        if (mNoDataView != null)
            mNoDataView.setVisibility(View.GONE);
        if (mLoadFailView != null)
            mLoadFailView.setVisibility(View.GONE);
        refreshViewLocation();
    }

    /**
     * isShowed with both edge flags cleared lets dispatchTouchEvent pick the edge from the first
     * move past 5 pixels, so the failure view can be pulled in either direction the mode allows.
     */
    public void showLoadingFailView() {
        mListView.setVisibility(View.GONE);
        isLockTouch = false;
        isShowed = true;
        isArrivdTop = false;
        isArrivdBottom = false;
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);
        if (mNoDataView != null)
            mNoDataView.setVisibility(View.GONE);
        if (mLoadFailView != null)
            mLoadFailView.setVisibility(View.VISIBLE);
        refreshViewLocation();
    }

    /**
     * Same touch setup as showLoadingFailView, with the no-data view shown instead.
     */
    public void showNoDataView() {
        mListView.setVisibility(View.GONE);
        isLockTouch = false;
        isShowed = true;
        isArrivdTop = false;
        isArrivdBottom = false;
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);
        if (mNoDataView != null)
            mNoDataView.setVisibility(View.VISIBLE);
        if (mLoadFailView != null)
            mLoadFailView.setVisibility(View.GONE);
        refreshViewLocation();
    }

    /**
     * Reads the adapter count, so an adapter must be set first. When the list has as many child
     * views as adapter items, every row is on screen and pulls are allowed both ways; for example,
     * 4 items with 4 children sets isShowed, while 20 items with 8 children only allows a pull
     * from the top edge.
     */
    public void showListView() {
        mListView.setVisibility(View.VISIBLE);
        isLockTouch = false;
        if (mListView.getChildCount() == mListView.getAdapter().getCount()) {
            isShowed = true;
            isArrivdTop = false;
            isArrivdBottom = false;
        } else {
            isShowed = false;
            isArrivdTop = true;
            isArrivdBottom = false;
        }
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);
        else
            Log.e("zwz", "mLoadingView==null");
        if (mNoDataView != null)
            mNoDataView.setVisibility(View.GONE);
        if (mLoadFailView != null)
            mLoadFailView.setVisibility(View.GONE);
    }

    /**
     * The header's bottom edge sits at mScrollY, and the footer's top edge sits at the container
     * height plus mScrollY, so each slides in with the content. For example, with mScrollY 60 and
     * a header 100 tall, the header spans -40 to 60, showing 60 pixels. Only content views that
     * are not gone are moved, and loadingScroll receives the new offset last.
     */
    private void refreshViewLocation() {
        if (mTopView != null)
            mTopView.layout(mTopView.getLeft(), mScrollY - mTopView.getMeasuredHeight(), mTopView.getRight(), mScrollY);
        if (mBottomView != null)
            mBottomView.layout(mBottomView.getLeft(), getMeasuredHeight() + mScrollY, mBottomView.getRight(), getMeasuredHeight() + mScrollY + mBottomView.getMeasuredHeight());
        if (mListView != null && mListView.getVisibility() != View.GONE)
            mListView.layout(mListView.getLeft(), mScrollY, mListView.getRight(), mScrollY + getMeasuredHeight());
        if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE)
            mLoadingView.layout(mLoadingView.getLeft(), mScrollY, mLoadingView.getRight(), mScrollY + getMeasuredHeight());
        if (mNoDataView != null && mNoDataView.getVisibility() != View.GONE)
            mNoDataView.layout(mNoDataView.getLeft(), mScrollY, mNoDataView.getRight(), mScrollY + getMeasuredHeight());
        if (mLoadFailView != null && mLoadFailView.getVisibility() != View.GONE)
            mLoadFailView.layout(mLoadFailView.getLeft(), mScrollY, mLoadFailView.getRight(), mScrollY + getMeasuredHeight());
        loadingScroll(mScrollY);
    }

    private void initListViewListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 当不滚动时
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断是否滚动到底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 检测倒数第一个Item是否可见
                    int lastVisiblePositon = view.getLastVisiblePosition();
                    // 获取总条数
                    int count = view.getCount();

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true hands the rest of the gesture to onTouchEvent, with mStartScrollY set at
        // the takeover point as the drag reference.
        boolean b = false;
        Log.e("zwz", "onInterceptTouchEvent state=" + state);
        // 动画时锁定touch
        if (state == STATE_TOP_LONDING || state == STATE_BOTTOM_LONDING) {
            // While loading, any move more than 5 pixels from the down point is taken over,
            // whatever its direction, so the held header or footer can be dragged.
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                return b;
            case MotionEvent.ACTION_MOVE:
                float move = Math.abs(lastTouchY - ev.getRawY());
                if (move > 5) {
                    mStartScrollY = ev.getRawY();
                    b = true;
                }
                return b;
            }
        }

        // With both edges open, the first move past 5 pixels picks the edge: upward motion
        // (smaller raw Y) means the footer, downward means the header, each only if the mode
        // allows it.
        if (isShowed) {
            Log.e("zwz", "isShowed true");
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                return b;
            case MotionEvent.ACTION_MOVE:
                float move = Math.abs(lastTouchY - ev.getRawY());
                if (move > 5) {
                    if (lastTouchY > ev.getRawY()) {
                        if (mode != MODE_BOTH && mode != MODE_BOTTOM)
                            return b;
                        isArrivdBottom = true;
                        isArrivdTop = false;
                    } else {
                        if (mode != MODE_BOTH && mode != MODE_TOP)
                            return b;
                        isArrivdBottom = false;
                        isArrivdTop = true;
                    }
                    mStartScrollY = ev.getRawY();
                    b = true;
                }
                return b;
            }
        }
        // At the top edge a downward move is taken over as a header pull; an upward move clears
        // the flag and leaves the event to the list so it scrolls normally.
        if (isArrivdTop) {
            if (mode != MODE_BOTH && mode != MODE_TOP)
                return b;
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("zwz", "move=" + (lastTouchY - ev.getRawY()));
                float move = Math.abs(lastTouchY - ev.getRawY());
                if (move > 5) {
                    if (lastTouchY > ev.getRawY()) {
                        isArrivdTop = false;
                        return b;
                    } else {
                        mStartScrollY = ev.getRawY();
                        return true;
                    }
                }
                break;
            }
        }
        // Mirror of the top case: an upward move becomes a footer pull, and a downward move clears
        // the flag.
        if (isArrivdBottom) {
            if (mode != MODE_BOTH && mode != MODE_BOTTOM)
                return b;
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float move = Math.abs(lastTouchY - ev.getRawY());
                if (move > 5) {
                    if (lastTouchY < ev.getRawY()) {
                        isArrivdBottom = false;
                        return b;
                    } else {
                        mStartScrollY = ev.getRawY();
                        return true;
                    }
                }
                break;
            }
        }

        // Moves within the 5 pixel slop, and every other action, fall back to the FrameLayout
        // default.
        b = super.onInterceptTouchEvent(ev);
        Log.e("zwz", "b=" + b);
        return b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = true;
        // While the loading view is shown every event is consumed here, so neither the list nor
        // this view's touch handling sees it.
        if (isLockTouch) {
            return b;
        }
        // With the list hidden, a state view is on screen and the gesture is driven here directly.
        // ACTION_DOWN clears both edge flags, the first move past 5 pixels chooses an edge once
        // per gesture, and moves and the release are fed to onTouchEvent. Returning true keeps the
        // gesture coming to this view.
        if (mListView.getVisibility() != View.VISIBLE) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录起始点，初始化状态
                lastTouchY = ev.getRawY();
                isArrivdBottom = false;
                isArrivdTop = false;
                break;
            case MotionEvent.ACTION_UP:
                onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isArrivdTop && !isArrivdBottom) {
                    float move = Math.abs(lastTouchY - ev.getRawY());
                    if (move > 5) {
                        if (lastTouchY > ev.getRawY()) {
                            // A move in a direction the mode forbids skips onTouchEvent for that
                            // event.
                            if (mode != MODE_BOTH && mode != MODE_BOTTOM)
                                break;
                            isArrivdBottom = true;
                            isArrivdTop = false;
                        } else {
                            if (mode != MODE_BOTH && mode != MODE_TOP)
                                break;
                            isArrivdBottom = false;
                            isArrivdTop = true;
                        }
                        mStartScrollY = ev.getRawY();
                    }
                }
                onTouchEvent(ev);
                break;
            }
            return b;
        }
        b = super.dispatchTouchEvent(ev);
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 动画时锁定touch
        boolean handled = true;
        // While the header or footer is held open, drags move it incrementally by half the finger
        // travel, clamped between rest and its full height, and release snaps it back to full
        // height. isOnRefresh is cleared so that snap does not call the listener again.
        switch (state) {
        case STATE_TOP_LONDING:
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return handled;
            case MotionEvent.ACTION_MOVE:
                // Example: mScrollY 100, header 120 tall, and the finger 50 pixels lower since the
                // last move gives 100 + 25 = 125, clamped to 120.
                mScrollY += (int) (event.getRawY() - mStartScrollY) / 2;
                if (mScrollY > mTopView.getMeasuredHeight()) {
                    mScrollY = mTopView.getMeasuredHeight();
                }

                if (mScrollY <= 0) {
                    mScrollY = 0;
                }
                refreshViewLocation();
                mStartScrollY = event.getRawY();
                return handled;
            case MotionEvent.ACTION_UP:
                mScrollEndY = mTopView.getMeasuredHeight();
                isOnRefresh = false;
                startScrollY(mScrollY, mScrollEndY, 2);
                return handled;
            }
            break;
        case STATE_BOTTOM_LONDING:
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mScrollY += (int) (event.getRawY() - mStartScrollY) / 2;
                // The footer is revealed by negative offsets, so the clamp range runs from minus
                // its height to zero.
                if (mScrollY <= -mBottomView.getMeasuredHeight()) {
                    mScrollY = -mBottomView.getMeasuredHeight();
                }
                if (mScrollY >= 0) {
                    mScrollY = 0;
                }
                refreshViewLocation();
                mStartScrollY = event.getRawY();
                return handled;
            case MotionEvent.ACTION_UP:
                mScrollEndY = -mBottomView.getMeasuredHeight();
                isOnRefresh = false;
                startScrollY(mScrollY, mScrollEndY, 2);
                return handled;
            }
            break;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Log.e("zwz", "onTouchEvent ACTION_DOWN");
            break;
        case MotionEvent.ACTION_MOVE:
            // Outside the loading states the offset is absolute: half the distance from
            // mStartScrollY, truncated. For example, a start of 400 and a finger at 661.5 gives
            // 261 / 2 = 130.
            mScrollY = (int) (event.getRawY() - mStartScrollY) / 2;
            if (isArrivdTop) {

                // Pushing back past rest pins the offset at zero and moves the reference point, so
                // reversing direction reveals the header again at once instead of first making up
                // the lost distance.
                if (mScrollY < 0) {
                    mScrollY = 0;
                    mStartScrollY = event.getRawY();
                }
                // Crossing the header height switches between STATE_TOP and STATE_NORMAL, and
                // stateChanged fires only on an actual change; with a header 120 tall, an offset
                // of 130 gives STATE_TOP.
                if (mScrollY > mTopView.getMeasuredHeight()) {
                    if (state != STATE_TOP) {
                        state = STATE_TOP;
                        stateChanged(state);
                    }
                } else {
                    if (state != STATE_NORMAL) {
                        state = STATE_NORMAL;
                        stateChanged(state);
                    }
                }
            } else if (isArrivdBottom) {
                // Mirror for the footer: the offset is kept at or below zero, and STATE_BOTTOM
                // applies once it drops below minus the footer height.
                if (mScrollY > 0) {
                    mScrollY = 0;
                    mStartScrollY = event.getRawY();
                }

                if (mScrollY < -mBottomView.getMeasuredHeight()) {

                    if (state != STATE_BOTTOM) {
                        state = STATE_BOTTOM;
                        stateChanged(state);
                    }
                } else {
                    if (state != STATE_NORMAL) {
                        state = STATE_NORMAL;
                        stateChanged(state);
                    }
                }
            }
            refreshViewLocation();
            break;
        case MotionEvent.ACTION_UP:
            // A release past the threshold snaps to exactly the header or footer height, enters
            // the matching loading state and sets isOnRefresh so the listener runs when the snap
            // ends; a shorter pull snaps to zero. STATE_TOP needs an offset above the header
            // height, so the snap target differs from the start and the animation runs.
            mScrollEndY = mScrollY;
            isOnRefresh = false;
            Log.e("zwz", "onTouchEvent ACTION_UP");
            switch (state) {
            case STATE_TOP:
                mScrollEndY = mTopView.getMeasuredHeight();
                if (state != STATE_TOP_LONDING) {
                    state = STATE_TOP_LONDING;
                    stateChanged(state);
                }
                isOnRefresh = true;
                break;
            case STATE_BOTTOM:
                mScrollEndY = -mBottomView.getMeasuredHeight();
                if (state != STATE_BOTTOM_LONDING) {
                    state = STATE_BOTTOM_LONDING;
                    stateChanged(state);
                }
                isOnRefresh = true;
                break;
            // 恢复的处理
            case STATE_NORMAL:
                mScrollEndY = 0;
                break;
            }
            startScrollY(mScrollY, mScrollEndY, 0);
            break;
        // Other actions go to the View default handling.
        default:
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * 隐藏顶部和底部的加载
     */
    public void hideTopBottomView() {
        // The state is reset before animating, so the end handler sees STATE_NORMAL and does not
        // call the listener; the offset then animates from wherever it is back to zero.
        if (state != STATE_NORMAL) {
            state = STATE_NORMAL;
            stateChanged(state);
        }
        isOnRefresh = false;
        startScrollY(mScrollY, 0, 1);
    }

    /**
     * 弹回复原大小
     * 
     * @param startY
     * @param endY
     * @param action
     *            0:手指弹起后执行 1：用于调用hideTopBottomView()隐藏状态栏 2：过渡
     */
    private void startScrollY(int startY, int endY, int action) {
        // Equal start and end skip the animation entirely, including its end callback.
        if (startY == endY)
            return;
        ValueAnimator animation = ValueAnimator.ofInt(startY, endY);
        // Every frame of this 150 ms animation writes mScrollY and lays the children out again.
        animation.setDuration(150);
        // 动画结束后，如果是底部和顶部状态，执行回调
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Only the release that entered a loading state sets isOnRefresh, and
                // hideTopBottomView and drags while loading clear it first, so the listener fires
                // once per refresh.
                if ((state == STATE_BOTTOM_LONDING || state == STATE_TOP_LONDING) && mRefreshListener != null && isOnRefresh) {
                    mRefreshListener.onRefresh(state);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                mScrollY = value;
                refreshViewLocation();
            }
        });
        animation.start();
    }

    /**
     * Set only by a release that enters a loading state; read when the snap animation ends.
     */
    private boolean isOnRefresh = false;

    /**
     * The view getters are called once, from the constructor through init, so a subclass cannot
     * rely on its own fields there. Non-null results are added as children.
     */
    public abstract View getTopLoadingView();

    public abstract View getBottomLoadingView();

    /**
     * The loading, failure and no-data views fill the container, and the show methods display them
     * one at a time.
     */
    public abstract View getLoadingView();

    public abstract View getLoadFailView();

    public abstract View getNoDataView();

    /**
     * Called with the new STATE_ value on each change made by touch handling or hideTopBottomView.
     */
    public abstract void stateChanged(int state);

    /**
     * Called after every relayout with the current offset: positive while the header shows,
     * negative for the footer.
     */
    public abstract void loadingScroll(int scrollY);

    /**
     * True in any state but STATE_NORMAL, including a pull past the threshold that has not yet
     * been released.
     */
    public boolean isShowTopBottomView() {
        return state != STATE_NORMAL;
    }

    /**
     * The listener is read only when a snap animation ends.
     */
    public void setOnRefreshListener(onRefreshListener listener) {
        mRefreshListener = listener;
    }
}
