/*
 * Holds one course inside a package course as a plain bean with a getter and setter per field.
 * Unlike the exam entities, it is not Serializable, so it cannot be passed as serializable extras
 * as it stands.
 */
package com.veldelin.simpleness.entity;

/**
 * A course contained in a package course.
 */
public class ChildrenCourse {
	private String id;// 子课程id
	private String courseTitle;// 标题
	private String description;// 描述
	private String photoUrl;// 图片
	private String snapShotId;// 快照id
	private int courseCount;// 课程目录数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSnapShotId() {
		return snapShotId;
	}

	public void setSnapShotId(String snapShotId) {
		this.snapShotId = snapShotId;
	}

	public int getCourseCount() {
		return courseCount;
	}

	public void setCourseCount(int courseCount) {
		this.courseCount = courseCount;
	}
}
