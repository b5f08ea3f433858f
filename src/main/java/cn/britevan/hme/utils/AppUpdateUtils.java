/*
 * Thin wrapper over UMengUpdateUtils: update passes straight through, and checkUpdate turns the
 * status code given to the Umeng update listener into a yes/no flag for the caller's listener.
 */
package cn.britevan.hme.utils;

import android.app.Activity;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AppUpdateUtils {

    public static void update(Activity activity) {
        UMengUpdateUtils.update(activity);
    }

    public static void checkUpdate(Activity activity, final checkUpdateListener listener) {
        UMengUpdateUtils.checkVersion(activity, new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 1 and any code not listed leave have false; 0, 2 and 3 set it true.
                boolean have = false;
                switch (updateStatus) {
                    case 1:
                        have = false;
                        break;
                    case 0:
                        have = true;
                        break;
                    case 3:
                        have = true;
                        break;
                    case 2:
                        have = true;
                        break;
                }
                // A null listener is allowed; the check still runs and its result is dropped.
                if (listener != null) {
                    listener.checkResult(have);
                }
            }
        });

    }

    public interface checkUpdateListener {
        public void checkResult(boolean have);
    }
}
