/*
 * Form for recommending a restaurant: the user types name, type, detailed address and phone, and
 * picks three location levels through ChooseCityPopWindow. The popup's listener mirrors each
 * choice onto the three location labels, while checkUp reads the selection back from the popup's
 * own fields when OK is tapped. Only when every field is filled and all three levels are chosen
 * does spreadShop post the form; on success it shows a toast and closes the screen.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.AreaInfo;
import cn.britevan.hme.model.CityInfo;
import cn.britevan.hme.model.ProvinceInfo;
import cn.britevan.hme.popwindow.ChooseCityPopWindow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐餐厅
 */
public class SpreadShopActivity extends OldBaseActivity {
	// 餐厅名称
	@ViewInject(R.id.spread_shop_name)
	private EditText mShopName;
	// 餐厅类型
	@ViewInject(R.id.spread_shop_type)
	private EditText mShopType;
	// 地址
	@ViewInject(R.id.spread_shop_city1)
	private TextView mCity1;
	@ViewInject(R.id.spread_shop_city2)
	private TextView mCity2;
	@ViewInject(R.id.spread_shop_city3)
	private TextView mCity3;
	/**
	 * One popup serves all three location labels and holds the current selection that checkUp
	 * validates.
	 */
	private ChooseCityPopWindow mCityPopWindow;
	// 详情
	@ViewInject(R.id.spread_shop_address)
	private EditText mShopAddress;
	// 电话
	@ViewInject(R.id.spread_shop_phone)
	private EditText mShopPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spread_shop);
		// Fills the @ViewInject fields from the layout set just above; the listener set in
		// initListener writes into them.
		ViewUtils.inject(this);
		setTextString(R.id.com_title_title, "\u63a8\u8350\u9910\u5385");
		mCityPopWindow = new ChooseCityPopWindow(this);
		// The popup is shown below the title bar.
		mCityPopWindow.setShowAtDownView(findViewById(R.id.com_title));
		initListener();
	}

	private void initListener() {
		mCityPopWindow.setChooseCityPopWindowListener(new ChooseCityPopWindow.ChooseCityPopWindowListener() {

			@Override
			public void onChanged(ProvinceInfo province, CityInfo city, AreaInfo area) {
				// Each level that comes back null shows its placeholder text instead of a name.
				if (province == null) {
					mCity1.setText("\u7701\u5e02");
				} else {
					mCity1.setText(province.getProvince());
				}
				if (city == null) {
					mCity2.setText("\u5e02\u533a");
				} else {
					mCity2.setText(city.getCity());
				}
				if (area == null) {
					mCity3.setText("\u533a\u53bf");
				} else {
					mCity3.setText(area.getArea());
				}
			}
		});
	}

	@OnClick({ R.id.com_title_back, R.id.spread_shop_city1, R.id.spread_shop_city2, R.id.spread_shop_city3,
			R.id.spread_shop_ok })
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.spread_shop_city1:
			// The argument picks the level the popup opens at; 0, 1 and 2 match the first, second
			// and third location labels.
			mCityPopWindow.showCity(0);
			break;
		case R.id.spread_shop_city2:
			mCityPopWindow.showCity(1);
			break;
		case R.id.spread_shop_city3:
			mCityPopWindow.showCity(2);
			break;
		case R.id.spread_shop_ok:
			checkUp();
			break;
		}
	}

	/**
	 * 校验信息
	 */
	private boolean checkUp() {
		// Fields are checked in order, and only the first missing item gets a toast.
		boolean result = false;
		// All text is trimmed first, so whitespace-only input counts as empty.
		String name = mShopName.getText().toString().trim();
		String type = mShopType.getText().toString().trim();
		String addr = mShopAddress.getText().toString().trim();
		String phone = mShopPhone.getText().toString().trim();
		if ("".equals(name)) {
			toast("\u8bf7\u8f93\u5165\u9910\u5385\u540d\u79f0");
		} else if ("".equals(type)) {
			toast("\u8bf7\u8f93\u5165\u9910\u5385\u7c7b\u578b");
		} else if (mCityPopWindow.mProvinceInfo == null) {
			toast("\u8bf7\u9009\u62e9\u9910\u5385\u6240\u5728\u7701\u5e02");
		} else if (mCityPopWindow.mCityInfo == null) {
			toast("\u8bf7\u9009\u62e9\u9910\u5385\u6240\u5728\u5e02\u533a");
		} else if (mCityPopWindow.mAreaInfo == null) {
			toast("\u8bf7\u9009\u62e9\u9910\u5385\u6240\u5728\u533a\u53bf");
		} else if ("".equals(addr)) {
			toast("\u8bf7\u8f93\u5165\u9910\u5385\u8be6\u7ec6\u5730\u5740");
		} else if ("".equals(phone)) {
			toast("\u8bf7\u8f93\u5165\u9910\u5385\u7535\u8bdd");
		} else {
			result = true;
			// Reached only when all seven values are present, so the three get calls work on
			// non-null selections.
			spreadShop(name, type, mCityPopWindow.mProvinceInfo.getProvince(), mCityPopWindow.mCityInfo.getCity(),
					mCityPopWindow.mAreaInfo.getArea(), addr, phone);
		}
		return result;
	}

	/**
	 * 推荐餐厅
	 */
	private void spreadShop(String shopName, String type, String city1, String city2, String city3, String address,
			String phone) {
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("shopName", shopName);
		param.put("shopType", type);
		// The three location names are sent as state, city and district in level order.
		param.put("state", city1);
		param.put("city", city2);
		param.put("district", city3);
		param.put("address", address);
		param.put("phone", phone);
		// /api/recommend-shop.api
		MyApplication.getHtmlUitls().xUtils(this, HttpRequest.HttpMethod.POST, "api/recommend-shop.api", param, new String[] {},
				new HttpCallback() {

					@Override
					public void onError(String msg) {
						// On error the form stays open, so the user can submit again.
						toast(msg);
						MyApplication.dismissLoading(SpreadShopActivity.this);
					}

					@Override
					public void onBack(JSONObject json) {
						// On success the indicator is dismissed, a toast is shown, and Back closes
						// the screen.
						MyApplication.dismissLoading(SpreadShopActivity.this);
						toast("\u611f\u8c22\u60a8\u7684\u63a8\u8350\uff0c\u5ba1\u6838\u4eba\u5458\u968f\u540e\u4f1a\u4e0e\u60a8\u8054\u7cfb");
						Back();
					}
				});
	}
}
