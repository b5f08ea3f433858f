/*
 * Lays out up to three children as a counter stepper: child 0 is the remove control, child 1 is
 * the TextView that shows mCount, and child 2 is the add control, all drawn over an optional
 * rounded background and stroke. The fraction mChange runs from 0 to 1 and drives refreshView. At
 * 1 the outer children sit at the edges, and at 0 all three are stacked at the center. Click
 * handling changes mCount, and below mMin it collapses through dismiss; in the collapsed state add
 * expands again through show. Children are bound in initView, which runs from onMeasure, so clicks
 * and the count text only work after the first measure.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.Loggers;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class AddRemoveView extends ViewGroup{

	/**
	 * These fields are recomputed on every measure: defaultWidth is the sum of the children's
	 * widths, defaultHeight is the tallest child, and newWidth is the total width including an
	 * extra half-height.
	 */
	private int defaultWidth=0;
	private int defaultHeight=0;
	private int newWidth=0;
	/**
	 * Bounds of the rounded background and stroke. onMeasure fills it with a 2px inset, and every
	 * refreshView replaces it with the box around the placed children.
	 */
	private RectF mRectF;
	private Paint mShowPaint ;
	private Paint mTPaint;
	/**
	 * The background is drawn only after setBGColor has been called, while the stroke is drawn by
	 * default in the common text color.
	 */
	private boolean isShowBg=false;
	private boolean isShowStroke=true;
	
	/**
	 * Expansion fraction between 0 (collapsed to the center) and 1 (fully spread), written by
	 * show, dismiss and their animators.
	 */
	private float mChange=1.0f;
	
	private int mCount=1;
	/**
	 * Passed as the id or position argument to both listeners, so a caller such as a list row can
	 * tell which control fired.
	 */
	private int mPosition=0;
	//最小值
	private int mMin=1;
	
	private CountChangeListener mChangeListener;
	private AddNewListener mAddNewListener;
	
	public interface CountChangeListener{
		/**
		 * The boolean result is read only when remove is pressed at the minimum: true means the
		 * listener handled it, and false makes the view collapse.
		 */
		public boolean CountChange(int id,boolean isLeft,int count); 
	}
	
	public interface AddNewListener{
		public void addNew(int postion);
	}
	public AddRemoveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AddRemoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AddRemoveView(Context context) {
		super(context);
		init();
	}
	
	
	private void init(){
		mRectF=new RectF();
		mShowPaint=new Paint();
		mShowPaint.setAntiAlias(true);
		mShowPaint.setFilterBitmap(true);
		mShowPaint.setDither(true);
		mShowPaint.setStyle(Paint.Style.FILL);
		mTPaint=new Paint();
		mTPaint.setAntiAlias(true);
		mTPaint.setFilterBitmap(true);
		mTPaint.setDither(true);
		mTPaint.setStyle(Paint.Style.STROKE);
		mTPaint.setStrokeWidth(2f);
		mTPaint.setColor(getResources().getColor(R.color.commmon_text));
	}
	
	
	
	/**
	 * Binds children by index. A child 1 that is not a TextView is ignored, and with fewer than
	 * three children the missing controls get no click listener.
	 */
	private void initView(){
		
		if(getChildCount()>=1){
			mRemoveView=getChildAt(0);
			mRemoveView.setOnClickListener(mClickListener);
		}
		if(getChildCount()>=2){
			if(getChildAt(1) instanceof TextView){
				mTextView=(TextView)getChildAt(1);
				refreshCountView();
			}
		}
		if(getChildCount()>=3){
			mAddView=getChildAt(2);
			mAddView.setOnClickListener(mClickListener);
		}
	}
	
	public void setPosition(int poistion){
		this.mPosition=poistion;
	}
	
	public int getPosition(){
		return mPosition;
	}
		
	public TextView getTextView(){
		return mTextView;
	}
	
	/**
	 * Sets the count and updates the text without notifying the CountChangeListener, unlike
	 * setCountTextView.
	 */
	public void setShowCountTextView(int count){
		mCount=count;
		refreshCountView();
	}
	
	public void setCountTextView(int count){
		mCount=count;
		refreshCountView();
		if(mChangeListener!=null){
			// isLeft is false here, the same as for an ordinary add or remove click.
			mChangeListener.CountChange(mPosition, false, mCount);
		}
	}
	
	public void setBGColor(int color){
		mShowPaint.setColor(color);
		this.isShowBg=true;
	}
	
	public void setStrokeColor(int color){
		mTPaint.setColor(color);
		this.isShowStroke=true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: children 30, 40 and 30 wide and up to 40 tall give defaultWidth 100,
		// defaultHeight 40 and newWidth 100 + 40/2 = 120.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		defaultHeight=0;
		defaultWidth=0;
		for(int i=0;i<getChildCount();i++){
			defaultWidth+=getChildAt(i).getMeasuredWidth();
			if(defaultHeight<getChildAt(i).getMeasuredHeight()){
				defaultHeight=getChildAt(i).getMeasuredHeight();
			}
		}
		initView();
		
		newWidth=defaultWidth+defaultHeight/2;
		setMeasuredDimension(newWidth, defaultHeight);
		mRectF.left=2f;
		mRectF.top=2f;
		mRectF.right=newWidth-2;
		mRectF.bottom=defaultHeight-2;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Loggers.e("onlayot");
		// The child positions come only from refreshView, so the layout bounds passed in are not
		// used.
		refreshView();

	}
	
	private void refreshView(){
		Loggers.e("addremove refreshView");
		// range is the inset from the edges in pixels, also used to pull the add child toward the
		// center.
		int range=CommonUtils.dip2px(getContext(), 1.5f);
		
		int bgl=0;
		int bgt=0;
		int bgr=0;
		int bgb=0;
		for(int i=0;i<getChildCount();i++){
			View v=getChildAt(i);
			switch (i) {
			case 0:
				// ll is the centered left edge, and llc blends from range (at mChange 1) to ll (at
				// 0). Example: newWidth 120, width 30, range 3 gives ll 45, llc 3 at 1, 24 at 0.5
				// and 45 at 0.
				int ll=newWidth/2-v.getMeasuredWidth()/2;
				int llc=(int)((ll-range)*(1-mChange))+range;
				int lt=defaultHeight/2-v.getMeasuredHeight()/2;
				bgl=llc;
				bgt=lt;
				bgr=bgl+v.getMeasuredWidth()-1;
				bgb=bgt+v.getMeasuredHeight()-1;
				v.layout(llc,
						lt, 
						llc +v.getMeasuredWidth(), 
						lt +v.getMeasuredHeight());
				break;
			case 1:
				// The count view always stays centered, and it only widens the background box if
				// it reaches past the remove child.
				int l=newWidth/2-v.getMeasuredWidth()/2;
				int t=defaultHeight/2-v.getMeasuredHeight()/2;
				if(l<bgl){
					bgl=l;
				}
				if(t<bgt){
					bgt=t;
				}
				
				if(l+v.getMeasuredWidth()>bgr){
					bgr=l+v.getMeasuredWidth()-1;
				}
				
				if(t+v.getMeasuredHeight()>bgb){
					bgb=t+v.getMeasuredHeight()-1;
				}
				
				v.layout(l,t, l +v.getMeasuredWidth(), t +v.getMeasuredHeight());
				break;
			case 2:
				// rlc is the add child's right edge, moving from rr (near center) at mChange 0 to
				// newWidth - range at 1. Example: newWidth 120, width 30, range 3 gives rr 73, rlc
				// 117 at 1 and 73 at 0.
				int rr=newWidth/2+(v.getMeasuredWidth()-range)/2;
				int rlc=(int)((newWidth-rr-range)*mChange)+rr;
				int rt=defaultHeight/2-v.getMeasuredHeight()/2;
				if(rlc-v.getMeasuredWidth()<bgl){
					bgl=rlc-v.getMeasuredWidth();
				}
				if(rt<bgt){
					bgt=rt;
				}
				
				if(rlc>bgr){
					bgr=rlc-1;
				}
				
				
				
				if(rt+v.getMeasuredHeight()>bgb){
					bgb=rt+v.getMeasuredHeight()-1;
				}
				v.layout(rlc-v.getMeasuredWidth(), 
						rt, 
						rlc, 
						rt +v.getMeasuredHeight());
				break;
			default:
				break;
			}
		}
		mRectF.left=bgl+1f;
		mRectF.top=bgt+1f;
		// The right edge is pulled in by 3dp scaled by 1 - mChange, so the collapsed box is
		// narrower than the stacked children.
		mRectF.right=bgr-CommonUtils.dip2px(getContext(), 3f)*(1-mChange);
		mRectF.bottom=bgb-1f;
	}
	

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(isShowBg){
			// The background and the stroke both use half of defaultHeight as radius. The
			// background is drawn before the children and the stroke after them.
			canvas.drawRoundRect(mRectF, defaultHeight/2, defaultHeight/2, mShowPaint);
		}
		super.dispatchDraw(canvas);
		if(isShowStroke){
			canvas.drawRoundRect(mRectF, defaultHeight/2, defaultHeight/2, mTPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	
	/**
	 * Raises mCount up to the new minimum but leaves the text as it is until refreshCountView
	 * runs.
	 */
	public void setMin(int min){
		this.mMin=min;
		if(mCount<mMin){
			mCount=mMin;
		}
	}

	
	private TextView mTextView;
	private View mRemoveView;
	private View mAddView;
	private OnClickListener mClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean isleft=false;
			if(v==mRemoveView){
				// At the minimum the count is not lowered; the listener is called with isLeft true
				// and the unchanged count.
				if(mCount-1<mMin){
					//done Removing
					isleft=true;
					boolean run=false;
					if(mChangeListener!=null){
						
						run=mChangeListener.CountChange(mPosition, isleft, mCount);
					}
					if(!run){
						dismiss(true);
					}
					return;
				}else{
					// Counts under 10 are padded with a space on each side, matching
					// refreshCountView.
					if(mCount-1>=10){
						mCount--;
						mTextView.setText(mCount+"");
					}else{
						mCount--;
						mTextView.setText(" "+mCount+" ");
					}
				}
				
			}else if(v==mAddView){
				// The exact 0 is reached only after a non-animated dismiss or a finished dismiss
				// animation, and in that state add expands instead of incrementing.
				if(mChange==0){
					//showing
					show(true);
					if(mAddNewListener!=null){
						mAddNewListener.addNew(mPosition);
					}
					return;
				}else{
					if(mCount+1<=9){
						mCount++;
						mTextView.setText(" "+mCount+" ");
					}else{
						mCount++;
						mTextView.setText(mCount+"");
					}
				}
			}
			// An ordinary add or remove reaches here with isLeft false and the new count, and the
			// listener's result is ignored.
			if(mChangeListener!=null){
				mChangeListener.CountChange(mPosition, isleft, mCount);
			}
		}
	};
	
	
	
	public int getCount(){
		return mCount;
	}
	
	public void refreshCountView(){
		if(mTextView!=null){
			Loggers.e("refreshCountView " + mCount);
			// Counts of 10 and above are shown as plain digits and 1 to 9 padded with spaces;
			// counts below 1 leave the text unchanged.
			if(mCount>=10){
				mTextView.setText(mCount+"");
			}else if(mCount>=1){
				mTextView.setText(" "+mCount+" ");
			}
		}
			
	}
	
	public void setAddNewListener(AddNewListener l){
		this.mAddNewListener=l;
	}
	
	public void setCountChangeListener(CountChangeListener l){
		this.mChangeListener=l;
	}
	
	
	ValueAnimator showAnimation=null;
	/**
	 * Without animation the view jumps to mChange 1. Otherwise one 0-to-1 animator over 200 ms is
	 * created on first use and restarted on each call, and every frame it sets mChange and reruns
	 * refreshView.
	 */
	public void show(boolean anim){
		if(!anim){
			mChange=1.0f;
			refreshView();
		}else{
			if(showAnimation==null){
				showAnimation = ValueAnimator.ofFloat(0,1);
				showAnimation.setDuration(200);
				showAnimation.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
					}
				});
				showAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float va=(float)((Float)animation.getAnimatedValue()).floatValue();
						mChange=va;
						refreshView();
					}
				});
			}
			showAnimation.start();
		}
		
	}
	
	ValueAnimator dismissAnimation=null;
	/**
	 * Mirror of show: it jumps to or animates mChange from 1 to 0 over 200 ms with a lazily
	 * created, reused animator.
	 */
	public void dismiss(boolean anim){
		if(!anim){
			mChange=0.0f;
			refreshView();
		}else{
			if(dismissAnimation==null){
				dismissAnimation = ValueAnimator.ofFloat(1.0f,0);
				dismissAnimation.setDuration(200);
				dismissAnimation.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
					}
				});
				dismissAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float va=(float)((Float)animation.getAnimatedValue()).floatValue();
						mChange=va;
						refreshView();
					}
				});
			}
			dismissAnimation.start();
		}
	}
	
}
