package com.veldelin.simpleness.entity;

/**
 * A purchased course with the user's progress.
 */
public class Myclass {
	public int courseId;// 课程id
	public String courseTitle;// 标题
	public String coursePhotoUrl;// 图片
	public String courseType;// 课程类型
	public double coursePrice;// 价格
	public int courseSnapshotInfoId;// 快照id
	public int courseContentCount;// 课时数
	public int watchCourseContentCount;// 已学课时数
	public String studyProgress;// 学习进度
	public String dateLastStudy;// 最后学习时间
}
