/*
 * A plain holder that can travel in a Bundle or Intent extra because it is Serializable. The only
 * derived value is the masked number from getStarAccountNo, and isDel is the one field that a
 * screen changes after loading.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * A payout account of the user (bank card or payment platform) from get-account-list; isDel is
 * only the account screen's "marked for deletion" tick.
 */
public class AccountInfo implements Serializable {

	private String accountId;
	private String accountName;
	private String accountNo;
	/** Comma-separated image URLs; the first is the account's icon. */
	private String icon;
	/** 1 marks the default account. */
	private int defaultFlag;
	private int isDel;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountNo() {
		return accountNo;
	}

	/** The number with all but its last four characters hidden: "**** 1234". */
	public String getStarAccountNo() {
		// Null, and numbers of four characters or fewer, come back unchanged, so a short number is
		// shown in full.
		if (accountNo == null || accountNo.length() <= 4) {
			return accountNo;
		}
		// For example, ABCD12345678 gives "**** 5678"; the number of stars is fixed and does not
		// reflect how many characters are hidden.
		return "**** " + accountNo.substring(accountNo.length() - 4);
	}

	public String getIcon() {
		return icon;
	}

	public int getDefaultFlag() {
		return defaultFlag;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
}
