/*
 * Holds the full record of one order: shop and table identity, booking and contact details, states
 * for order, consumption, payment serial and appraisal, amounts, and location text. Fields take
 * Java defaults, so unset strings are null, unlike the empty-string defaults in OrderInfoDO.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long orderId;
    public long serialId;
    public long shopId;
    public String shopName;
    public String shopLogoUrl;
    public String shopPhone;
    public long tableId;
    public String orderNo;
    public String address;
    public int appraiseState;
    public int bookedNumber;
    public String bookedTime;
    public String comment;
    public int consumeState;
    public int serialPayState;
    public String confirmTime;
    public String contact;
    public String contactPhone;
    public String openTime;
    public String createTime;
    public int orderState;
    public int orderType;
    public int isNeedRoom;
    public String invoiceTitle;
    public int peopleNumber;
    public float prepayAmount;
    public float totalAmount;
    public String shopAreaName;
    public String longlatitude;


}
