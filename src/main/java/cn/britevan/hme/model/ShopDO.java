/*
 * One shop in a listing: id, type names and ids as comma-separated text, logo, location, spend per
 * person, address parts, labels, sales and booking flags, sort order and rebate rate.
 * getIntRebateRate turns the rate text into a whole percent for display.
 */
package cn.britevan.hme.model;

import cn.britevan.hme.utils.MoneyUtils;

import java.io.Serializable;

public class ShopDO implements Serializable {
    public long shopId = -1;                  // 商铺id
    public String typeNames = "";             // 类型中文字符集，逗号隔开
    public String typeIds = "";               // 类型id集，逗号隔开
    public String shopName = "";              // 商铺名
    public String shopLogoUrl = "";           // 商铺logo地址
    public String location = "";              // 经纬度
    public int perConsume = 0;                // 人均消费
    public String province = "";              // 省
    public String city = "";                  // 市
    public String county = "";                // 区县
    public String shoppingMall = "";          // 购物广场
    public String address = "";               // 地址
    public String flag = "";                  // 标签(中文)
    public int saleNum = 0;                   // 已售数量
    public int isBooked = 0;                  // 是否可预定
    public int isGroupBuy = 0;                // 是否参与团购
    public String disheNames = "";            // 菜品名（逗号分隔）
    public int sort = 0;                      // 排序
    public String createIndexTime = "";
    public String rebateRate = "";



    /**
     * Multiplies the rate by 100 through MoneyUtils and truncates toward zero, so "0.125" gives
     * 12.5 and then 12; a null or empty rate gives 0. If the product is not a number,
     * Float.parseFloat throws NumberFormatException.
     */
    public int getIntRebateRate() {
        int i = 0;

        if (rebateRate != null && !"".equals(rebateRate)) {
            String r = MoneyUtils.mul(rebateRate, "100");
            i = (int)Float.parseFloat(r);
        }

        return i;
    }
}
