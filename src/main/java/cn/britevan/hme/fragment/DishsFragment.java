/*
 * Hosts the dish-ordering screen for a shop. It fills the shared OrderDishsFragmentInfo held by
 * MyApplication with shop, table, order and booking values, choosing which intent extras to read
 * by the entry type. It then embeds OrderDishsNoPicFragment and, unless the stored show mode is
 * "1", OrderDishsPicFragment as well. It loads the shop's dish types and a paged dish list with
 * POST requests, writes them into that shared object and tells both child fragments to refresh
 * through their static UpdateDishsSelected. Tapping the selected-dishes bar opens
 * OrderDishsSelectedFragment with extras chosen per entry type, but only after a login check.
 */
package cn.britevan.hme.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseFragmentActivity;
import cn.britevan.hme.base.BaseParentFragment;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.interfaces.UpdateDishsSelectedListener;
import cn.britevan.hme.model.AppointmentInfo;
import cn.britevan.hme.model.DishListDO;
import cn.britevan.hme.model.DishTypesDO;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.model.OrderDishsFragmentInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("UseSparseArrays") 
public class DishsFragment extends BaseParentFragment{
	
    public static DishsFragment newIntence(){
    	// Returns a new fragment on every call; nothing is cached.
    	DishsFragment fragment = new DishsFragment();
    	return fragment;
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		mView = View.inflate(getActivity(), R.layout.fragment_dishs, null);
		ViewUtils.inject(this, mView);
		initView();
		initData();
		return mView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// When getShowAnimation() is false, the data is loaded here. Otherwise loading waits for
		// ShowAnimationEnd.
		if(!getShowAnimation()){
			getDishsTypeList();
			getDishsList(true);
		}
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView(){
		setShowValueAnimator(ValueAnimator.ofFloat(0.0f, 1f)).setDuration(400L);
		setBackValueAnimator(ValueAnimator.ofFloat(1.0f, 0f)).setDuration(400L);
		setFragmentContentId(R.id.dishs_fragment_content);
		
		// The shared info object is cleared first so values from an earlier visit do not carry
		// into this one. mInfo then refers to the same object that getDishsList also reaches
		// through MyApplication.
		MyApplication.getOrderDishsFragmentInfo().clear();
		mInfo = MyApplication.getOrderDishsFragmentInfo();
	}
	
	public BaseFragmentActivity getBaseFragmentActivity(){
		return (BaseFragmentActivity) getActivity();
	}
	
	/**
	 * Shared ordering state: shop, table, order number, booking values, dish types, the dish list
	 * and the current type filter.
	 */
	private OrderDishsFragmentInfo mInfo;
	/** 产品详情页*/ 
	public static final int InType_Appointment = 0;
	/** 门店列表页没点餐未预订*/
	public static final int InType_Home_No_Order = 1;
	/** 门店详情*/
	public static final int InType_Shop_Details = 2;
	/** 扫码点菜*/
	public static final int InType_Scan_Dishs = 3;
	/** 就餐中*/
	public static final int InType_Eating_Add_Dishs = 4;
	/** 换样式 */
	public static final int ChangeMode_Have_Pic = 5;
	/** 无消费无点菜扫码入口*/
	public static final int InType_NoConsume_NoDishs_Scan = 6;
	/**
	 * Entry type from the intent's inType extra, or -1 if the extra is absent. It decides which
	 * extras initData reads and which ones showSelectedDishs forwards.
	 */
	private int mIntype;
	/**
	 * Next page to request. It is reset to 1 on a refresh and increased after each page that loads
	 * successfully.
	 */
	private int pageNum = 1;//第几页
	private void initData(){
		if(getIntent() != null){
			mIntype = getIntent().getIntExtra("inType", -1);
			switch(mIntype){
			    // This case requires an appointmentInfo extra, because shopId is read directly
			    // from it.
			    case InType_Appointment:
			    {
			    	mInfo.mAppointmentInfo = (AppointmentInfo) getIntent().getSerializableExtra("appointmentInfo");
			    	mInfo.mShopId = mInfo.mAppointmentInfo.shopId;
			    }
			    break;
			    case InType_Home_No_Order:
			    {
			    	mInfo.mShopId = getIntent().getLongExtra("shopId", -1);
			    	mInfo.mTableId = getIntent().getLongExtra("tableId", -1);
			    }
			    break;
			    // Case order does not matter in a Java switch. default catches values with no case
			    // of their own, such as InType_Shop_Details, ChangeMode_Have_Pic and -1, and reads
			    // shopId and isBooked (isBooked is 0 if absent).
			    default:
			    {
			    	mInfo.mShopId = getIntent().getLongExtra("shopId", -1);
			    	mInfo.mIsBooked = getIntent().getIntExtra("isBooked", 0);
			    }
			    break;
			    case InType_Scan_Dishs:
			    {
			    	mInfo.mShopId = getIntent().getLongExtra("shopId", -1);
			    	mInfo.mTableId = getIntent().getLongExtra("tableId", -1);
			    }
			    break;
			    case InType_Eating_Add_Dishs:
			    {
			     	mInfo.mShopId = getIntent().getLongExtra("shopId", -1);
				    mInfo.mTableId = getIntent().getLongExtra("tableId", -1);
				    mInfo.mOrderNo = getIntent().getStringExtra("orderNo");
			    }
			    break;
			    case InType_NoConsume_NoDishs_Scan:
			    {
			     	mInfo.mShopId = getIntent().getLongExtra("shopId", -1);
				    mInfo.mTableId = getIntent().getLongExtra("tableId", -1);
				    mInfo.mOrderNo = getIntent().getStringExtra("orderNo");
				    // bookedPeople defaults to 1 when the extra is absent.
				    mInfo.mBookedPeople = getIntent().getIntExtra("bookedPeople", 1);
			    }
			    break;
			}
		}
		// Selections from a previous visit are dropped before the child lists are shown.
		MyApplication.getOrderDishsFragmentInfo().clearSelectedDishMap();
		String mode = StoragePreference.ShareInstance().get("dishSelecetShowMode");
		// The no-picture list is always started. When the stored mode is null or anything other
		// than "1", the picture list is started too and every other child is hidden. So mode "1"
		// leaves only the no-picture list visible.
		startShowFragment(OrderDishsNoPicFragment.newIntence(), getIntent());
		if(mode == null || !"1".equals(mode)){
			startShowFragment(OrderDishsPicFragment.newIntence(), getIntent());
			hideAllFragmentsNotClassName(OrderDishsPicFragment.newIntence().getClass().getName());
		}
	}
	
	public void back(){
		finishFragment();
	}
	
	@OnClick({
			R.id.com_title_back,
			2131165387,
			2131165706})
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.com_title_back:
			finishFragment();
			break;
			case R.id.order_dishs_selected_lin:
				showSelectedDishs();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// After closing, the back key is consumed by returning true. Other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishFragment();
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	public void showSelectedDishs(){
		// When the user is not logged in, only the login flow starts and nothing else happens on
		// this tap.
		if(!MyApplication.isLogin()){
		    MyApplication.Login(getBaseActivity(), null);
		}else{
			Intent intent = new Intent();
			// The appointment, home, shop-details and eating entries launch directly and return.
			// The two scan entries fall through to the shared block after the switch, with
			// InType_NoConsume_NoDishs_Scan adding orderNo and bookedPeople first. Any other type
			// returns without opening anything.
			switch(mIntype){
			    case InType_Appointment:
			    {
			    	intent.putExtra("dishsSelected", mSelectedDishMap);
					intent.putExtra("appointmentInfo", mInfo.mAppointmentInfo);
					intent.putExtra("inType", mIntype);
					// Every entry type uses request code 0.
					startFragmentForResult(getBaseFragmentActivity(), OrderDishsSelectedFragment.newIntence(), intent, 0);
			    }
			    return;
			    case InType_Home_No_Order:
			    {
			    	intent.putExtra("dishsSelected", mSelectedDishMap);
					intent.putExtra("appointmentInfo", mInfo.mAppointmentInfo);
					intent.putExtra("inType", mIntype);
					intent.putExtra("shopId", mInfo.mShopId);
					intent.putExtra("tableId", mInfo.mTableId);
					startFragmentForResult(getBaseFragmentActivity(), OrderDishsSelectedFragment.newIntence(), intent, 0);
			    }
			    return;
			    case InType_Shop_Details:
			    {
			    	intent.putExtra("dishsSelected", mSelectedDishMap);
					intent.putExtra("inType", mIntype);
				    intent.putExtra("shopId", mInfo.mShopId);
				    intent.putExtra("isBooked", mInfo.mIsBooked);
					startFragmentForResult(getBaseFragmentActivity(), OrderDishsSelectedFragment.newIntence(), intent, 0);
			    }
			    return;
			    case InType_Scan_Dishs:
			    break;
			    case InType_Eating_Add_Dishs:
			    {
			    	intent.putExtra("dishsSelected", mSelectedDishMap);
					intent.putExtra("inType", mIntype);
					intent.putExtra("shopId", mInfo.mShopId);
					intent.putExtra("tableId", mInfo.mTableId);
					intent.putExtra("orderNo", mInfo.mOrderNo);
					startFragmentForResult(getBaseFragmentActivity(), OrderDishsSelectedFragment.newIntence(), intent, 0);
			    }
			    return;
			    case InType_NoConsume_NoDishs_Scan:
			    {
			    	intent.putExtra("orderNo", mInfo.mOrderNo);
			    	intent.putExtra("bookedPeople", mInfo.mBookedPeople);
			    }
			    break;
			    default:
			    return;
			}
			// shared by scan entries: selected dishes, shop and table
			intent.putExtra("dishsSelected", mSelectedDishMap);
			intent.putExtra("inType", mIntype);
			intent.putExtra("shopId", mInfo.mShopId);
			intent.putExtra("tableId", mInfo.mTableId);
			startFragmentForResult(getBaseFragmentActivity(), OrderDishsSelectedFragment.newIntence(), intent, 0);
		}
	}
	
	public void ShowAnimationStart(Animator animator) {
		super.ShowAnimationStart(animator);
	}
	
	public void ShowAnimationEnd(Animator animator) {
		super.ShowAnimationEnd(animator);
		// Loads the data once the slide-in has finished. This pairs with onResume, which skips
		// loading while getShowAnimation() is true.
		getDishsTypeList();
		getDishsList(true);
	}

	public void ShowAnimationUpdate(ValueAnimator animation) {
		super.ShowAnimationUpdate(animation);
    	float va = (Float) animation.getAnimatedValue();
    	// Same slide in from the right with offset width*(1-va). For example, on a 720 px wide
    	// screen, va 0.25 gives 540.
    	ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(getBaseFragmentActivity()) - CommonUtils.getScreenWidth(getBaseFragmentActivity())*va);
	}
	
