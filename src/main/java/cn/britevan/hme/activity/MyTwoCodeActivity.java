/*
 * Shows the user's promotion link as a QR code, together with their nickname, an avatar and a text
 * button in the title bar that opens the share popup. All setup happens in onCreate after
 * ViewUtils injects the annotated fields. The QR work is posted to the image view so that it runs
 * after layout, when the measured width is known. That width is copied into the height to make the
 * image square. TwoCodeUtil then encodes the link into a bitmap, and an empty or null link shows
 * an error title instead.
 */
package cn.britevan.hme.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.popwindow.SharePopWindow;
import cn.britevan.hme.utils.CommonUtils;

import com.google.zxing.tool.TwoCodeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyTwoCodeActivity extends OldBaseActivity{
	
	@ViewInject(R.id.com_title_right_layout)
	private LinearLayout mRightLayout;// 右上角按钮

	@ViewInject(R.id.mytwocode_tc)
	private ImageView mTwoCodeV;// 我的二维码

	@ViewInject(R.id.mytwocode_head)
	private ImageView mHead;// 头像
	
	@ViewInject(R.id.mytwocode_title1)
	private TextView mTitle1;// 标题
	@ViewInject(R.id.mytwocode_title2)
	private TextView mTitle2;// 标题
	
	private SharePopWindow mSharePopWindow;// 分享对话框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytwocode);
		// Injection must happen before mRightLayout, mTitle2, mHead and mTwoCodeV are used below,
		// or those fields are still null.
		ViewUtils.inject(this);
		
		setTextString(R.id.com_title_title, "\u6211\u7684\u4e8c\u7ef4\u7801");
		mSharePopWindow = new SharePopWindow(this);
		mSharePopWindow.setShareType(5);// 我的二维码
		
		// 初始化右上角
		TextView iv = new TextView(this);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setPadding(CommonUtils.dip2px(this, 8), 0, CommonUtils.dip2px(this, 8), 0);
		iv.setGravity(Gravity.CENTER);
		iv.setText("\u5206\u4eab");
		iv.setTextColor(getResources().getColor(R.color.white));
		iv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mRightLayout.addView(iv);
		
		mTitle2.setText(MyApplication.getUserInfo().getNickname());
		displayRoundCenter(mHead, MyApplication.getUserInfo().getHeadImg(), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSharePopWindow.showBottomPop(null);
			}
		});
		
		// Posting defers the work until the view has been measured, so getMeasuredWidth below
		// returns the laid-out width instead of zero.
		mTwoCodeV.post(new Runnable() {
			
			@Override
			public void run() {
				// If the width is still zero, the height is left as the layout defines it and the
				// code goes on to draw the QR code.
				if (mTwoCodeV.getMeasuredWidth() > 0) {
					// 设置二维码高
					ViewGroup.LayoutParams lp = mTwoCodeV.getLayoutParams();
					lp.height = mTwoCodeV.getMeasuredWidth();
					mTwoCodeV.setLayoutParams(lp);
				}
				
				String url = MyApplication.getUserInfo().getPromotionLink();
				// A null or empty link replaces the first title with an error text, hides the
				// nickname line and leaves the image without a bitmap.
				if (url == null || "".equals(url)) {
					mTitle1.setText("\u83b7\u53d6\u4e8c\u7ef4\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u6216\u8054\u7cfb\u5ba2\u670d");
					mTitle2.setVisibility(View.GONE);
					return;
				}
				
				Bitmap bitmap;
				try {
					// The bitmap is always 600 by 600 pixels, whatever the view's measured width.
					bitmap = TwoCodeUtil.createQRBitmap(url, 600, 600);
					mTwoCodeV.setImageBitmap(bitmap);
				} catch (OutOfMemoryError e) {
					toast("\u5185\u5b58\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u5185\u5b58");
				}
			}
		});
	}
	
	@OnClick({ R.id.com_title_back })
	public void ClickMethod(View view) {
		switch (view.getId()) {
		// The back button is the only id bound in this method.
		case R.id.com_title_back:{// 返回
			Back();
			break;
		}
		}
	}
	
}
