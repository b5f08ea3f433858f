/*
 * Describes one dish line of an order in progress, with a fixed serialVersionUID so serialized
 * copies keep matching the class.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class OrderEatingDishInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public float cancleQuantity;
    public int detailState;
    public int dishId;
    public String dishImgUrl;
    public String dishName;
    public float price;
    public float quantity;
    public long userId;
    public String unit;
    public float ydQuantity;
    public int realyNum;


}
