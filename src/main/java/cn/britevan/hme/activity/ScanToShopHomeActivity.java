/*
 * Opened after a QR scan with a shop id and a table id. It fetches the shop's details to show its
 * name, and its start-order button forwards both ids with inType 3 to the ordering flow. When
 * either id extra is missing, the screen closes at once and no request is made. The ordering
 * screen is reached in one of two ways, depending on MainActivity.RunMode.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.ShopDetailDO;
import cn.britevan.hme.utils.JsonUtil;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫一扫跳转后的页面
 */

public class ScanToShopHomeActivity extends OldBaseActivity {

    @ViewInject(R.id.scan_to_shop_home_name)
    private TextView mName;

    // 参数
    private long mShopId;
    /**
     * Both ids default to -1 when their extra is absent; initView treats that value as missing.
     */
    private long mTableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_to_shop_home);
        ViewUtils.inject(this);
        initView();
    }

    public void initView() {
        setTextString(R.id.com_title_title, "扫码结果");
        mShopId = getIntent().getLongExtra("shopId", -1);
        mTableId = getIntent().getLongExtra("tableId", -1);
        // Both ids are required. A scan that supplies only the shop id still closes the screen.
        if (mShopId == -1 || mTableId == -1) {
            Back();
        } else {
            getShopDetails();
        }
    }

    @OnClick({R.id.scan_to_shop_home_start_order})
    public void ClickMethod(View v) {
        switch (v.getId()) {
            case R.id.scan_to_shop_home_start_order:
                Intent intent = new Intent();
                intent.putExtra("shopId",mShopId);
                intent.putExtra("tableId",mTableId);
                // inType 3 tells the ordering screen that the order started from a scan.
                intent.putExtra("inType", 3);
                // When RunMode is 2, DishsActivity is started directly and this screen finishes.
                // Otherwise the intent goes to MyApplication.showOrderDishsFragment and this
                // screen is closed with Back.
                if (MainActivity.RunMode == 2) {
                    intent.setClass(this, DishsActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    MyApplication.showOrderDishsFragment(intent);
                    Back();
                }
                break;
        }
    }

    /**
     * 获取商家信息
     */
    private void getShopDetails() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("shopId", mShopId);
        String[] tokens = new String[]{"shopId"};
        // Only shopId is sent; the table id is used just by the order button.
        MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/shop/get-shop-info.api", param, tokens,
                new HttpCallback() {
                    @Override
                    public void onError(String error) {
                        toast(error);
                    }

                    @Override
                    public void onBack(JSONObject body) {
                        try {
                            String data = body.getString("data");
                            // The "data" string is parsed with Gson through a TypeToken. A null
                            // result leaves the name view unchanged, and parse failures are only
                            // printed.
                            ShopDetailDO shopDetailDO = (ShopDetailDO) JsonUtil.fromJson(data, new TypeToken<ShopDetailDO>() {
                            }.getType());
                            if (shopDetailDO != null) {
                                mName.setText(shopDetailDO.shopName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
