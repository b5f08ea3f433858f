/*
 * Binds CollectDishInfo favourites into rows that show a dish image, the dish name and the shop
 * name. Each row also has a cancel control and a tappable content area. Both click listeners are
 * shared by every row. Each time a row is bound, mClickHashMap records which position that row's
 * controls now stand for, and a click looks up that position to report either the collect id or
 * the row index. The public PageIndex and perPageCount fields hold paging state for whoever loads
 * the data.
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
import cn.britevan.hme.model.CollectDishInfo;
import cn.britevan.hme.utils.CommonUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;

import java.util.HashMap;
import java.util.List;

public class MyCollectDishListAdapter extends MyBaseAdapter{

	//listview
	private List<CollectDishInfo> mData=null;//数据
	private LayoutInflater mInflater;//填充器
	/**
	 * These fields are public and are not read anywhere in this adapter.
	 */
	public int perPageCount=20;//每页数量
	public int PageIndex=1;//第一页（不刷新）

    private xUtilsImageLoader mImageLoader;
	private CancelDishCollectListener mListener;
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
	public MyCollectDishListAdapter(Context context,List<CollectDishInfo> listData) {
		// The context is stored in the base class. getView reads it back through getContext and
		// returns no row while it is null.
		setContext(context);
		mData=listData;
		mInflater = LayoutInflater.from(context);
		// 获取图片加载实例
        mImageLoader = new xUtilsImageLoader(context, R.drawable.defualt_shop_detail, R.drawable.defualt_shop_detail);

        // The map is keyed by view instance, so it holds one entry per cancel view and one per
        // content view that has been bound.
        mClickHashMap = new HashMap<View, Integer>();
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

		// No row is built when the context or list is missing, or when the position is outside the
		// list. For example, position 5 with a list of 5 items returns null.
		if (getContext() == null || mData == null || mData.size() == 0
				|| mData.size() <= position) {
			return null;
		}
		
		final ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_my_collect_dish,
					parent, false);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.listitem_my_collect_dish_logo);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.listitem_my_collect_dish_name);
			viewHolder.shopName = (TextView) convertView
                    .findViewById(R.id.listitem_my_collect_dish_shop_name);
			viewHolder.cancel=(TextView) convertView.findViewById(R.id.listitem_my_collect_dish_cancel);
            viewHolder.content=convertView.findViewById(R.id.listitem_my_collect_dish_content);

            // The listeners are attached only when a row is first inflated. They tell rows apart
            // through mClickHashMap, not through the closure.
            viewHolder.cancel.setOnClickListener(mClickListener);
            viewHolder.content.setOnClickListener(mClickListener2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        // This runs on every bind, including recycled rows, so it overwrites the view's old
        // position. A click then resolves to the item this row currently shows.
        mClickHashMap.put(viewHolder.cancel, position);
        mClickHashMap.put(viewHolder.content, position);


		// An empty dishName leaves the name view untouched.
		if(!StringUtils.isEmputy(mData.get(position).dishName))
        viewHolder.name.setText(mData.get(position).dishName);
		
		viewHolder.shopName.setText(mData.get(position).shopName);

        // The first image URL is loaded with the arguments 4f and 3f and a corner value of 3dp,
        // which dip2px converts to pixels for this context.
        mImageLoader.displayRoundBiLiCenter(viewHolder.icon, mData.get(position).getImgUrl(),
                4f,3f, CommonUtils.dip2px(getContext(), 3f));

		return convertView;
	}

    /**
     * listview的数据对应办法
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView shopName;
        TextView cancel;
        View content;
    }

    public void setCancelDishCollectListener(CancelDishCollectListener listener){
        mListener=listener;
    }

    /**
     * 记录adapter一些点击的条目的数据.
     */
    private HashMap<View, Integer> mClickHashMap;

    /**
     * Looks up the clicked view's bound position and passes the collect id of that item to the
     * listener. The item is not removed from mData here.
     */
    private View.OnClickListener mClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mListener!=null){
                long collectId=mData.get(mClickHashMap.get(view)).id;

                mListener.cancel(collectId);
            }
        }
    };

    /**
     * Reports the bound position of the tapped content area to the item-click listener, if one is
     * set.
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
    public interface CancelDishCollectListener{
        /**
         * Receives the id field of the CollectDishInfo whose cancel control was tapped.
         */
        void cancel(long collectId);
    }

    public void setAdapterItemClickListener(AdapterItemClickListener listener){
        itemClickListener=listener;
    }
}
