package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * A course category. Fields are read directly as well as through the accessors.
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;// 分类id
	public String categoryName;// 分类名
	public String showName;// 显示名
	public boolean hasChild;// 是否有子分类
	public boolean online;// 是否上线

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
