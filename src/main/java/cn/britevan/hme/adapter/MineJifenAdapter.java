/*
 * Binds a list of IntegralFLowDO points-flow records into rows of the item_jifen layout. Each row
 * shows the memo, the formatted creation time and a signed amount. flowtype picks both the sign
 * and the icon. Like the other adapters, it reuses row views through a ViewHolder stored in each
 * row's tag.
 */
package cn.britevan.hme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.model.IntegralFLowDO;
import cn.britevan.hme.utils.TimeTools;
import cn.britevan.hme.utils.Tools;

import java.util.List;

/**
 * 我的积分
 */
public class MineJifenAdapter extends BaseAdapter {
	
	/**
	 * A null list is allowed and makes getCount report zero rows.
	 */
	private LayoutInflater mInflater = null;
	private List<IntegralFLowDO> mList     = null;
	
	public MineJifenAdapter(LayoutInflater inflater, List<IntegralFLowDO> list) 
	{
		mInflater = inflater;
		mList     = list;
	}
	
	/**
	 * 列表数据源
	 * @param list
	 */
	public void setData(List<IntegralFLowDO> list) {
		// Only the reference is replaced. The next getCount or getView call reads the new list.
		mList = list;
	}
	
	@Override
	public int getCount() {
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
		// Child views are looked up once per inflated row and kept in the holder. Recycled rows
		// reuse the holder from their tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_jifen, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_jifen_icon);
			holder.title = (TextView) convertView.findViewById(R.id.item_jifen_title);
			holder.amount = (TextView) convertView.findViewById(R.id.item_jifen_count);
			holder.time = (TextView) convertView.findViewById(R.id.item_jifen_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mList.get(position).memo);
		holder.time.setText(TimeTools.getDateStr(mList.get(position).createtime));
		// flowtype 1 shows a "+" sign with the rebate icon, and flowtype 2 shows a "-" sign with
		// the pay icon. Every other value shows "+" with the reward icon.
		if(mList.get(position).flowtype == 1) { //收入
			// Amounts below 0.1 go through getFloatStr2 and all others through getFloatStr. For
			// example, 0.05 with flowtype 1 is shown as "+" followed by getFloatStr2(0.05). Any
			// negative amount also falls into this first branch.
			if(mList.get(position).amount < 0.1) {
				holder.amount.setText("+" + Tools.getFloatStr2(mList.get(position).amount));
			} else {
				holder.amount.setText("+" + Tools.getFloatStr(mList.get(position).amount));
			}
			holder.imageView.setBackgroundResource(R.drawable.points_rebate);
		} else if(mList.get(position).flowtype == 2) { //支出
			if(mList.get(position).amount < 0.1) {
				holder.amount.setText("-" + Tools.getFloatStr2(mList.get(position).amount));
			} else {
				holder.amount.setText("-" + Tools.getFloatStr(mList.get(position).amount));
			}
			holder.imageView.setBackgroundResource(R.drawable.points_pay);
		} else { //其他
			// This branch uses the same threshold as the other two and differs only in its icon.
			if(mList.get(position).amount < 0.1) {
				holder.amount.setText("+" + Tools.getFloatStr2(mList.get(position).amount));
			} else {
				holder.amount.setText("+" + Tools.getFloatStr(mList.get(position).amount));
			}
			holder.imageView.setBackgroundResource(R.drawable.points_reward);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView distance;
		TextView amount;
		TextView time;
	}

}
