/*
 * Callback that receives the position of a clicked adapter item.
 */
package cn.britevan.hme.interfaces;

public interface AdapterItemClickListener {
	public void itemClick(int postion);
}
