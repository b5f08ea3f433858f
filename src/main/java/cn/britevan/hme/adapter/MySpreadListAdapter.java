/*
 * Shows a list of promotion entries, each row showing a nickname with a VIP level icon,
 * contributed points, a level label and an avatar. Rows are reused through a ViewHolder tag, and
 * the caller's list is kept by reference. The page counter is a public field reset through
 * getPageIndex; this adapter handles no clicks.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.SpreadDO;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.UserInfoUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description: 我的推广
 */
public class MySpreadListAdapter extends MyBaseAdapter{
	
	private List<SpreadDO> mData = null;
	private LayoutInflater mInflater;
	private  xUtilsImageLoader mImageLoader;
	private HashMap<View,Integer> mClickHashMap;
	public int perPageCount = 20;
	public int PageIndex = 1;
	
	
	public MySpreadListAdapter(Context context,List<SpreadDO> list){
		super();
		setContext(context);
		mData = list;
		mInflater = LayoutInflater.from(context); 
		mImageLoader = new xUtilsImageLoader(context, R.drawable.default_list_icon, R.drawable.default_list_icon);
		mClickHashMap = new HashMap<View,Integer>();
	}
	
	public int getPageIndex(boolean isInit){
		if(isInit){
			PageIndex = 1;//当数据为初始化为数据，则分页重新开始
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
		if(getContext() == null) {
			return null;
		}
		// Returns null for an index past the end of the list instead of throwing.
		if(mData == null || mData.size() == 0 || mData.size()<= position) return null;
		final ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_my_spread, parent, false);
			holder.icon = (ImageView)convertView.findViewById(R.id.listitem_my_spread_head);
			holder.name = (TextView)convertView.findViewById(R.id.listitem_my_spread_uesrname);
			holder.phone = (TextView)convertView.findViewById(R.id.listitem_my_spread_phone);
			holder.spreadLevel = (TextView)convertView.findViewById(R.id.listitem_my_spread_level);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(mData.get(position).nickName);
		//VIP等级图标
		try{
			Drawable drawable=getContext().getResources().
					getDrawable(UserInfoUtils.getVipDrawable(Integer.parseInt(mData.get(position).vipLevel)));
	        // setCompoundDrawables draws with the bounds already set, so they are fixed to the
	        // drawable's minimum size first.
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), 
	        		drawable.getMinimumHeight());
	        holder.name.setCompoundDrawables(null, null,drawable, null);
	        // Leaves a 3 dp gap, converted to pixels, between the name and the icon.
	        holder.name.setCompoundDrawablePadding(CommonUtils.dip2px(getContext(), 3));
		}catch(Exception e){
			holder.name.setCompoundDrawables(null, null,null, null);
		}
		
		holder.phone.setText("贡献积分:"+
				MoneyUtils.getNoZeroNumber(mData.get(position).integral));
		holder.spreadLevel.setText(mData.get(position).spreadLevel + "级推广");
		String url = mData.get(position).headImage;
		// A null or empty URL shows the default avatar; any other URL loads a round image.
		if(url == null || "".equals(url))
		{
			holder.icon.setImageResource(R.drawable.default_user_header);
			
		} else {
			mImageLoader.displayRoundCenter(holder.icon, url, -1);
		}
			
		
		return convertView;
	}


	class ViewHolder{
		ImageView icon;
		TextView name;
		TextView phone;
		TextView spreadLevel;
	}
	


}
