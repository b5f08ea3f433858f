/*
 * A user's account record: contact and login details, sex and level, validity flags, pay-password
 * flag and region. levelId starts at 1 while the other numbers start at 0.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class UserDO implements Serializable {
    public String headImgUrl = "";
    public String phone = "";
    public int sex = 0;
    public int levelId = 1;
    public String nickname = "";
    public String lastLoginIp = "";
    public String loginRandCode = "";
    public long phoneIsValid = 0l;
    public int hasPayPwd = 0;
    public long userId = 0l;
    public String account = "";
    public long emailIsValid = 0l;
    public long isEditPwd = 0l;
    public long lastLoginTime = 0l;
    public long regionId = 0l;
    public String regionName = "";
}
