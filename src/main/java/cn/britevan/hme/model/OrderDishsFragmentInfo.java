/*
 * Keeps the state of a dish-ordering screen: the shop, table and order it targets, the dish
 * categories and dishes shown, and the dishes picked so far, keyed by an Integer. The three
 * collections are created lazily by their getters, so callers always get a non-null collection,
 * and the other methods read them only through those getters. The totals walk the selected map and
 * sum quantity, or quantity times price through MoneyUtils; the Show variants count only entries
 * whose dishSelectedShow is set. getSelectedAddDishList turns the selection into request maps for
 * adding dishes to an order.
 */
package cn.britevan.hme.model;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// 点餐
public class OrderDishsFragmentInfo implements Serializable {


    public long mShopId = -1;                                              // 商铺id
    public long mTableId = -1;                                             // 桌位id
    public String mOrderNo = "";                                           // 订单号
    public String mDishType = "";                                          // 类别菜品

    public AppointmentInfo mAppointmentInfo;                               // 预约信息

    public int mIntype = -1;                                               // 进入方式
    public int mBookedPeople = 1;                                          // 默认预约人数
    public int mIsBooked = 0;                                              // 是否预定的


    public int mClickTypePosition = 0;                                     // 点击的类
    /**
     * Created on the first getDishTypeList call; clear() nulls it, so the next call starts an
     * empty list.
     */
    private ArrayList<DishTypesDO> mDishTypeList;
    private ArrayList<DishesSelectedDO> mDishList;                           // 菜品
    /**
     * Its keys are Integers chosen by callers, and HashMap iteration order is unspecified, so
     * getSelectedAddDishList returns entries in no fixed order.
     */
    private HashMap<Integer, DishesSelectedDO> mSelectedDishMap;           // 已选菜品

    public int mDishsShowState = 0;                                        // 菜品显示状态


    /**
     * @return 菜品类别集
     */
    public ArrayList<DishTypesDO> getDishTypeList() {
        if (mDishTypeList == null)
            mDishTypeList = new ArrayList<>();
        return mDishTypeList;
    }

    /**
     * @return 菜品集
     */
    public ArrayList<DishesSelectedDO> getDishList() {
        if (mDishList == null)
            mDishList = new ArrayList<>();
        return mDishList;
    }

    /**
     * @return 已选菜品
     */
    public HashMap<Integer, DishesSelectedDO> getSelectedDishMap() {
        if (mSelectedDishMap == null)
            mSelectedDishMap = new HashMap<>();
        return mSelectedDishMap;
    }

    /**
     * Builds one request map per selected dish: each map comes from that dish's
     * getSelectedAddDish, then gets the order number, shop id, current user id and fixed clientNo,
     * dishState and mutifyType values. An empty selection gives an empty list.
     */
    public ArrayList<Map<String, Object>> getSelectedAddDishList(String orderNo, long shopId) {
        ArrayList<Map<String, Object>> temps = new ArrayList<>();
        for (int key : getSelectedDishMap().keySet()) {
            Map<String, Object> map = getSelectedDishMap().get(key).getSelectedAddDish();
            map.put("orderNo", orderNo);
            map.put("clientNo", "1003");
            map.put("shopId", shopId);
            map.put("dishState", "0");
            map.put("mutifyType", "0");
            map.put("userId", MyApplication.getUserInfo().getUserId());
            temps.add(map);
        }
        return temps;
    }

    /**
     * 清空已点菜品
     */
    public void clearSelectedDishMap() {
        // Empties the selection but keeps the map object; clear() below does not touch the
        // selection.
        getSelectedDishMap().clear();
    }

    /**
     * 得到已选菜品中菜品数量
     *
     * @return int
     */
    public int getSelectedDishMapCount() {
        // Sums quantity over all selected entries, so a dish picked three times counts as 3; an
        // empty selection gives 0. Each call also writes the count to the error log.
        int count = 0;
        for (int key : getSelectedDishMap().keySet()) {
            DishesSelectedDO d = getSelectedDishMap().get(key);
            count += d.quantity;
        }
        Loggers.e("getDishCount " + count);
        return count;
    }

    /**
     * 得到已选菜品中金额
     *
     * @return double
     */
    public double getSelectedDishMapSumMoney() {
        // Adds quantity × price for each entry through MoneyUtils rather than plain double
        // arithmetic; e.g. 2 of a 12.5 dish and 1 of an 8 dish give 25 + 8 = 33. An empty
        // selection gives 0.
        double sumMoney = 0;
        for (int key : getSelectedDishMap().keySet()) {
            DishesSelectedDO d = getSelectedDishMap().get(key);
            double m = MoneyUtils.mul(d.quantity, d.getPrice());
            sumMoney = MoneyUtils.add(sumMoney, m);
        }
        return sumMoney;
    }

    /**
     * 得到已选菜品中显示的菜品数量
     *
     * @return int
     */
    public int getSelectedDishMapCountShow() {
        // Like getSelectedDishMapCount but skips hidden entries: a shown entry of quantity 2 plus
        // a hidden one of quantity 4 gives 2.
        int count = 0;
        for (int key : getSelectedDishMap().keySet()) {
            DishesSelectedDO d = getSelectedDishMap().get(key);
            if (d.dishSelectedShow)
                count += d.quantity;
        }
        Loggers.e("getDishCount " + count);
        return count;
    }

    /**
     * 得到已选菜品中显示的菜品金额
     *
     * @return double
     */
    public double getSelectedDishMapSumMoneyShow() {
        // Money total over shown entries only; it equals getSelectedDishMapSumMoney once
        // initDishSelectedShow has run.
        double sumMoney = 0;
        for (int key : getSelectedDishMap().keySet()) {
            DishesSelectedDO d = getSelectedDishMap().get(key);
            if (d.dishSelectedShow) {
                double m = MoneyUtils.mul(d.quantity, d.getPrice());
                sumMoney = MoneyUtils.add(sumMoney, m);
            }
        }
        return sumMoney;
    }

    /**
     * 将所有已选菜品设为显示
     */
    public void initDishSelectedShow() {
        // Marks every selected entry as shown, after which the Show totals match the plain totals.
        for (int key : getSelectedDishMap().keySet()) {
            DishesSelectedDO d = getSelectedDishMap().get(key);
            d.dishSelectedShow = true;
        }
    }


    /**
     * Resets shop, table, order, entry mode, appointment and view state and drops the category and
     * dish lists, which the getters recreate empty. mBookedPeople, mIsBooked and the selected map
     * stay as they are; call clearSelectedDishMap to empty the selection.
     */
    public void clear() {
        mDishTypeList = null;
        mDishList = null;

        mShopId = -1;
        mTableId = -1;
        mOrderNo = "";
        mDishType = "";
        mIntype = -1;
        mAppointmentInfo = null;
        mClickTypePosition = 0;
        mDishsShowState = 0;
    }


}
