/*
 * Binds CollectShopInfo favourites into rows that show a shop image, the shop name and an address,
 * plus a cancel control and a tappable content area. The two click listeners are shared by all
 * rows and learn which row was tapped from mClickHashMap. That map is refreshed each time getView
 * binds a row, so a recycled view reports the item it currently shows. Paging state sits in the
 * public PageIndex and perPageCount fields.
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
import cn.britevan.hme.interfaces.AdapterItemClickListener;
import cn.britevan.hme.model.CollectShopInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;

import java.util.HashMap;
import java.util.List;

public class MyCollectShopListAdapter extends MyBaseAdapter{

	//listview
	private List<CollectShopInfo> mData=null;//数据
	private LayoutInflater mInflater;//填充器
	public int perPageCount=20;//每页数量
	/**
	 * These fields are public and are not read anywhere in this adapter.
	 */
	public int PageIndex=1;//第一页（不刷新）

	
	private xUtilsImageLoader mImageLoader;
	private CancelShopCollectListener mListener;
    private AdapterItemClickListener itemClickListener;
	
	// 返回分页索引，刷新时重置为第一页
	public int getPageIndex(boolean isRefresh) {
		// A refresh resets paging to page 1. Otherwise the current PageIndex is returned
		// unchanged.
		if (isRefresh) {
			PageIndex = 1;
		}
		
		return PageIndex;
	}

	/**
	 * @param listData
	 */
	public MyCollectShopListAdapter(Context context,List<CollectShopInfo> listData) {
		// The stored context is needed later by getView, both for its null guard and for the
		// dip2px conversion.
		setContext(context);
		mData=listData;
		mInflater = LayoutInflater.from(context);
		// 获取图片加载实例
		mImageLoader = new xUtilsImageLoader(context, R.drawable.defualt_shop_detail, R.drawable.defualt_shop_detail);

        // This map links each bound cancel or content view to the list position it stands for.
        mClickHashMap=new HashMap<View, Integer>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Returns null instead of a row when the context or data is absent or the position is past
		// the end of the list.
		if (getContext() == null || mData == null || mData.size() == 0
				|| mData.size() <= position) {
			return null;
		}
		
		final ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_my_collect_shop,
					parent, false);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.listitem_my_collect_shop_logo);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.listitem_my_collect_shop_name);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.listitem_my_collect_shop_address);
			viewHolder.cancel=(TextView) convertView.findViewById(R.id.listitem_my_collect_shop_cancel);
            viewHolder.content=convertView.findViewById(R.id.listitem_my_collect_content);

            // Listeners are wired once per inflated row. Recycled rows keep the same listener
            // objects.
            viewHolder.cancel.setOnClickListener(mClickListener);
            viewHolder.content.setOnClickListener(mClickListener2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        // The position is rewritten on every bind, so a recycled view's old entry is replaced by
        // its new row.
        mClickHashMap.put(viewHolder.cancel, position);
        mClickHashMap.put(viewHolder.content, position);

		// An empty name leaves the name view as it is.
		if(!StringUtils.isEmputy(mData.get(position).name))
        viewHolder.name.setText(mData.get(position).name);
		
		viewHolder.address.setText(mData.get(position).getAddress());

        // 设置商铺logo
		if (!StringUtils.isEmputy(mData.get(position).imgUrls)) {

			// imgUrls is a comma-separated list and only its first entry is shown. For example,
			// "a.jpg,b.jpg" loads "a.jpg".
			String url[] = mData.get(position).imgUrls.split(",");
			// split drops trailing empty strings, so an input of only commas, such as ",", gives
			// an empty array and no image is loaded.
			if (url.length > 0)
                mImageLoader.displayRoundBiLiCenter(viewHolder.icon, url[0],
                        4f,3f, CommonUtils.dip2px(getContext(), 3f));
		}
		

		return convertView;
	}

	/**
	 * listview的数据对应办法
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView address;
        TextView cancel;
        View content;
	}

    public void setCancelShopCollectListener(CancelShopCollectListener listener){
        mListener=listener;
    }

    /**
     * 记录adapter一些点击的条目的数据.
     */
    private HashMap<View, Integer> mClickHashMap;

    /**
     * Resolves the tapped cancel view to its position and passes that item's id to the listener.
     * The list itself is not changed here.
     */
    private View.OnClickListener mClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mListener!=null){
                // The position comes from the most recent bind of this view.
                long collectId=mData.get(mClickHashMap.get(view)).id;

                mListener.cancel(collectId);
            }
        }
    };

    /**
     * Forwards the tapped row's position to the item-click listener when one is set.
     */
    private View.OnClickListener mClickListener2=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(itemClickListener!=null)
                itemClickListener.itemClick(mClickHashMap.get(view));
        }
    };

    /**
     * 点击取消收藏接口
     */
    public interface CancelShopCollectListener{
        /**
         * Receives the id field of the CollectShopInfo whose cancel control was tapped.
         */
        void cancel(long collectId);
    }

    public void setAdapterItemClickListener(AdapterItemClickListener listener){
        itemClickListener=listener;
    }
}
