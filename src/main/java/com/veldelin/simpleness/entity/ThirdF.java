package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * A second-level category of the home page category drawer, with its third-level categories in
 * children.list.
 */
public class ThirdF {
	public String id;// 分类id
	public String categoryName;// 分类名
	public boolean hasChild;// 是否有子分类
	public Children children;// 子分类

	public void setId(String id) {
		this.id = id;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public static class Children {
		public ArrayList<ThirdFDetail> list;
	}
}
