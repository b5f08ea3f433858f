/*
 * Search bar whose right-hand panel and bottom line animate in response to typing, the clear icon,
 * the search button and history picks. On the first measure it finds its child views, works out
 * how far the line travels and attaches listeners; each layout then rereads the panel width.
 * show() and dismiss() each lazily build one reusable 300 ms animator, and the animators' end
 * callbacks update mShowState. Text changes and searches are reported through
 * SearchTitleLayoutListener.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class SearchTitleLayout extends LinearLayout{
	private EditText mEditText;
	private ImageView mClear;
	private TextView mSearch;
	private View mDownLine;
	private View mRightlin;
	private float mPsmh;
	private boolean isFirst = true;
	private int mShowState = 0;//0未展开，1已展开,2后退后展开了，3后退后未展开处于关闭状态
	private int mLineHeight = 0;
	private int mRightWidth = 0;
	private SearchTitleLayoutListener mLayoutListener;
	private boolean isHistoryClick = false;//判断搜索输入框是否由点击历史搜索输入框实现
	public SearchTitleLayout(Context context) {
		super(context);
	}

	public SearchTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SearchTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(isFirst){
			mEditText = (EditText) findViewById(R.id.search_title_search_edit);
			mClear = (ImageView) findViewById(R.id.search_title_search_clear);
			mSearch = (TextView) findViewById(R.id.search_title_search_ok);
			mDownLine = (View) findViewById(R.id.search_title_search_down_line);
			mRightlin = (View) findViewById(R.id.search_title_search_right_lin1);
			//计算出移动高度
			mLineHeight = getMeasuredHeight() - mDownLine.getTop();
			mPsmh = 10;
			initListener();
			isFirst = false;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Reread at each layout because the animations scroll the panel by its own width; while
		// this is 0, show() hides the panel instead.
		mRightWidth = (int) (mRightlin.getMeasuredWidth());
	}
	private void initListener(){
		if(mEditText != null){
			mEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					// A change made by setHistoryClick() is swallowed here once and the flag is
					// cleared, so that change neither reaches OnEdittextChange nor moves the
					// panel.
					if(!isHistoryClick){
						if (mLayoutListener != null) {
							mLayoutListener.OnEdittextChange(arg0);
						}
						// Typing opens the panel only from collapsed state 0. Emptying the field
						// sets state 3 first, so dismiss() leaves the cursor visible.
						if (arg0.length() > 0 && mShowState == 0) {
							show(true, false);
						} else if(arg0.length() == 0){
							mShowState = 3;
							dismiss(true, false);
						}
					}else{
						isHistoryClick = false;
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) { }
				
				@Override
				public void afterTextChanged(Editable arg0) { }
			});
			if(mClear != null){
				mClear.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mEditText.setText("");
					}
				});
				if(mSearch != null){
					// Wired only when both the clear icon and this view were found.
					mSearch.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dismiss(true,true);
							if(mLayoutListener != null)
								mLayoutListener.OnSearch(mEditText.getText().toString().trim());
						}
					});
				}
			}
		}
	}
	
	/**
	 * mEditText is null until the first measure, so this must be called after it. The entry is
	 * then searched as if the search view had been tapped.
	 */
	public void setHistoryClick(String key){
		isHistoryClick = true;
		mEditText.setText(key);
		dismiss(true,true);
		if(mLayoutListener != null)
			mLayoutListener.OnSearch(mEditText.getText().toString().trim());
	}
	
	public void setSearchTitleLayoutListener(SearchTitleLayoutListener listener){
		mLayoutListener = listener;
	}
	
	ValueAnimator showAnimation = null;
	private boolean isShowLine = false;
	/**
	 * Does nothing unless anim is true. The line flag is stored in a field because the listeners
	 * are built on the first call only and must see each later call's value.
	 */
	public void show(boolean anim,boolean islines){
		isShowLine = islines;
		if(anim){
			if(showAnimation == null){
				// Runs from 1 to 0, so the panel's scroll goes from minus its width to 0 and it
				// slides in from the right; a 120 px panel sits at -60 halfway. A moved line rises
				// from mLineHeight back to its place.
				showAnimation = ValueAnimator.ofFloat(1f,0f);
				showAnimation.setDuration(300);
				// 动画的监听器
				showAnimation.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
						mRightlin.setVisibility(View.VISIBLE);
						mEditText.setCursorVisible(true);
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) { }
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						if(!isShowLine)
							mShowState = 1;
						else
							mShowState = 2;
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) { }
				});
				showAnimation
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								float va = (Float) animation.getAnimatedValue();
								if(mRightWidth != 0){
									ViewHelper.setAlpha(mRightlin, 1.0f);
									mRightlin.scrollTo((int)(-mRightWidth *va),0);
								}else{
									ViewHelper.setAlpha(mRightlin, 0.0f);
								}
								
								if(isShowLine)
									ViewHelper.setTranslationY(mDownLine, mLineHeight*va);
							}
						});
			}
			showAnimation.start();
		}
	}
	
	ValueAnimator dismissAnimation = null;
	private boolean isDisLine = false;
	public void dismiss(boolean anim,boolean isline){
		isDisLine = isline;
		if(anim){
			if(dismissAnimation == null){
				// Runs from 0 to 1, the reverse of show(): the panel slides out to the right and a
				// moved line drops by mLineHeight.
				dismissAnimation = ValueAnimator.ofFloat(0f,1f);
				dismissAnimation.setDuration(300);
				// 动画的监听器
				dismissAnimation.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
						if(mShowState != 3)
							mEditText.setCursorVisible(false);
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) { }
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						if(!isDisLine)
							mShowState = 0;
						else
							mShowState = 2;
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) { }
				});
				dismissAnimation
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								float va = (Float) animation.getAnimatedValue();
								mRightlin.scrollTo((int)(-mRightWidth *va),0);
								if(isDisLine)
									ViewHelper.setTranslationY(mDownLine, mLineHeight*va);
							}
						});
			}
			dismissAnimation.start();
		}
	}

	/**
	 * Host callbacks: every typed change except history picks, and the trimmed search key.
	 */
	public interface SearchTitleLayoutListener{
		public void OnEdittextChange(CharSequence cs);
		public void OnSearch(String key);
	}
}
