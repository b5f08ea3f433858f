/*
 * One dish line on a payment record; price, quantity and points are kept as strings, not numbers.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class OrderPayDishInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long dishId;
    public String dishName;
    public String price;
    public String unit;
    public String quantityx;
    public String basePoints;
    public String rebatePoints;
}
