package com.veldelin.simpleness.entity;

/**
 * A third-level category under a ThirdF group.
 */
public class ThirdFDetail {
	public String id;// 分类id
	public String categoryName;// 分类名
	public boolean hasChild;// 是否有子分类

	public void setId(String id) {
		this.id = id;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
}
