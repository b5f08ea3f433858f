/*
 * Read-only row holder with no setters, so provinceid stays 0 and province null until a row fills
 * them.
 */
package cn.britevan.hme.model;

/**
 * A row of table ProvinceInfo in the bundled city database; MyDBFrmework fills the fields by
 * column name.
 */
public class ProvinceInfo {

	private int provinceid;
	private String province;

	public int getProvinceid() {
		return provinceid;
	}

	public String getProvince() {
		return province;
	}
}
