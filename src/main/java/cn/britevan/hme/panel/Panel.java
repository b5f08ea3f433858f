/*
 * Screen contract for PanelManage: a PanelInfo id plus its hosting Activity.
 */
package cn.britevan.hme.panel;

import android.app.Activity;

public interface Panel {

    int getPanelID();

    Activity getActivity();
}
