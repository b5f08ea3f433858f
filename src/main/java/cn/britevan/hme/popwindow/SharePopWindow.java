/*
 * Share sheet that asks the server which share channels apply to an item, builds one grid cell per
 * supported channel, and shares through the tapped one. showBottomPop or showBottomPopString posts
 * the id and the type from setShareType. On a non-empty reply the list is stored, initShow
 * rebuilds the grid and the sheet is shown. A cell tap records its position and dismisses. The
 * share itself starts in closeView, after the window is gone, using listIndexOf to map the cell
 * back to its list entry, and results go to the ShareCallback.
 */
package cn.britevan.hme.popwindow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.interfaces.ShareCallback;
import cn.britevan.hme.model.ShareDO;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.ShareUtils;
import cn.britevan.hme.utils.UmengUtil;
import cn.britevan.hme.view.CenterShowGridView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SharePopWindow extends ShadowButtomPopWindow {
	
	/** 分享来源，分享到店商 */
	public static final int ShareType_Shop = 1;
	
	public static final int ShareType_Order = 2;
	
	public static final int ShareType_WithCash = 3;
	
	public static final int ShareType_Spared = 4;
	
	public static final int ShareType_TwoCode = 5;
	
   
	private SoftReference<OldBaseActivity> mActivity; // 持有当前activity的软引用
	private View mView; // 整个弹出主View
	private CenterShowGridView mCenterShowGridView; // 待分享的渠道，不多不少刚好显示出来

	private List<ShareDO> mShareList;
	/**
	 * Pending tap: a non-null clickView means closeView must share. Both fields are reset there,
	 * so a dismiss without a tap shares nothing.
	 */
	private int clickPositon = 0;
	private View clickView = null;
	private ShareCallback mShareCallback = null;
	/**
	 * Sent as shareType in the request; defaults to ShareType_Shop.
	 */
	private int mType = ShareType_Shop;

 
	public SharePopWindow(OldBaseActivity context) {
		super(context);
		mActivity = new SoftReference<OldBaseActivity>(context);
		mView = View.inflate(context, R.layout.popwindow_share, null);
		setContentView(mView);
		
		mCenterShowGridView = (CenterShowGridView) mView.findViewById(R.id.popwindow_share_csgv);
		mCenterShowGridView.setItemClickListener(new CenterShowGridView.ItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				// This is a grid cell index, not a list index; unsupported channels get no cell,
				// so closeView translates it.
				clickPositon = position;
				clickView = v;
				dismiss();//使原控件隐藏
			}
		});
		
		// The default callback only shows toasts; setShareCallback replaces it entirely.
		mShareCallback = new ShareCallback() {
			@Override
			public void success() {
				mActivity.get().toast("分享成功");
				 
			}
			
			@Override
			public void error(int errorCode, Object data) {
				// Only Throwable payloads are reported to Umeng; the user sees the errorCode
				// either way.
				if (data != null && data instanceof Throwable) {
					UmengUtil.reportError(getActivity(), (Throwable) data);
				}
				mActivity.get().toast("分享失败,"+errorCode);
			}
			
			@Override
			public void cancel() {
				mActivity.get().toast("已取消分享");
			}
		};
	}
	
	
	
	
	
	/**
	 * 设置显示模式，
	 * 如果是1，分享到店商
	 * 如果是2，分享到订单
	 */
	public void setShareType(int type) {
		mType = type;
	}
	public void showBottomPop(Long id) {		
		// String concatenation turns a null id into the text "null", so getShare still sends an
		// id; showBottomPopString(null) is the way to leave it out.
		getShare(id+"");
	}
	/**
	 * @param ids
	 */
	public void showBottomPopString(String ids) {		
		getShare(ids);
	}
	
	/**
	 * 分享的回调
	 * @param callBack
	 */
	public void setShareCallback(ShareCallback callBack){
		this.mShareCallback = callBack;
	}

	/**
	 * 点击分享渠道，关闭自己，同时弹出分享渠道
	 */
	@Override
	public void closeView() {
		// The parent's close runs first, so the window is gone before the share starts.
		super.closeView();
		
		if (clickView != null) {
			ShareUtils.share(mActivity.get(), mShareList.get(listIndexOf(clickPositon)), mShareCallback);
			clickPositon = 0;
			clickView = null;
		}
	}

	/**
	 * 格子位置对应的渠道列表下标（跳过不支持的渠道）
	 */
	private int listIndexOf(int cell) {
		// Counts only channels 1001 to 1006, the same set initShow gives a cell, so cell n maps to
		// the list index of the n-th supported channel. Example: channels [1002, 9999, 1005] and
		// cell 1 check index 0 (p becomes 1), skip index 1 and match at index 2. A cell past the
		// supported ones falls back to the cell number itself.
		int p = 0;
		for (int i = 0; i < mShareList.size(); i++) {
			int c = mShareList.get(i).shareChannel;
			if (c >= 1001 && c <= 1006) {
				if (p == cell) {
					return i;
				}
				p++;
			}
		}
		return cell;
	}

	/**
	 * 更新分享渠道
	 */
	private void initShow() {
		if (mShareList != null) {
			// First the cell count is brought to the list size, either by removing surplus cells
			// from the front or by inflating missing ones at the end.
			if (mCenterShowGridView.getChildCount() > mShareList.size()) { //格子多于渠道
				int rs = mCenterShowGridView.getChildCount() - mShareList.size();
				mCenterShowGridView.removeViews(0, rs);
			}
			else if (mCenterShowGridView.getChildCount() < mShareList.size()) { //格子少于渠道
				int as = mShareList.size() - mCenterShowGridView.getChildCount();
				for (int i = 0; i < as; i++) {
					View v = View.inflate(mActivity.get(), R.layout.share_item, null);
					mCenterShowGridView.addView(v);
				}
			}

			// p is the next cell to fill and advances only for supported channels. An unsupported
			// channel removes cell p, and the next channel moves into it. With [1002, 9999, 1005]
			// and three cells: cell 0 gets the 1002 entry, cell 1 is removed, and the old cell 2
			// becomes cell 1 for 1005, leaving two cells.
			int p = 0;
			for (int i = 0; i < mShareList.size(); i++) {
				View v = mCenterShowGridView.getChildAt(p);
				ImageView icon = (ImageView) v.findViewById(R.id.share_item_icon);
				TextView title = (TextView) v.findViewById(R.id.share_item_title);

				switch (mShareList.get(i).shareChannel) {
				case 1001:
					icon.setImageResource(R.drawable.sms_r_64_icon);
					title.setText("手机短信");
					p++;
					break;

				case 1002:
					icon.setImageResource(R.drawable.wechat_64_r_icon);
					title.setText("微信好友");
					p++;
					break;
				case 1003:
					icon.setImageResource(R.drawable.wechat_firend_64_r_icon);
					title.setText("微信朋友圈");
					p++;
					break;
				case 1004:
					icon.setImageResource(R.drawable.qzone_r_64_icon);
					title.setText("QQ空间");
					p++;
					break;
				case 1005:
					icon.setImageResource(R.drawable.qq_r_64_icon);
					title.setText("QQ好友");
					p++;
					break;
				case 1006:
					icon.setImageResource(R.drawable.sina_weibo_r_64_icon);
					title.setText("新浪微博");
					p++;
					break;
				default:
					// 不支持的渠道：移除该格子，下一个渠道使用同一位置
					mCenterShowGridView.removeViewAt(p);
					break;
				}
			}
		}
	}

	/**
	 * 获取最新分享数据
	 * 
	 * @param id 为null时不传id
	 */
	private void getShare(String id) {
		// The loading indicator is shown here and dismissed in both callbacks.
		MyApplication.showLoading(mActivity.get());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		if (id != null) {
			param.put("id", id);
		}
		param.put("shareType", mType);
		String[] fp = { "id", "shareType" };
		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST, "api/spread/share.api", param, fp,
				new HttpCallback() {
					
					@Override
					public void onError(String msg) {
						MyApplication.dismissLoading(mActivity.get());
						mActivity.get().toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						MyApplication.dismissLoading(mActivity.get());
						try {
							List<ShareDO> temp = (List<ShareDO>) JsonUtil.fromJson(json.getString("data"),
									new TypeToken<List<ShareDO>>() {
										 
									}.getType());
							// An empty or missing list leaves the previous list and grid unchanged
							// and does not show the sheet; a parse failure is only printed.
							if (temp != null && temp.size() != 0) {
								mShareList = temp;
								initShow();
								showBottomPop();// 显示分享的窗口
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
