/*
 * Popup that filters shops by region, shop type or sort order, with show choosing which of the
 * three its right list holds. The constructor builds four adapters and wires both lists. It then
 * loads options: regions and shop types arrive through HTTP callbacks that fill the lists and
 * refresh the adapters, while sort options are built at once. A right-list click stores the choice
 * in the public fields, passes all three current choices to the listener and dismisses. Region
 * picking is two-level: the left list browses level-1 regions, and dismiss rolls that browsing
 * back to the last confirmed pair.
 */
package cn.britevan.hme.popwindow;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.HomeListFilterListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.model.ShopTypeDO;
import cn.britevan.hme.model.SortDO;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.Loggers;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地区、分类、排序popwindow
 */
public class ChooseShopFilterPopWindow extends ShadowTopPopWindow {
	
	private View mView;
	private ListView mLeftListView;
	private ListView mRightListView;
	
	private HomeListFilterListAdapter mRegion1Adapter ;
	private HomeListFilterListAdapter mRegion2Adapter ;
	private HomeListFilterListAdapter mShopTypeAdapter;
	private HomeListFilterListAdapter mSortAdapter;
	
	private List<RegionDO> mRegionData1 ;
	private List<RegionDO> mRegionData2 ;
	private List<RegionDO> mRegionDataAll ;
	private List<ShopTypeDO> mShopTypeData ;
	private List<SortDO> mSortData ;
	
	private onSelectedShopFilterListener mListener;
	
	/**
	 * Set only by show; the right-list click handler switches on it to know which adapter and list
	 * a position refers to.
	 */
	private int mShowType = -1; // 0表示选中地区，1表示选中分类，2表示选中排序
	
	private int mLastSelectAreaIndex = 0;//最后一个地区的选择
	/**
	 * 选择的地区
	 */
	public RegionDO mRegionDO;
	
	/**
	 * 选择的分类
	 */
	public ShopTypeDO mShopTypeDO;
	
	/**
	 * 选择的排序
	 */
	public SortDO mSortDO;
	
	/**
	 * mSelectedAreaIndex is the left row being browsed, while mLastSelectAreaIndex and
	 * mLastRightAreaIndex are the pair last confirmed by a right click, which dismiss restores.
	 */
	private int mSelectedAreaIndex = 0;
	private int mLastRightAreaIndex = 0;
	
	public ChooseShopFilterPopWindow(OldBaseActivity context) {
		super(context);
		mView = View.inflate(context, R.layout.popwindow_choose_shop_filter, null);
		setContentView(mView);
		// initView must run first, since the listeners and the loaders below write into the lists
		// and adapters it creates.
		initView();
		initListener();
		getRegionLevel1List();
		getShopTypeList();
		getSortList();
	}

	private void initView() {
		mRegionData1 = new ArrayList<RegionDO>();
		mRegionData2 = new ArrayList<RegionDO>();
		mRegionDataAll = new ArrayList<RegionDO>();
		mShopTypeData = new ArrayList<ShopTypeDO>();
		mSortData = new ArrayList<SortDO>();
		
		// 适配器类型：0地区，1分类，2排序
		mRegion1Adapter = new HomeListFilterListAdapter(getActivity(), 0);
		mRegion2Adapter = new HomeListFilterListAdapter(getActivity(), 0);
		mShopTypeAdapter = new HomeListFilterListAdapter(getActivity(), 1);
		mSortAdapter = new HomeListFilterListAdapter(getActivity(), 2);
		
		mLeftListView = (ListView) mView.findViewById(R.id.choose_shop_filter_left_listview);
		mRightListView = (ListView) mView.findViewById(R.id.choose_shop_filter_right_listview);
	}
	
