// Stand-in for ShareSDK's Platform: a share to it finishes at once and is reported to its listener as complete.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            // onComplete runs right away on the calling thread with an empty result map, and
            // onError and onCancel are not called here, unlike ShareSDK, which reports only after
            // the platform share is done.
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** What is shared: the values are kept by their ShareSDK names. */
    public static class ShareParams extends HashMap<String, Object> {

        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setSite(String site) {
            put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            put("siteUrl", siteUrl);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }
    }
}
