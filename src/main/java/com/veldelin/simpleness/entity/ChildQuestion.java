/*
 * Holds one child question of a composite exam question as a plain serializable bean. It links
 * back to its parent through parentQuestionId and to its section through examTopicId. It carries
 * its own answer slots, analysis and media addresses. right and collected are stored flags that
 * nothing here computes.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A child question of a composite (type 7) exam question.
 */
public class ChildQuestion implements Serializable {
	/**
	 * The ID is fixed at 1. Changing it breaks deserializing objects written by an earlier build.
	 */
	private static final long serialVersionUID = 1L;
	private int id;// 小题id
	private int parentQuestionId;// 父题id
	private String content;// 题干
	private String audioUrl;// 音频地址
	private int rank;// 序号
	private int examTopicId;// 所属大题id
	private int examTopicQuestionId;
	private boolean collected;// 是否收藏
	private String score;// 分值
	private String type;// 题型
	private boolean right;// 是否答对
	private String analysis;// 解析
	private String videoUrl;// 视频解析地址
	/**
	 * AnswerSlot also implements Serializable, so the slots in this list can be written out
	 * together with the question.
	 */
	private List<AnswerSlot> answerList;// 答案槽

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentQuestionId() {
		return parentQuestionId;
	}

	public void setParentQuestionId(int parentQuestionId) {
		this.parentQuestionId = parentQuestionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getExamTopicId() {
		return examTopicId;
	}

	public void setExamTopicId(int examTopicId) {
		this.examTopicId = examTopicId;
	}

	public int getExamTopicQuestionId() {
		return examTopicQuestionId;
	}

	public void setExamTopicQuestionId(int examTopicQuestionId) {
		this.examTopicQuestionId = examTopicQuestionId;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * The list is returned as stored, so changes a caller makes through it are seen by this
	 * object.
	 */
	public List<AnswerSlot> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<AnswerSlot> answerList) {
		this.answerList = answerList;
	}
}
