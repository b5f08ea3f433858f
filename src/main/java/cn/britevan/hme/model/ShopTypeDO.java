/*
 * A shop type: numeric id and name, empty by default.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class ShopTypeDO implements Serializable{
    public long id = 0L;
    public String name = "";
}
