package cn.britevan.hme.interfaces;

/**
 * 用户是否有效回调
 *
 */
public interface CheckUserValidityListener {
	
	/**
	 * 有效
	 */
	public void validity();
	
	/**
	 * 无效
	 */
	public void notValidity();

}
