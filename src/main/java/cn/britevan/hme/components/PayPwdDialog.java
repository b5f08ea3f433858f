/*
 * Dialog that asks for a payment password: onCreate builds an untitled, screen-sized layout and
 * wires the caller's OK and cancel listeners to its buttons, and getPwd returns what was typed.
 */
package cn.britevan.hme.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Constants;

public class PayPwdDialog extends Dialog {

	private Button ok = null;
	private Button cancel = null;
	private EditText pwd=null;
	private View.OnClickListener oklistener = null;
	private View.OnClickListener cancellistener = null;

	/**
	 * This constructor stores no listeners, so both buttons receive null click listeners.
	 */
	public PayPwdDialog(Context context) {
		super(context);
	}

	public PayPwdDialog(Context context, int theme,
			View.OnClickListener oklisten, View.OnClickListener cancellisten) {
		super(context, theme);
		this.oklistener = oklisten;
		this.cancellistener = cancellisten;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pay_pwd_dialog);
		Window win = this.getWindow();
		win.setLayout(Constants.screen_width, Constants.screen_height);
		pwd=(EditText)findViewById(R.id.pay_dlg_pwd);
		ok = (Button) findViewById(R.id.pay_dlg_positive);
		ok.setOnClickListener(oklistener);
		cancel = (Button) findViewById(R.id.pay_dlg_negative);
		cancel.setOnClickListener(cancellistener);
	}
	
	/**
	 * Reads the field looked up in onCreate, so it only works after the dialog has been created;
	 * the raw text is returned, possibly empty.
	 */
	public String getPwd(){
		return pwd.getText().toString();
	}
}
