package cn.britevan.hme.interfaces;

/**
 * 点菜页面已点菜总数改变接口
 *
 */
public interface OrderDishCountChangeListener {
	/**
	 * 菜单总数改变
	 */
	public void OnChanged(int dishCount);
}
