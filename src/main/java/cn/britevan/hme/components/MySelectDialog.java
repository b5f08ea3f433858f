/*
 * Two-button dialog with an optional title and subtitle; each text view is hidden when its text is
 * null or empty, and the caller's listeners handle the buttons, as nothing here dismisses the
 * dialog.
 */
package cn.britevan.hme.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Constants;

public class MySelectDialog extends Dialog{
	private String title="";
	private String subtitle="";
	private Button ok = null;
	private Button cancel = null;
	private View.OnClickListener oklistener = null;
	private View.OnClickListener cancellistener = null;
	
	public MySelectDialog(Context context) {
		super(context);
	}
	
	public MySelectDialog(Context context, int theme,
			String tit,String subtit,View.OnClickListener oklisten,View.OnClickListener cancellisten) {
		super(context, theme);
		title=tit;
		subtitle=subtit;
		oklistener=oklisten;
		cancellistener=cancellisten;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myselectalert);
        Window win = getWindow();  
        // The window is sized to the stored screen width and height.
        win.setLayout(Constants.screen_width,Constants.screen_height);
		TextView tit=(TextView) findViewById(R.id.selectdialog_title);
		if(title!=null&&!title.equals("")){
			tit.setText(title);
		}else{
			tit.setVisibility(View.GONE);
		}
		// This local shadows the subtitle field, so the field is reached through this.
		TextView subtitle=(TextView) findViewById(R.id.selectdialog_subtitle);
		if(this.subtitle!=null&&!this.subtitle.equals("")){
			subtitle.setText(this.subtitle);
		}else{
			subtitle.setVisibility(View.GONE);
		}
		// A null listener, as with the one-argument constructor, leaves the button without a click
		// action.
		ok=(Button)findViewById(R.id.selectdialog_ok);
		ok.setOnClickListener(oklistener);
		cancel=(Button)findViewById(R.id.selectdialog_cancel);
		cancel.setOnClickListener(cancellistener);
	}
}
