/*
 * Decides whether the stored login is still valid, using a preference flag as a cache. check
 * reports valid at once when the flag is set. Otherwise getUserInfo posts the user id and login
 * code to the user-info API and, from the response, either refreshes the login, sets the flag and
 * reports valid, or clears the user data and flag and reports invalid. The listener sits in a
 * static field shared by both methods, and each path calls it at most once and then nulls it.
 */
package cn.britevan.hme.utils;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.CheckUserValidityListener;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.UserInfo;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckUserValidityUtils {

    /**
     * Static, so a second check before the first response replaces the waiting listener and only
     * the latest caller is told.
     */
    public static CheckUserValidityListener mListener;

    public static void check(final OldBaseActivity mActivity, final CheckUserValidityListener listener) {
        String flag = StoragePreference.ShareInstance().get("check_user_validity");
        mListener = listener;
        // Only a null or empty flag triggers the network request.
        if (flag == null || "".equals(flag)) {
            getUserInfo(mActivity);
        } else {
            if (mListener != null) {
                mListener.validity();
                mListener = null;
            }
        }
    }

    /**
     * Results go out through mListener, so a direct call reaches a listener only if one is already
     * stored.
     */
    public static void getUserInfo(final OldBaseActivity mActivity) {
        MyApplication.showLoading(mActivity);
        Map<String, Object> param = new HashMap<>();
        param.put("userId", MyApplication.getUserInfo().getUserId());
        param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
        MyApplication.getHtmlUitls().xUtils(mActivity, HttpRequest.HttpMethod.POST, "api/user/get-user-info.api", param, new String[]{"userId", "loginRandCode"}, new HttpCallback() {

            @Override
            public void onError(String msg) {
                // Any request error counts as invalid: the flag is removed, user info is cleared
                // and the user and eating info are updated.
                MyApplication.dismissLoading(mActivity);

                StoragePreference.ShareInstance().remove("check_user_validity");
                MyApplication.clearUserInfo();
                MyApplication.updateUserInfos();
                MyApplication.updateEatingInfos();
                if (mListener != null) {
                    mListener.notValidity();
                    String n = "check_user_validity";
                    Map<String, String> m = new HashMap<>();
                    m.put("line", "76");
                    // The "line" value tags which failure path sent the event.
                    UmengUtil.onEventValue(mActivity, n, m, 1);
                    mListener = null;
                }
            }

            @Override
            public void onBack(JSONObject jsonObject) {
                Loggers.e("getUserInfo onBack=" + jsonObject.toString());
                try {
                    // lines records how far the check got: "89" if data parsed to null, "91" if
                    // refreshLoginInfo returned false. "95" is set just before the valid return,
                    // so it never reaches the event.
                    String lines = "89";
                    UserInfo temps = (UserInfo) JsonUtil.fromJson(jsonObject.getString("data"),
                            new TypeToken<UserInfo>() {
                            }.getType());
                    boolean isLogin = false;
                    if (temps != null) {
                        lines = "91";
                        MyApplication.clearUserInfo();
                        temps.setIsLogin(true);
                        // User info is cleared first; the login survives only when
                        // refreshLoginInfo returns true.
                        isLogin = UserInfoUtils.refreshLoginInfo(temps);
                        if (isLogin) {
                            lines = "95";
                            MyApplication.updateUserInfos();
                            if (mListener != null) {
                                // The flag is written only while a listener is waiting, and once
                                // set it lets later check calls skip the request.
                                StoragePreference.ShareInstance().put("check_user_validity", "1");
                                mListener.validity();
                                mListener = null;
                            }
                            return;
                        }
                    }
                    // Reached when data parsed to null or the refresh returned false.
                    StoragePreference.ShareInstance().remove("check_user_validity");
                    MyApplication.clearUserInfo();
                    MyApplication.updateUserInfos();
                    MyApplication.updateEatingInfos();
                    if (mListener != null) {
                        mListener.notValidity();
                        mListener = null;
                        String n = "check_user_validity";
                        Map<String, String> m = new HashMap<>();
                        m.put("line", lines);
                        UmengUtil.onEventValue(mActivity, n, m, 1);
                    }
                } catch (Exception e) {
                    // On an exception, such as a missing "data" key making getString throw, the
                    // flag is removed and the listener told invalid, but user info is left as is
                    // and no event is sent.
                    Loggers.e("getUserInfo onBack error=" + e);
                    StoragePreference.ShareInstance().remove("check_user_validity");
                    if (mListener != null) {
                        mListener.notValidity();
                        mListener = null;
                    }
                } finally {
                    // Runs on every path, including the early return after a valid login.
                    MyApplication.dismissLoading(mActivity);
                }
            }
        });
    }


}
