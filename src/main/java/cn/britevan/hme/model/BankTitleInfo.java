/*
 * Plain holder for one group of the account type list; the setters store values as given, so name
 * and data stay null and type stays 0 until set.
 */
package cn.britevan.hme.model;

import java.util.List;

/**
 * One group of the account type list: its title, its type (1 payment platforms, 2 bank cards)
 * and its banks.
 */
public class BankTitleInfo {

	private String name;
	private int type;
	private List<BankInfo> data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<BankInfo> getData() {
		return data;
	}

	public void setData(List<BankInfo> data) {
		this.data = data;
	}
}
