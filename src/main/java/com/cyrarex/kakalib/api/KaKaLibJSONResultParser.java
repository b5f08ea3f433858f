/*
 * Turns the data object of a barcode search into a ProductInfo. Top-level barcode, epid and
 * keyword are copied. Each cardList entry is dispatched on its cardNo to build one card object,
 * appended to pInfo.list in server order. Some cards also fill summary fields: PRODUCT_DETAIL sets
 * title and pic, OFFLINE_PRICE sets offLinePrice, and TMALL, TAOBAO and ELSEB2C set onLinePrice
 * and onLineTitle through setLowest. Cards with other numbers, such as OTHER, ONLINE_PRICE,
 * TAO_GOODS or TAO_SHOP, are skipped.
 */
package com.cyrarex.kakalib.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrarex.kakalib.api.beans.Auction;
import com.cyrarex.kakalib.api.beans.CardAuctions;
import com.cyrarex.kakalib.api.beans.CardComments;
import com.cyrarex.kakalib.api.beans.CardExtend;
import com.cyrarex.kakalib.api.beans.CardProductDetail;
import com.cyrarex.kakalib.api.beans.CardProperties;
import com.cyrarex.kakalib.api.beans.ProductInfo;

import java.util.List;

/**
 * 
 * 解析返回的json对象
 * 
 */
public class KaKaLibJSONResultParser {

    // 在所有在线商场中设置最低价信息
    private static void setLowest(ProductInfo pInfo, List<Auction> list) {
        // A null or empty list leaves the online price fields untouched.
        if (list == null || list.size() == 0) {
            return;
        }

        // Every auction flagged lowest == 1 overwrites both fields, so the last flagged one wins,
        // even across cards. For example, a TMALL card flagging price 10 followed by a TAOBAO card
        // flagging price 12 ends with onLinePrice 12.
        for (Auction auction : list) {
            // 在线最低价
            if (auction.lowest == 1) {
                pInfo.onLinePrice = auction.price;
                pInfo.onLineTitle = auction.title;
            }
        }

    }

    /**
     * jsonData must be non-null; missing top-level keys just leave those fields null.
     */
    public static ProductInfo parseBarSearch(JSONObject jsonData) {
        ProductInfo pInfo = new ProductInfo();
        pInfo.code = jsonData.getString("barcode");
        pInfo.epid = jsonData.getString("epid");
        pInfo.keyWord = jsonData.getString("keyword");

        JSONArray cardList = jsonData.getJSONArray("cardList");
        // With no cardList, the result carries only the top-level fields and no cards are added.
        if (cardList != null) {
            for (int i = 0; i < cardList.size(); i++) {
                JSONObject jo = (JSONObject) cardList.getJSONObject(i);
                // fastjson's getIntValue gives 0 for a missing cardNo, which matches no case, so
                // such a card is dropped.
                int cardNo = jo.getIntValue("cardNo");
                switch (cardNo) {
                case KakaProtocal.CardType.PRODUCT_DETAIL:
                    CardProductDetail cardProductDetail = new CardProductDetail();
                    cardProductDetail.title = jo.getString("title");
                    cardProductDetail.pic = jo.getString("pic");
                    cardProductDetail.propStr = jo.getString("propStr");
                    // Title and pic are also set on pInfo itself, not only inside the card.
                    pInfo.title = cardProductDetail.title;
                    pInfo.pic = cardProductDetail.pic;
                    pInfo.list.add(cardProductDetail);
                    break;
                case KakaProtocal.CardType.COMMENT:
                    // COMMENT and PROPS cards are bound whole by fastjson into their classes,
                    // while the other types copy chosen fields by hand.
                    CardComments cardComments = JSON.parseObject(
                            jo.toJSONString(), CardComments.class);
                    pInfo.list.add(cardComments);
                    break;
                case KakaProtocal.CardType.OFFLINE_PRICE:
                    CardAuctions cardAuctionOffLine = new CardAuctions();
                    cardAuctionOffLine.type = KakaProtocal.CardType.OFFLINE_PRICE;
                    cardAuctionOffLine.list = JSON.parseArray(
                            jo.getString("auctionList"), Auction.class);
                    // The null-and-empty check keeps offLinePrice unset when auctionList is absent
                    // or has no entries.
                    if (cardAuctionOffLine.list != null
                            && cardAuctionOffLine.list.size() > 0) {
                        // Only the first offline auction's price is taken, whatever its lowest
                        // flag or position in price order.
                        pInfo.offLinePrice = cardAuctionOffLine.list.get(0).price;
                    }
                    pInfo.list.add(cardAuctionOffLine);
                    break;
                case KakaProtocal.CardType.PROPS:
                    CardProperties cardProperties = JSON.parseObject(
                            jo.toJSONString(), CardProperties.class);
                    pInfo.list.add(cardProperties);
                    break;
                case KakaProtocal.CardType.TMALL:
                    CardAuctions cardAuctionTmall = new CardAuctions();
                    cardAuctionTmall.type = KakaProtocal.CardType.TMALL;
                    cardAuctionTmall.list = JSON.parseArray(
                            jo.getString("auctionList"), Auction.class);
                    // TMALL, TAOBAO and ELSEB2C cards share setLowest, so later cards can
                    // overwrite the online price set by earlier ones.
                    setLowest(pInfo, cardAuctionTmall.list);
                    pInfo.list.add(cardAuctionTmall);
                    break;
                case KakaProtocal.CardType.TAOBAO:
                    CardAuctions cardAuctionTaobao = new CardAuctions();
                    cardAuctionTaobao.type = KakaProtocal.CardType.TAOBAO;
                    cardAuctionTaobao.list = JSON.parseArray(
                            jo.getString("auctionList"), Auction.class);
                    setLowest(pInfo, cardAuctionTaobao.list);
                    pInfo.list.add(cardAuctionTaobao);
                    break;
                case KakaProtocal.CardType.ELSEB2C:
                    CardAuctions cardAuctionEtc = new CardAuctions();
                    cardAuctionEtc.type = KakaProtocal.CardType.ELSEB2C;
                    cardAuctionEtc.list = JSON.parseArray(
                            jo.getString("auctionList"), Auction.class);
                    setLowest(pInfo, cardAuctionEtc.list);
                    pInfo.list.add(cardAuctionEtc);
                    break;
                case KakaProtocal.CardType.EXTEND:
                    CardExtend cardExtend = new CardExtend();
                    cardExtend.title = jo.getString("title");
                    cardExtend.content = jo.getString("content");
                    cardExtend.link = jo.getString("link");
                    // EXTEND cards copy title, content and link by hand, like PRODUCT_DETAIL.
                    pInfo.list.add(cardExtend);
                    break;
                default:
                    break;
                }
            }
        }
        return pInfo;
    }
}
