/*
 * Lists the dishes on a self-service bill with unit price, quantity and line total. The list stays
 * collapsed to the first defualtShowSize rows until showAll is called. Money values are kept as
 * strings and are multiplied and summed through MoneyUtils, both per row and across the whole bill
 * in getDishTotalMoney.
 */
package cn.britevan.hme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyBaseAdapter;
import cn.britevan.hme.model.OrderPayDishInfo;
import cn.britevan.hme.utils.MoneyUtils;

import java.util.List;

public class SelfHelpBillListAdapter extends MyBaseAdapter {

    private List<OrderPayDishInfo> mData = null;
    public  int perPageCount = 20;
    public int PageIndex = 1;
    private LayoutInflater mInflater;
    private boolean isShowAll = false;
    public int defualtShowSize = 5;

    public SelfHelpBillListAdapter(Context context, List<OrderPayDishInfo> list) {
        setContext(context);
        mData = list;
        mInflater = LayoutInflater.from(context);
        isShowAll = false;


    }

    public int getPageIndex(boolean isRefresh) {
        if (isRefresh)
            PageIndex = 1;
        return PageIndex;
    }

    /**
     * A list of at most defualtShowSize entries counts as fully shown, which sets isShowAll for
     * good and makes showAll do nothing. A longer list reports defualtShowSize rows until showAll
     * is called; for example, 8 dishes give 5 rows, then 8.
     */
    @Override
    public int getCount() {
        if (mData == null)
            return 0;
        if (mData.size() <= defualtShowSize) {
        	isShowAll = true;
            return mData.size();
        }
        return isShowAll ? mData.size() : defualtShowSize;
    }

    @Override
    public Object getItem(int arg0) {
        return mData == null ? null : mData.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    /**
     * Expands to the full list and refreshes only on the first call while collapsed; later calls
     * do nothing.
     */
    public void showAll() {
    	if(!isShowAll)
    	{
    		isShowAll = true;
    		notifyDataSetChanged();
    	}
    	
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        // Returns no view when there is no context, no data, or the index is past the end of the
        // list.
        if (getContext() == null || mData == null || mData.size() == 0
                || mData.size() <= index)
            return null;
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.listitem_self_help_bill,
                    arg2, false);
            holder.dishName = (TextView) view
                    .findViewById(R.id.listitem_self_help_bill_dish_name);
            holder.price = (TextView) view
                .findViewById(R.id.listitem_self_help_bill_price);
            holder.count = (TextView) view
                .findViewById(R.id.listitem_self_help_bill_count);
            holder.total = (TextView) view
                .findViewById(R.id.listitem_self_help_bill_total);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.dishName.setText(mData.get(index).dishName);
        String rmb = getContext().getResources().getString(R.string.rmb);
        String price = rmb + mData.get(index).price;
        price = price + "/" + mData.get(index).unit;
        holder.price.setText(price);
        holder.count.setText(mData.get(index).quantityx);
        // The line total is price times quantityx, computed by MoneyUtils.mul and shown after the
        // rmb string.
        String total = MoneyUtils.mul(mData.get(index).price,mData.get(index).quantityx);
        holder.total.setText(rmb + total);
        return view;
    }
    
    /**
     * Sums every dish in mData, not just the rows shown, starting from "0"; an empty list returns
     * "0".
     */
    public String getDishTotalMoney() {
    	String sum = "0";
    	for (int i = 0; i < mData.size(); i++) {
    		String total = MoneyUtils.mul(mData.get(i).price,mData.get(i).quantityx);
    		sum = MoneyUtils.add(sum, total);
    	}
    	return sum;
    }

   

    class ViewHolder {
        TextView dishName;
        TextView price;
        TextView count;
        TextView total;
    }

  
}
