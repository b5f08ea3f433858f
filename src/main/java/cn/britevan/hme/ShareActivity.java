/*
 * Shows the success screen after a booking or dish order and lets the user leave it or open the
 * order's details. onCreate reads the shop, order number, points and origin from the launching
 * intent's extras and fills the injected views. The back key and both back buttons run the same
 * sequence: remove panels 10, 7 and 14 from the PanelManage singleton, then pop the current view.
 * The detail link also removes this panel and pushes panel 11 with the order number.
 */
package cn.britevan.hme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.utils.Constants;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 预订成功分享
 */
@ContentView(R.layout.share)
public class ShareActivity extends RootActivity implements Handler.Callback {
    @ViewInject(R.id.share_title)
    private TextView share_title;
    @ViewInject(R.id.share_jifen)
    private RelativeLayout share_jifen;
    @ViewInject(R.id.see_detail)
    private TextView see_detail;
    @ViewInject(R.id.share_account)
    private TextView share_account;
    @ViewInject(R.id.share_order_no)
    private TextView share_order_no;
    @ViewInject(R.id.share_jifen_count)
    private TextView share_jifen_count;
    @ViewInject(R.id.share_top_name)
    private TextView share_top_name;

    /**
     * Stays -1 when there are no extras or the extra is negative, and in that case no view is
     * filled.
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
        // Must run before ViewUtils.inject, which applies the @ContentView layout, because Android
        // rejects window features requested after the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);

        // Messages go to handleMessage below, which returns false for all of them, so Handler
        // falls back to its own handleMessage.
        handler = new Handler(ShareActivity.this);
        mInflater = LayoutInflater.from(ShareActivity.this);

        Bundle bd = getIntent().getExtras();
        // Bundle.getLong returns 0 for a missing key, so an absent "shopid" still passes and the
        // views are filled; only a null bundle or a negative id, such as -1, skips it.
        if (null != bd && bd.getLong("shopid") >= 0) {
            shopid = bd.getLong("shopid");
            shopname = bd.getString("shopname");
            jifen = bd.getInt("jifen");

            share_top_name.setText(shopname);

            orderNo = bd.getString("order_no");
            share_order_no.setText(orderNo);

            from = bd.getInt("from");
            // 1: 点菜
            if (from == 1) {
                share_title.setText("点菜成功!");
            } else {
                share_title.setText("预订成功!");
            }

            // Appending "" turns the value into a String, so the CharSequence overload of setText
            // is used.
            share_account.setText(Constants.phone + "");

            // getInt returns 0 for a missing key, so the points row keeps its layout visibility
            // unless points were passed; for example, 25 shows "25分".
            if (jifen > 0) {
                share_jifen.setVisibility(View.VISIBLE);
                share_jifen_count.setText(jifen + "分");
            }

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;

        return false;
    }

    /**
     * 按键处理
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key after the same panel cleanup as the back buttons; returning false
        // for other keys leaves them unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(10));
            PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(7));
            PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(14));
            PanelManage.getInstance().PopView(null);
            return true;
        }
        return false;
    }

    @OnClick({R.id.share_back, R.id.see_detail, R.id.share_back_icon})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.share_back:
            case R.id.share_back_icon:
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(10));
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(7));
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(14));
                PanelManage.getInstance().PopView(null);
                break;
            // Removes this panel rather than popping it, then pushes panel 11 with the order
            // number under "order_no".
            case R.id.see_detail:
                Bundle bd = new Bundle();
                bd.putString("order_no", orderNo);
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(10));
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(7));
                PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(14));
                PanelManage.getInstance().RemovePanel(this);
                PanelManage.getInstance().PushView(11, bd);
                break;
            default:
                break;
        }
    }

    @Override
    public int getPanelID() {
        return 8;
    }

}
