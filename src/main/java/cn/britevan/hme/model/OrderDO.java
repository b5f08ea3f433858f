/*
 * Holds one order as flat public fields, serializable so it can be passed whole between
 * components; strings start empty and numbers zero, so an unset field reads blank, not null, while
 * the three rebate fields take Java's zero defaults.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class OrderDO implements Serializable {
    public int bookedNumber = 0;
    public String createTime = "";
    public String enablePaymentType = "";
    public String location = "";
    public String orderNo = "";
    public String contact = "";
    public String contactPhone = "";
    public String comment = "";
    public int consumeState = 0;
    public int orderState = 0;
    public int orderType = 0;
    public int peopleNumber = 0;
    public float prepayAmount = 0.0f;
    public long shopId = 0L;
    public long tableId = 0L;
    public String shopLogoUrl = "";
    public String shopName = "";
    public String shopPhone = "";
    public String bookedTime = "";
    public String openTime = "";
    public String confirmTime = "";
    public String rebateAmount = "";
    public int rebateStatus;
    public float rebateSpeedup;
    public float rebateProgress;
}
