/*
 * Shows the confirmation screen that follows an order or a booking. It reads the shop name, order
 * number, points and an origin flag from the intent extras into the injected text views, and shows
 * the points row only when points are positive. The back button, the back icon and the hardware
 * back key all remove panels 10, 7 and 14 from PanelManage and then pop this view. The detail link
 * removes the same panels and this one, then pushes panel 11 with the order number.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.utils.Constants;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.share)
public class ShareActivity extends RootActivity implements Handler.Callback {

    @ViewInject(R.id.share_title)
    private TextView share_title;

    @ViewInject(R.id.share_top_name)
    private TextView share_top_name;

    @ViewInject(R.id.share_account)
    private TextView share_account;

    @ViewInject(R.id.share_order_no)
    private TextView share_order_no;

    @ViewInject(R.id.share_jifen)
    private RelativeLayout share_jifen;

    @ViewInject(R.id.share_jifen_count)
    private TextView share_jifen_count;

    @ViewInject(R.id.see_detail)
    private TextView see_detail;


    /**
     * Stays -1 when no extras arrive or when shopid is negative, and in that case none of the
     * views are filled.
     */
    private long shopid = -1;
    private String shopname = "";
    private Handler handler = null;
    private LayoutInflater mInflater = null;
    private int jifen = 0;
    private String orderNo = "";
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before ViewUtils.inject, which installs the layout named by @ContentView, because
        // Android rejects window features requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);//view注入

        handler = new Handler(this);
        mInflater = LayoutInflater.from(this);
        Bundle bd = getIntent().getExtras();
        // Bundle.getLong returns 0 for a missing key, so a bundle without "shopid" still passes
        // this check.
        if (bd != null && bd.getLong("shopid") >= 0) {
            shopid = bd.getLong("shopid");
            shopname = bd.getString("shopname");
            jifen = bd.getInt("jifen");

            share_top_name.setText(shopname);
            orderNo = bd.getString("order_no");
            share_order_no.setText(orderNo);
            // getInt returns 0 when "from" is absent, so the title shows the booking text unless
            // from is exactly 1.
            from = bd.getInt("from");
            if (from == 1) {
                share_title.setText("点菜成功!");
            } else {
                share_title.setText("预订成功!");
            }

            // Concatenating with an empty string turns Constants.phone into text, whatever its
            // type.
            share_account.setText("" + Constants.phone);
            // With zero or negative points the row keeps the visibility the layout gives it.
            if (jifen > 0) {
                share_jifen.setVisibility(View.VISIBLE);
                share_jifen_count.setText(jifen + "分");
            }
        }


    }


    /**
     * xUtils routes clicks on all three views here, and the view id picks the branch.
     */
    @OnClick({R.id.share_back, R.id.share_back_icon, R.id.see_detail})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.share_back:
            case R.id.share_back_icon:
                // Panels 10, 7 and 14 are removed before PopView(null), so popping does not land
                // on any of them.
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(10));
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(7));
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(14));
                PanelManage.getInstance().PopView(null);
                break;
            case R.id.see_detail:
                Bundle bd = new Bundle();
                bd.putString("order_no", orderNo);
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(10));
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(7));
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(14));
                // This panel removes itself instead of popping, so panel 11 is pushed in its place
                // and receives the order number under the same "order_no" key this screen read.
                PanelManage.getInstance().RemovePanel(this);
                PanelManage.getInstance().PushView(11, bd);
                break;
        }
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        boolean rst = false;
        // Only the back key is consumed, and every other key returns false so it is not reported
        // as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(10));
            PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(7));
            PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(14));
            PanelManage.getInstance().PopView(null);
            rst = true;
        }

        return rst;

    }

    @Override
    public int getPanelID() {
        // PanelManage can find this screen by the fixed id 8, in the same way this class looks up
        // panels 10, 7 and 14.
        return 8;
    }


    @Override
    public boolean handleMessage(Message message) {
        // No message codes are matched, so every message returns false and is reported as not
        // handled.
        switch (message.what) {

        }
        return false;
    }
}
