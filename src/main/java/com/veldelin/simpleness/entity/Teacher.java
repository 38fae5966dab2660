/*
 * Holds a teacher's name, photo path and description, with one getter and one setter per field.
 * None of the values is checked or formatted here.
 */
package com.veldelin.simpleness.entity;

public class Teacher {
	private String name;// 姓名
	private String teacherPhotoPath;// 照片
	private String description;// 介绍

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeacherPhotoPath() {
		return teacherPhotoPath;
	}

	public void setTeacherPhotoPath(String teacherPhotoPath) {
		this.teacherPhotoPath = teacherPhotoPath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
