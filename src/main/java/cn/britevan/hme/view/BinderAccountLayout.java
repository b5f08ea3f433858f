package cn.britevan.hme.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.britevan.hme.R;
import cn.britevan.hme.interfaces.InitViewCallBack;
import cn.britevan.hme.popwindow.ChooseAccountTypePopWindow;

/**
 * Form for binding a payout account: a type label, a name field and an account field, found by id
 * in the inflated content. An inner BinderAccountModel holds those views and is built once, on the
 * first measure. The type label's clicks go to an external listener set through
 * setChooseAccountTypeListener. checkParams checks the chosen type name from setAccountName, then
 * the name field, then the account field, and shows a toast for the first empty one. Calls that go
 * through binderAccountModel need that first measure to have happened; only clear checks for null.
 */
public class BinderAccountLayout extends LinearLayout implements InitViewCallBack{
	/**
	 * Makes sure the model and its listeners are created only on the first onMeasure, not on every
	 * measure pass.
	 */
	boolean isFrist = true;
	private int mAccountType = 0;
	/**
	 * This holds the chosen account type's name set by the caller, not the person's name; that
	 * comes from getPeopleName.
	 */
	private String mAccountName = "";
	private BinderAccountModel binderAccountModel;
	private OnClickListener chooseClickListener;

	public BinderAccountLayout(Context context) {
		super(context);
	}

	public BinderAccountLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BinderAccountLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isFrist) {
			binderAccountModel = new BinderAccountModel(this);
			binderAccountModel.init();
			isFrist = false;
		}
	}

	/**
	 * The fields are trimmed, so input made only of spaces counts as empty, and the checks stop at
	 * the first failure.
	 */
	public boolean checkParams() {
		boolean result = false;
		if ("".equals(mAccountName)) {
			Toast.makeText(getContext(), "请选择账户类型", Toast.LENGTH_SHORT).show();
		} else if ("".equals(binderAccountModel.getAccountName())) {
			Toast.makeText(getContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if ("".equals(binderAccountModel.getAccount())) {
			Toast.makeText(getContext(), "请输入帐号", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	public void setAccountType(int type) {
		this.mAccountType = type;
	}

	public int getAccountType() {
		return mAccountType;
	}

	public void setAccountName(String name) {
		this.mAccountName = name;
	}
	
	public void setAccountTypeName(String typeName) {
		binderAccountModel.setAccountTypeName(typeName);
	}

	public String getAccountName() {
		return mAccountName;
	}
	
	public String getPeopleName() {
		return binderAccountModel.getAccountName();
	}
	
	public String getAccount() {
		return binderAccountModel.getAccount();
	}
	
	/**
	 * Resets the type fields and empties both inputs with their hints restored; the type label
	 * text is left unchanged.
	 */
	public void clear() {
		mAccountName = "";
		mAccountType = 0;
		if (binderAccountModel != null)
			binderAccountModel.initShow();
	}
	
	
	public class BinderAccountModel {
		InitViewCallBack mCallBack;
		private TextView mAccountType;
		private EditText mName;
		private EditText mAccount;
		private ChooseAccountTypePopWindow accountTypePopWindow;

		public BinderAccountModel(InitViewCallBack callBack) {
			mCallBack = callBack;
		}

		public void init() {
			this.initView();
			this.initLisetener();
		}

		private void initView() {
			mAccountType = (TextView) mCallBack.getView().findViewById(
					R.id.binder_account_choose_type);
			mName = (EditText) mCallBack.getView().findViewById(
					R.id.binder_account_input_name);
			mAccount = (EditText) mCallBack.getView().findViewById(
					R.id.binder_account_input_account);
			// The host context is cast to Activity, so this layout must be inflated inside an
			// Activity.
			accountTypePopWindow = new ChooseAccountTypePopWindow(
					(Activity) mCallBack.getContext());
		}

		private void initLisetener() {
			// 账户类型点击交给外部监听处理
			mCallBack.getView()
					.findViewById(R.id.binder_account_choose_type)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (chooseClickListener != null)
								chooseClickListener.onClick(v);
						}
					});

			// The popup's two choices write fixed text into the type label. They do not update
			// mAccountType or mAccountName on the outer layout.
			accountTypePopWindow
					.setZFBClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mAccountType.setText("账户类型：支付宝");
						}
					});

			accountTypePopWindow
					.setBankClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mAccountType.setText("账户类型：银行卡");
						}
					});

		}

		public void initShow() {
			mName.setText("");
			mName.setHint("请输入姓名");
			mAccount.setText("");
			mAccount.setHint("请输入账号");
		}

		// ==============getter and setter method==================
		public String getAccountType() {
			return mAccountType.getText().toString().trim();
		}

		public String getAccountName() {
			return mName.getText().toString().trim();
		}

		public String getAccount() {
			return mAccount.getText().toString().trim();
		}
		
		public void setAccountTypeName(String name) {
			mAccountType.setText(name);
			
		}

	}
	
	public void setChooseAccountTypeListener(OnClickListener onClickListener) {
		chooseClickListener = onClickListener;
	}

	@Override
	public View getView() {
		return this;
	}


}
