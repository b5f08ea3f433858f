/*
 * Centered popup with three choices: boy, girl and no say. Their listeners run only after the
 * popup has closed. Each button handler, attached by its setter, stores a code of 1, 2 or 3 plus
 * the clicked view, then calls dismiss. closeView calls super.closeView first, then the listener
 * for the stored code, then clears the code so that a close without a click fires nothing.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;

import cn.britevan.hme.R;

public class ChooseBoyOrGirlPopWindow extends ShadowCenterPopWindow {
	private View mView;
	private View.OnClickListener mBoyClickListener;
	private View.OnClickListener mGirlClickListener;
	private View.OnClickListener mNoSayClickListener;

	public ChooseBoyOrGirlPopWindow(Activity context) {
		super(context);

		mView = View.inflate(context, R.layout.popwindow_boy_or_girl, null);
		setContentView(mView);
	}
    /**
     * Pending choice: 0 none, 1 boy, 2 girl, 3 no say.
     */
    private int isClick=0;
    private View clickView = null;

	public void setBoyClickListener(View.OnClickListener listener) {
		mBoyClickListener = listener;

		mView.findViewById(R.id.popwindow_boy_or_girl_boy).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick=1;
					clickView=v;
					dismiss();
				}
			});
	}

	public void setGirlClickListener(View.OnClickListener listener) {
		mGirlClickListener = listener;

		mView.findViewById(R.id.popwindow_boy_or_girl_girl).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick=2;
					clickView=v;
					dismiss();
				}
			});
	}

	/**
	 * Like the other two setters, this must be called before the no-say button responds; until
	 * then the button has no handler.
	 */
	public void setNoSayClickListener(View.OnClickListener listener) {
		mNoSayClickListener = listener;

		mView.findViewById(R.id.popwindow_boy_or_girl_no_say).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick=3;
					clickView=v;
					dismiss();
				}
			});
	}
    @Override
	public void closeView(){
		super.closeView();
		  if (isClick==1){
			 if (mBoyClickListener!=null) mBoyClickListener.onClick(clickView);
		  }else if (isClick==2){
			  if (mGirlClickListener!=null) mGirlClickListener.onClick(clickView);
		  }else if (isClick==3){
			  if (mNoSayClickListener!=null) mNoSayClickListener.onClick(clickView);
		  }
		isClick=0;
		 clickView =null;
	}
}
