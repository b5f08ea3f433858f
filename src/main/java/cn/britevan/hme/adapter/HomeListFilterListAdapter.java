/*
 * Feeds one filter list that shows regions, shop types or sort options depending on the show type
 * fixed at construction, with a check mark on the selected row.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.RegionDO;
import cn.britevan.hme.model.ShopTypeDO;
import cn.britevan.hme.model.SortDO;

import java.util.List;

public class HomeListFilterListAdapter extends MyBaseAdapter {

	private List<RegionDO> mRegionData;
	private List<ShopTypeDO> mShopTypeData;
	private List<SortDO> mSortData;
	private LayoutInflater inflater;
	/**
	 * 0 shows mRegionData, 1 mShopTypeData and 2 mSortData; any other value gives a count of zero
	 * and an empty name.
	 */
	private int mShowType = -1;
	private int mSelected = -1;

	public HomeListFilterListAdapter(Context context, int showType) {
		this.inflater = LayoutInflater.from(context);
		this.mShowType = showType;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list for the active type counts as empty, so no rows are requested before its
		// setter has supplied data.
		switch(mShowType){
		case 0:
			if(mRegionData != null){
				count = mRegionData.size();
			}
			break;
		case 1:
			if(mShopTypeData != null){
				count = mShopTypeData.size();
			}
			break;
		case 2:
			if(mSortData != null){
				count = mSortData.size();
			}
			break;
		}
		return count;
	}
	
	/**
	 * The list setters only store the reference and do not notify, so a new list shows after the
	 * next notifyDataSetChanged.
	 */
	public void setRegionData(List<RegionDO> list){
		this.mRegionData = list;
	}
	
	public void setSortData(List<SortDO> list){
		this.mSortData = list;
	}
	
	public void setShopTypeData(List<ShopTypeDO> list){
		this.mShopTypeData = list;
	}
	
	/**
	 * Redraws right away; -1, the initial value, leaves no row checked.
	 */
	public void setSelected(int mSelected) {
		this.mSelected = mSelected;
		this.notifyDataSetChanged();
	}

	public List<RegionDO> getRegionDOData(){
		return mRegionData;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView textView;
		ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_filter, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.filter_name);
			holder.img = (ImageView) convertView.findViewById(R.id.filter_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = "";
		// Sort options show their value field, while regions and shop types show name.
		switch(mShowType){
		case 0:
			name = mRegionData.get(position).name;
			break;
		case 1:
			name = mShopTypeData.get(position).name;
			break;
		case 2:
			name = mSortData.get(position).value;
			break;
		}
		holder.textView.setText(name);
		// Only the row at mSelected shows the check image; hiding it elsewhere matters because a
		// recycled row may still show it from an earlier position.
		if(position == mSelected){
			holder.img.setVisibility(View.VISIBLE);
		}else{
			holder.img.setVisibility(View.GONE);
		}
		return convertView;
	}
}
