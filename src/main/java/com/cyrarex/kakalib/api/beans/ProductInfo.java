/*
 * Product lookup result keyed by code: titles, picture, online and offline prices, a rebate flag
 * and an ordered list of cards of mixed subtypes.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

;
/**
 * 商品信息
 * */
public class ProductInfo implements Serializable {

	/**
	 * Prices start at 0, the value hasAnyPrice treats as "no price", and the card list starts
	 * empty, not null.
	 */
	public ProductInfo(){
		super();
		bRebate=false;
		list = new ArrayList<Card>();
		offLinePrice = 0;
		onLinePrice=0;
	}
	private static final long serialVersionUID = -7720840569107301545L;
	public String code;
	public String epid;	
	public String title;
	public String keyWord;
	public List<Card> list;		  //卡片列表
	public String pic;
	public String onLineTitle;//商品的在线商品名
	
	public float offLinePrice;
	public float onLinePrice;
	public boolean bRebate;//是否有返利
	
	/**
	 * True when either price is above zero; for example online 0 and offline 12.5 gives true, and
	 * both 0 gives false.
	 */
	public boolean hasAnyPrice(){
		return onLinePrice>0 || offLinePrice>0;
	}
}
