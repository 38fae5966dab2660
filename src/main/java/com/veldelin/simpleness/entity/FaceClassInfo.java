/*
 * Holds the details of one face-to-face class: start and end time, place, course and class
 * numbers, and head count. All six fields are strings, so times and counts arrive as text. Any
 * parsing or formatting is left to the caller, and nothing here validates the values.
 */
package com.veldelin.simpleness.entity;

/**
 * 面授课信息
 */
public class FaceClassInfo {
	private String classStartTime;// 开课时间
	private String classEndTime;// 结课时间
	private String classStartAddress;// 上课地点
	private String courseNumber;// 课程编号
	private String classNumber;// 班级编号
	/**
	 * Kept as text, so parse it before doing arithmetic with it.
	 */
	private String classPeopleNum;// 班级人数

	public String getClassStartTime() {
		return classStartTime;
	}

	public void setClassStartTime(String classStartTime) {
		this.classStartTime = classStartTime;
	}

	public String getClassEndTime() {
		return classEndTime;
	}

	public void setClassEndTime(String classEndTime) {
		this.classEndTime = classEndTime;
	}

	public String getClassStartAddress() {
		return classStartAddress;
	}

	public void setClassStartAddress(String classStartAddress) {
		this.classStartAddress = classStartAddress;
	}

	public String getCourseNumber() {
		return courseNumber;
	}

	public void setCourseNumber(String courseNumber) {
		this.courseNumber = courseNumber;
	}

	public String getClassNumber() {
		return classNumber;
	}

	public void setClassNumber(String classNumber) {
		this.classNumber = classNumber;
	}

	public String getClassPeopleNum() {
		return classPeopleNum;
	}

	public void setClassPeopleNum(String classPeopleNum) {
		this.classPeopleNum = classPeopleNum;
	}
}
