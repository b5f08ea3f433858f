/*
 * Confirmation dialog with an optional title and two buttons whose click listeners come from the
 * caller; nothing here dismisses the dialog when a button is clicked.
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

public class MyAlertDialog extends Dialog{
	private String title="";
	private Button ok = null;
	private Button cancel = null;
	private View.OnClickListener oklistener = null;
	private View.OnClickListener cancellistener = null;
	
	public MyAlertDialog(Context context) {
		super(context);
	}
	
	public MyAlertDialog(Context context, int theme,
			String tit,View.OnClickListener oklisten,View.OnClickListener cancellisten) {
		super(context, theme);
		title=tit;
		oklistener=oklisten;
		cancellistener=cancellisten;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myalert);
        Window win = getWindow();  
        // Sizes the window to the stored screen dimensions rather than the layout's size.
        win.setLayout(Constants.screen_width,Constants.screen_height);
		TextView tit=(TextView) findViewById(R.id.myalert_title);
		// A null or empty title, the default from the one-argument constructor, hides the title
		// view.
		if(title!=null&&!title.equals("")){
			tit.setText(title);
		}else{
			tit.setVisibility(View.GONE);
		}
		ok=(Button)findViewById(R.id.myalert_positive);
		ok.setOnClickListener(oklistener);
		cancel=(Button)findViewById(R.id.myalert_negative);
		cancel.setOnClickListener(cancellistener);
	}
}
