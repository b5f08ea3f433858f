/*
 * One entry of a user's points flow: memo, flow type, amount and creation time.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class PointsWaterInfo implements Serializable {
    public long userId;
    public String memo;
    public int flowtype;
    public String amount;
    public String createtime;
}
