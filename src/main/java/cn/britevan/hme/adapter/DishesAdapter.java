/*
 * Backs the ordering menu in DishesActivity. Each row shows a dish with price, points and badges,
 * plus either an add icon or a plus/minus counter. The selection lives in two maps keyed by
 * dishId, one holding the quantity and one the dish object, together with a running unit count.
 * The add, plus and minus taps update these, read the total from DishesActivity.getTotalPrice,
 * change it by one unit price and write it back through setTotalPriceAndDishes. Tapping a picture
 * sends a message to the handler with the row position.
 */
package cn.britevan.hme.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.activity.DishesActivity;
import cn.britevan.hme.model.DishesDO;
import cn.britevan.hme.utils.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishesAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<DishesDO> mList = null;
    private Handler mHandler = null;

    /**
     * Running number of units: each add or plus tap adds one and each minus tap takes one away, so
     * three of one dish count as 3.
     */
    private int count = 0;//总数
    private Activity activity = null;
    /**
     * Maps dishId to quantity, paired with selectedDishObj, which maps dishId to the dish itself.
     * The getters return these live maps, so callers see and change the same state.
     */
    Map<Integer, Integer> selectedDish = new HashMap<Integer, Integer>();
    Map<Integer, DishesDO> selectedDishObj = new HashMap<Integer, DishesDO>();

    public DishesAdapter(Activity act, LayoutInflater listContainer, List<DishesDO> dishList, Handler handler) {
        this.mInflater = listContainer;
        this.mList = dishList;
        this.mHandler = handler;
        this.activity = act;
    }

    public Map<Integer, Integer> getSelectedDish() {
        return selectedDish;
    }

    public Map<Integer, DishesDO> getSelectedDishObj() {
        return selectedDishObj;
    }

    /**
     * Stores the quantity and the dish but raises count by one whatever num is. For example,
     * addDish(5, 3, obj) sets quantity 3 and raises count from 0 to 1.
     */
    public void addDish(int dishid, int num, DishesDO obj) {
        selectedDish.put(dishid, num);
        this.selectedDishObj.put(dishid, obj);
        count++;
    }

    /**
     * Clears the selection and count only. Rows show the change when getView runs again, because
     * nothing is notified here.
     */
    public void clearState() {
        selectedDish.clear();
        selectedDishObj.clear();
        count = 0;
    }

    public void setData(List<DishesDO> list) {
        this.mList = list;
    }

    /**
     * Returns one more than the running count, so a count of 2 gives 3.
     */
    public int getDishCount() {
        return count + 1;
    }

    /**
     * Decrements and returns the new count, with no lower bound.
     */
    public int minus() {
        count--;
        return count;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_dishes, parent, false);
            holder = new ViewHolder();
            holder.pic = (ImageView) convertView
                    .findViewById(R.id.item_home_img);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.add_food);
            holder.tejia = (ImageView) convertView.findViewById(R.id.tejia);
            holder.tuijian = (ImageView) convertView.findViewById(R.id.tuijian);
            holder.addition = (LinearLayout) convertView.findViewById(R.id.addition);
            holder.add = (Button) convertView.findViewById(R.id.item_add);
            holder.minus = (Button) convertView.findViewById(R.id.item_minus);
            holder.count = (TextView) convertView.findViewById(R.id.item_dishes_count);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.bonus = (TextView) convertView.findViewById((R.id.bonus));
            holder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row position is stored as a tag, so the click reads the row shown at tap time. arg1
        // then carries that position, not the dishId.
        holder.pic.setTag(position);
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask the handler to show the picture of this item
                Message msg = Message.obtain();
                msg.what = 1179649;
                msg.arg1 = (Integer) v.getTag();
                mHandler.sendMessage(msg);
            }
        });
        // An unselected dish shows "1", which is the quantity recorded when its add icon is
        // tapped.
        Integer cc = selectedDish.get(mList.get(position).dishId);
        if (cc != null) {
            holder.count.setText("" + cc);
        } else {
            holder.count.setText("1");
        }
        holder.imageView.setTag(position);
        final ViewHolder itemHolder = holder;
        // The first tap on a dish calls select() on the activity, swaps the icon for the counter
        // and records the displayed quantity. It then adds one unit price to the total. For
        // example, a total of 30 with price 12 and vipPrice 0 becomes 42, and count goes from 0 to
        // 1.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DishesActivity) activity).select();
                v.setVisibility(View.GONE);
                itemHolder.addition.setVisibility(View.VISIBLE);

                // The quantity is read back from the TextView, so that text must always hold a
                // plain integer.
                int c = Integer.parseInt(itemHolder.count.getText().toString());
                count++;
                int tag = (Integer) v.getTag();
                selectedDish.put(mList.get(tag).dishId, c);
                selectedDishObj.put(mList.get(tag).dishId, mList.get(tag));
                double totalPrice = ((DishesActivity) activity).getTotalPrice();
                if (mList.get(tag).vipPrice == 0) {
                    totalPrice += mList.get(tag).price;
                } else {
                    totalPrice += mList.get(tag).vipPrice;
                }

                itemHolder.count.setText("" + c);
                ((DishesActivity) activity).setTotalPriceAndDishes(totalPrice, count);
            }
        });
        holder.add.setTag(position);
        // Plus raises both the row quantity and count by one and adds one unit price. For example,
        // text "2" with vipPrice 15 becomes "3" and the total grows by 15.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int c = Integer.parseInt(itemHolder.count.getText()
                        .toString());
                c++;
                count++;
                int tag = (Integer) v.getTag();
                double totalPrice = ((DishesActivity) activity).getTotalPrice();
                if (mList.get(tag).vipPrice == 0) {
                    totalPrice += mList.get(tag).price;
                } else {
                    totalPrice += mList.get(tag).vipPrice;
                }
                itemHolder.count.setText("" + c);
                selectedDish.put(mList.get(tag).dishId, c);
                selectedDishObj.put(mList.get(tag).dishId, mList.get(tag));
                ((DishesActivity) activity).setTotalPriceAndDishes(totalPrice, count);
            }
        });
        holder.minus.setTag(position);
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                int c = Integer.parseInt(itemHolder.count.getText().toString());
                // At a quantity of 1 or less, the dish leaves both maps and the row goes back to
                // the add icon, with the text left at "1". Otherwise the quantity drops by one.
                // Both paths lower count and subtract one unit price, so removing a dish of price
                // 20 takes 20 off the total.
                if (c <= 1) {
                    selectedDish.remove(mList.get(tag).dishId);
                    selectedDishObj.remove(mList.get(tag).dishId);
                    itemHolder.imageView.setVisibility(View.VISIBLE);
                    itemHolder.addition.setVisibility(View.GONE);
                } else {
                    c--;
                    selectedDish.put(mList.get(tag).dishId, c);
                    selectedDishObj.put(mList.get(tag).dishId, mList.get(tag));
                    itemHolder.count.setText("" + c);

                }
                count--;
                // Uses the same unit-price rule as the price label: vipPrice when it is non-zero,
                // otherwise price.
                double totalPrice = ((DishesActivity) activity).getTotalPrice();
                if (mList.get(tag).vipPrice == 0) {
                    totalPrice -= mList.get(tag).price;
                } else {
                    totalPrice -= mList.get(tag).vipPrice;
                }
                ((DishesActivity) activity).setTotalPriceAndDishes(totalPrice, count);
            }
        });
        // A recycled view may still show another dish's counter, so the row state is rebuilt from
        // the map. A quantity above 0 shows the counter, and anything else shows the add icon.
        if (selectedDish.get(mList.get(position).dishId) != null && selectedDish.get(mList.get(position).dishId) > 0) {
            int c = selectedDish.get(mList.get(position).dishId);
            holder.count.setText("" + c);
            holder.imageView.setVisibility(View.GONE);
            holder.addition.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.addition.setVisibility(View.GONE);
        }
        holder.name.setText(mList.get(position).dishName);
        // A vipPrice of 0 shows the regular price, and any other value shows vipPrice. "/unit" is
        // appended only when the unit is neither null nor empty.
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

        // Each badge shows only when its flag is exactly 1, and any other value hides it again for
        // recycled rows.
        if (mList.get(position).dishTejia == 1) {
            holder.tejia.setVisibility(View.VISIBLE);
        } else {
            holder.tejia.setVisibility(View.GONE);
        }
        if (mList.get(position).dishTuijian == 1) {
            holder.tuijian.setVisibility(View.VISIBLE);
        } else {
            holder.tuijian.setVisibility(View.GONE);
        }
        // The dish's amount followed by "积分" fills the points label.
        holder.bonus.setText(mList.get(position).amount + "积分");

        // Loads the picture asynchronously into the recycled ImageView with
        // Constants.options_detail.
        ImageLoader.getInstance().displayImage(mList.get(position).imgUrls, holder.pic, Constants.options_detail);
        return convertView;
    }

    /**
     * Caches each row's child views once, when the row is inflated. The click listeners capture
     * this holder to update the counter and toggle between icon and counter.
     */
    class ViewHolder {
        TextView name;
        ImageView pic;
        ImageView imageView;
        Button add;
        Button minus;
        TextView count;
        LinearLayout addition;
        TextView price;
        TextView bonus;
        ImageView tejia;
        ImageView tuijian;
    }
}
