/*
 * Binds a list of SpreadDO records into rows of the item_expand layout, one row per record. Each
 * row shows an avatar, a level badge, the nickname, a contributed-points line and a level line.
 * getView reuses a row's ViewHolder when the list hands back a recycled view. The only state is
 * the inflater and the record list; the view layer reads that list through getCount and getView.
 */
package cn.britevan.hme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.model.SpreadDO;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.Tools;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推广详情
 */
public class MineExpandAdapter extends BaseAdapter {
	
	/**
	 * Both are set once by the constructor. setData can later replace mList; a null list is
	 * allowed and shows as zero rows.
	 */
	private LayoutInflater mInflater = null;
	private List<SpreadDO> mList     = null;
	
	public MineExpandAdapter(LayoutInflater inflater, List<SpreadDO> list) 
	{
		mInflater = inflater;
		mList     = list;
	}
	
	/**
	 * 列表数据源
	 * @param list
	 */
	public void setData(List<SpreadDO> list) {
		// Only the reference is replaced. getCount and getView use the new list the next time they
		// are called.
		mList = list;
	}
	
	@Override
	public int getCount() {
		// Returns 0 for a null list, so the list view draws no rows instead of dereferencing null.
		return ((mList == null) ? 0 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout and looks up each child view once, then stores the holder
		// in the row's tag. A recycled row gets its holder back from the tag, which saves
		// repeating the findViewById lookups on every bind.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_expand, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_expand_icon);
			holder.levelid = (ImageView) convertView.findViewById(R.id.item_expand_levelid);
			holder.name = (TextView) convertView.findViewById(R.id.item_expand_name);
			holder.jifen = (TextView) convertView.findViewById(R.id.item_expand_jifen);
			holder.level = (TextView) convertView.findViewById(R.id.item_expand_level);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// vipLevel must be a decimal integer string, because parseInt throws on anything else. The
		// parsed number picks the badge drawable, so "3" selects vip3_color.
		int level = Integer.parseInt(mList.get(position).vipLevel);
		switch (level) {
		case 1:
			holder.levelid.setBackgroundResource(R.drawable.vip1_color);
			break;
		case 2:
			holder.levelid.setBackgroundResource(R.drawable.vip2_color);
			break;
		case 3:
			holder.levelid.setBackgroundResource(R.drawable.vip3_color);
			break;
		case 4:
			holder.levelid.setBackgroundResource(R.drawable.vip4_color);
			break;
		case 5:
			holder.levelid.setBackgroundResource(R.drawable.vip5_color);
			break;
		case 6:
			holder.levelid.setBackgroundResource(R.drawable.vip6_color);
			break;
		case 7:
			holder.levelid.setBackgroundResource(R.drawable.vip7_color);
			break;
		case 8:
			holder.levelid.setBackgroundResource(R.drawable.vip8_color);
			break;
		case 9:
			holder.levelid.setBackgroundResource(R.drawable.vip9_color);
			break;
		case 10:
			holder.levelid.setBackgroundResource(R.drawable.vip10_color);
			break;
		// Any level outside 1 to 10, for example 0 or 11, falls back to the level-1 badge.
		default:
			holder.levelid.setBackgroundResource(R.drawable.vip1_color);
			break;
		}
		holder.name.setText(mList.get(position).nickName);
		// The raw integral value goes through Tools.getFloatStr and is shown after a fixed label.
		holder.jifen.setText("贡献积分: " + Tools.getFloatStr(mList.get(position).integral));
		// spreadLevel is joined with a suffix, so a spreadLevel of 2 gives "2级推广".
		holder.level.setText(mList.get(position).spreadLevel + "级推广");
		
		// The image is loaded asynchronously through the shared ImageLoader singleton, using the
		// options held in Constants.options_profile.
		ImageLoader.getInstance().displayImage(mList.get(position).headImage, holder.imageView, Constants.options_profile);
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView imageView;
		ImageView levelid;
		TextView name;
		TextView distance;
		TextView jifen;
		TextView level;
	}

}
