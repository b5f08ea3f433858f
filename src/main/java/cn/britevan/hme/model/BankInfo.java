/*
 * Holds only the display name that ChooseAccountTypeAdapter writes on each child row.
 */
package cn.britevan.hme.model;

/**
 * A bank or payment platform an account can be opened with (get-bank-list,
 * get-3party-payment).
 */
public class BankInfo {

	private String name;

	public String getName() {
		return name;
	}
}
