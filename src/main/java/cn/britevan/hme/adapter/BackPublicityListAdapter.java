/*
 * Shows rebate records as rows grouped by rebate day, with a date header on the first row of each
 * day and a highlight icon on chosen rows. Two maps keyed by the day string drive this:
 * refreshData records the first row index of each day and refreshMaxDate the row with the largest
 * rebate amount. getView reads them, so after the list changes they must be rebuilt before rows
 * are bound. The show type, fixed at construction, picks the rule: 1 highlights rows with
 * non-empty tags, any other value the top-amount row of each day.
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
import cn.britevan.hme.model.BackPublicityInfo;
import cn.britevan.hme.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class BackPublicityListAdapter extends MyBaseAdapter {

	private List<BackPublicityInfo> mData = null;
	private LayoutInflater mInflater;
	public int perPageCount = 20;
	public int PageIndex = 1;
	/**
	 * Both maps go from day string to row index and getView compares the stored index against the
	 * position being bound.
	 */
	private HashMap<String, Integer> mGroupMap;
	private HashMap<String, Integer> mMaxGroupMap;
	private int mShowType = 1;
	
	public BackPublicityListAdapter(Context context,List<BackPublicityInfo> data,int showType) {
		setContext(context);
		mData = data;
		mInflater = LayoutInflater.from(context);
		mGroupMap = new HashMap<String, Integer>();
		mMaxGroupMap = new HashMap<String, Integer>();
		this.mShowType = showType;
	}
	
	/**
	 * 刷新时将PageIndex重置为1，并返回当前PageIndex
	 * 
	 * @param isRefresh
	 *            是否是刷新数据，true为刷新数据
	 */
	public int getPageIndex(boolean isRefresh) {
		if (isRefresh) {
			PageIndex = 1;
		}
		return PageIndex;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (getContext() == null || mData == null || mData.size() == 0
				|| mData.size() <= position) {
			return null;
		}
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_back_publicity,
					parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.listitem_back_publicity_name);
			holder.moeny = (TextView) convertView.findViewById(R.id.listitem_back_publicity_money);
			holder.number = (TextView) convertView.findViewById(R.id.listitem_back_publicity_number);
			holder.date = (TextView) convertView.findViewById(R.id.listitem_back_publicity_date);
			holder.groupDate = (TextView) convertView.findViewById(R.id.listitem_back_publicity_group_date);
			holder.acceler = (ImageView) convertView.findViewById(R.id.listitem_back_publicity_acceler);
			holder.groupDateLine = convertView.findViewById(R.id.listitem_back_publicity_group_date_line);
			// mShowType never changes after construction, so the icon image is chosen once per
			// inflated row.
			if (mShowType == 1) {
				holder.acceler.setImageResource(R.drawable.back_publicity_acceler);
			} else {
				holder.acceler.setImageResource(R.drawable.back_publicity_max);
			}
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews
			holder = (ViewHolder) convertView.getTag();
		}
		BackPublicityInfo info = mData.get(position);
		if (info.getShopName() != null) {
			holder.name.setText(info.getShopName());
		} else {
			holder.name.setText("");
		}
		
		String rmb = this.getContext().getResources().getString(R.string.rmb);
		if (info.getRebateAmount()!= null) {
			holder.moeny.setText(rmb + info.getRebateAmount());
		} else {
			holder.moeny.setText("");
		}
		
		if (info.getPhone()!= null) {
			holder.number.setText(StringUtils.getStarPhone(info.getPhone()));
		} else {
			holder.number.setText("");
		}
		
		if (info.getConsumeDate()!= null) {
			holder.date.setText(getConsumeDay(info));
		} else {
			holder.date.setText("");
		}
		
		// The stored Integer is unboxed for this comparison, so refreshData must have run over the
		// current list or a missing day throws.
		if (mGroupMap.get(getDay(info)) == position) {
			holder.groupDate.setVisibility(View.VISIBLE);
			holder.groupDateLine.setVisibility(View.VISIBLE);
			if (info.getRebateDate() != null) {
				holder.groupDate.setText(getGroupDay(info));
			} else {
				holder.groupDate.setText("");
			}
		} else {
			holder.groupDate.setVisibility(View.GONE);
			holder.groupDateLine.setVisibility(View.GONE);
		}
		
		if (mShowType == 1) {
			// Null and empty tags count alike: the icon hides and the row uses the plain text
			// color.
			if (info.getTags() == null || "".equals(info.getTags())) {
				holder.acceler.setVisibility(View.GONE);
				setLineTextColor(holder, this.getContext().getResources().getColor(R.color.black_8a));
			} else {
				holder.acceler.setVisibility(View.VISIBLE);
				setLineTextColor(holder, this.getContext().getResources().getColor(R.color.order_back));
			}
		} else {
			// The same unboxing applies here, so this mode needs refreshMaxDate run over the
			// current list.
			if (mMaxGroupMap.get(getDay(info)) != position) {
				holder.acceler.setVisibility(View.GONE);
				setLineTextColor(holder, this.getContext().getResources().getColor(R.color.black_8a));
			} else {
				holder.acceler.setVisibility(View.VISIBLE);
				setLineTextColor(holder, this.getContext().getResources().getColor(R.color.order_back_max));
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView name;
		TextView moeny;
		TextView number;
		TextView date;
		TextView groupDate;
		ImageView acceler;
		View groupDateLine;
		
	}
	
	/**
	 * The group header keeps its own color; only the four row fields are recolored.
	 */
	private void setLineTextColor(ViewHolder holder, int color) {
		holder.name.setTextColor(color);
		holder.number.setTextColor(color);
		holder.date.setTextColor(color);
		holder.moeny.setTextColor(color);
	}
	
	/**
	 * Keeps the first index seen for each day, so days A, A, B give A to 0 and B to 2, and an A
	 * row after B gets no header. A null or empty list returns before clearing, leaving the old
	 * entries.
	 */
	public void refreshData() {
		if (mData == null || mData.size() == 0) {
			return;
		}
		mGroupMap.clear();
		for (int i = 0; i < mData.size(); i++) {
			String day = getDay(mData.get(i));
			if (mGroupMap.get(day) == null) {
				mGroupMap.put(day,i);
			}
		}
	}
	
	/**
	 * On a tie the earlier row keeps the max. Example: amounts 5, 8, 8 on the same day select
	 * index 1. A null amount loses to any non-null amount; a non-numeric amount throws from
	 * parseFloat.
	 */
	public void refreshMaxDate() {
		if (mData == null || mData.size() == 0) {
			return;
		}
		mMaxGroupMap.clear();
		// The first row of a day seeds its entry; later rows of that day compete only when their
		// own amount is non-null. Example: amounts 3, null, 7 on one day seed index 0, skip index
		// 1, then pick index 2 since 7 > 3.
		for (int i = 0; i < mData.size(); i++) {
			String day = getDay(mData.get(i));
			if (mMaxGroupMap.get(day) == null) {
				mMaxGroupMap.put(day,i);
			} else if (mData.get(i).getRebateAmount() != null) {
				int index = mMaxGroupMap.get(day);
				float num =  Float.parseFloat(mData.get(i).getRebateAmount());
				String amount2 = mData.get(index).getRebateAmount();
				if (amount2 == null || num > Float.parseFloat(amount2)) {
					mMaxGroupMap.put(day,i);
				}
			}
		}
	}
	
	/**
	 * Takes the text before the first space of the rebate date, so a value shaped yyyy-MM-dd
	 * HH:mm:ss yields yyyy-MM-dd. A null record or rebate date gives the empty string, which puts
	 * all such rows in one group.
	 */
	private String getDay(BackPublicityInfo info) {
		if (info == null || info.getRebateDate() == null) {
			return "";
		}
		return info.getRebateDate().split(" ")[0];
	}
	
	/**
	 * Same split on the consume date, then dashes become slashes: yyyy-MM-dd becomes yyyy/MM/dd.
	 */
	private String getConsumeDay(BackPublicityInfo info) {
		if (info == null || info.getConsumeDate() == null) {
			return "";
		}
		String[] arr = info.getConsumeDate().split(" ");
		if (arr == null) {
			return "";
		}
		return arr[0].replace("-", "/");
	}
	
	/**
	 * Splits the rebate day on dashes; with at least three parts it becomes year, month and day
	 * joined by the 年, 月 and 日 markers plus the 【奖】 suffix, otherwise the day text is returned
	 * unchanged.
	 */
	private String getGroupDay(BackPublicityInfo info) {
		if (info == null || info.getConsumeDate() == null) {
			return "";
		}
		String day = getDay(info);
		String[] arr = day.split("-");
		if (arr.length >= 3) {
			day = arr[0] + "年" + arr[1] + "月" + arr[2] + "日【奖】";
		}
		return day;
	}
}
