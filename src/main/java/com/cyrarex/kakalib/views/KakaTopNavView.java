/*
 * A navigation bar that builds up to three children from styled XML attributes: an optional left
 * image button, an optional right image button and an optional bold centered label. init reads the
 * attributes once during construction and creates each child only when its attribute is present.
 * The public setters work on those children afterwards, so on a bar inflated without an attribute
 * the matching setter does nothing.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrarex.kakalib.R;

public class KakaTopNavView extends RelativeLayout{
    private ImageButton mImgLeft;
    private ImageButton mImgRight;
    private TextView mCenterText;
    private Context mContext;
    /**
     * The label exists only if the text attribute was supplied at inflation; otherwise this call
     * is ignored and cannot add a label later.
     */
    public void setText(String str){
        if(mCenterText != null){
            mCenterText.setText(str);
        }
    }

    public KakaTopNavView(Context context){
        // Delegates to the two-argument constructor, which already runs init and stores the
        // context, so the assignment after it only repeats that.
        this(context, null);
        mContext = context;
    }
    public KakaTopNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }
    public KakaTopNavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context, attrs);
    }

    public void setLeftOnClickListener(OnClickListener l){
        if(mImgLeft != null){
            mImgLeft.setOnClickListener(l);
        }
    }

    public void setRightOnClickListener(OnClickListener l){
        if(mImgRight != null){
            mImgRight.setOnClickListener(l);
        }
    }

    private void init(Context context, AttributeSet attrs){
        // TypedArray entries are indexed by their position in the styleable array, so the fixed
        // indices below depend on that array's declared order.
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.KakaTopNavViewStyle);
        // 属性下标：3 左图，2 右图，1 中间文字，0 文字大小
        Drawable leftDrawable = typeArray.getDrawable(3);
        Drawable rightDrawable = typeArray.getDrawable(2);
        CharSequence text = typeArray.getText(1);
        // getDimension returns pixels, and the fallback of 15 is also taken as pixels because the
        // size is later applied with COMPLEX_UNIT_PX.
        float textSize = typeArray.getDimension(0, 15);
        // Recycling here is possible because every needed value has already been copied out of the
        // array.
        typeArray.recycle();

        if(leftDrawable != null){
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mImgLeft = new ImageButton(getContext());
            // Zero alpha hides the default button background while the button keeps its full
            // clickable area.
            mImgLeft.getBackground().setAlpha(0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            // The 20px left inset keeps the icon off the edge; the right button mirrors it with
            // right padding.
            mImgLeft.setPadding(20,0,0,0);
            mImgLeft.setImageDrawable(leftDrawable);
            this.addView(mImgLeft, lp);
        }
        if(rightDrawable != null){

            mImgRight = new ImageButton(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            mImgRight.setImageDrawable(rightDrawable);
            mImgRight.setPadding(0, 0, 20, 0);
            mImgRight.getBackground().setAlpha(0);
            this.addView(mImgRight, lp);
        }
        if(text != null){
            mCenterText = new TextView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // CENTER_IN_PARENT keeps the label centered on the whole bar whether or not either
            // button exists.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mCenterText.setText(text);
            mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mCenterText.setTextColor(0xff5d6875);
            mCenterText.setTypeface(null, Typeface.BOLD);
            this.addView(mCenterText, lp);
        }
    }
}
