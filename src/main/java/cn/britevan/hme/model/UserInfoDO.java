/*
 * A user's profile: identity, contact and personal details, region, earnings, account flags and
 * level, with strings defaulting to empty and numbers to zero.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class UserInfoDO implements Serializable {
    public long userId = 0L;                                 // 用户Id
    public String account = "";                               // 用户账号
    public String phone = "";                                 // 手机号码
    public String email = "";                               // 邮箱地址
    public int sex = 0;                                   // 性别
    public String birthday = "";                               // 生日
    public String nickname = "";                               // 昵称
    public String realName = "";                               // 真实姓名
    public String idNo = "";                               // 身份证号码
    public String headImg = "";                               // 头像图片
    public String job = "";                               // 职业
    public long regionId = 0L;                                // 地区id
    public String regionName = "";                                // 地区名称
    public float amount = 0;                                    // 总收益
    /**
     * Locked earnings are a double while total earnings above are a float, so the two values
     * differ in precision.
     */
    public double lockedamount = 0.00;                           // 锁定收益
    /**
     * These three flags have no initializer and start at 0, meaning not set.
     */
    public int phoneIsValid;                                  // 电话是否验证
    public int hasPayPwd;                                     // 是否设置交易密码
    public int emailIsValid;                                  // 邮箱是否认证
    public String levelName = "";                                 // 用户等级名称

    /**
     * A login code and promotion link, plus a level id that starts at 0, unlike UserDO's default
     * of 1.
     */
    public String loginRandCode = "";
    public String promotionLink = "";
    public int levelId = 0;
}
