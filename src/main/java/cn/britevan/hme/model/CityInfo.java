/*
 * Read-only row holder with no setters or constructor, so cityid stays 0 and city null until a row
 * fills them.
 */
package cn.britevan.hme.model;

/**
 * A row of table CityInfo in the bundled city database (which also has the province's
 * provinceid); MyDBFrmework fills the fields by column name.
 */
public class CityInfo {

	private int cityid;
	private String city;

	public int getCityid() {
		return cityid;
	}

	public String getCity() {
		return city;
	}
}
