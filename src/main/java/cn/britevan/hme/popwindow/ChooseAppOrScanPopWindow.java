/*
 * Centered popup for choosing between an appointment action and a scan action. Each call to
 * showCenterPop(int) either enables or greys out the appointment option. A click only stores a
 * code (1 for appointment, 2 for scan) and the view, then dismisses. closeView runs the matching
 * listener after the base close has finished, then clears the code.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;

public class ChooseAppOrScanPopWindow extends ShadowCenterPopWindow {
	private View mView;
	private View.OnClickListener mScanClickListener;
	private View.OnClickListener mAppClickListener;
	private ImageView mAppImageView;
	private TextView mAppTextView;
	private TextView mAppTips;

	public ChooseAppOrScanPopWindow(Activity context) {
		super(context);

		mView = View.inflate(context, R.layout.pop_window_choose_app_or_scan, null);
		setContentView(mView);

		mAppImageView = (ImageView)mView.findViewById(R.id.pop_window_choose_app_or_scan_app_img);
		mAppTextView = (TextView)mView.findViewById(R.id.pop_window_choose_app_or_scan_app_text);
		mAppTips = (TextView)mView.findViewById(R.id.pop_window_choose_app_or_scan_app_tips);
	}
	
	private int isClick=0;
    private View clickView = null;

	/**
	 * Only stores the listener; showCenterPop attaches or removes the appointment button's click
	 * handler depending on isBooked.
	 */
	public void setAppointmentClickListener(View.OnClickListener listener) {
		mAppClickListener = listener;
	}
	
	public void setScanClickListener(View.OnClickListener listener) {
		mScanClickListener = listener;

		mView.findViewById(R.id.pop_window_choose_app_or_scan_scan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick=2;
					clickView=v;
					dismiss();
				}
			});
	}

    @Override
	public void closeView(){
		super.closeView();
		  if (isClick==1){
			 if (mAppClickListener!=null) mAppClickListener.onClick(clickView);
		  }else if (isClick==2){
			  if (mScanClickListener!=null) mScanClickListener.onClick(clickView);
		  }
		isClick=0;
		 clickView =null;
	}
	
	/**
	 * With isBooked 1, the appointment option gets a click handler, the appointment_icon_r image,
	 * the commmon_title_bg text colour and hidden tips. Any other value, for example 0, removes
	 * its handler, shows appointment_icon_w in black_e and shows the tips, so the appointment
	 * option cannot be chosen.
	 */
	public void showCenterPop(int isBooked) {
		if (isBooked == 1) {
			mView.findViewById(R.id.pop_window_choose_app_or_scan_app).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isClick=1;
					clickView=v;
					dismiss();
				}
			});
			mAppImageView.setImageResource(R.drawable.appointment_icon_r);
			mAppTextView.setTextColor(getActivity().getResources().getColor(R.color.commmon_title_bg));
			mAppTips.setVisibility(View.GONE);
		} else {
			// Clearing the handler matters because a handler attached by an earlier call with
			// isBooked 1 would otherwise still respond.
			mView.findViewById(R.id.pop_window_choose_app_or_scan_app).setOnClickListener(null);
			mAppImageView.setImageResource(R.drawable.appointment_icon_w);
			mAppTextView.setTextColor(getActivity().getResources().getColor(R.color.black_e));
			mAppTips.setVisibility(View.VISIBLE);
		}
		
		super.showCenterPop();
	}

}
