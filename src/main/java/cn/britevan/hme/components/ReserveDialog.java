/*
 * A full-screen dialog offering two follow-up actions for one shop. Each button closes the dialog
 * and passes the shop name and id, captured in the constructor, to PanelManage under a different
 * panel code.
 */
package cn.britevan.hme.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.britevan.hme.R;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.utils.Constants;

public class ReserveDialog extends Dialog {

	private long shopid = -1;
	private String topName = "";
	private Context mContext = null;
	private Handler mHandler = null;
	private ScrollView scroller = null;
	/**
	 * The fields set here are read later by the button handlers, so they hold whatever was passed
	 * in when show() runs onCreate.
	 */
	public ReserveDialog(Context context,int theme,long shopid,String topName,Handler mHandler) {
		super(context, theme);
		this.shopid = shopid;
		this.topName = topName;
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_dialog);
		Window win = getWindow();
		// The keyboard starts hidden even though the layout has a remark field, and ADJUST_RESIZE
		// shrinks the window when the keyboard opens instead of covering the content.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The window is sized from the screen dimensions held in Constants, so those must already
		// be filled in before the dialog is shown.
		win.setLayout(Constants.screen_width, Constants.screen_height);
		scroller = (ScrollView) findViewById(R.id.scroller);
		EditText text = (EditText) findViewById(R.id.reserve_remark);
		Button order_dish = (Button) findViewById(R.id.order_dish);
		Button only_reserve = (Button) findViewById(R.id.only_reserve);
		order_dish.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the next panel is pushed, so it does not stay on
				// top of it. Both buttons build a Bundle with the same two keys.
				ReserveDialog.this.dismiss();
				Bundle bd = new Bundle();
				bd.putString("shopname", topName);
				bd.putLong("shopid", shopid);
				PanelManage.getInstance().PushView(7, bd);
			}
		});
		only_reserve.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReserveDialog.this.dismiss();
						Bundle bd = new Bundle();
						bd.putString("shopname", topName);
						bd.putLong("shopid",shopid);
						// This handler is identical to the one above except for the panel code
						// passed to PushView.
						PanelManage.getInstance().PushView(8, bd);
					}
				});
	}

	

}
