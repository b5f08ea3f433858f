/*
 * A user's growth level: current value and level, plus the next level's number, name, colour and
 * required value.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class UserLevelInfo implements Serializable {
    //{"currGrowValue":1420,"currLevel":1,"nxtColor":"IndianRed","nxtGrowValue":4500,"nxtLevel":2,"nxtName":"白金"}
    public int currGrowValue;//当前成长值
    public int currLevel;//当前等级
    public String nxtColor;//升级颜色
    public int nxtGrowValue;//升级所需成长值
    public int nxtLevel;//升级等级
    public String nxtName;//升级名称

}
