/*
 * Broadcast receiver whose onReceive reads the incoming intent's action and then returns.
 */
package cn.britevan.hme.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GoOnBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent data) {
        data.getAction();
    }
}
