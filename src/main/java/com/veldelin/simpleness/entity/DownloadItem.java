/*
 * Holds one downloadable courseware entry: its owner, school and course, its size and progress, a
 * status code and where the file is saved. Each field is a plain value with one getter and one
 * setter. Nothing here checks ranges or links between fields, such as doneSize staying at or below
 * coursewareTotal, so callers must keep those rules. The class is Serializable, so a whole
 * instance can be passed or stored.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 下载列表中的一个课件（DownloadDao 的 courseware 表一行）
 */
public class DownloadItem implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable after compatible changes to the field set.
	 */
	private static final long serialVersionUID = 1L;
	private int accountid;// 用户id
	private int orgId;// 网校id
	private int coursewareId;// 课件id
	private String coursewareTitle;// 课件名称
	/**
	 * Progress is doneSize out of this total; 25 done of 100 is a quarter. Neither value is
	 * checked here, so a total of 0 must be handled by whoever divides by it.
	 */
	private long coursewareTotal;// 文件总大小
	private long doneSize;// 已下载大小
	/** 0 下载中, 1 等待, 2 暂停, 3 失败, 4 完成, 5 无网络 */
	private int downloadStatu;
	private int courseId;// 课程id（快照课程为快照id）
	private String filePath;// 保存路径
	private long time;// 加入下载的时间
	private int authorizeNumber;// 授权数，-1为无限次
	/** 0 视频, 1 文档 */
	private int coursewareType;
	private boolean encrypt;// 文件是否已加密
	/**
	 * Starts at -1, and neither constructor sets it, so it stays -1 until setErrorCode is called;
	 * this class gives no other value a meaning.
	 */
	private int errorCode = -1;// 下载失败的原因

	public DownloadItem() {
	}

	/**
	 * Fills every field except errorCode, which keeps its default of -1. The arguments follow the
	 * field order, so swapping two adjacent ints such as accountid and orgId compiles without
	 * complaint.
	 */
	public DownloadItem(int accountid, int orgId, int coursewareId,
			String coursewareTitle, long coursewareTotal, long doneSize,
			int downloadStatu, int courseId, String filePath, long time,
			int authorizeNumber, int coursewareType, boolean encrypt) {
		this.accountid = accountid;
		this.orgId = orgId;
		this.coursewareId = coursewareId;
		this.coursewareTitle = coursewareTitle;
		this.coursewareTotal = coursewareTotal;
		this.doneSize = doneSize;
		this.downloadStatu = downloadStatu;
		this.courseId = courseId;
		this.filePath = filePath;
		this.time = time;
		this.authorizeNumber = authorizeNumber;
		this.coursewareType = coursewareType;
		this.encrypt = encrypt;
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

	public int getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}

	public String getCoursewareTitle() {
		return coursewareTitle;
	}

	public void setCoursewareTitle(String coursewareTitle) {
		this.coursewareTitle = coursewareTitle;
	}

	public long getCoursewareTotal() {
		return coursewareTotal;
	}

	public void setCoursewareTotal(long coursewareTotal) {
		this.coursewareTotal = coursewareTotal;
	}

	public long getDoneSize() {
		return doneSize;
	}

	public void setDoneSize(long doneSize) {
		this.doneSize = doneSize;
	}

	public int getDownloadStatu() {
		return downloadStatu;
	}

	public void setDownloadStatu(int downloadStatu) {
		this.downloadStatu = downloadStatu;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getAuthorizeNumber() {
		return authorizeNumber;
	}

	public void setAuthorizeNumber(int authorizeNumber) {
		this.authorizeNumber = authorizeNumber;
	}

	public int getCoursewareType() {
		return coursewareType;
	}

	public void setCoursewareType(int coursewareType) {
		this.coursewareType = coursewareType;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
