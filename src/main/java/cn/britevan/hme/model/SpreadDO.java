/*
 * One user entry in a spread list: id, nickname, head image, VIP and spread levels, and integral
 * as a float.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class SpreadDO implements Serializable {
    public long userId = 0L;
    public String nickName = "";
    public String headImage = "";
    public String vipLevel = "";
    public String spreadLevel = "";
    public float integral = 0;
}
