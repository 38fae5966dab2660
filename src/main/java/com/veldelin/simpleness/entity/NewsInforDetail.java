package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * One news post with its attachments.
 */
public class NewsInforDetail {
	public boolean success;
	public String message;// 失败信息
	public Post post;

	public static class Post {
		public String title;// 标题
		public boolean markRed;// 标题是否标红
		public String appShowTime;// 发布时间，秒
		public String content;// 正文 html
		public AttachmentDtos attachmentDtos;// 附件

		public static class AttachmentDtos {
			public ArrayList<Detail> list;

			public static class Detail {
				public String id;// 附件id
				public String filename;// 文件名
			}
		}
	}
}
