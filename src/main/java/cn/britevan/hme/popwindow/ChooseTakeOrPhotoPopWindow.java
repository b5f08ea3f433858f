/*
 * Centered popup offering camera or gallery. A button click only records which button (isClick)
 * and the clicked view, then dismisses. The matching listener runs later in closeView, after
 * super.closeView(), and the state is then reset, so a close without a button click runs no
 * listener.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;

import cn.britevan.hme.R;

public class ChooseTakeOrPhotoPopWindow extends ShadowCenterPopWindow {

	private View mView;
	private View.OnClickListener mTakeClickListener;
	private View.OnClickListener mPhotoClickListener;
	
	private int isClick = 0;//0,关闭；1，拍照；2，图库
	private View clickView = null;
	
	public ChooseTakeOrPhotoPopWindow(Activity context) {
		super(context);
		mView = View.inflate(context, R.layout.popwindow_take_or_photo, null);
		setContentView(mView);
	}
	
	/**
	 * 设置拍照监听
	 */
	public void setTakeClickListener(View.OnClickListener clickListener){
		mTakeClickListener = clickListener;
		// A button gets its click handler only when its setter is called; until then that button
		// does nothing.
		mView.findViewById(R.id.popwindow_take_or_photo_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = 1;
				clickView = v;
				dismiss();
			}
		});
	}
	
	/**
	 * 设置图库监听
	 */
	public void setPhotoClickListener(View.OnClickListener clickListener){
		mPhotoClickListener = clickListener;
		mView.findViewById(R.id.popwindow_take_or_photo_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = 2;
				clickView = v;
				dismiss();
			}
		});
	}
	
	@Override
	public void closeView() {
		super.closeView();
		if(isClick == 1){
			if(mTakeClickListener != null)
				mTakeClickListener.onClick(clickView);
		}else if(isClick == 2){
			if(mPhotoClickListener != null)
				mPhotoClickListener.onClick(clickView);
		}
		isClick = 0;
		clickView = null;
	}
}
