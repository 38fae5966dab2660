/*
 * Holds one reply to a Q&A question: the reply id, the replier's id, names and avatar, the text,
 * the time, and whether the viewer may delete it. It is Serializable, so it can be stored inside a
 * serialized FirstLayerComment.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * A reply (second layer) to a question.
 */
public class SecondLayerComment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The reply's own id, which is separate from respondentId, the id of the user who wrote it.
	 */
	private int id;// 回复id
	private int respondentId;// 回复人id
	private String content;// 回复内容
	private String userName;// 回复人用户名
	private String screenName;// 回复人昵称
	private String photoUrl;// 回复人头像
	private String postTime;// 回复时间
	/**
	 * Arrives with the data; it is not worked out from respondentId here.
	 */
	private boolean canDelete;// 能否删除

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRespondentId() {
		return respondentId;
	}

	public void setRespondentId(int respondentId) {
		this.respondentId = respondentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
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
}
