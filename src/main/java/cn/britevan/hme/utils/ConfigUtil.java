/*
 * Holds the Umeng switch and adds the logged-in user's id and login code to a URL as query
 * parameters when they are absent; for a logged-out user the URL is returned unchanged.
 */
package cn.britevan.hme.utils;

import cn.britevan.hme.MyApplication;

public class ConfigUtil {

    public static final boolean UmengOpen = true;//友盟开关

    public static String addUserIdTokenURL(String url) {
        if (MyApplication.isLogin()) {
            String end = "";
            // These are plain substring checks, so "userId=" anywhere in the URL counts as
            // present.
            if (!url.contains("userId="))
                end = "userId=" + MyApplication.getUserInfo().getUserId();
            if (!url.contains("loginRandCode=")) {
                if ("".equals(end)) {
                    end = "loginRandCode=" + MyApplication.getUserInfo().getLoginRandCode();
                } else {
                    end += "&loginRandCode=" + MyApplication.getUserInfo().getLoginRandCode();
                }
            }
            if (!"".equals(end)) {
                // Example: "a/b" becomes "a/b?userId=7&loginRandCode=X". "a/b?" or "a/b?k=1&" gets
                // the pair appended directly, and "a/b?k=1" gets "&" first.
                int index = url.indexOf("?");
                if (index == -1) {
                    url += ("?" + end);
                } else if (url.lastIndexOf("?") == url.length() - 1 || url.lastIndexOf("&") == url.length() - 1) {
                    url += end;
                } else {
                    url += "&" + end;
                }
            }
        }
        return url;
    }
}
