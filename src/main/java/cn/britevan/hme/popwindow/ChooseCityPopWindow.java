/*
 * Top-anchored list popup for picking a province, then a city within it, then an area within that
 * city, one level per showCity call. showCity loads the rows for the requested level from CityDB,
 * filtered by the current parent selection, and puts them in a single ListView. Tapping a row
 * updates the selection, clears the levels below it, passes all three values to the listener and
 * dismisses. The selection fields persist across calls, so level 0 must be chosen before level 1,
 * and level 1 before level 2.
 */
package cn.britevan.hme.popwindow;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.britevan.hme.R;
import cn.britevan.hme.adapter.ChooseCityListAdapter;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.model.AreaInfo;
import cn.britevan.hme.model.CityInfo;
import cn.britevan.hme.model.ProvinceInfo;
import cn.britevan.hme.utils.CityDB;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityPopWindow extends ShadowTopPopWindow {
	private View mView;
	private ListView mListView;
	private ChooseCityListAdapter mProvinceAdapter;
	private ChooseCityListAdapter mCityAdapter;
	private ChooseCityListAdapter mAreaAdapter;
	private List<ProvinceInfo> mProvinceData;
	private List<CityInfo> mCityData;
	private List<AreaInfo> mAreaData;
	private ChooseCityPopWindowListener mListener;
	/**
	 * Current selections; a null lower level means it has not been chosen since its parent last
	 * changed.
	 */
	public ProvinceInfo mProvinceInfo;
	public CityInfo mCityInfo;
	public AreaInfo mAreaInfo;
	private CityDB mCityDB;
	/**
	 * Level being shown: 0 province, 1 city, 2 area; -1 until showCity is first called.
	 */
	private int mShowType = -1;

	public interface ChooseCityPopWindowListener {
		public void onChanged(ProvinceInfo provinceInfo, CityInfo cityInfo, AreaInfo areaInfo);
	}

	public ChooseCityPopWindow(OldBaseActivity context) {
		super(context);

		mView = View.inflate(context, R.layout.popwindow_choose_city, null);
		setContentView(mView);
		initView();
        initListener();
	}

	private void initView() {
		mProvinceData = new ArrayList<ProvinceInfo>();
		mCityData = new ArrayList<CityInfo>();
		mAreaData = new ArrayList<AreaInfo>();
		// One adapter per level, with the int choosing which kind of list it renders; showCity
		// swaps them into the same ListView.
		mProvinceAdapter = new ChooseCityListAdapter(getActivity(), 0);
		mCityAdapter = new ChooseCityListAdapter(getActivity(), 1);
		mAreaAdapter = new ChooseCityListAdapter(getActivity(), 2);
		mListView = (ListView)mView.findViewById(R.id.choose_city_listview);
		mCityDB = new CityDB(getActivity());
	}
	
	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the list loaded for mShowType, so the data list and the
					// adapter must come from the same showCity call.
					switch (mShowType) {
						case 0:
							// Tapping the province that is already chosen returns without
							// notifying or dismissing, so the chosen city and area are kept.
							if (mProvinceInfo != null && mProvinceInfo.getProvinceid() == mProvinceData.get(position).getProvinceid()) {
								return;
							}
							
							mProvinceInfo = mProvinceData.get(position);
							// A new province invalidates the levels below it: a chosen city and
							// area both become null before onChanged is called.
							mCityInfo = null;
							mAreaInfo = null;
							break;
						case 1:
							if (mCityInfo != null && mCityInfo.getCityid() == mCityData.get(position).getCityid()) {
								return;
							}
							
							mCityInfo = mCityData.get(position);
							mAreaInfo = null;
							break;
						case 2:
							// Areas have no same-item check, so tapping the current area again
							// still notifies and dismisses.
							mAreaInfo = mAreaData.get(position);
							break;
					}

					if (mListener != null) {
						mListener.onChanged(mProvinceInfo, mCityInfo, mAreaInfo);
					}
					
					dismiss();
				}
			});
	}
	
	public void showCity(int type) {
		// Set before the checks below, so it changes even when the method returns early.
		mShowType = type;
		
		switch (type) {
			case 0: {
				mProvinceData = mCityDB.findCity(ProvinceInfo.class, "");
				mProvinceAdapter.setProvinceData(mProvinceData);
				mListView.setAdapter(mProvinceAdapter);
			}
				break;
			case 1:
				// Without a province the city query has no filter value, so a toast is shown and
				// the popup is not opened.
				if (mProvinceInfo == null) {
                    ((OldBaseActivity) getActivity()).toast("请选择省市");
					return;
				}
				
				mCityData = mCityDB.findCity(CityInfo.class, "provinceid="+mProvinceInfo.getProvinceid());
				mCityAdapter.setCityData(mCityData);
				mListView.setAdapter(mCityAdapter);
				break;
			case 2:
				if (mCityInfo == null) {
                    ((OldBaseActivity) getActivity()).toast("请选择市区");
					return;
				}
				
				mAreaData = mCityDB.findCity(AreaInfo.class, "cityid="+mCityInfo.getCityid());
				mAreaAdapter.setAreaData(mAreaData);
				mListView.setAdapter(mAreaAdapter);
				break;
		}
		

		// Reached for every type except the two early returns, including values outside 0 to 2,
		// which leave the adapter unchanged.
		showTopPop();
	}
	public void setChooseCityPopWindowListener(ChooseCityPopWindowListener listner) {
		mListener = listner;
	}

}
