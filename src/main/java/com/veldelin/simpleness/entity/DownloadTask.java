/*
 * Holds one course in the download list: its owner, school, title, course type, the two course
 * ids, cover image, the time it was added and whether it is free. It is a plain Serializable bean
 * with one getter and one setter per field and no checks.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 下载列表中的一个课程（DownloadDao 的 course 表一行）
 */
public class DownloadTask implements Serializable {
	private static final long serialVersionUID = 1L;
	private int accountid;// 用户id
	private int orgId;// 网校id
	private String courseTitle;// 课程名称
	/**
	 * A free string; values other than nc and sc are not rejected here.
	 */
	private String courseType;// nc 普通课程, sc 快照课程
	/**
	 * This is the same kind of id as DownloadItem.courseId, including the snapshot id for snapshot
	 * courses. For those, realCourseId is the field that names the course itself.
	 */
	private int courseId;// 课程id（快照课程为快照id）
	private int realCourseId;// 课程id
	private String coursePhotoPath;// 课程图片
	private long time;// 加入下载的时间
	private boolean free;// 是否免费课程

	public DownloadTask() {
	}

	/**
	 * Fills every field in declaration order; several adjacent ints and Strings share a type, so a
	 * swapped argument still compiles.
	 */
	public DownloadTask(int accountid, int orgId, String courseTitle,
			String courseType, int courseId, int realCourseId,
			String coursePhotoPath, long time, boolean free) {
		this.accountid = accountid;
		this.orgId = orgId;
		this.courseTitle = courseTitle;
		this.courseType = courseType;
		this.courseId = courseId;
		this.realCourseId = realCourseId;
		this.coursePhotoPath = coursePhotoPath;
		this.time = time;
		this.free = free;
	}

	public int getAccountid() {
		return accountid;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getRealCourseId() {
		return realCourseId;
	}

	public void setRealCourseId(int realCourseId) {
		this.realCourseId = realCourseId;
	}

	public String getCoursePhotoPath() {
		return coursePhotoPath;
	}

	public void setCoursePhotoPath(String coursePhotoPath) {
		this.coursePhotoPath = coursePhotoPath;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}
}
