/*
 * Lists the names of provinces, cities or areas for a location picker, one level per adapter
 * instance. The show type set at construction chooses the source list: 0 provinces, 1 cities, 2
 * areas. The setters only swap list references, and rows read whichever list matches the type.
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
import cn.britevan.hme.model.AreaInfo;
import cn.britevan.hme.model.CityInfo;
import cn.britevan.hme.model.ProvinceInfo;

import java.util.List;

public class ChooseCityListAdapter extends MyBaseAdapter {
	
	private LayoutInflater inflater = null;
	private List<ProvinceInfo> mProvinceData;
	private List<AreaInfo> mAreaData;
	private List<CityInfo> mCityData;

	private int mShowType = -1;

	public ChooseCityListAdapter(Context context, int showType) {
		inflater = LayoutInflater.from(context);
		mShowType = showType;
	}

	@Override
	public int getCount() {
		// An unset list or a show type outside 0 to 2 yields zero rows.
		int count = 0;
		switch (mShowType) {
		case 0:
			if (mProvinceData != null) {
				count = mProvinceData.size();
			}
			break;
		case 1:
			if (mCityData != null) {
				count = mCityData.size();
			}
			break;
		case 2:
			if (mAreaData != null) {
				count = mAreaData.size();
			}
			break;
		}
		return count;
	}

	public void setProvinceData(List<ProvinceInfo> mData2) {
		mProvinceData = mData2;
	}
	
	public void setAreaData(List<AreaInfo> areaData) {
		mAreaData = areaData;
	}
	
	public void setCityData(List<CityInfo> cityData) {
		mCityData = cityData;
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so a selection has to be resolved by position against the list given to
		// the matching setter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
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

		// A show type outside 0 to 2 leaves the text empty; the check image is hidden on every
		// row.
		String tString = "";
		switch (mShowType) {
		case 0:
			tString = mProvinceData.get(position).getProvince();
			break;
		case 1:
			tString = mCityData.get(position).getCity();
			break;
		case 2:
			tString = mAreaData.get(position).getArea();
			break;
		}
		holder.textView.setText(tString);
		holder.img.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		ImageView img;
	}
}
