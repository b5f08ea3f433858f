/*
 * Carries one dish line of an order with ids, name, price, unit and quantities; detailState starts
 * at -1, so an unset line differs from state zero.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class OrderDishDO implements Serializable {
    public float cancleQuantity = 0.0f;
    public long dishId = 0L;
    public String dishImgUrl = "";
    public String dishName = "";
    public float price = 0.0f;
    public int quantity = 0;
    public long userId = 0L;
    public float ydQuantity = 0.0f;
    public String unit = "";
    public int detailState = -1;
    public int realyNum = 0;
}
