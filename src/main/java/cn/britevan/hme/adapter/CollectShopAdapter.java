/*
 * Backs a list of favourite shops, with each row showing the shop name, street and an image loaded
 * by Universal Image Loader. Rows are recycled through a ViewHolder kept in the view tag. Tapping
 * the unfavourite icon or its frame calls mineFragment.Fav on the hosting MainActivity with the
 * shop id and row position. setData only swaps the list, and the caller refreshes the view.
 */
package cn.britevan.hme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.MainActivity;
import cn.britevan.hme.model.FavShopDO;
import cn.britevan.hme.utils.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectShopAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<FavShopDO> mList = null;
    /**
     * Must be a MainActivity, because the click listeners cast it to reach mineFragment.
     */
    private Activity activity = null;

    public CollectShopAdapter(LayoutInflater listContainer, List<FavShopDO> list, Activity act) {
        this.mInflater = listContainer;
        this.mList = list;
        this.activity = act;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller triggers the redraw.
     */
    public void setData(List<FavShopDO> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed here, and callers keep their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final copy of the position used by the listeners. They are set again on every bind, so
        // recycled rows target their current shop.
        final int pos = position;
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_collect_shop, parent, false);
            holder = new ViewHolder();
            holder.imageView = ((ImageView) convertView
                    .findViewById(R.id.item_collect_shop_img));
            holder.title = ((TextView) convertView
                    .findViewById(R.id.item_collect_shop_name));
            holder.street = ((TextView) convertView
                    .findViewById(R.id.item_collect_shop_address));

            holder.item_collect_shop_unfav = (ImageView) convertView.findViewById(R.id.item_collect_shop_unfav);
            holder.item_collect_shop_unfav_ly = (FrameLayout) convertView.findViewById(R.id.item_collect_shop_unfav_ly);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This is the same call the dish adapter makes, except that the last argument is 2 instead
        // of 3. The icon and its frame behave the same.
        holder.item_collect_shop_unfav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) activity).mineFragment.Fav(2, mList.get(pos).id, pos, 2);
            }
        });
        holder.item_collect_shop_unfav_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).mineFragment.Fav(2, mList.get(pos).id, pos, 2);
            }
        });
        holder.title.setText(mList.get(position).name);
        holder.street.setText(mList.get(position).street);

        // The imgUrls value is passed straight in as the image URI, and loading is asynchronous
        // with Constants.options_shop.
        ImageLoader.getInstance().displayImage(mList.get(position).imgUrls, holder.imageView, Constants.options_shop);
        return convertView;
    }

    /**
     * Caches each row's child views once, when the row is inflated.
     */
    class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView street;
        TextView spend;
        TextView distance;

        ImageView item_collect_shop_unfav;
        FrameLayout item_collect_shop_unfav_ly;
    }
}
