package com.veldelin.simpleness.entity;

/**
 * A customized course with the user's study progress.
 */
public class CustomerCourseInfo {
	public int courseId;// 课程id
	public String courseTitle;// 标题
	public String courseType;// 课程类型
	public String coursePhoto;// 图片
	public int studyProgress;// 学习进度
}
