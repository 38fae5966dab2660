/*
 * Holds one choice of an answer slot: its id, its text, its order number and the id of the slot it
 * belongs to. It is a Serializable bean.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * One option of an answer slot.
 */
public class Option implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The option id is a String, while answerSoltId is an int, so each must be compared as its own
	 * type.
	 */
	private String id;// 选项id
	private String content;// 选项内容
	/**
	 * Gives the display order; nothing here sorts by it.
	 */
	private int rank;// 序号
	private int answerSoltId;// 所属答案槽id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getAnswerSoltId() {
		return answerSoltId;
	}

	public void setAnswerSoltId(int answerSoltId) {
		this.answerSoltId = answerSoltId;
	}
}
