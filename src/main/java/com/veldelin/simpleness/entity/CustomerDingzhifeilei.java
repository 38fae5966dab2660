/*
 * Holds a second-level category and its third-level Dingzhifenlei children. Its fields are public,
 * so they can be read directly as well as through the setters.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * A second-level category of the customized course picker, with its third-level categories.
 */
public class CustomerDingzhifeilei {
	public String categoryId;// 分类id
	public String categoryName;// 分类名
	public String showName;// 显示名
	public boolean hasChildren;// 是否有子分类
	public ArrayList<Dingzhifenlei> dingzhifenleis;// 子分类

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	/**
	 * The list is returned as stored, so changes made through it affect this object.
	 */
	public ArrayList<Dingzhifenlei> getDingzhifenleis() {
		return dingzhifenleis;
	}

	public void setDingzhifenleis(ArrayList<Dingzhifenlei> dingzhifenleis) {
		this.dingzhifenleis = dingzhifenleis;
	}
}
