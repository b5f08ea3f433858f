/*
 * Serializable base for every card; the int type tells subclasses apart.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

;
public class Card implements Serializable {
	private static final long serialVersionUID = 2326949500505850986L;
	/**
	 * Subclass constructors set this, for example 1, 2, 6 or 41; unset stays 0.
	 */
	public int type;
}
