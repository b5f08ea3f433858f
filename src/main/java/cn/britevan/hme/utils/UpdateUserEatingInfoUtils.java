/*
 * Refreshes the user's current in-shop order and its shop name from the server, then tells
 * MyApplication to refresh eating info. update fetches the latest order using the user's id and
 * login code. When its order number differs from the stored one, the new order is stored and
 * getShopDetail fetches the shop so its name can be filled in. Errors, an unchanged order, or a
 * shop lookup that returns data each end in MyApplication.updateEatingInfos.
 */
package cn.britevan.hme.utils;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.ShopDetailDO;
import cn.britevan.hme.model.UserEatingInfo;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更新用户订单 信息类
 */
public class UpdateUserEatingInfoUtils {
	/**
	 * 获取用户最新订单
	 */
	public static void update(OldBaseActivity mActivity) {
		getLastScanedOrder(mActivity);
	}

	private static void getLastScanedOrder(final OldBaseActivity mActivity) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode",
				MyApplication.getUserInfo().getLoginRandCode());
		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/order/cy/get-in-shop-order.api", param, new String[] { "userId",
						"loginRandCode" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						MyApplication.updateEatingInfos();
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							UserEatingInfo temp = (UserEatingInfo) JsonUtil
									.fromJson(
											json.getString("data"),
											new TypeToken<UserEatingInfo>() {
											}.getType());
							// A null parse result only logs, and parse exceptions are caught, so
							// neither case triggers updateEatingInfos.
							if (temp != null) {
								// The stored eating info and its orderNo must be non-null here;
								// otherwise the exception is caught and nothing is refreshed.
								String orderno = MyApplication.getUserInfo()
										.getUserEatingInfo().orderNo;
								if (!orderno.equals(temp.orderNo)) {// 获取到新的订单信息
									MyApplication.getUserInfo()
											.setUserEatingInfo(temp);
									getShopDetail(mActivity);
								} else {
									MyApplication.updateEatingInfos();
								}
							} else {
								Loggers.e("UserEatingInfo=null");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取商家信息
	 * 
	 * @param mActivity
	 */
	public static void getShopDetail(final OldBaseActivity mActivity) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Reads shopId from the stored eating info, so it must run after a new order has been set,
		// as getLastScanedOrder does.
		param.put("shopId", MyApplication.getUserInfo().getUserEatingInfo().shopId);
		MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST,
				"api/shop/get-shop-info.api", param, new String[] { "shopId" },
				new HttpCallback() {
					@Override
					public void onError(String msg) {
						MyApplication.updateEatingInfos();
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							ShopDetailDO shopDetailDO = (ShopDetailDO) JsonUtil.fromJson(json
									.getString("data"),
									new TypeToken<ShopDetailDO>() {
									}.getType());
							if (shopDetailDO != null) {// 商家名称
								MyApplication.getUserInfo().getUserEatingInfo().shopName = shopDetailDO.shopName;
								MyApplication.updateEatingInfos();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
