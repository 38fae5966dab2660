package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * One item of the profile the school asks the user to complete.
 */
public class PerfectInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String key;// 提交时用的键
	public String name;// 显示名
	public String value;// 填写的值
	public String status;// 1 必填, 2 非必填
	public boolean imageType;// 是否头像（图片）项
	public String imageUrl;// 图片地址
}
