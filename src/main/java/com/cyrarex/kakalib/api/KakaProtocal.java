/*
 * Card type numbers agreed with the server. KaKaLibJSONResultParser matches each card's cardNo
 * against these and drops types it has no case for.
 */
package com.cyrarex.kakalib.api;

/**
 * 和服务端通信协商
 * 
 */
public class KakaProtocal {
	/**
	 * 卡片类型对象
	 */
	public interface CardType {
		/**
		 * 无分类，当做文本卡片处理
		 */
		int OTHER = -1;

		int PRODUCT_DETAIL = 1;

		int COMMENT = 2;

		@Deprecated
		int ONLINE_PRICE = 3;

		int OFFLINE_PRICE = 4;

		int PROPS = 6;

		int TMALL = 7;

		int TAOBAO = 8;

		int ELSEB2C = 9;

		int TAO_GOODS = 11;

		int TAO_SHOP = 12;

		// 文本卡片
		int TEXT = 12;

        /**
         * 外链卡片
         */
		int EXTEND = 41;
	}
	
	
}
