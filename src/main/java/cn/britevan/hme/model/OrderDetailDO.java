/*
 * Pairs an order's header with its dish lines; both start null.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

public class OrderDetailDO implements Serializable {
    public List<OrderDishDO> detail = null;
    public OrderInfoDO orderInfo = null;
}
