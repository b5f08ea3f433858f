/*
 * Animates four corner markers, each a corner image trailed by three fading shadow images, from a
 * fixed box view to a target rectangle given in camera-frame coordinates. Callers first pass the
 * box to setBoxView and the camera size to setCameraResolution; that call and onMeasure together
 * derive per-axis scale ratios. setRects then rotates and scales the rectangle into view pixels,
 * builds one ImageGroupAnimation per corner and starts them. The dispatch flag, shared by
 * setRects, dispatchDraw and onAnimationEnd, blocks new runs while one plays, lets children draw
 * only then, and is cleared when the cornerLT group finishes.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.taobao.util.TaoLog;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.britevan.hme.R;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class CameraLocateView extends FrameLayout implements AnimationListener{
    
    /**
     * Reference view whose bounds are the start point of every corner animation; it must be set
     * and measured before setRects can animate.
     */
    View viewBox;
    /**
     * One group per corner; generateAnimation moves cornerLT between left/top points, cornerLB
     * between left/bottom, cornerRT between right/top and cornerRB between right/bottom.
     */
    CornerImageGroup cornerLT;
    CornerImageGroup cornerLB;
    CornerImageGroup cornerRT;
    CornerImageGroup cornerRB;
    /**
     * Cached measured size of the cornerLT image; 0 means not measured yet, so the getters keep
     * retrying until layout has happened.
     */
    int cornerHeight = 0;
    int cornerWidth = 0;
    /**
     * True while a run is in progress: set by setRects, cleared by onAnimationEnd or when no box
     * rect is available.
     */
    boolean dispatch = false;
    
    /**
     * Camera size with x and y swapped, set once by the first setCameraResolution call;
     * changeCoordinateSystem dereferences it, so that call must come before setRects.
     */
    private Point mCameraResolution;
    /**
     * Scale factors from the swapped camera frame to this view's pixels; 0 means not yet computed,
     * and once both are non-zero they are never recomputed.
     */
    float ratioh = 0.0f;
    float ratiow = 0.0f;
    Context context;
    /**
     * Box bounds in this view's coordinates, computed on the first successful setRects and then
     * reused, with right and bottom already reduced by one corner size.
     */
    private Rect mRectBox;
    private static final String TAG = "CameraLocateView";
    
    public CameraLocateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    public CameraLocateView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    private void init()
    {
        // The second argument of each lookup is used only when KakaLibResourceUtil.isJar is false;
        // otherwise ids are resolved by name in the host package.
        View view = inflate(context, KakaLibResourceUtil
                .getLayoutIdByName(context, "kakalib_layout_left_shadow",
                R.layout.activity_main), this);
        cornerLT = new CornerImageGroup((ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_lt", R.id.corner_lt))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_lt_shadow0", R.id.corner_lt_shadow0))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_lt_shadow1", R.id.corner_lt_shadow1))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_lt_shadow2", R.id.corner_lt_shadow2))
                );
        cornerLB = new CornerImageGroup((ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_lb", R.id.corner_lb))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_lb_shadow0", R.id.corner_lb_shadow0))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_lb_shadow1", R.id.corner_lb_shadow1))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_lb_shadow2", R.id.corner_lb_shadow2))
                );
        cornerRT = new CornerImageGroup((ImageView)view
                .findViewById(KakaLibResourceUtil
                        .getIdByName(context, "corner_rt", R.id.corner_rt))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_rt_shadow0", R.id.corner_rt_shadow0))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_rt_shadow1", R.id.corner_rt_shadow1))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_rt_shadow2", R.id.corner_rt_shadow2))
                );
        cornerRB = new CornerImageGroup((ImageView)view
                .findViewById(KakaLibResourceUtil
                        .getIdByName(context, "corner_rb", R.id.corner_rb))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_rb_shadow0", R.id.corner_rb_shadow0))
                ,(ImageView)view
                .findViewById(KakaLibResourceUtil
                .getIdByName(context, "corner_rb_shadow1", R.id.corner_rb_shadow1))
                ,(ImageView)view
               .findViewById(KakaLibResourceUtil
                 .getIdByName(context, "corner_rb_shadow2", R.id.corner_rb_shadow2))
                              
                );
        
        // Corners stay hidden until a run starts; CornerImageGroup.startAnimation reveals each
        // image as it begins moving.
        cornerLT.setVisibility(INVISIBLE);
        cornerLB.setVisibility(INVISIBLE);
        cornerRT.setVisibility(INVISIBLE);
        cornerRB.setVisibility(INVISIBLE);
    }
    
    private int getCornerHeight()
    {
        // Only the cornerLT image is measured; its size stands in for all four corners.
        if(cornerHeight == 0){
            ImageView iv = ((ImageView)findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lt", R.id.corner_lt)));
            cornerHeight = iv.getMeasuredHeight();
        }
        return cornerHeight;
    }
    
    private int getCornerWidth()
    {
        if(cornerWidth == 0){
            ImageView iv = ((ImageView)findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lt", R.id.corner_lt)));
            cornerWidth = iv.getMeasuredWidth();
        }
        return cornerWidth;
    }

    public void setRects(Rect rect)
    {
        // Calls made while a run is in progress are dropped, not queued.
        if(!dispatch)
        {
            dispatch = true;
            Rect rectTo = changeCoordinateSystem(rect);
            // A translation places an image by its top-left point, so pulling the right and bottom
            // edges in by one corner size keeps the right and bottom corner images inside the
            // target instead of overhanging it by their own size.
            rectTo.bottom = rectTo.bottom - getCornerHeight();
            rectTo.right = rectTo.right - getCornerWidth();
            // A null box is not stored, so the next call measures again.
            if(mRectBox == null) {
                mRectBox = computBoxRect();
                if(mRectBox != null){
                mRectBox.bottom = mRectBox.bottom - getCornerHeight();
                mRectBox.right = mRectBox.right - getCornerWidth();
                }
            }
            
            TaoLog.Logd(TAG, "RectBox:"+mRectBox+"-rectTo:"+rectTo);
            if(mRectBox != null)
            {
                TaoLog.Logd(TAG, "RectBox:"+mRectBox+"-rectTo:"+rectTo);
                ImageGroupAnimation[] ag = generateAnimation(mRectBox,rectTo);
                cornerLT.startAnimation(ag[0]);
                // Only the cornerLT group reports back; when its four animations have ended, this
                // view's onAnimationEnd hides all four groups and ends the whole run.
                ag[0].setAnimationlistener(this);
                cornerLB.startAnimation(ag[1]);
                cornerRT.startAnimation(ag[2]);
                cornerRB.startAnimation(ag[3]);
            } else {
                // With no box there is nothing to animate from; clearing the flag lets the next
                // setRects retry and makes dispatchDraw stop drawing children.
                dispatch = false;
            }
            invalidate();
        }
    }
    
    public void setBoxView(View view){
        viewBox = view;
    }
    
    private Rect computBoxRect()
    {
        
        Rect rect = null;
        
        if(viewBox != null) {
            int mViewBoxW = viewBox.getMeasuredWidth();
            int mViewBoxH = viewBox.getMeasuredHeight();
            TaoLog.Logd(TAG, "boxw:"+mViewBoxW+"-boxh:"+mViewBoxH);
            // A box that has not been measured yet gives 0 sizes and so a null result.
            if(mViewBoxW != 0 && mViewBoxH != 0) {
                
                int[] location = new int[2]; 
                getLocationInWindow(location);
                TaoLog.Logd(TAG, "this locationx:"+location[0]+"-this locationy:"+location[1]);
                int[] location1 = new int[2];
                viewBox.getLocationInWindow(location1);
                TaoLog.Logd(TAG, "viewBoxLocationx:"+location1[0]+"-viewBoxLoactiony:"+location1[1]);
                // The difference of the two window positions is the box's offset inside this view.
                // Example: this view at (0, 100) and a 900x600 box at (90, 400) give Rect(90, 300,
                // 990, 900).
                int mBoxX = location1[0] - location[0];
                int mBoxY = location1[1] - location[1];
                int mBoxR = mBoxX + mViewBoxW;
                int mBoxB = mBoxY + mViewBoxH;
                

                rect = new Rect(mBoxX, mBoxY, mBoxR, mBoxB);
            }
        }
        
        return rect;
    }
    
    private ImageGroupAnimation[] generateAnimation(Rect rectA, Rect rectB)
    {
        // Results come in the fixed order cornerLT, cornerLB, cornerRT, cornerRB; setRects relies
        // on index 0 being cornerLT when it attaches the end listener.
        ImageGroupAnimation[] rect = new ImageGroupAnimation[4];
        
        Animation[] ag = getAnimation(rectA.left,rectB.left,rectA.top,rectB.top);
        rect[0] = new ImageGroupAnimation(ag[0],ag[1],ag[2],ag[3],cornerLT);
        ag = getAnimation(rectA.left,rectB.left,rectA.bottom,rectB.bottom);
        rect[1] = new ImageGroupAnimation(ag[0],ag[1],ag[2],ag[3],cornerLB);
        ag = getAnimation(rectA.right,rectB.right,rectA.top,rectB.top);
        rect[2] = new ImageGroupAnimation(ag[0],ag[1],ag[2],ag[3],cornerRT);
        ag = getAnimation(rectA.right,rectB.right,rectA.bottom,rectB.bottom);
        rect[3] = new ImageGroupAnimation(ag[0],ag[1],ag[2],ag[3],cornerRB);
        
        return rect;
    }
    
    private Animation[] getAnimation(int fx,int tox,int fy,int toy)
    {
        // Index 0 moves the corner image in 150 ms; indexes 1 to 3 move the three shadows in 200
        // ms while fading from 0.8, 0.6 and 0.3 opacity down to 0, so later shadows start fainter.
        Animation[] alphas = new Animation[4];
        
        TaoLog.Logd(TAG, "getAnim:"+"fx:"+fx+"-tox:"+tox+"-fy:"+fy+"-toy:"+toy);
        alphas[0] = getAnimation0(fx,tox,fy,toy);
        alphas[0].setDuration(150);
        alphas[1] = getAnimation1(fx,tox,fy,toy,0.8F,0.0F);
        alphas[1].setDuration(200);
        alphas[2] = getAnimation1(fx,tox,fy,toy,0.6F,0.0F);
        alphas[2].setDuration(200);
        alphas[3] = getAnimation1(fx,tox,fy,toy,0.3F,0.0F);
        alphas[3].setDuration(200);
        
        return alphas;
    }

    private Animation getAnimation0(int fx,int tox,int fy,int toy)
    {
        // The four values are absolute pixel deltas from the image's laid-out position, not
        // fractions of its size.
        TranslateAnimation ta = new TranslateAnimation(fx,tox,fy,toy);
        // Fill-after holds the corner at its target after the 150 ms until onAnimationEnd hides
        // it.
        ta.setFillAfter(true);
        
        return ta;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn only during a run, so between runs nothing of the corners appears
        // whatever their visibility.
        if(dispatch){
            super.dispatchDraw(canvas);
        }else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        
    }
    
    /**
     * 平移并淡出的动画
     * 
     * @param falpha float 透明度
     * @param toalpha float透明度
     */
    private Animation getAnimation1(int fx,int tox,int fy,int toy,float falpha,float toalpha)
    {
        // Passing false lets each child keep its own interpolator; the 200 ms duration later set
        // on the returned set is pushed down to both the alpha and the translate part.
        AnimationSet ans = new AnimationSet(false);
        TranslateAnimation ta = new TranslateAnimation(fx,tox,fy,toy);
        Animation ai = new AlphaAnimation(falpha, toalpha);
        ans.addAnimation(ai);
        ans.addAnimation(ta);
        ans.setFillAfter(true);
        
        return ans;
    }
    
    public void setCameraResolution(Point r)
    {
        // Only the first call counts; later resolutions are ignored for the life of the view.
        if(mCameraResolution == null) {
            // swap x and y: camera point (x:y) -> the original preview size (x:y)
            mCameraResolution = new Point();
            mCameraResolution.x = r.y;
            mCameraResolution.y = r.x;
            TaoLog.Logd(TAG, "width:"+getMeasuredWidth()+"-height:"+getMeasuredHeight()+"-r.x:"+r.y+"-r.y:"+r.x);
            // If the view is not measured yet both sizes are 0 and setParams does nothing;
            // onMeasure fills in the ratios later.
            setParams(getMeasuredWidth(), getMeasuredHeight());
            TaoLog.Logd(TAG, "ratiow:"+ratiow+"-ratioh:"+ratioh);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setParams(getMeasuredWidth(), getMeasuredHeight());
    }
    
    private void setParams(int width, int height)
    {
        if(height != 0 && width != 0) {
            if(mCameraResolution != null) {
                // Computed only once. Example: camera (1280, 720) is stored as (720, 1280); in a
                // 1080x1920 view ratiow = 1080/720 = 1.5 and ratioh = 1920/1280 = 1.5.
                if(ratioh == 0.0f || ratiow == 0.0f){
                    Point mr = mCameraResolution;
                    ratiow = (float)width/mr.x;
                    ratioh = (float)height/mr.y;
                }
            }
            
            
        }
    }
    
    /**
     * Needs setCameraResolution first. Turns the rectangle a quarter turn, then scales and
     * truncates to int. Example with stored x 720 and both ratios 1.5: orig (100, 200, 300, 400)
     * becomes (720-400, 100, 720-200, 300) = (320, 100, 520, 300), then (480, 150, 780, 450).
     */
    private Rect changeCoordinateSystem(Rect orig)
    {
        //change coordinate system:portrait -> android system with phone in portrait
        int left = mCameraResolution.x - orig.bottom;
        int top = orig.left;
        int right = mCameraResolution.x - orig.top;
        int bottom = orig.right;
        
        Rect rect = new Rect();
        rect.left = (int)(left*ratiow);
        rect.top = (int)(top*ratioh);
        rect.right = (int)(right*ratiow);
        rect.bottom = (int)(bottom*ratioh);
        
        return rect;
    }
    
    /**
     * Bundles a corner image with its three shadow images so visibility and animation apply to all
     * four together.
     */
    class CornerImageGroup{
        ImageView img;
        ImageView shadow0;
        ImageView shadow1;
        ImageView shadow2;
        
        public CornerImageGroup(ImageView img, ImageView shadow0,
                ImageView shadow1, ImageView shadow2) {
            super();
            this.img = img;
            this.shadow0 = shadow0;
            this.shadow1 = shadow1;
            this.shadow2 = shadow2;
        }
        
        public void setVisibility(int visibility)
        {
            img.setVisibility(visibility);
            shadow0.setVisibility(visibility);
            shadow1.setVisibility(visibility);
            shadow2.setVisibility(visibility);
        }
        
        /**
         * The corner image starts at once; the shadows follow 100, 200 and 400 ms later on the
         * main looper, each made visible only as it starts, so they trail the corner; the last
         * shadow ends about 600 ms after the call.
         */
        public void startAnimation(final ImageGroupAnimation animation)
        {
            img.setVisibility(View.VISIBLE);
            img.startAnimation(animation.img);
            
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    shadow0.startAnimation(animation.shadow0);
                    shadow0.setVisibility(VISIBLE);
                    
                }
            }, 100);
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    shadow1.startAnimation(animation.shadow1);
                    shadow1.setVisibility(VISIBLE);
                }
            }, 200);
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    shadow2.startAnimation(animation.shadow2);
                    shadow2.setVisibility(VISIBLE);
                    
                }
            }, 400);

        }
    }
    
    /**
     * Holds one corner group's four animations and listens to each, so it can report a single
     * start and end to the listener given through setAnimationlistener; setRects builds fresh
     * instances each run, so endCount starts at 0 every time.
     */
    class ImageGroupAnimation implements Animation.AnimationListener
    {
        Animation img;
        Animation shadow0;
        Animation shadow1;
        Animation shadow2;
        CornerImageGroup imageGroup;
        AnimationListener listener;
        
        boolean isStart = false;
        int endCount = 0;
        
        public ImageGroupAnimation(Animation img, Animation shadow0,
                Animation shadow1, Animation shadow2,CornerImageGroup igroup) {
            super();
            this.img = img;
            this.shadow0 = shadow0;
            this.shadow1 = shadow1;
            this.shadow2 = shadow2;
            this.imageGroup = igroup;
            init();
        }
        
        private void init()
        {
            img.setAnimationListener(this);
            shadow0.setAnimationListener(this);
            shadow1.setAnimationListener(this);
            shadow2.setAnimationListener(this);   
        }
        
        public void setAnimationlistener(AnimationListener listener){
            this.listener = listener;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            endCount++;
            // notify only after all four animations of the group have ended
            if(endCount == 4) {
                if(listener != null)
                {
                    // The animation passed on is whichever ended fourth, not necessarily the
                    // corner image's.
                    listener.onAnimationEnd(animation);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if(!isStart) {
                if(listener != null)
                {
                    listener.onAnimationStart(animation);
                }
            }            
        }
        
        
        
    }

    /**
     * Ends a run: hides every group, clears dispatch so setRects accepts the next rectangle, and
     * redraws so dispatchDraw skips the children.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
        TaoLog.Logd(TAG, "onAnimationEnd");
        cornerLT.setVisibility(INVISIBLE);
        cornerLB.setVisibility(INVISIBLE);
        cornerRT.setVisibility(INVISIBLE);
        cornerRB.setVisibility(INVISIBLE);
        dispatch = false;
        invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
        
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        
    }
}
