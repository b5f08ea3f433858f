/*
 * Shows an input dialog with one text field and an OK button. show() focuses the field and raises
 * the soft keyboard, and the show(String) variant fills in the text first. The OK tap runs the
 * caller's listener and then cancels the dialog; getEditString returns the trimmed text.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.britevan.hme.R;

public class EditUserInfoFeildsDialog extends ShadowInputDialog {
	
	private EditText mEditText;
	
	private View mView;
	public EditUserInfoFeildsDialog(Activity activity) {
		super(activity);
		mView = View.inflate(activity, R.layout.popwindow_edit_userinfo_feilds, null);
		setContentView(mView);
		mEditText = (EditText) mView.findViewById(R.id.edit_ueser_feilds_edit);
		initListener();
	}

	private void initListener() {
		mView.findViewById(R.id.edit_ueser_feilds_ok).setOnClickListener(mClickListener);
	}
	
	private android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The caller's listener runs before cancel. It is skipped if setOkClickListener was
			// never called.
			if(mOutClickListener != null){
				mOutClickListener.onClick(v);
			}
			cancel();
		}
	};
	
	private View.OnClickListener mOutClickListener = null;
	
	@Override
	public void show() {
		super.show();
		// Focus is requested after super.show so that showInputView has a focused field to attach
		// the keyboard to.
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		showInputView(mEditText);
	}
	
	public void show(String wihtEditString){
		mEditText.setText(wihtEditString);
		show();
	}
	
	public String getEditString(){
		return mEditText.getText().toString().trim();
	}
	
	public void setOkClickListener(View.OnClickListener onClickListener){
		this.mOutClickListener = onClickListener;
	}
}
