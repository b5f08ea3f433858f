/*
 * Slides a panel between a hidden and a shown position by setting its horizontal scroll offset to
 * minus its measured width (content drawn off to the right) or to zero, and shows a count in a
 * child text view. show and dismiss run 300 ms animators that cancel each other before starting,
 * while showNoAnim and dismissNoAnim jump to the end state and raise a flag that the next
 * onMeasure reapplies with the fresh width. The first measure pass finds the count view and parks
 * the panel off screen, so setCountTextView does nothing before then.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 已点菜肴的菜单
 *
 */
public class DishsSelectedLin extends LinearLayout {
	private TextView mTextView;
	/**
	 * Stays true until the first onMeasure, because parking the panel off screen needs a measured
	 * width.
	 */
	private boolean isFrist= true;
	private boolean isShow=false;
	private LinearLayout mBodyLayout;
	/**
	 * Raised by the no-animation methods so the next measure pass reapplies their end state;
	 * onMeasure always clears it afterwards.
	 */
	private boolean isNoAnim=false;
	public DishsSelectedLin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DishsSelectedLin(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DishsSelectedLin(Context context) {
		super(context);
		initView();
	}

	private void initView() {
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(isFrist){
			mTextView=(TextView)findViewById(R.id.dishs_selected_count);
			scrollTo(-getMeasuredWidth(),0);
			isFrist=false;
		}
		if(isShow&&isNoAnim){
			scrollTo(0,0);
			setVisibility(View.VISIBLE);
		}else if(!isShow&&isNoAnim){
			scrollTo(-getMeasuredWidth(),0);
			setVisibility(View.GONE);
		}
		isNoAnim=false;
	}
	
	//设置
	public void setCountTextView(int count){
		if(mTextView!=null){
			// Concatenating turns the int into text; passing the int straight to setText would be
			// read as a string resource id.
			mTextView.setText(""+count);
		}
	}
	
	public boolean getIsShow(){
		return isShow;
	}
	public void showNoAnim(){
		isShow=true;
		isNoAnim=true;
		scrollTo(0,0);
		setVisibility(View.VISIBLE);
	}
	public void dismissNoAnim(){
		isShow=false;
		isNoAnim=true;
		scrollTo(-getMeasuredWidth(),0);
		setVisibility(View.GONE);
	}
	public void show(){
		isShow=true;
		// Restarts from fully hidden, even if a dismiss was half done, so the slide always covers
		// the whole width.
		scrollTo(-getMeasuredWidth(),0);
		if(showAnimation==null){
			// Built once and reused; the update listener reads getMeasuredWidth on every frame, so
			// later size changes are still followed.
			showAnimation=ValueAnimator.ofFloat(0f, 1f);
			showAnimation.setDuration(300);
			showAnimation.addListener(
			new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
					setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator arg0) {
				}
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			showAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					float va=(Float) animation.getAnimatedValue();
					// Maps va from 0 to 1 onto an offset from minus width to 0; with width 400 and
					// va 0.25 this gives scrollTo(-300, 0).
					scrollTo((int) (-getMeasuredWidth()*(1-va)), 0);
				}
			});
		}
		// Cancelling the opposite animator stops two update listeners from fighting over the
		// scroll offset.
		if(dismissAnimation!=null&&dismissAnimation.isRunning()){
			dismissAnimation.cancel();
		}
		if(showAnimation.isRunning()){
			showAnimation.cancel();
		}
		showAnimation.start();
	}
	public void dismiss(){
		isShow=false;
		if(dismissAnimation==null){
			// Running from 1 to 0 lets the same formula move the offset from 0 back to minus the
			// width.
			dismissAnimation=ValueAnimator.ofFloat(1f, 0);
			dismissAnimation.setDuration(300);
			dismissAnimation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator arg0) {
					// Visibility drops to GONE only when the slide completes; onAnimationCancel
					// does nothing, so a dismiss cut short by show leaves the view visible.
					setVisibility(View.GONE);
				}
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			dismissAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					float va= (Float) animation.getAnimatedValue();
					scrollTo((int) (-getMeasuredWidth()*(1-va)), 0);
				}
			});
		}
		if(showAnimation!=null&&showAnimation.isRunning()){
			showAnimation.cancel();
		}
		if(dismissAnimation.isRunning()){
			dismissAnimation.cancel();
		}
		dismissAnimation.start();
	}
	ValueAnimator showAnimation=null;
	ValueAnimator dismissAnimation=null;
}
