/*
 * Product-detail card, type 1: picture, title and a property string.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

public class CardProductDetail extends Card implements Serializable {
	private static final long serialVersionUID = -4841920757360102484L;
	public CardProductDetail(){
		type = 1;
	}
	public String pic;		
	public String title;	
	/**
	 * A single string, unlike the structured list in the properties card.
	 */
	public String propStr;	
}
