/*
 * Card of type 6 that holds a list of product properties.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;
import java.util.List;

;
/**
 * 商品属性
 * */
public class CardProperties extends Card implements Serializable {
	private static final long serialVersionUID = -1390239502420699516L;

	public CardProperties() {
		super();
		type =6;
	}
	/**
	 * Not initialised; null until a parser or caller fills it.
	 */
	public List<ProductProperty> propertyList;//商品属性
}
