/*
 * Sends app content to social platforms through ShareSDK, either through the one-key share panel
 * or straight to one chosen channel. showShare opens the panel with defaults from the list's first
 * entry and, as each platform is picked, swaps in the entry whose shareChannel matches it. share
 * sends one entry directly, or opens an SMS composer for channel 1001. Results of direct shares
 * pass from the platform listener into mHandler as message codes, which then call the
 * ShareCallback held in the static mCallback.
 */
package cn.britevan.hme.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.britevan.hme.R;
import cn.britevan.hme.interfaces.ShareCallback;
import cn.britevan.hme.model.ShareDO;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.List;

public class ShareUtils {

	/**
	 * Shared by every share call: each non-SMS call replaces it, and the handler reads it at
	 * delivery, so a pending result goes to the newest callback.
	 */
	private static ShareCallback mCallback;

	/**
	 * Created at class load with the no-argument constructor, so it binds to the looper of the
	 * thread that first loads ShareUtils; the listener in share posts code 1 for error, 2 for
	 * success and 3 for cancel.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mCallback != null) {
					// arg1 carries the platform error code and obj the Throwable.
					mCallback.error(msg.arg1, msg.obj);
				}
				break;
			case 2:
				if (mCallback != null) {
					mCallback.success();
				}
				break;
			case 3:
				if (mCallback != null) {
					mCallback.cancel();
				}
				break;

			default:
				break;
			}

		}

	};

	/**
	 * list must hold at least one entry, because its first entry supplies the panel defaults.
	 */
	public static void showShare(final Context mContext, final List<ShareDO> list) {

		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(list.get(0).title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(list.get(0).url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(list.get(0).content);
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(list.get(0).url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl(list.get(0).url);// 都加这个

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				ShareDO shareObj = null;
				if ("QQ".equals(platform.getName())) {
					for (int i = 0, size = list.size(); i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1005) {
							shareObj = obj;
							break;
						}
					}
				} else if ("QZone".equals(platform.getName())) {
					for (int i = 0, size = list.size(); i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1004) {
							shareObj = obj;
							break;
						}
					}
				} else if ("ShortMessage".equals(platform.getName())) {
					for (int i = 0, size = list.size(); i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1001) {
							shareObj = obj;
							break;
						}
					}
				} else if ("SinaWeibo".equals(platform.getName())) {
					for (int i = 0, size = list.size(); i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1006) {
							shareObj = obj;
							break;
						}
					}
				} else if ("Wechat".equals(platform.getName())) {
					for (int i = 0, size = list.size(); i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1002) {
							shareObj = obj;
							break;
						}
					}
				} else if ("WechatMoments".equals(platform.getName())) {
					for (int i = 0, size = list.size(); i < size; i++) {
						ShareDO obj = list.get(i);
						if (obj.shareChannel == 1003) {
							shareObj = obj;
							break;
						}
					}
				}

				// Only the first image URL is passed; if no entry matches, the user sees a toast
				// and no per-platform values are set.
				if (shareObj != null) {
					paramsToShare.setTitle(shareObj.title);
					paramsToShare.setText(shareObj.content);
					paramsToShare.setUrl(shareObj.url);
					paramsToShare.setTitleUrl(shareObj.url);
					paramsToShare.setSiteUrl(shareObj.url);
					if (shareObj.images != null && shareObj.images.size() > 0) {
						paramsToShare.setImageUrl(shareObj.images.get(0));
					}
				} else {
					ShowMessage.TostMsg("分享数据为空");
				}
			}

		});

		// 启动分享GUI
		oks.show(mContext);
	}

	/**
	 * For channel 1001 this opens the system SMS composer with title, content and url on separate
	 * lines, and callback is neither stored nor called on that path.
	 */
	public static void share(Context context, ShareDO shareDO,
			ShareCallback callback) {
		if (shareDO.shareChannel == 1001) {
			String msg = shareDO.title + "\n";
			msg += (shareDO.content + "\n");
			msg += shareDO.url;

			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", msg);

			context.startActivity(it);

		} else {

			ShareSDK.initSDK(context);

			Platform sh = null;
			Platform.ShareParams sp = new Platform.ShareParams();

			// This is set before the platform lookup, so an unknown channel leaves sh null and
			// nothing is shared, yet this callback still replaces the previous one.
			mCallback = callback;

			switch (shareDO.shareChannel) {
			case 1002:// 微信
				sh = ShareSDK.getPlatform(context, Wechat.NAME);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				break;
			case 1003:
				sh = ShareSDK.getPlatform(context, WechatMoments.NAME);

				String msg = shareDO.title + "\n";
				msg += (shareDO.content + "\n");
				msg += shareDO.url;
				// The combined text is written back into the caller's ShareDO, so a second call
				// with the same object repeats the title and url inside content.
				shareDO.content = msg;

				sp.setShareType(Platform.SHARE_WEBPAGE);
				break;
			case 1004:
				sh = ShareSDK.getPlatform(context, QZone.NAME);
				break;
			case 1005:
				sh = ShareSDK.getPlatform(context, QQ.NAME);
				break;
			case 1006:
				sh = ShareSDK.getPlatform(context, SinaWeibo.NAME);
				break;
			}

			if (sh != null) {
				sp.setTitle(shareDO.title);
				sp.setUrl(shareDO.url);
				sp.setTitleUrl(shareDO.url);
				sp.setText(shareDO.content);
				sp.setSite(context.getString(R.string.app_name));
				sp.setSiteUrl(shareDO.url);
				if (shareDO.images != null && shareDO.images.size() > 0) {
					sp.setImageUrl(shareDO.images.get(0));
				}

				// Results are handed to mHandler rather than to the callback directly, so
				// ShareCallback runs on the handler's thread.
				sh.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int errorCode,
							Throwable throwable) {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.arg1 = errorCode;
						msg.obj = throwable;
						mHandler.sendMessage(msg);
						Loggers.e("share error " + errorCode);
						throwable.printStackTrace();
					}

					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> data) {
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onCancel(Platform platform, int action) {
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				});

				sh.share(sp);
			}
		}
	}

}
