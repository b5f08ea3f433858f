/*
 * Serializable record of one user review: score, good and bad points, summary, time, author and
 * source.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

;
public class Comment implements Serializable {
	private static final long serialVersionUID = -3955851081094380196L;
	public float score;
	public String good;
	public String bad;
	public String summary;
	public String time;
	public String nickname;
	public String source;
}
