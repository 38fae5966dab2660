package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * One page of the school's news.
 */
public class NewsINforList {
	public OrgPostDTOs orgPostDTOs;

	public static class OrgPostDTOs {
		public ArrayList<Detail> list;

		public static class Detail {
			public String id;// 资讯id
			public String titleName;// 标题
			public String publishTime;// 发布时间
			public boolean markRed;// 标题是否标红
			public boolean hasPhoto;// 是否有图片
			public String photoUrl;// 图片
		}
	}
}
