package com.veldelin.simpleness.entity;

/**
 * Home page news. Only the news item (Datail) is read; the enclosing classes just name it.
 */
public class HomePageDetail {

	public static class Result {

		public static class Modle {

			public static class HomeList {

				public static class Datail {
					public String titleName;// 标题
					public String publishTime;// 发布时间
					public boolean markRed;// 标题是否标红
					public boolean hasPhoto;// 是否有图片
					public String photoUrl;// 图片
				}
			}
		}
	}
}
