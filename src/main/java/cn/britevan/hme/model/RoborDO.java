/*
 * Names an order by order number, shop id and table id, all strings.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class RoborDO implements Serializable {
    public String orderNo = "";
    public String shopId = "";
    public String tableId = "";
}
