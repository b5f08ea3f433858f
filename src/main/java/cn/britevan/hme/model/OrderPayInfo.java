/*
 * Holds one bill for an order: current and old serial ids, shop, table and user, money amounts and
 * fees kept as strings, whole-bill and payment-state flags, people count, and the dish lines in
 * detail.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderPayInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long serialId;
    public long oldSerialId;
    public String orderNo;
    public long shopId;
    public long userId;
    public String shopName;
    public int tableId;
    public String openTime;
    public String offLinePayMoney;
    public String nonZero;
    public String onlinePayMoney;
    public int isWholeBill;
    public int payState;
    public String shopAreaName;
    public int peopleNumber;
    public String ratePerson;
    public String orderPayMoney;
    public String totalMoney;
    public String mealFee;
    public String roomFee;
    public String serviceFee;
    public String refundMoney;
    public ArrayList<OrderPayDishInfo> detail;
}
