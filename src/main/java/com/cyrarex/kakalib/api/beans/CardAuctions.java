/*
 * Card holding a list of auctions; its type is not set here, so it stays 0.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

;
public class CardAuctions extends Card implements Serializable {
	private static final long serialVersionUID = -2467943986396595905L;
	/**
	 * Starts as an empty list, so callers can add without a null check.
	 */
	public List<Auction> list = new ArrayList<Auction>();
}
