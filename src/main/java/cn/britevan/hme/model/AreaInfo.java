/*
 * Holds one area name from a database row; only the framework's column fill sets it.
 */
package cn.britevan.hme.model;

/**
 * A row of table AreaInfo in the bundled city database (which also has the city's cityid);
 * MyDBFrmework fills the field by column name.
 */
public class AreaInfo {

	private String area;

	public String getArea() {
		return area;
	}
}
