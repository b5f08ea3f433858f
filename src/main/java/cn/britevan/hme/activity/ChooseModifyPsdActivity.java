/*
 * Asks which way the user wants to change a password, either the login password or the payment
 * password. The "inType" extra sets the title and the tip text. Each choice button opens
 * ModifyPsdActivity, passing that type and a "modifyType" flag, or calls customer service.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.utils.CommonUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改密码
 */
public class ChooseModifyPsdActivity extends OldBaseActivity {

	// 0-代表登录密码;1-代表支付密码
	private int mIntype = 0;

	/**
	 * These match the inType values handled in initData: 0 for the login password and 1 for the
	 * payment password.
	 */
	public static final int InType_LoginPsd = 0;
	public static final int InType_PayPsd = 1;

	@ViewInject(R.id.choose_modify_psd_tips)
	private TextView mTipsTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_choose_modify_psd);
		initView();
		initData();
	}

	private void initView() {
	}

	private void initData() {
		if (getIntent() != null) {
			// A missing extra gives -1. That matches neither case, so the title and tip keep their
			// layout defaults while -1 is still passed on to ModifyPsdActivity.
			mIntype = getIntent().getIntExtra("inType", -1);
			switch (mIntype) {
			case 0:
				setTextString(R.id.com_title_title, "登录密码");
				mTipsTextView.setText("您可以通过以下方式修改登录密码");
				break;
			case 1:
				setTextString(R.id.com_title_title, "支付密码");
				mTipsTextView.setText("您可以通过以下方式修改支付密码");
				break;
			}
		}
	}

	@OnClick({ R.id.com_title_back,R.id.choose_modify_psd_remeber_psd,R.id.choose_modify_psd_forget_psd,R.id.choose_modify_psd_contact_service })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.choose_modify_psd_remeber_psd:
			Intent intent = new Intent();
			intent.putExtra("inType", mIntype);
			intent.putExtra("modifyType", 1);// 0-代表忘记密码;1-代表记住密码
			intent.setClass(this, ModifyPsdActivity.class);
			startActivity(intent);
			break;
		case R.id.choose_modify_psd_forget_psd:
			Intent intent2 = new Intent();
			intent2.putExtra("inType", mIntype);
			intent2.putExtra("modifyType", 0);// 0-代表忘记密码;1-代表记住密码
			intent2.setClass(this, ModifyPsdActivity.class);
			startActivity(intent2);
			break;
		case R.id.choose_modify_psd_contact_service:
			CommonUtils.callContactService(ChooseModifyPsdActivity.this);
			break;
		}
	}

}
