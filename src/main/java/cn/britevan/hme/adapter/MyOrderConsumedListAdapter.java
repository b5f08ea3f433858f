/*
 * Shows a list of consumed orders as rows with order details, a reward section and five action
 * buttons. getView inflates a row once, caches its child views in a ViewHolder stored as the row's
 * tag, and refills them on each bind. Each bind also records, in a map keyed by button view, the
 * position that button now shows. Shared click listeners then look up that position and pass it
 * with a ClickType code to the registered OnConsumedMenuClickListener. Callers track paging
 * through perPageCount, PageIndex and getPageIndex.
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
import cn.britevan.hme.model.OrderDO;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;
import cn.britevan.hme.view.QueueScheduleLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the caller's list reference rather than a copy, so changes to that list appear on the next
 * getView.
 */
public class MyOrderConsumedListAdapter extends MyBaseAdapter {
    private LayoutInflater mInflater;
    private List<OrderDO> mData = null;

    private xUtilsImageLoader mImageLoader;

    /**
     * Type codes passed as the first argument of OnMnuClick, one for each row button.
     */
    public static final int ClickType_Share = 0;// 分享
    public static final int ClickType_Speak = 1;// 评价
    public static final int ClickType_OnceEat = 2;// 再来一单
    public static final int ClickType_Acceler = 3;// 返现加速
    public static final int ClickType_Help = 4;// 求帮忙
    /**
     * Maps each button view to the position it was last bound to. Recycled rows overwrite their
     * entries, so the map grows only with the number of inflated rows.
     */
    private HashMap<View, Integer> mClickHashMap;
    private OnConsumedMenuClickListener mOnConsumedMenuClickListener;

    /*****
     * 分页
     */
    public int perPageCount = 20;
    /***
     * 当前页数
     */
    public int PageIndex = 1;

    public boolean isGetData = false;

    /**
     * The image loader is given the same placeholder drawable twice and uses a rounded display
     * when a row has a logo URL.
     */
    public MyOrderConsumedListAdapter(final Context context, List<OrderDO> list) {
        this.setContext(context);
        mData = list;
        this.mInflater = LayoutInflater.from(context);
        mImageLoader = new xUtilsImageLoader(context, R.drawable.defualt_shop_detail, R.drawable.defualt_shop_detail);
        mClickHashMap = new HashMap<View, Integer>();
    }