	private void initListener(){
		mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a left row only rebuilds the right list and commits nothing. If it is
				// the confirmed row, its confirmed child is highlighted again; otherwise no row is
				// highlighted (-1).
				mRegion1Adapter.setSelected(position);
				mSelectedAreaIndex = position;
				mRegion2Adapter.setRegionData(getAreaList2(mRegionData1.get(position)));
				if(mLastSelectAreaIndex == mSelectedAreaIndex){
					mRegion2Adapter.setSelected(mLastRightAreaIndex);
				}else{
					mRegion2Adapter.setSelected(-1);
				}
			}
		});
		
		mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (mShowType) {
					case 0:
						mRegion2Adapter.setSelected(position);
						// Read from the adapter, not mRegionData2, because the right list holds
						// the list built by getAreaList2, whose row 0 is the synthetic "全部" entry.
						mRegionDO = mRegion2Adapter.getRegionDOData().get(position);
						// Confirm the pair, so dismiss below finds the indexes equal and rolls
						// nothing back.
						mLastSelectAreaIndex = mSelectedAreaIndex;
						mLastRightAreaIndex = position;
						break;
						
					case 1:
						mShopTypeAdapter.setSelected(position);
						mShopTypeDO = mShopTypeData.get(position);
						break;
						
					case 2:
						mSortAdapter.setSelected(position);
						mSortDO = mSortData.get(position);
						break;
				}
				// The two kinds not chosen this time keep their earlier values: region and shop
				// type start null until first picked, while the sort starts at the first option.
				if(mListener != null){
					mListener.onSelected(mShowType, mRegionDO, mShopTypeDO, mSortDO);
				}
				dismiss();
			}
		});
	}
	
	/**
	 * 根据所有区域设置二级区域
	 */
	private List<RegionDO> getAreaList2(RegionDO regionDO){
		// Row 0 copies the parent's ids under the name "全部"+name and stands for the whole parent.
		// Every level-2 region whose pid equals the parent's cid follows in stored order. Example:
		// a parent with cid 3 named X gives "全部X", then each region with pid 3.
		List<RegionDO> mteDos = new ArrayList<RegionDO>();
		RegionDO regions = new RegionDO();
		regions.cid = regionDO.cid;
		regions.code = regionDO.code;
		regions.pid = regionDO.pid;
		regions.id = regionDO.id;
		regions.name = "全部"+regionDO.name;
		mteDos.add(regions);
		for (int i = 0; i < mRegionData2.size(); i++) {
			if(mRegionData2.get(i).pid == regionDO.cid){
				mteDos.add(mRegionData2.get(i));
			}
		}
		return mteDos;
	}
	
	@Override
	public void dismiss() {
		// Runs only when a different left row was browsed without a right click: that row's
		// highlight and child list are reset to the confirmed pair before closing.
		if(mSelectedAreaIndex != mLastSelectAreaIndex){
			mRegion1Adapter.setSelected(mLastSelectAreaIndex);
			mSelectedAreaIndex = mLastSelectAreaIndex;
			mRegion2Adapter.setRegionData(getAreaList2(mRegionData1.get(mLastSelectAreaIndex)));
			mRegion2Adapter.setSelected(mLastRightAreaIndex);
		}
		super.dismiss();
	}

	/**
	 * 显示view
	 */
	public void show(int type){
		mShowType = type;
		// The left list is hidden for every type but 0, so shop type and sort show as one list.
		// For a type other than 0, 1 or 2 the right list keeps its previous adapter.
		mLeftListView.setVisibility(View.GONE);
		switch (type) {
			case 0:
				mLeftListView.setVisibility(View.VISIBLE);
				mLeftListView.setAdapter(mRegion1Adapter);
				mRightListView.setAdapter(mRegion2Adapter);
				break;

			case 1:
				mRightListView.setAdapter(mShopTypeAdapter);
				break;
			case 2:
				mRightListView.setAdapter(mSortAdapter);
				break;
		}
		showTopPop();
	}
	
	/**
	 * 设置事件监听
	 */
	public void setOnSelectedShopFilterListener(onSelectedShopFilterListener listener){
		mListener = listener;
	}
	
	/**
	 * 获取一级行政区域信息
	 */
	private void getRegionLevel1List(){
		Map<String, Object> param  = new HashMap<String, Object>();
		param.put("regionLevel ", "0");
    	// The response is one flat list of regions. onError ignores failures, leaving the lists as
    	// they were.
    	MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/region/get-region.api", param, new String[]{"regionLevel "}, new HttpCallback() {
			@Override
			public void onError(String msg) {
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onBack(JSONObject json) {
				try {
					List<RegionDO> temps =(List<RegionDO>) JsonUtil.fromJson(json.getString("data"),new TypeToken<List<RegionDO>>() {}.getType());
					if (temps!=null) {
						mRegionDataAll.clear();
						mRegionDataAll.addAll(temps);
						mRegionData1.clear();
						mRegionData2.clear();
						
						//设置"所有地区"
						RegionDO rDo = new RegionDO();
						rDo.name = "所有地区";
						rDo.code = "all";
						mRegionData1.add(rDo);
						// A region counts as level 2 when its pid equals the cid of any region in
						// the response. Example: A with cid 1 and B with pid 1 puts B in
						// mRegionData2, while A stays level 1 unless some region's cid equals A's
						// pid.
						for (int i = 0; i < temps.size(); i++) {
							RegionDO regionDO = temps.get(i);
							for (int j = 0; j < temps.size(); j++) {
								RegionDO region = temps.get(j);
								if(regionDO.pid == region.cid){
									mRegionData2.add(regionDO);
									break;
								}
							}
						}
						// 刨除二级地区，剩下的作为一级地区
						temps.removeAll(mRegionData2);
						mRegionData1.addAll(temps);
						// The right list is not filled here; it gets data only when a left row is
						// clicked.
						mRegion1Adapter.setRegionData(mRegionData1);
						mRegion1Adapter.notifyDataSetChanged();
					} else {
						Loggers.e("temps is null");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Loggers.e("JSONException ="+e.toString());
				} catch (OutOfMemoryError e) {
					((OldBaseActivity)getActivity()).toast("内存不够用了，请清理内存");
				}
			}
		});
	}
	
	/**
	 * 获取下级行政区域信息
	 */
	private void getRegionLevel2List(String pid){
		Map<String, Object> param  = new HashMap<String, Object>();
		param.put("regionId", pid);
    	MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/region/get-child-region.api", param, new String[]{"regionId"}, new HttpCallback() {
			@Override
			public void onError(String msg) {
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onBack(JSONObject json) {
				try {
					List<RegionDO> temps =(List<RegionDO>) JsonUtil.fromJson(json.getString("data"),new TypeToken<List<RegionDO>>() {}.getType());
					if (temps!=null) {
						// Replaces mRegionData2 with the children of the given id and shows them
						// as they are, so unlike getAreaList2 this list has no "全部" row 0.
						mRegionData2.clear();
						mRegionData2.addAll(temps);
						mRegion2Adapter.setRegionData(mRegionData2);
						mRegion2Adapter.notifyDataSetChanged();
					} else {
						Loggers.e("temps is null");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Loggers.e("JSONException ="+e.toString());
				}
			}
		});
	}
	
	private void getShopTypeList(){
		Map<String, Object> param  = new HashMap<String, Object>();
    	MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/shop/get-shops-type.api", param, new String[]{}, new HttpCallback() {
			@Override
			public void onError(String msg) {
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onBack(JSONObject json) {
				try {
					List<ShopTypeDO> temps =(List<ShopTypeDO>) JsonUtil.fromJson(json.getString("data"),new TypeToken<List<ShopTypeDO>>() {}.getType());
					if (temps!=null) {
						mShopTypeData.clear();
						// Prepending "所有分类" with id -1 keeps right-list positions equal to
						// mShopTypeData indexes, which the right-list click relies on.
						ShopTypeDO sDo = new ShopTypeDO();
						sDo.name = "所有分类";
						sDo.id = -1L;
						mShopTypeData.add(sDo);
						mShopTypeData.addAll(temps);
						mShopTypeAdapter.setShopTypeData(mShopTypeData);
						mShopTypeAdapter.notifyDataSetChanged();
					} else {
						Loggers.e("temps is null");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Loggers.e("JSONException ="+e.toString());
				}
			}
		});
	}
	
    /**
     * 获取排序方式
     */
    private void getSortList(){
    	mSortData.clear();
    	// keys and values are parallel arrays of equal length. The desc flags below are set by
    	// index and assume exactly five entries.
    	String[] keys = new String[]{"DEFAULT","BOOKING","PREFER","DISTANCE","SALES"};
    	String[] values = new String[]{"综合排序","预订优先","优惠优先","离我最近","销量优先"};
    	for (int i = 0; i < keys.length; i++) {
    		SortDO sortDO = new SortDO();
    		sortDO.stringKey = keys[i];
    		sortDO.value = values[i];
    		mSortData.add(sortDO);
		}
    	mSortData.get(0).desc = false;
    	mSortData.get(1).desc = true;
    	mSortData.get(2).desc = true;
    	mSortData.get(3).desc = false;
    	mSortData.get(4).desc = true;
    	// Option 0 is the default and is highlighted, so the listener gets a sort even before one
    	// is picked.
    	mSortDO = mSortData.get(0);
    	mSortAdapter.setSortData(mSortData);
    	mSortAdapter.setSelected(0);
		mSortAdapter.notifyDataSetChanged();
    }

	/**
	 * showType is the value given to show and tells which of the three lists the choice came from.
	 */
	public interface onSelectedShopFilterListener{
		public void onSelected(int showType, RegionDO mRegionDO, ShopTypeDO shopTypeDO, SortDO sortDO);
	}

}
