/*
 * Form screen for adding a payout account. The user picks a type on ChooseAccountTypeActivity,
 * fills in BinderAccountLayout, and the OK button posts the details to the add-account API. The
 * type picker is started for result with request code 1, and its reply is written back into the
 * layout. On a successful add the screen closes itself.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.view.BinderAccountLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BinderAccountActivity extends OldBaseActivity {

	@ViewInject(R.id.binder_account_layout)
	private BinderAccountLayout binderAccountLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_binder_account);
		initData();
	}

	private void initData() {
		setTextString(R.id.com_title_title, "添加账户");
		binderAccountLayout.setChooseAccountTypeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BinderAccountActivity.this,
						ChooseAccountTypeActivity.class);
				// Request code 1 is matched in onActivityResult; the picker replies with result
				// code 1.
				startActivityForResult(intent, 1);
			}
		});
		binderAccountLayout.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1, so leaving the picker without choosing leaves the layout
		// unchanged. The extras read here are the ones ChooseAccountTypeActivity puts: type, name
		// and typeName.
		if (requestCode == 1 && resultCode == 1) {
			binderAccountLayout.setAccountType(data.getExtras().getInt("type"));
			binderAccountLayout
					.setAccountName(data.getExtras().getString("name"));
			binderAccountLayout.setAccountTypeName(data.getExtras().getString(
					"typeName"));
		}
	}

	/**
	 * Only the back and OK ids have cases; the other two listed ids reach default and do nothing.
	 */
	@OnClick(value = { R.id.com_title_back, R.id.fragment_binder_account_ok,
			R.id.fragment_choose_account_type_add2,
			R.id.fragment_choose_account_type_add3 })
	public void ClickMethod(View view) {
		switch (view.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.fragment_binder_account_ok:
			// checkParams gates the request, so nothing is sent while the layout reports invalid
			// input.
			if (binderAccountLayout.checkParams()) {
				binderAccount(binderAccountLayout.getAccountName(),
						binderAccountLayout.getAccountType(),
						binderAccountLayout.getPeopleName(),
						binderAccountLayout.getAccount());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加账户
	 * */
	public void binderAccount(String name, int type,
			String personName, String accountNo) {
		// The loading indicator shown here is dismissed in both callbacks.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo()
				.getLoginRandCode());
		param.put("accountName", name);
		param.put("accountType", type);
		param.put("personName", personName);
		param.put("accountNo", accountNo);

		// The key array names the same six fields as the map above.
		MyApplication
				.getHtmlUitls()
				.xUtils(this, HttpRequest.HttpMethod.POST,
						"api/user/add-account.api",
						param,
						new String[] { "userId", "loginRandCode", "accountName",
								"accountType", "personName", "accountNo" },
						new HttpCallback() {

							@Override
							public void onError(String msg) {
								MyApplication.dismissLoading(BinderAccountActivity.this);
								toast(msg);
							}

							@Override
							public void onBack(JSONObject json) {
								MyApplication.dismissLoading(BinderAccountActivity.this);
								try {
									Map<String, String> temps = JsonUtil
											.fromJson(
													json.getString("data"),
													new TypeToken<Map<String, String>>() {
													}.getType());
									// Success is judged only by a non-empty data map. An empty or
									// null map counts as failure and keeps the form open for
									// another try.
									if (temps != null && temps.size() != 0) {
										toast("添加成功");
										Back();
									} else {
										toast("添加失败");
										Loggers.e("temps is null");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Loggers.e("JSONException =" + e.toString());
								}
							}
						});
	}
}
