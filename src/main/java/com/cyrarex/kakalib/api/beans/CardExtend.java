/*
 * Card type 41 that holds a title, a text body and a link.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

public class CardExtend extends Card implements Serializable {
	private static final long serialVersionUID = 95686900276102840L;
	/**
	 * CardExtend 类型：41
	 * */
	public CardExtend(){
		type = 41;
	}
	
	public String content;
	public String title;
	public String link;
}
