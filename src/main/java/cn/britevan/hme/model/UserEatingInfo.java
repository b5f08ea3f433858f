/*
 * An order number with its shop id, shop name and table id.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class UserEatingInfo implements Serializable {
    public String orderNo = "";
    public long shopId = 0l;
    public String shopName = "";
    public long tableId = 0l;


}
