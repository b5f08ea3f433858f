/*
 * Backs a list of favourite dishes. Each row shows the dish name, shop, price, attention count and
 * an image loaded by Universal Image Loader. Row views are recycled through a ViewHolder stored in
 * the view tag. Tapping the heart icon or its frame calls mineFragment.Fav on the hosting
 * MainActivity with the dish id and row position. setData swaps the list without refreshing, so
 * the caller has to refresh.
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
import cn.britevan.hme.model.FavDishDO;
import cn.britevan.hme.utils.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectDishAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<FavDishDO> mList = null;
    /**
     * Must be a MainActivity, because both click listeners cast it to reach mineFragment.
     */
    private Activity activity = null;

    public CollectDishAdapter(LayoutInflater listContainer, List<FavDishDO> list, Activity act) {
        this.mInflater = listContainer;
        this.mList = list;
        this.activity = act;

    }

    /**
     * Replaces only the reference and does not call notifyDataSetChanged, so the list view redraws
     * only once the caller asks for it.
     */
    public void setData(List<FavDishDO> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed here, and callers read the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final copy captured by the click listeners. Listeners are set again on every bind, so a
        // recycled row always acts on the position it is showing now.
        final int pos = position;


        ViewHolder holder = null;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_collect_dish, parent, false);
            holder = new ViewHolder();
            holder.imageView = ((ImageView) convertView
                    .findViewById(R.id.item_home_img));
            holder.title = ((TextView) convertView
                    .findViewById(R.id.item_collect_dish_name));
            holder.shopname = ((TextView) convertView
                    .findViewById(R.id.item_collect_dish_shopname));
            holder.price = ((TextView) convertView
                    .findViewById(R.id.item_collect_dish_price));
            holder.renqi = ((TextView) convertView
                    .findViewById((R.id.item_collect_dish_renqi)));
            holder.favLy = (FrameLayout) convertView.findViewById(R.id.collect_dish_fav_ly);
            holder.fav = (ImageView) convertView.findViewById(R.id.collect_dish_fav);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon and its surrounding frame make the same call, so a tap on either has the same
        // effect.
        holder.fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) activity).mineFragment.Fav(2, mList.get(pos).id, pos, 3);

            }
        });
        holder.favLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).mineFragment.Fav(2, mList.get(pos).id, pos, 3);
            }
        });
        holder.title.setText(mList.get(position).dishName);
        holder.shopname.setText(mList.get(position).shopName);
        // A vipPrice of 0 means "no member price" and shows the regular price, while any other
        // value shows vipPrice. For example, with vipPrice 0 and unit "份" the text is price
        // followed by "元/份", and with a null or empty unit it is price followed by "元".
        if (mList.get(position).vipPrice == 0) {
            holder.price.setText("" + mList.get(position).price + "元");
            if (mList.get(position).unit != null && !mList.get(position).unit.equals("")) {
                holder.price.setText("" + mList.get(position).price + "元/" + mList.get(position).unit);
            }
        } else {
            holder.price.setText("" + mList.get(position).vipPrice + "元");
            if (mList.get(position).unit != null && !mList.get(position).unit.equals("")) {
                holder.price.setText("" + mList.get(position).vipPrice + "元/" + mList.get(position).unit);
            }
        }

        holder.renqi.setText("" + mList.get(position).attentionNum);
        // Loads the image asynchronously into the recycled ImageView with
        // Constants.options_detail.
        ImageLoader.getInstance().displayImage(mList.get(position).imgUrl, holder.imageView, Constants.options_detail);
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so they are not looked up again on reuse.
     */
    class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView shopname;
        TextView price;
        TextView renqi;

        FrameLayout favLy = null;
        ImageView fav = null;
    }
}
