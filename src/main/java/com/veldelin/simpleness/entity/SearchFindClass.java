package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * The class (班级) search page: result.list holds two blocks, the category grid first and the
 * guess-you-like courses second.
 */
public class SearchFindClass {
	public Result result;

	public static class Result {
		public ArrayList<Total> list;

		public static class Total {
			public ArrayList<SubFindClass> list;

			public static class SubFindClass {
				public String id;// 课程id
				public String title;// 课程标题
				public String photoUrl;// 课程图片
				public String categoryId;// 分类id
				public String categoryName;// 分类名
			}
		}
	}
}
