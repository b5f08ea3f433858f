/*
 * Groups an order-in-progress header with its dish lines, serializable under a fixed version id.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

public class OrderEatingInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<OrderEatingDishInfo> detail;
    public OrderInfo orderInfo;

}