    /**
     * Clears the button-to-position map after the base cleanup, so clicks after this find no
     * position.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mClickHashMap.clear();
    }

    /**
     * A refresh resets paging to the first page; otherwise the current PageIndex is returned
     * unchanged, and callers advance it themselves.
     */
    public int getPageIndex(boolean isRefresh) {
        if (isRefresh) {
            PageIndex = 1;
        }
        return PageIndex;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null; an out-of-range position still reaches List.get and throws.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Returns null instead of a row when there is no context or the position is past the end
        // of the list.
        if (getContext() == null) {
            return null;
        }
        if (mData == null || mData.size() == 0 || mData.size() <= position) {
            return null;
        }

        final ViewHolder viewHolder;
        // Inflates and looks up children only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_order_list_consumed, parent, false);
            viewHolder.orderNumber = (TextView) convertView.findViewById(R.id.listitem_order_list_consumed_order_number);
            viewHolder.shopLogo = (ImageView) convertView.findViewById(R.id.listitem_order_list_consumed_shop_logo);
            viewHolder.shopName = (TextView) convertView.findViewById(R.id.listitem_order_list_consumed_shop_name);
            viewHolder.appointmentTime = (TextView) convertView.findViewById(R.id.listitem_order_list_consumed_order_apptime);
            viewHolder.eatTime = (TextView) convertView.findViewById(R.id.listitem_order_list_consumed_order_eattime);
            viewHolder.other = (TextView) convertView.findViewById(R.id.listitem_order_list_consumed_other);
            viewHolder.share = convertView.findViewById(R.id.listitem_order_list_consumed_share);
            viewHolder.speak = convertView.findViewById(R.id.listitem_order_list_consumed_speak);
            viewHolder.eated = convertView.findViewById(R.id.listitem_order_list_consumed_eated);
            viewHolder.withCash = (TextView) convertView.findViewById(R.id.listitem_order_list_consumed_witch_cash);
            viewHolder.schedule = (TextView) convertView.findViewById(R.id.listitem_order_list_consumed_schedule);
            viewHolder.acceler = (TextView) convertView.findViewById(R.id.listitem_order_list_consumed_acceler);
            viewHolder.help = (TextView) convertView.findViewById(R.id.listitem_order_list_consumed_help);
            viewHolder.scheduleLayout = (QueueScheduleLayout) convertView.findViewById(R.id.listitem_order_list_consumed_schedule_line);
            viewHolder.backMoneyBody = convertView.findViewById(R.id.listitem_order_list_consumed_back_money_body);
            // Links the progress bar to the percentage text view, so the bar can drive that text.
            viewHolder.scheduleLayout.setShowTextView(viewHolder.schedule);
            // The same listener instances serve every row; the row is told apart only through
            // mClickHashMap.
            viewHolder.share.setOnClickListener(mShareClickListener);
            viewHolder.speak.setOnClickListener(mSpeakClickListener);
            viewHolder.eated.setOnClickListener(mOnceEatClickListener);
            viewHolder.acceler.setOnClickListener(mAccelerClickListener);
            viewHolder.help.setOnClickListener(mHelpClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, new or recycled, so each button maps to the position it currently
        // displays.
        mClickHashMap.put(viewHolder.share, position);
        mClickHashMap.put(viewHolder.speak, position);
        mClickHashMap.put(viewHolder.eated, position);
        mClickHashMap.put(viewHolder.acceler, position);
        mClickHashMap.put(viewHolder.help, position);
        OrderDO orderDO = mData.get(position);

        // Text fields are set only when the value is non-empty, with a fixed label before the
        // order number and both times.
        if (!StringUtils.isEmputy(orderDO.orderNo)) {
            viewHolder.orderNumber.setText("订单编号：" + orderDO.orderNo);
        }
        if (!StringUtils.isEmputy(orderDO.shopName)) {
            viewHolder.shopName.setText(orderDO.shopName);
        }
        if (!StringUtils.isEmputy(orderDO.createTime)) {
            viewHolder.appointmentTime.setText("下单时间：" + orderDO.createTime);
        }
        if (!StringUtils.isEmputy(orderDO.openTime)) {
            viewHolder.eatTime.setText("消费时间：" + orderDO.openTime);
        }
        if (!StringUtils.isEmputy(orderDO.shopLogoUrl)) {
            mImageLoader.displayRoundCenter(viewHolder.shopLogo, orderDO.shopLogoUrl, 2);
        }
        // Builds the dish count and prepaid amount text; with zero dishes and a positive amount,
        // the text starts with the comma part.
        String others = "";
        if (orderDO.bookedNumber > 0) {
            others = "消费" + orderDO.bookedNumber + "菜品";
        }
        if (orderDO.prepayAmount > 0) {
            others += (",金额:" + orderDO.prepayAmount);
        }
        viewHolder.other.setText(others);

        // Currency symbol placed before the reward amount in both reward states.
        String rmb = getContext().getResources().getString(R.string.rmb);
        Loggers.e("订单号=" + orderDO.orderNo + ",返现状态=" + orderDO.rebateStatus + ",返现金额=" + orderDO.rebateAmount);
        // Status 1 shows the reward in green with a green icon, the progress section and the
        // speed-up button.
        if (orderDO.rebateStatus == 1) {// 等待返现
            viewHolder.withCash.setVisibility(View.VISIBLE);

            viewHolder.backMoneyBody.setVisibility(View.VISIBLE);
            viewHolder.acceler.setVisibility(View.VISIBLE);
            viewHolder.withCash.setTextColor(getContext().getResources().getColor(R.color.green_with_cash));
            viewHolder.withCash.setText("等待奖励" + rmb + orderDO.rebateAmount);

            // setCompoundDrawables needs bounds set first, so the icon gets its own minimum width
            // and height.
            Drawable bg = getContext().getResources().getDrawable(R.drawable.green_beg_icon);
            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
            viewHolder.withCash.setCompoundDrawables(bg, null, null, null);
            viewHolder.withCash.setCompoundDrawablePadding(5);

            // The text shows the progress as a percentage, while the bar receives the raw progress
            // and the speed-up value.
            viewHolder.schedule.setText(getRebateProgress(orderDO.rebateProgress) + "%");
            viewHolder.scheduleLayout.show(orderDO.rebateSpeedup, orderDO.rebateProgress);

        } else if (orderDO.rebateStatus == 2) {// 已返现
            // Status 2 shows the amount already given in the common text colour with a red icon,
            // and keeps the progress section but hides the speed-up button.
            viewHolder.withCash.setVisibility(View.VISIBLE);

            viewHolder.withCash.setTextColor(getContext().getResources().getColor(R.color.commmon_text));
            viewHolder.withCash.setText("已奖励" + rmb + orderDO.rebateAmount);

            Drawable bg = getContext().getResources().getDrawable(R.drawable.red_beg_icon);
            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
            viewHolder.withCash.setCompoundDrawables(bg, null, null, null);
            viewHolder.withCash.setCompoundDrawables(bg, null, null, null);
            viewHolder.withCash.setCompoundDrawablePadding(5);

            viewHolder.backMoneyBody.setVisibility(View.VISIBLE);
            viewHolder.acceler.setVisibility(View.GONE);

            viewHolder.schedule.setText(getRebateProgress(orderDO.rebateProgress) + "%");
            viewHolder.scheduleLayout.show(orderDO.rebateSpeedup, orderDO.rebateProgress);

        } else {
            // Any other status hides both the reward text and the progress section.
            viewHolder.withCash.setVisibility(View.GONE);
            viewHolder.backMoneyBody.setVisibility(View.GONE);
        }

        return convertView;
    }

    // 进度(0~1)转为百分数，保留两位小数
    private String getRebateProgress(float input) {
        // Scales a 0 to 1 fraction to hundredths of a percent and truncates it, then divides by
        // 100; 0.875 becomes 8750 and then 87.5 before MoneyUtils.getNoZeroNumber formats it.
        int value = (int) (input * 10000);
        float out = value / 100.0F;
        return MoneyUtils.getNoZeroNumber(out);
    }

    /**
     * Child views of one row, found once at inflation and reused each time the row is recycled.
     */
    class ViewHolder {
        TextView orderNumber;
        ImageView shopLogo;
        TextView shopName;
        TextView appointmentTime;
        TextView eatTime;
        TextView other;
        View share;
        View speak;
        View eated;
        TextView withCash;
        TextView schedule;
        TextView acceler;
        TextView help;
        QueueScheduleLayout scheduleLayout;
        View backMoneyBody;
    }

    /**
     * Each of the five listeners does nothing while no menu listener is registered.
     */
    private View.OnClickListener mShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnConsumedMenuClickListener != null) {
                // The position comes from the map entry written when this button's row was last
                // bound.
                mOnConsumedMenuClickListener.OnMnuClick(ClickType_Share, mClickHashMap.get(v));
            }
        }
    };

    private View.OnClickListener mSpeakClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnConsumedMenuClickListener != null) {
                mOnConsumedMenuClickListener.OnMnuClick(ClickType_Speak, mClickHashMap.get(v));
            }
        }
    };

    private View.OnClickListener mOnceEatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnConsumedMenuClickListener != null) {
                mOnConsumedMenuClickListener.OnMnuClick(ClickType_OnceEat, mClickHashMap.get(v));
            }
        }
    };

    private View.OnClickListener mAccelerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnConsumedMenuClickListener != null) {
                mOnConsumedMenuClickListener.OnMnuClick(ClickType_Acceler, mClickHashMap.get(v));
            }
        }
    };

    private View.OnClickListener mHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnConsumedMenuClickListener != null) {
                mOnConsumedMenuClickListener.OnMnuClick(ClickType_Help, mClickHashMap.get(v));
            }
        }
    };

    /**
     * Replaces any earlier listener; passing null turns off button callbacks.
     */
    public void setOnConsumedMenuClickListener(OnConsumedMenuClickListener mOnConsumedMenuClickListener) {
        this.mOnConsumedMenuClickListener = mOnConsumedMenuClickListener;
    }

    /**
     * Gets one of the ClickType codes and the list position of the row whose button was tapped.
     */
    public interface OnConsumedMenuClickListener {
        void OnMnuClick(int type, int position);
    }

}
