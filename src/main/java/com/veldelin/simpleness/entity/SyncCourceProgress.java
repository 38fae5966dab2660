/*
 * Holds the study progress sent to the server for one courseware: its id, course type, a uuid, the
 * study time and a PDF flag. The fields are public and also have getters and setters, so both
 * routes read and write the same values.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 同步到服务器的学习进度（IJKPlayerActivity 读写其字段）
 */
public class SyncCourceProgress implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;// 课件id
	public String type;// nc 普通课程, sc 快照课程
	public String uuid;// 防伪验证的uuid
	/**
	 * Seconds as text, so a minute and a half is "90".
	 */
	public String studyTime;// 学习时长(秒)
	/**
	 * A string rather than a boolean, so it must be compared as text.
	 */
	public String isPdf;// "true"/"false"

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}

	public String getIsPdf() {
		return isPdf;
	}

	public void setIsPdf(String isPdf) {
		this.isPdf = isPdf;
	}
}
