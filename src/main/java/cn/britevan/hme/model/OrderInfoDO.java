/*
 * Holds an order's header as public fields, the form carried in OrderDetailDO beside its dish
 * lines. Strings start empty and numbers zero, so an unset field reads as blank rather than null.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class OrderInfoDO implements Serializable {
    public int bookedNumber = 0;
    public String createTime = "";
    public String enablePaymentType = "";
    public String location = "";
    public String orderNo = "";
    public int orderState = 0;
    public int orderType = 0;
    public int peopleNumber = 0;
    public float prepayAmount = 0.0f;
    public float totalAmount = 0.0f;
    public long shopId = 0L;
    public long tableId = 0L;
    public String shopLogoUrl = "";
    public String shopName = "";
    public String bookedTime = "";
    public int appraiseState = 0;
    public int consumeState = 0;
    public String confirmTime = "";
    public String contact = "";
    public String contactPhone = "";
    public int isNeedRoom = 0;
    public String comment = "";
    public String invoiceTitle = "";
    public String address = "";
    public String shopPhone = "";
}
