/*
 * Binds shop records to list rows showing name, flag, spend per person, a distance from the
 * current position and a logo image. The distance is computed only when the shop's location splits
 * into two space-separated numbers and a nonzero longitude is set in Constants. The logo is the
 * first entry of a comma-separated URL list that contains "itype=1".
 */
package cn.britevan.hme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.Util;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<ShopDO> mList = null;

	public HomeAdapter(LayoutInflater inflater, List<ShopDO> list) {
		mInflater = inflater;
		mList = list;
	}

	public void setData(List<ShopDO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_home_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_home_title);
			holder.tag = (TextView) convertView.findViewById(R.id.item_home_tag);
			holder.spend = (TextView) convertView
					.findViewById(R.id.item_home_spend);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mList.get(position).shopName);
		holder.tag.setText(mList.get(position).flag);
		holder.spend.setText(mList.get(position).perConsume + "/人");
		// A Constants.longitude of 0.0 is taken as no position fix, and in that case, or when the
		// location is null or empty, the distance text is cleared.
		if(mList.get(position).location!=null&&!mList.get(position).location.equals("")&&Constants.longitude!=0.0){
			String str[]=mList.get(position).location.split(" ");
			// Only a location with exactly two parts is used. Its numbers are passed in the order
			// they appear, followed by Constants.longitude and Constants.latitude, and a part that
			// is not a number makes parseDouble throw.
			if(str.length==2){
				holder.distance.setText(Util.LantitudeLongitudeDist(Double.parseDouble(str[0]),Double.parseDouble(str[1]), Constants.longitude, Constants.latitude)+"KM");
			}
		}else{
			holder.distance.setText("");
		}
		// pick the first logo URL marked with itype=1
		String url="";
		// If shopLogoUrl is null or no entry contains the marker, the empty url is handed to
		// ImageLoader. For "a.png,b.png?itype=1" the loop stops at "b.png?itype=1".
		if(mList.get(position).shopLogoUrl!=null){
			String[] str=mList.get(position).shopLogoUrl.split(",");
			for(int ii=0,sss=str.length;ii<sss;ii++){
				if(str[ii].indexOf("itype=1")>=0){
					url=str[ii];
					break;
				}
			}
		}
		ImageLoader.getInstance().displayImage(url,
				holder.imageView, Constants.options_shop);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView title, tag, spend,distance;
	}
}
