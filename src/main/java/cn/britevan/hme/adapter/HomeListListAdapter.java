/*
 * Binds shop records to list rows showing name, featured dishes, distance from the user, average
 * spend, a rebate marker and a logo, and reports row taps with the row's position.
 * getPageIndex(true) resets PageIndex to 1 for a refresh.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.interfaces.AdapterItemClickListener;
import cn.britevan.hme.model.ShopDO;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.MapUtil;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;

import com.baidu.mapapi.utils.DistanceUtil;

import java.util.HashMap;
import java.util.List;

public class HomeListListAdapter extends MyBaseAdapter {

	private List<ShopDO> mData = null;
	private xUtilsImageLoader mImageLoader;

	public int perPageCount = 20;
	public int PageIndex = 1;
	
	/**
	 * Maps each row's content view to the position it was last bound to; getView updates it on
	 * every bind so recycled rows report their current position.
	 */
	private HashMap<View, Integer> mClickMap;

	public HomeListListAdapter(Context context, List<ShopDO> shopDOList) {
		setContext(context);
		this.mData = shopDOList;
		mClickMap = new HashMap<View, Integer>();
		mImageLoader = new xUtilsImageLoader(context,R.drawable.defualt_shop_detail,R.drawable.defualt_shop_detail);
	}

	public int getPageIndex(boolean flag) {
		// 刷新
		if (flag) {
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
		// Returns null when there is no context or the position is outside the data; otherwise a
		// row is inflated, or the recycled one is reused through its ViewHolder.
		View v = null;
		if (getContext() == null) {
		} else if (mData == null || mData.size() == 0 || mData.size() <= position) {
		} else {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				v = View.inflate(getContext(), R.layout.listitem_homelist, null);
				holder.icon = (ImageView) v.findViewById(R.id.homelist_listitem_icon);
				holder.name = (TextView) v.findViewById(R.id.homelist_listitem_shopname);
				holder.dishs = (TextView) v.findViewById(R.id.homelist_listitem_dishs);
				holder.money = (TextView) v.findViewById(R.id.homelist_listitem_money);
				holder.distance = (TextView) v.findViewById(R.id.homelist_listitem_distance_text);
				holder.withCash = (TextView) v.findViewById(R.id.homelist_listitem_withcash);
				holder.lin2 = v.findViewById(R.id.homelist_listitem_lin2);
				holder.content = v.findViewById(R.id.homelist_listitem_content);
				
				// The click listener is attached once, when the row is created; the position it
				// reports comes from mClickMap, not from the listener.
				holder.content.setOnClickListener(clickListener);
				
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			mClickMap.put(holder.content, position);

			// 商家名称
			if (!StringUtils.isEmputy(mData.get(position).shopName)) {
				holder.name.setText(mData.get(position).shopName);
			} else {
				holder.name.setText("");
			}
			// 特色菜品
			if (!StringUtils.isEmputy(mData.get(position).disheNames)) {
				holder.dishs.setText("特色菜品：" + mData.get(position).disheNames);
			} else {
				holder.dishs.setText("特色菜品：");
			}
			// 商家位置
			if (!StringUtils.isEmputy(mData.get(position).location)
					&& !StringUtils.isEmputy(MyApplication.getUserInfo().getBaiduLocation())) {
				// Metres from DistanceUtil become whole tenths of a kilometre, truncated: 2350
				// gives 23 and shows 2.3, while 3000 gives 30 and, since 30 % 10 is 0, shows 3
				// with no decimal.
				int dis = (int) (DistanceUtil.getDistance(MapUtil.getLatLng(mData.get(position).location),
						MapUtil.getLatLng(MyApplication.getUserInfo().getBaiduLocation())) / 1000.0 * 10);
				if (dis % 10 == 0) {
					holder.distance.setText("距您" + dis / 10 + "公里");
				} else {
					holder.distance.setText("距您" + dis / 10.0f + "公里");
				}
				holder.lin2.setVisibility(View.VISIBLE);
			} else {
				// The distance row is hidden when either the shop's or the user's location string
				// is empty.
				holder.lin2.setVisibility(View.GONE);
			}
			// A zero or negative perConsume shows only the label, with no amount.
			if (mData.get(position).perConsume > 0) {
				holder.money.setText("人均消费：" + mData.get(position).perConsume);
			} else {
				holder.money.setText("人均消费：");
			}
			// The withCash marker shows for any non-zero integer rebate rate.
			if (mData.get(position).getIntRebateRate() != 0) {
				holder.withCash.setVisibility(View.VISIBLE);
			} else {
				holder.withCash.setVisibility(View.GONE);
			}
			try {
				if (!StringUtils.isEmputy(mData.get(position).shopLogoUrl)) {
					// shopLogoUrl may hold several comma-separated URLs, and only the first is
					// loaded; an OutOfMemoryError from loading is caught and printed so the row is
					// still returned.
					String[] urls = mData.get(position).shopLogoUrl.split(",");
					if (urls.length > 0) {
						mImageLoader.displayRoundBiLiCenter(holder.icon, urls[0], 4f, 3f, CommonUtils.dip2px(getContext(), 3f));
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	private AdapterItemClickListener mListener = null;
	public void setAdapterItemClickListener(AdapterItemClickListener listener){
		this.mListener = listener;
	}

	/**
	 * Passes the stored position of the tapped content view to the listener; taps made while no
	 * listener is set are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mListener != null){
				mListener.itemClick(mClickMap.get(v));
			}
		}
	};

	class ViewHolder {
		View content;
		ImageView icon;
		TextView name;
		TextView dishs;
		TextView money;
		TextView distance;
		TextView withCash;
		View lin2;
	}
}
