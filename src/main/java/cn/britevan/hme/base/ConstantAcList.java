/*
 * Lookup table from short numeric string ids to fully qualified activity class names. The names
 * have the form BaseActivity.startActivity(String) loads with Class.forName. The static block
 * fills the private map once, when the class loads, and get is the only read path, so callers
 * cannot change the mapping. Each id constant has exactly one entry in the map. Unknown ids yield
 * an empty string rather than null.
 */
package cn.britevan.hme.base;

import java.util.HashMap;
import java.util.Map;

public class ConstantAcList {

	/**
	 * Ids run from "1" to "31" without gaps or repeats. A new screen needs both a new constant
	 * here and a matching put in the static block, or get will return an empty string for it.
	 */
	public static final String ID_Main = "1";
	public static final String ID_Login = "2";
	public static final String ID_Shop_Detail = "3";
	public static final String ID_Register = "4";
	public static final String ID_FindPwd = "5";
	public static final String ID_Search = "6";
	public static final String ID_Dishes = "7";
	public static final String ID_Share = "8";
	public static final String ID_Pay = "9";
	public static final String ID_Dishes_Selected = "10";
	public static final String ID_Order_Detail = "11";
	public static final String ID_Order_Detail_Dish = "12";
	public static final String ID_Scan = "13";
	public static final String ID_Reserve = "14";
	public static final String ID_Info = "15";
	public static final String ID_Setting = "16";
	public static final String ID_Msg_Centre = "17";
	public static final String ID_Revenue_Detail = "18";
	public static final String ID_CropImg = "19";
	public static final String ID_Web = "20";
	public static final String ID_ScanResult = "21";
	public static final String ID_Guide = "22";
	public static final String ID_Change_By_Pwd = "23";
	public static final String ID_Change_By_code = "24";
	public static final String ID_Radar_Result = "25";
	public static final String ID_Change_Info = "26";
	public static final String ID_Change_Region = "27";
	public static final String ID_Scan_Success = "28";
	public static final String ID_Map = "29";
	public static final String ID_Webview = "30";
	/**
	 * The highest id in use; the next free id is "32".
	 */
	public static final String ID_Search_Guide = "31";//搜索引导界面

	/**
	 * Keys are the ID_ constants above and values are class names. HashMap keeps no order, so the
	 * numbering carries no meaning beyond identity.
	 */
	private static Map<String, String> mActivityMap;

	static {
		// Runs once, before first use of get, so the map is complete whenever get is called.
		mActivityMap = new HashMap<String, String>();
		mActivityMap.put(ID_Main,
				"cn.britevan.hme.activity.MainActivity");
		mActivityMap.put(ID_Login,
				"cn.britevan.hme.activity.LoginActivity");
		mActivityMap
				.put(ID_Shop_Detail,"cn.britevan.hme.activity.ShopDetailActivity");
		mActivityMap.put(ID_Register,"cn.britevan.hme.activity.RegisterActivity");
		mActivityMap.put(ID_FindPwd,"cn.britevan.hme.activity.FindPwdActivity");
		mActivityMap.put(ID_Search,"cn.britevan.hme.activity.SearchActivity");
		mActivityMap.put(ID_Dishes,"cn.britevan.hme.activity.DishesActivity");
		mActivityMap.put(ID_Share,"cn.britevan.hme.activity.ShareActivity");
		mActivityMap.put(ID_Pay,"cn.britevan.hme.activity.PayActivity");
		mActivityMap.put(ID_Dishes_Selected,"cn.britevan.hme.activity.DishesSelectedActivity");
		mActivityMap.put(ID_Order_Detail,"cn.britevan.hme.activity.OrderDetailActivity");
		mActivityMap.put(ID_Order_Detail_Dish,"cn.britevan.hme.activity.OrderDetailDishActivity");
		mActivityMap.put(ID_Scan,"cn.britevan.hme.activity.QRScanActivity");
		mActivityMap.put(ID_Reserve,"cn.britevan.hme.activity.ReserveActivity");
		mActivityMap.put(ID_Info,"cn.britevan.hme.activity.MyInfoActivity");
		mActivityMap.put(ID_Setting,"cn.britevan.hme.activity.SettingActivity");
		mActivityMap.put(ID_Msg_Centre,"cn.britevan.hme.activity.MessageCentreActivity");
		mActivityMap.put(ID_Revenue_Detail,"cn.britevan.hme.activity.RevenueDetailActivity");
		mActivityMap.put(ID_CropImg,"cn.britevan.hme.activity.CropImageActivity");
		mActivityMap.put(ID_Web,"cn.britevan.hme.activity.WebActivity");
		mActivityMap.put(ID_ScanResult,"cn.britevan.hme.activity.ScanResultActivity");
		mActivityMap.put(ID_Guide,"cn.britevan.hme.activity.ChangePwdGuideActivity");
		mActivityMap.put(ID_Change_By_Pwd,"cn.britevan.hme.activity.ChangePwdByPwdActivity");
		mActivityMap.put(ID_Change_By_code,"cn.britevan.hme.activity.ChangePwdByCodeActivity");
		mActivityMap.put(ID_Radar_Result,"cn.britevan.hme.activity.RadarResultActivity");
		mActivityMap.put(ID_Change_Info,"cn.britevan.hme.activity.ChangeInfoActivity");
		mActivityMap.put(ID_Change_Region,"cn.britevan.hme.activity.ChangeRegionActivity");
		mActivityMap.put(ID_Scan_Success,"cn.britevan.hme.activity.QRSuccessActivity");
		mActivityMap.put(ID_Map,"cn.britevan.hme.activity.MapActivity");
		mActivityMap.put(ID_Webview,"cn.britevan.hme.activity.WebviewActivity");
		mActivityMap.put(ID_Search_Guide,"cn.britevan.hme.activity.SearchGuideActivity");
	}

	/**
	 * containsKey guards the lookup, so an unknown id such as "99", or a null id, returns ""
	 * instead of null. Callers must therefore test for an empty result, not for null.
	 */
	public static String get(String id) {
		if (mActivityMap.containsKey(id))
			return mActivityMap.get(id);
		return "";
	}
}
