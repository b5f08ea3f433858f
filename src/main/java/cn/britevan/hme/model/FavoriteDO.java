/*
 * Records a target shop or dish ID as an int and its favourite flag, both 0 at first.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 收藏餐馆或者餐馆显示页面数据对象
 * 
 * 
 */
public class FavoriteDO implements Serializable{
	public int targetId;//餐馆或者菜式的ID
	public int isFavorite;//是否被收藏,收藏为1，未收藏为0
	
	public FavoriteDO(){
		targetId = 0;
		isFavorite = 0;
	}
}
