package com.veldelin.simpleness.entity;

/**
 * 学习记录: one course in the user's study history.
 */
public class Xuelijilu {
	public String itemid;// 课程id
	public String title;// 课程标题
	public String coursetype;// 课程类型
	public String largeCoursePhoto;// 课程图片
	public String courseContentCount;// 课件数
	public String courseContentName;// 最后学习的课件
	public String endtime;// 最后学习时间
	public String studylength;// 学习时长
	public boolean hasPercent;// 是否有完成度
	public double percent;// 完成度
}
