/*
 * Full details of one shop: contact numbers, opening hours, room flag, address, labels,
 * environment images, summary, reservation windows, featured dishes and rebate rate. Its helpers
 * derive display values from the comma-separated text fields: the first environment image, the
 * images whose text contains itype=1, and type names and labels with commas turned into spaces.
 * Each helper returns an empty result for null or empty input.
 */
package cn.britevan.hme.model;

import cn.britevan.hme.utils.MoneyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopDetailDO implements Serializable {
    public int shopId = 0;//商铺id
    public String typeNames = "";//类型中文字符集，逗号隔开
    public String typeIds = "";//类型id集，逗号隔开
    public String shopName = "";//商铺名
    public String telephone = "";//商铺电话号码
    public String phone = "";//预约电话号码
    public String startTime="";//营业开始时间
    public String endTime="";//营业结束时间
    public int hasRoom = 0;                 // 是否有包间

    public String shopLogoUrl = "";           // 商铺logo地址
    public String location = "";              // 经纬度
    public int perConsume = 0;                // 人均消费

    public String province = "";              // 省
    public String city = "";                  // 市
    public String county = "";                // 区县
    public String shoppingMall = "";          // 购物广场
    public String address = "";               // 地址

    public String flag = "";                  // 标签(菜式)
    public int saleNum = 0;                   // 已售数量
    public int isBooked = 0;                  // 是否可预定
    public int isGroupBuy = 0;                // 是否参与团购
    public String disheNames = "";            // 菜品名（逗号分隔）
    public int sort = 0;                      // 排序
    public String createIndexTime = "";
    public String shopEnviImg = "";  // 环境图片
    public String summary = "";

    public ArrayList<ReservationTimesItemDO> reservationTimesItem = null;

    public List<DishsItemDO> dishsItem = null;
    public String rebateRate = "";

    /**
     * Same rule as in ShopDO: rate × 100, truncated, so "0.08" gives 8; null or empty gives 0.
     */
    public int getIntRebateRate() {
        int i = 0;

        if (rebateRate != null && !"".equals(rebateRate)) {
            String r = MoneyUtils.mul(rebateRate, "100");
            i = (int)Float.parseFloat(r);
        }

        return i;
    }

    /**
     * Returns the first comma-separated entry, e.g. "a.jpg,b.jpg" gives "a.jpg"; null or empty
     * gives "". A value of only commas splits to no entries, and the length check then also yields
     * "".
     */
    public String getLogoUrl(){
        if(shopEnviImg == null||shopEnviImg.equals(""))return "";
        String[] s =  shopEnviImg.split(",");
        return s.length > 0?s[0]:"";
    }
    /**
     * Keeps only entries containing itype=1, in their order; e.g. "x?itype=1,y?itype=2" gives
     * [x?itype=1]. Returns a new list, possibly empty, never null.
     */
    public List<String> getShopEnviImgList(){
        List<String> teList =new ArrayList<>();
        if(shopEnviImg==null||shopEnviImg.equals("")){
            return teList;
        }
        String[] s = shopEnviImg.split(",");
        for(int i=0;i<s.length;i++){
            if(s[i].contains("itype=1")){
                teList.add(s[i]);
            }
        }
        return teList;
    }

    /**
     * Replaces every comma with a space, e.g. "Hotpot,BBQ" gives "Hotpot BBQ"; null or empty gives
     * "".
     */
    public String getTypes(){
        String typs = "";
        if(typeNames != null && !"".equals(typeNames)){
            typs = typeNames.replace(",", " ");
        }

        return typs;
    }

    /**
     * Same comma-to-space rule applied to flag, with "" for null or empty.
     */
    public String getFlags(){
        String typs = "";
        if(flag != null && !"".equals(flag)){
            typs = flag.replace(",", " ");
        }

        return typs;
    }
}
