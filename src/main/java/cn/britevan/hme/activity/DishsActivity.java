/*
 * Hosts the dish-ordering screen. It reads the entry mode and the shop, table, order or
 * appointment extras from the launching Intent into the application-wide OrderDishsFragmentInfo.
 * It then adds a no-picture fragment to one container and, unless the stored display mode is "1",
 * a picture fragment over it. It keeps its own list of added child fragments, newest last, and the
 * show, hide and remove helpers search that list. After initialization it requests dish types and
 * the first page of dishes, writes each response into the shared info, and tells both fragments to
 * refresh through their static UpdateDishsSelected hooks.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseChildFragment;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.fragment.OrderDishsNoPicFragment;
import cn.britevan.hme.fragment.OrderDishsPicFragment;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.interfaces.UpdateDishsSelectedListener;
import cn.britevan.hme.model.AppointmentInfo;
import cn.britevan.hme.model.DishListDO;
import cn.britevan.hme.model.DishTypesDO;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.model.OrderDishsFragmentInfo;
import cn.britevan.hme.utils.HttpCacheUtil;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StoragePreference;
import cn.britevan.hme.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DishsActivity extends OldBaseActivity {

	/**
	 * Entry modes read from the "inType" extra; each one decides which extras initData copies and
	 * which ones showSelectedDishs forwards.
	 */
	public static final int InType_Appointment = 0;//预约
	public static final int InType_Home_No_Order = 1;// 浏览添加菜单
	public static final int InType_Shop_Details = 2;// 餐厅详情
	public static final int InType_Scan_Dishs = 3;// 扫码点菜
	public static final int InType_Eating_Add_Dishs = 4;//用餐加菜
	public static final int InType_NoConsume_NoDishs_Scan = 6; // 无消费 无菜品 扫码点菜
	
	public static final int ChangeMode_Have_Pic = 5;//切换有图模式
	
	/**
	 * Fragments in the order they were added, so the last element is the newest; most lookups
	 * below scan from the end for that reason. Created lazily by getBaseFragments, so reading it
	 * through that getter never yields null.
	 */
	private List<BaseChildFragment> mBaseFragments;//展示的子界面列表 方便在Fragment内部处理activit传递进来的事件
	private HashMap<Integer, DishesSelectedDO> mSelectedDishMap;//点菜后保存的菜品
	private int mIntype ;
	private OrderDishsFragmentInfo mInfo ;

	/**
	 * Container layout id for added fragments; it stays 0 until initView sets it.
	 */
	private int mFragmentContentId = 0;// 展示容器id
	/**
	 * Next page to request from the dish list API. It is reset to 1 on refresh or on an empty
	 * response, and incremented after each page is stored.
	 */
	private int pageNum = 1;
	
	public List<BaseChildFragment> getBaseFragments() {
		if (mBaseFragments == null) {
			mBaseFragments = new ArrayList<BaseChildFragment>();
		}
		return mBaseFragments;
	}
	
	public void addBaseFragment(BaseChildFragment bf) {
		getBaseFragments().add(bf);
	}

	/**
	 * 移除Fragment
	 * 
	 * @param bf
	 */
	public void removeBaseFragment(BaseChildFragment bf) {
		// Scans from the end and removes only the newest entry equal to bf, so an instance added
		// twice keeps its older entry.
		for (int i = getBaseFragments().size() - 1; i >= 0; i--) {
			if (getBaseFragments().get(i).equals(bf)) {
				getBaseFragments().remove(i);
				break;
			}
		}
	}

	/**
	 * 设置activity fragment内容布局
	 * 
	 * @param fragmentContentId
	 */
	public void setFragmentContentId(int fragmentContentId) {
		mFragmentContentId = fragmentContentId;
	}

	@Override
	public int getFragmentContentId() {
		return mFragmentContentId;
	}
	
	/**
	 * 移除并结束Fragment
	 * 
	 * @param bf
	 */
	public void removeAndFinishFragment(BaseChildFragment bf) {
		// The removal is only queued by commit, while the list entry is dropped at once.
		getSupportFragmentManager().beginTransaction().remove(bf).commit();
		removeBaseFragment(bf);
	}

	/**
	 * 展示一个fragment并传值
	 * 
	 * @param bf
	 */
	public void startShowFragment(BaseChildFragment bf , Intent intent) {
		// The Intent is attached before the transaction is built, so it is already set when the
		// fragment is added.
		bf.setIntent(intent);//设置的较早
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Tagged with the class simple name, which is what removeFragment and showFragment match
		// on; two instances of one class share a tag.
		ft.add(getFragmentContentId(), bf, bf.getClass().getSimpleName());
		addBaseFragment(bf);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 展示一个fragment
	 * 
	 * @param bf
	 */
	public void startFragment(BaseChildFragment bf) {
		addBaseFragment(bf);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(getFragmentContentId(), bf, bf.getClass().getSimpleName());
		ft.commit();
		bf.setIsShowAnimation(true);
		// Runs the queued add at once, so the fragment is attached when this method returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * 移除一个fragment
	 * 
	 * @param classSimpleName
	 */
	public void removeFragment(String classSimpleName) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		List<BaseChildFragment> temp = getBaseFragments();
		// Only the newest entry whose class simple name matches is removed, from both the fragment
		// manager and the list.
		for (int i = temp.size() - 1; i >= 0; i--) {
			if (temp.get(i).getClass().getSimpleName()
					.equals(classSimpleName)) {				
				ft.remove(temp.get(i)).commitAllowingStateLoss();
				temp.remove(i);
				break;
			}
		}
	}

	/**
	 * 展示最上边的fragment
	 */
	public void showButtomFragment() {
		// Shows the second non-null entry counting from the newest. The first non-null entry from
		// the end only sets find, and the next one is shown. With [A, B, C] this shows B; with
		// fewer than two non-null entries nothing is shown.
		List<BaseChildFragment> fragments = getBaseFragments();
		if (fragments != null) {
			boolean find = false;
			for (int i = fragments.size() - 1; i >= 0; i--) {
				BaseChildFragment fragment = fragments.get(i);
				if (find) {
					if (fragment != null) {
						Loggers.e("show fragment "
								+ fragment.getClass().getSimpleName());
						getSupportFragmentManager().beginTransaction()
								.show(fragment).commitAllowingStateLoss();
						break;
					}
				} else {
					if (fragment != null) {
						Loggers.e("find " + fragment.getClass().getSimpleName());
						find = true;
					}
				}
			}
		}
	}

	/**
	 * 展示第一个fragment
	 */
	public void showFirstFragment() {
		List<BaseChildFragment> fragments = getBaseFragments();
		if (fragments != null && fragments.size() != 0) {
			// Shows the newest entry, the last in the list; an empty list does nothing.
			getSupportFragmentManager().beginTransaction()
					.show(fragments.get(fragments.size() - 1))
					.commitAllowingStateLoss();
		}
	}

	/**
	 * 展示一个fragment
	 */
	public void showFragment(BaseChildFragment bf) {
		List<BaseChildFragment> fragments = getBaseFragments();
		if (fragments != null) {
			for (int i = fragments.size() - 1; i >= 0; i--) {
				BaseChildFragment fragment = fragments.get(i);
				// Matches by class simple name rather than by instance, so bf only supplies a
				// class, and the newest fragment of that class is shown.
				if (fragment != null
						&& fragment.getClass().getSimpleName()
								.equals(bf.getClass().getSimpleName())) {
					getSupportFragmentManager().beginTransaction()
							.show(fragment).commitAllowingStateLoss();
					return;
				}
			}
		}
	}

	/**
	 * 展示全部的fragment
	 */
	public void showAllFragments() {
		List<BaseChildFragment> fragments = getBaseFragments();
		if (fragments != null) {
			for (int i = fragments.size() - 1; i >= 0; i--) {
				BaseChildFragment fragment = fragments.get(i);
				if (fragment != null) {
					Loggers.e("show fragment "
							+ fragment.getClass().getSimpleName());
					// Each fragment is shown in its own transaction.
					getSupportFragmentManager().beginTransaction()
							.show(fragment).commit();
				}
			}
		}
	}

	 /**
	  * Hides, in one transaction, every listed fragment whose fully qualified class name differs
	  * from className. It compares getName, not the simple name used by the tag-based helpers.
	  */
	 public void hideAllFragmentsNotClassName(String className){
	 
		 List<BaseChildFragment> temp = getBaseFragments();
		 FragmentTransaction  ft = getSupportFragmentManager().beginTransaction();
		 if(temp != null){			 
			 for(int i=0; i<temp.size();i++){
				 if(temp.get(i) != null && !temp.get(i).getClass().getName().equals(className)){
					 ft.hide(temp.get(i));
				 }
			 }
			 ft.commit();
		 }else{
			 Loggers.e("Fragment列表为空");
		 }
	 }
	 
	 /**
	  * Scans from the oldest entry and shows the last non-null fragment before the first one whose
	  * full class name equals className. With [A, B, C] and C's name this shows B. With no match,
	  * the newest non-null entry is shown. If the match is first, nothing is shown.
	  */
	 public void showButtomFragment(String className) {
			List<BaseChildFragment> temp = getBaseFragments();
			FragmentTransaction  ft = getSupportFragmentManager().beginTransaction();
			int index=-1;
			for(int i=0; i<temp.size();i++){
				if(temp.get(i) != null){
					if(temp.get(i).getClass().getName().equals(className)){
						break;
					}else{
						index = i;
					}
				}
			}
			if(index != -1){				
				ft.show(temp.get(index));
				ft.commit();
			}
	}
	
	/**
	 * Static hook for UpdateDishsSelected, which does nothing while this is null; onDestroy clears
	 * it.
	 */
	private static UpdateDishsSelectedListener mUpdateDishsSelectedListener = null;

	public static void UpdateDishsSelected() {
		if (mUpdateDishsSelectedListener != null) {
			mUpdateDishsSelectedListener.updateDishsSelected();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dishs);

		// initView must run first, because initData writes into mInfo and adds fragments into the
		// container id that initView sets.
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUpdateDishsSelectedListener = null;
		mInfo = null;
	}
	
	private void initView() {
		setFragmentContentId(R.id.dishs_fragment_content);
		// The shared info is cleared before use so state from an earlier ordering screen does not
		// carry over; mInfo then points at that same shared object.
		MyApplication.getOrderDishsFragmentInfo().clear();
		mInfo = MyApplication.getOrderDishsFragmentInfo();
	}

	private void initData() {
		if (getIntent() != null) {
			// Yields -1 when the extra is missing, which falls to the default branch.
			mIntype = getIntent().getIntExtra("inType", -1);
			switch (mIntype) {
			case InType_Appointment:
				// Appointment mode needs an appointmentInfo extra; the shop id is taken from it
				// instead of from a shopId extra.
				mInfo.mAppointmentInfo = (AppointmentInfo) getIntent().getSerializableExtra("appointmentInfo");
				mInfo.mShopId =  mInfo.mAppointmentInfo.shopId ;
				break;
			case InType_Home_No_Order:
				mInfo.mShopId = getIntent().getLongExtra("shopId",-1);
				mInfo.mTableId = getIntent().getLongExtra("tableId",-1);
				break;
			// Although placed between the cases, default only handles values with no case of their
			// own, such as InType_Shop_Details or a missing inType; it reads shopId and isBooked.
			default:
				mInfo.mShopId = getIntent().getLongExtra("shopId",-1);
				mInfo.mIsBooked = getIntent().getIntExtra("isBooked", 0);
				break;
			case InType_Scan_Dishs:
				mInfo.mShopId = getIntent().getLongExtra("shopId",-1);
				mInfo.mTableId = getIntent().getLongExtra("tableId",-1);
				break;
			case InType_Eating_Add_Dishs:
				mInfo.mShopId = getIntent().getLongExtra("shopId",-1);
				mInfo.mTableId = getIntent().getLongExtra("tableId",-1);
				mInfo.mOrderNo = getIntent().getStringExtra("orderNo");
				break;
			case InType_NoConsume_NoDishs_Scan:
				mInfo.mShopId = getIntent().getLongExtra("shopId",-1);
				mInfo.mTableId = getIntent().getLongExtra("tableId",-1);
				mInfo.mOrderNo = getIntent().getStringExtra("orderNo");
				// Defaults to 1 person when the extra is absent.
				mInfo.mBookedPeople = getIntent().getIntExtra("bookedPeople", 1) ;
				break;
			}
		}
		MyApplication.getOrderDishsFragmentInfo().clearSelectedDishMap();
		// 从无图模式切换到有图模式
		String showMode = StoragePreference.ShareInstance().get("dishSelecetShowMode" );
		// The no-picture fragment is always added first. The picture fragment is added after it in
		// the same container, unless the stored mode is "1".
		startShowFragment(OrderDishsNoPicFragment.newIntence(),getIntent());
		if (showMode == null  || !"1".equals(showMode)) {
			startShowFragment(OrderDishsPicFragment.newIntence(),getIntent());
		}
	}
	
	@OnClick({ 2131165365, 2131165387, 2131165706 })
	public void ClickMethod(View v){
		// Ids without a case are ignored.
		switch (v.getId()) {
		case R.id.com_title_back:
			Back();
			break;
		case R.id.order_dishs_selected_lin:
			showSelectedDishs();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handled by Back(), and returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 跳转到已经选择的菜品列表
	 */
	public void showSelectedDishs() {
		// When logged out, this opens login and stops. When logged in with no selected dishes, it
		// does nothing. Otherwise it opens OrderDishsSelectedActivity with extras that depend on
		// the entry mode.
		if (!MyApplication.isLogin()) {
			MyApplication.Login(this, null);
		} else if (MyApplication.getOrderDishsFragmentInfo().getSelectedDishMapCount() == 0) {
			return;
		}else {
			Intent intent = new Intent();
			// Each mode forwards inType and dishsSelected plus the ids it read in initData; a mode
			// without a case, such as a missing inType, starts nothing.
			switch (mIntype) {
			case InType_Home_No_Order:// 浏览首页加菜
				intent.putExtra("dishsSelected", mSelectedDishMap);
				intent.putExtra("appointmentInfo", mInfo.mAppointmentInfo);
				intent.putExtra("inType", mIntype);
				intent.putExtra("shopId",  mInfo.mShopId );
				intent.putExtra("tableId",  mInfo.mTableId );
				intent.setClass(this, OrderDishsSelectedActivity.class);
				startActivity(intent);
				break;
			case InType_Shop_Details: //餐厅详情点菜下单
				intent.putExtra("dishsSelected", mSelectedDishMap);
				intent.putExtra("inType", mIntype);
				intent.putExtra("shopId",  mInfo.mShopId );
				intent.putExtra("isBooked", mInfo.mIsBooked);
				intent.setClass(this, OrderDishsSelectedActivity.class);
				startActivity(intent);
				break;
			case InType_Appointment:// 首页预约点菜
				intent.putExtra("dishsSelected", mSelectedDishMap);
				intent.putExtra("appointmentInfo", mInfo.mAppointmentInfo);
				intent.putExtra("inType", mIntype);
				intent.setClass(this, OrderDishsSelectedActivity.class);
				startActivity(intent);
				break;
			case InType_Scan_Dishs:// 餐厅扫码点菜
				intent.putExtra("dishsSelected", mSelectedDishMap);
				intent.putExtra("inType", mIntype );
				intent.putExtra("shopId",  mInfo.mShopId );
				intent.putExtra("tableId" ,  mInfo.mTableId );
				intent.setClass(this, OrderDishsSelectedActivity.class);
				startActivity(intent);
				break;
			case InType_Eating_Add_Dishs:// 用餐加菜
				intent.putExtra("dishsSelected", mSelectedDishMap);
				intent.putExtra("inType", mIntype );
				intent.putExtra("shopId", mInfo.mShopId );
				intent.putExtra("tableId" ,  mInfo.mTableId );
				intent.putExtra("orderNo", mInfo.mOrderNo);
				intent.setClass(this, OrderDishsSelectedActivity.class);
				startActivity(intent);
				break;
			case InType_NoConsume_NoDishs_Scan :// 无消费 无菜品 扫码点菜
				intent.putExtra("orderNo", mInfo.mOrderNo);
				intent.putExtra("bookedPeople", mInfo.mBookedPeople ) ;
				intent.putExtra("dishsSelected", mSelectedDishMap);
				intent.putExtra("inType", mIntype );
				intent.putExtra("shopId", mInfo.mShopId );
				intent.putExtra("tableId" ,  mInfo.mTableId );
				intent.setClass(this, OrderDishsSelectedActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	/**
	 * activity的主线程 初始化完成后调用
	 */
	@Override
	public void initFinish() {
		super.initFinish();
		// Both requests read mShopId, which initData has already filled. The first page is
		// requested with refresh and auto both true, so the cached response is not dropped.
		getDishsTypeList();
		getDishsList(true,true);
	}
	
	/**
	 * 获取菜品类型
	 */
	public void getDishsTypeList() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("shopsId", mInfo.mShopId );
		param.put("loc_cache", "1");
		MyApplication
				.getHtmlUitls()
				.xUtils(this,
						HttpRequest.HttpMethod.POST, "api/shop/search-shop-dish-type.api",
						param, new String[] { "shopsId" }, new HttpCallback() {
							@Override
							public void onError(final String msg) {
								toast(msg);
							}

							@Override
							public void onBack(final JSONObject json) {
								try {
									// The data field is parsed into a list; a parse failure only
									// logs in the catch and leaves the old type list untouched.
									List<DishTypesDO> temps = (List<DishTypesDO>) JsonUtil
											.fromJson(json.getString("data"),
													new TypeToken<List<DishTypesDO>>() {
													}.getType());
									if (temps != null) {
										// A synthetic "all" entry is always placed first, and
										// getDishsList treats the id all as no type filter.
										DishTypesDO dishTypesDO = new DishTypesDO();
										dishTypesDO.dishType = "全部";
										dishTypesDO.dishTypeId = "all";
										mInfo.getDishTypeList().clear();
										mInfo.getDishTypeList().add(dishTypesDO);
										mInfo.getDishTypeList().addAll(temps);
										// Both fragments are refreshed through their static hooks,
										// not through mBaseFragments.
										OrderDishsNoPicFragment.UpdateDishsSelected();
										OrderDishsPicFragment.UpdateDishsSelected();
									}
								} catch (Exception e) {
									Loggers.e(e.toString());
								}
							}
						});
	}

	/**
	 * 获取菜品列表
	 * 
	 * @param isAuto
	 *            是否是自动加载
	 */
	public void getDishsList(final boolean isRefresh, boolean isAuto) {
		// The loading indicator is dismissed in both callbacks.
		MyApplication.showLoading(this);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("shopsId", mInfo.mShopId );
		// A type filter is sent only when mDishType is non-empty by StringUtils.isEmputy and is
		// not the synthetic all; otherwise every dish is requested.
		if (!StringUtils.isEmputy(mInfo.mDishType)
				&& !"all".equals(mInfo.mDishType )) {
			param.put("dishtype", mInfo.mDishType );
		}
		if (isRefresh) {
			pageNum = 1;
		}
		// A manual refresh (isAuto false) removes the cached response for this endpoint before the
		// request, so only automatic loads may reuse it.
		if (isRefresh && !isAuto) {
			HttpCacheUtil.removeHttpCache("api/shop/search-shop-dish-list.api");
		}
		param.put("loc_cache", "1");
		param.put("pageNum", pageNum);
		// Pages hold 20 dishes. pageNum only advances after a page arrives, so a failed request
		// leaves the same page to be asked again.
		param.put("numPerPage", 20);

		MyApplication
				.getHtmlUitls()
				.xUtils(this, HttpRequest.HttpMethod.POST,
						"api/shop/search-shop-dish-list.api", param,
						new String[] { "shopsId" }, new HttpCallback() {
							@Override
							public void onError(final String msg) {
								MyApplication.dismissLoading(DishsActivity.this);
								toast(msg);
							}

							@Override
							public void onBack(final JSONObject json) {
								MyApplication.dismissLoading(DishsActivity.this);
								Loggers.e("getDishsList onBack=" + json.toString());
								try {
									DishListDO temps = (DishListDO) JsonUtil
											.fromJson(json.getString("data"),
													new TypeToken<DishListDO>() {
													}.getType());
									// A null data payload empties the list, resets paging and sets
									// mDishsShowState to 1, the same value used once every dish
									// has loaded.
									if (temps == null) {
										mInfo.getDishList().clear();
										pageNum = 1;
										MyApplication.getOrderDishsFragmentInfo().mDishsShowState = 1;
										OrderDishsNoPicFragment.UpdateDishsSelected();
										OrderDishsPicFragment.UpdateDishsSelected();
									} else {
										JSONObject data = new JSONObject(
												json.getString("data"));
										if (temps != null) {
											// On refresh the list is replaced, otherwise the page
											// is appended; isRefresh is the value captured when
											// the request was made.
											if (isRefresh) {
												mInfo.getDishList().clear();
											}
											mInfo.getDishList().addAll(temps.dataList);
											pageNum++;
											MyApplication.getOrderDishsFragmentInfo().mDishsShowState = 0;
											// The state becomes 1 only when the loaded count
											// equals totalCount exactly. Example: totalCount 45
											// gives 20, 40 and then 45, so only the third response
											// sets 1.
											if (data.getInt("totalCount") == mInfo.getDishList().size()) {
												MyApplication.getOrderDishsFragmentInfo().mDishsShowState = 1;
											}
											OrderDishsNoPicFragment.UpdateDishsSelected();
											OrderDishsPicFragment.UpdateDishsSelected();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	}
}
