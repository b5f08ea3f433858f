/*
 * Comment card: average score, comment count, title and comment list, with type fixed to 2.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;
import java.util.List;

public class CardComments extends Card implements Serializable {
	private static final long serialVersionUID = -686854481681625275L;
	
	public CardComments() {
		type = 2; // card type 2
	}
	
	/**
	 * Starts at zero, so a card with no ratings reads as score 0.
	 */
	public float score = 0f;
	public int count;
	public String title;

	/**
	 * Not initialised, so it stays null until filled.
	 */
	public List<Comment> commentList;
}
