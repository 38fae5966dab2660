/*
 * Holds one question in a course Q&A thread, together with its replies, the asker's identity and
 * avatar, and two flags saying whether the viewer may delete it or reply to it. The replies list
 * links it to SecondLayerComment. The expand flag is view state, not data about the question. The
 * class is Serializable, so the replies must be Serializable too for serialization to succeed, and
 * SecondLayerComment is.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A question (first layer) with its replies.
 */
public class FirstLayerComment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Separate from itemId; only itemId is labelled as the question id.
	 */
	private int id;
	private int itemId;// 提问id
	private String itemType;
	private int courseId;// 课程id
	private String courseTitle;// 课程标题
	private String courseType;// 课程类型
	private String source;
	private String content;// 提问内容
	private int onlineQAUserId;// 提问人id
	private String onlineQAUserName;// 提问人用户名
	private String onlineQAUserScreenName;// 提问人昵称
	private String photoUrl;// 提问人头像
	private String postTime;// 提问时间
	/**
	 * Both flags arrive with the data; this class does not work them out from the user ids.
	 */
	private boolean canDelete;// 能否删除
	private boolean canResponse;// 能否回复
	/**
	 * Null until set. The getter returns the stored list itself, so a change made through it also
	 * changes this question.
	 */
	private List<SecondLayerComment> secondLayerComments;// 回复
	/**
	 * Defaults to false, so replies start collapsed. The flag is not transient, so a serialized
	 * copy keeps its expanded state.
	 */
	private boolean expand;// 回复是否已展开

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getOnlineQAUserId() {
		return onlineQAUserId;
	}

	public void setOnlineQAUserId(int onlineQAUserId) {
		this.onlineQAUserId = onlineQAUserId;
	}

	public String getOnlineQAUserName() {
		return onlineQAUserName;
	}

	public void setOnlineQAUserName(String onlineQAUserName) {
		this.onlineQAUserName = onlineQAUserName;
	}

	public String getOnlineQAUserScreenName() {
		return onlineQAUserScreenName;
	}

	public void setOnlineQAUserScreenName(String onlineQAUserScreenName) {
		this.onlineQAUserScreenName = onlineQAUserScreenName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public boolean isCanResponse() {
		return canResponse;
	}

	public void setCanResponse(boolean canResponse) {
		this.canResponse = canResponse;
	}

	public List<SecondLayerComment> getSecondLayerComments() {
		return secondLayerComments;
	}

	public void setSecondLayerComments(List<SecondLayerComment> secondLayerComments) {
		this.secondLayerComments = secondLayerComments;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
