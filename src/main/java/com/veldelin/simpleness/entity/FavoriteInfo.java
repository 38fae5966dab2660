package com.veldelin.simpleness.entity;

/**
 * A favourite course of the user.
 */
public class FavoriteInfo {
	public int id;// 收藏id
	public int courseId;// 课程id
	public String courseName;// 课程名
	public String courseDescription;// 课程描述
	public String coursePhoto;// 课程图片
	public double coursePrice;// 价格
	public int courseContentCount;// 课时数
	public String serviceType;// 课程类型 pk、ps、ftc、cs
	public String organizationName;// 机构名称
	public String providerName;
	public int totalCount;// 收藏总数
}
