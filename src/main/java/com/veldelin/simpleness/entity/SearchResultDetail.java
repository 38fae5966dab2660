package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * One page of course search results.
 */
public class SearchResultDetail {
	public AsServiceCategoryDTOs asServiceCategoryDTOs;

	public static class AsServiceCategoryDTOs {
		public ArrayList<detail> list;

		public static class detail {
			public String serviceId;// 课程id
			public String title;// 课程标题
			public String coursePhotoUrl;// 课程图片
			public String courseType;// 课程类型
			public String price;// 价格，"0" 为免费
			public int contentCount;// 课程数/课时数
		}
	}
}
