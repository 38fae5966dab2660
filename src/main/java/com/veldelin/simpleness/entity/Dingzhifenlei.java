package com.veldelin.simpleness.entity;

/**
 * 定制分类: a third-level category of the customized course picker.
 */
public class Dingzhifenlei {
	public String categoryId;// 分类id
	public String categoryName;// 分类名
	public String showName;// 显示名
	public boolean hasChildren;// 是否有子分类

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
}