	public void BackAnimationUpdate(ValueAnimator animation) {
		super.BackAnimationUpdate(animation);
    	float va = (Float) animation.getAnimatedValue();
    	// va falls from 1 to 0 here, so the view slides back out to the right.
    	ViewHelper.setTranslationX(mView, CommonUtils.getScreenWidth(getBaseFragmentActivity()) - CommonUtils.getScreenWidth(getBaseFragmentActivity())*va);
	}
	
	public void finishFragment(){
	    super.finishFragment();
	}

	@Override
	public String getFragmentName() {
		return this.getClass().getSimpleName();
	}
	
	/** 菜品类型*/
	public void getDishsTypeList(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("shopsId", mInfo.mShopId);
		// The data field of the response is parsed as a list of dish types. onError is empty, so a
		// failed request leaves the current type list unchanged.
		MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(), HttpRequest.HttpMethod.POST, "api/shop/search-shop-dish-type.api", param, new String[]{"shopsId"}, new HttpCallback(){
			public void onError(String msg){}
			public void onBack(JSONObject json){
				try {
					List<DishTypesDO> temps = (List<DishTypesDO>) JsonUtil.fromJson(json.getString("data"), new TypeToken<List<DishTypesDO>>(){}.getType());
					// A null parse result leaves the type list and the child fragments untouched.
					if(temps != null){
						// A synthetic first type named 全部 with id "all" is put at the front.
						// getDishsList treats "all" like an empty type and sends no dishtype
						// filter.
						DishTypesDO dishTypesDO = new DishTypesDO();
						dishTypesDO.dishType = "全部";
						dishTypesDO.dishTypeId = "all";
						mInfo.getDishTypeList().clear();
						mInfo.getDishTypeList().add(dishTypesDO);
						mInfo.getDishTypeList().addAll(temps);
						OrderDishsNoPicFragment.UpdateDishsSelected();
				 		OrderDishsPicFragment.UpdateDishsSelected();
					}
				} catch (Exception e) {
					Loggers.e(e.toString());
				}
			}
		});
	}
	
	/** 菜品 */
	public void getDishsList(final boolean isRefresh){
		// The loading indicator shown here is dismissed in both onError and onBack.
		MyApplication.showLoading(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("shopsId", mInfo.mShopId);
		// dishtype is sent only for a real type id. An empty type or "all" requests every dish.
		if(!StringUtils.isEmputy(mInfo.mDishType) && !"all".equals(mInfo.mDishType)){
			param.put("dishtype", mInfo.mDishType);
		}
		// A refresh always asks for page 1. Otherwise the stored next page is used, at 20 dishes
		// per page.
		if(isRefresh){
			pageNum = 1;
		}
		param.put("pageNum", pageNum);
		param.put("numPerPage", 20);
		MyApplication.getHtmlUitls().xUtils(getBaseFragmentActivity(), HttpRequest.HttpMethod.POST, "api/shop/search-shop-dish-list.api", param, new String[]{"shopsId"}, new HttpCallback(){
			public void onError(String msg){
				MyApplication.dismissLoading(getActivity());
				toast(msg);
			}
			public void onBack(JSONObject json){
				MyApplication.dismissLoading(getActivity());
				Loggers.e("getDishsList onBack=" + json.toString());
				try {
					DishListDO temps = (DishListDO) JsonUtil.fromJson(json.getString("data"), new TypeToken<DishListDO>(){}.getType());
					// With no data, the list is emptied, paging restarts and mDishsShowState is
					// set to 1. That is the same value used when every dish has been loaded.
					if(temps == null){
						mInfo.getDishList().clear();
						pageNum = 1;
						MyApplication.getOrderDishsFragmentInfo().mDishsShowState = 1;
				 		OrderDishsNoPicFragment.UpdateDishsSelected();
				 		OrderDishsPicFragment.UpdateDishsSelected();
					}else{
						JSONObject data = new JSONObject(json.getString("data"));
						if(temps != null){
							// On a refresh the old list is replaced; otherwise the new page is
							// appended.
							if(isRefresh){
								mInfo.getDishList().clear();
							}
							mInfo.getDishList().addAll(temps.dataList);
					    	pageNum++;
					    	MyApplication.getOrderDishsFragmentInfo().mDishsShowState = 0;
					    	// State 1 is set only when totalCount equals the loaded size. Example:
					    	// with totalCount 45, the sizes go 20, 40, then 45 after three pages,
					    	// ending with pageNum 4 and state 1. After the first two pages the
					    	// state stays 0.
					    	if(data.getInt("totalCount") == mInfo.getDishList().size()){
					    		MyApplication.getOrderDishsFragmentInfo().mDishsShowState = 1;
					    	}
					 		OrderDishsNoPicFragment.UpdateDishsSelected();
					 		OrderDishsPicFragment.UpdateDishsSelected();
						}
					}
				} catch (Exception e) {
					// Parse and JSON errors are only printed. The list and paging stay as they
					// were, though the loading indicator has already been dismissed.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Optional static listener. UpdateDishsSelected calls it only when one is set and does nothing
	 * otherwise.
	 */
	private static UpdateDishsSelectedListener mUpdateDishsSelectedListener = null;
	public static void UpdateDishsSelected(){
		if(mUpdateDishsSelectedListener != null){
			mUpdateDishsSelectedListener.updateDishsSelected();
		}
	}
	
	/**
	 * Selected dishes keyed by integer. showSelectedDishs passes the map as the dishsSelected
	 * extra.
	 */
	private HashMap<Integer, DishesSelectedDO> mSelectedDishMap;
}
