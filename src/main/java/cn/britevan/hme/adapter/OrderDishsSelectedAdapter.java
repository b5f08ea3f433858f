/*
 * Lists the dishes chosen for an order, built from a caller's map of dish id to selection. Dishes
 * of the same type are grouped together, and each type's name appears only above the first dish of
 * that type. initShowList turns the map into mList, and the overridden notifyDataSetChanged reruns
 * it, so every refresh rebuilds the rows from the map. Each row's add/remove control writes a
 * count change or a removal back into both mList and the map. It then reports the totals from
 * MyApplication's order info to the registered DishsSelectedChangeListener.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.DishTypesDO;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.view.AddRemoveView;
import cn.britevan.hme.view.RoundBgView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderDishsSelectedAdapter extends MyBaseAdapter {

    private HashMap<View.OnClickListener, Integer> mClickHashMap;
    private HashMap<Integer, ViewHolder> mMenuHashMap;
    private List<DishesSelectedDO> mList = null;
    /**
     * Map of dish id to selection, supplied by the caller. Rows edit it directly, so the caller's
     * map also receives removals and quantity changes.
     */
    private Map<Integer, DishesSelectedDO> mSelectedData = null;
    private DishsSelectedChangeListener mChangeListener;
    private String mLastDishType = "";

    public OrderDishsSelectedAdapter(Context context,
                                     Map<Integer, DishesSelectedDO> dishs) {
        setContext(context);
        mSelectedData = dishs;
        mList = new ArrayList<DishesSelectedDO>();
        mClickHashMap = new HashMap<View.OnClickListener, Integer>();
        mMenuHashMap = new HashMap<Integer, OrderDishsSelectedAdapter.ViewHolder>();
        initShowList();
    }

    /**
     * Rebuilds mList by walking the map in its key order and keeping only entries whose
     * dishSelectedShow is set, working on the object returned by copyThat. It then fills in
     * dishtypeName on each kept entry.
     */
    private void initShowList() {
        Iterator<Integer> iterator = mSelectedData.keySet().iterator();
        mList.clear();
        while (iterator.hasNext()) {
            int key = iterator.next();
            DishesSelectedDO d = mSelectedData.get(key).copyThat();
            if (d.dishSelectedShow) {
                // insert next to the first dish of the same type
                int insertAt = 0;
                // A dish is inserted just ahead of the first listed dish of its type, or at the
                // front when none of its type is listed yet. Example: with [A1, B1], a new A2
                // lands at index 0, giving [A2, A1, B1]; a new C1 then gives [C1, A2, A1, B1].
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).dishtype.equals(d.dishtype)) {
                        insertAt = i;
                        break;
                    }
                }
                mList.add(insertAt, d);
            }
        }
        String last = "";
        // Dishes of one type are adjacent after the loop above, so comparing each entry with the
        // previous type is enough. A blank dishtypeName later hides the type badge in getView.
        for (int i = 0; i < mList.size(); i++) {
            // only the first dish of each type shows the type name
            if (last.equals(mList.get(i).dishtype)) {
                mList.get(i).dishtypeName = "";
            } else {
                mList.get(i).dishtypeName = getDishTypeName(mList.get(i).dishtype);
            }
            last = mList.get(i).dishtype;
        }
    }

    /**
     * Looks up the name of a dish type; returns the id itself if none matches.
     */
    private String getDishTypeName(String id) {
        // Ids are compared as integers, so "3" matches "03". The "all" entry is skipped before it
        // is parsed, but any other non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        List<DishTypesDO> list = MyApplication.getOrderDishsFragmentInfo()
                .getDishTypeList();
        // Logs every known type before searching; the logging has no effect on the result.
        for (int i = 0; i < list.size(); i++) {
            Loggers.e("id " + list.get(i).dishTypeId + ",name " + list.get(i).dishType);
        }
        for (int i = 0; i < list.size(); i++) {
            if (!"all".equals(list.get(i).dishTypeId)
                    && Integer.parseInt(id) == Integer.parseInt(list.get(i).dishTypeId)) {
                Loggers.e("find id=" + id + ",name=" + list.get(i).dishType);
                return list.get(i).dishType;
            }
        }
        return id;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Rebuilds mList from the selection map before the base class notifies observers. This
     * includes the refresh triggered by a row's remove action.
     */
    public void notifyDataSetChanged() {
        mLastDishType = "";
        initShowList();
        super.notifyDataSetChanged();
    };

    public View getView(int index, View convertView, ViewGroup arg2) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(getContext(),
                    R.layout.listitem_order_dish_selected, null);
            holder = new ViewHolder();
            holder.price = (TextView) view
                    .findViewById(R.id.listitem_order_dish_selected_unitprice);
            holder.dishName = (TextView) view
                    .findViewById(R.id.listitem_order_dish_selected_dishname);
            holder.dishType = (RoundBgView) view
                    .findViewById(R.id.listitem_order_dish_selected_dishtype);
            holder.dishTypeName = (TextView) view
                    .findViewById(R.id.listitem_order_dish_selected_dishtype_name);
            holder.addRemoveView = (AddRemoveView) view
                    .findViewById(R.id.add_remove_view);
            // One listener is created per inflated row and reused when the row is recycled. The
            // index it receives is used as a position in mList, and getView hands each row's
            // current position to the control through setPosition on every bind.
            holder.addRemoveView
                    .setCountChangeListener(new AddRemoveView.CountChangeListener() {

                        @Override
                        public boolean CountChange(int index, boolean toLeft,
                                                   int count) {

                            // toLeft is treated as removal: the dish leaves both the map and
                            // mList, then notifyDataSetChanged rebuilds the list from the map.
                            // Otherwise the new count goes into both the row entry and the map
                            // entry, because a later rebuild reads only from the map.
                            if (toLeft) {
                                mSelectedData.remove(mList.get(index).dishId);

                                mList.remove(index);
                                notifyDataSetChanged();
                            } else {
                                mList.get(index).quantity = count;
                                mSelectedData.get(mList.get(index).dishId).quantity = count;
                            }
                            // The totals come from MyApplication's order info, not from this
                            // adapter. The method returns true on both branches.
                            if (mChangeListener != null) {
                                mChangeListener
                                        .DishsSelectedChange(
                                                MyApplication
                                                        .getOrderDishsFragmentInfo()
                                                        .getSelectedDishMapSumMoney(),
                                                MyApplication
                                                        .getOrderDishsFragmentInfo()
                                                        .getSelectedDishMapCount());
                            }
                            return true;
                        }
                    });
            holder.dishType.setBGColor(getContext().getResources().getColor(
                    R.color.commmon_text));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Records the holder last bound at each position. Because rows are recycled, one holder
        // can be stored under several positions.
        mMenuHashMap.put(index, holder);

        // A blank dishtypeName (every dish except the first of its type) hides the type badge. The
        // name text is set only when the badge is shown.
        if (StringUtils.isEmputy(mList.get(index).dishtypeName)) {
            holder.dishType.setVisibility(View.GONE);
        } else {
            holder.dishType.setVisibility(View.VISIBLE);
            holder.dishTypeName.setText(mList.get(index).dishtypeName);
        }
        holder.addRemoveView.setPosition(index);
        holder.dishName.setText(mList.get(index).dishName);
        // Price line reads as the rmb string, then the price, a slash and the unit.
        holder.price.setText(getContext().getResources().getString(R.string.rmb)
                + mList.get(index).getPrice()
                + "/" + mList.get(index).unit);
        holder.addRemoveView.setShowCountTextView(mList.get(index).quantity);
        return view;
    }

    class ViewHolder {
        TextView dishName;
        TextView price;
        RoundBgView dishType;
        TextView dishTypeName;
        AddRemoveView addRemoveView;
    }

    public void setDishsSelectedChangeListener(
            DishsSelectedChangeListener listener) {
        mChangeListener = listener;

    }

    /**
     * Receives the order's total money and dish count after each change made through a row's
     * control.
     */
    public interface DishsSelectedChangeListener {
        void DishsSelectedChange(double sumMoney, int count);
    }

}
