/*
 * Holds the content, score, analysis and answer data of one exam page, along with whether the user
 * collected it and got it right. The field that carries the answers depends on type, and first and
 * last mark where one question's pages begin and end. Score and type are text, not numbers.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of an exam paper. Types 1 to 5 are one question each; for types 6 and 7 each answer slot
 * or child question of a question is a Subject of its own, marked first/last within that question.
 */
public class Subject implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;// 题目id
	private String content;// 题干
	private String audioUrl;// 音频地址
	private int rank;// 序号
	private int examTopicId;// 所属大题id
	private int examTopicQuestionId;
	private boolean collected;// 是否收藏
	/**
	 * Text, so parse it before adding scores together.
	 */
	private String score;// 分值
	/**
	 * Stored as text, so compare it with "6" rather than 6; nothing here parses the value or
	 * checks its range.
	 */
	private String type;// 题型 1-7
	private boolean right;// 是否答对
	private String analysis;// 解析
	private String videoUrl;// 视频解析地址
	/**
	 * Only the answer field that matches type is meant to be filled; the other two keep their
	 * default of null.
	 */
	private List<AnswerSlot> answerSlotList;// 题型1-5的答案槽
	private AnswerSlot answerSlot;// 题型6：本条对应的一个答案槽
	private ChildQuestion childQuestion;// 题型7：本条对应的一个小题
	/**
	 * A type 6 question with three slots becomes three pages, flagged first and not last, then
	 * neither, then last and not first. A single-slot question has both flags set.
	 */
	private boolean frist;// 是否同一题的第一条
	private boolean last;// 是否同一题的最后一条

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public List<AnswerSlot> getAnswerSlotList() {
		return answerSlotList;
	}

	public void setAnswerSlotList(List<AnswerSlot> answerSlotList) {
		this.answerSlotList = answerSlotList;
	}

	public AnswerSlot getAnswerSlot() {
		return answerSlot;
	}

	public void setAnswerSlot(AnswerSlot answerSlot) {
		this.answerSlot = answerSlot;
	}

	public ChildQuestion getChildQuestion() {
		return childQuestion;
	}

	public void setChildQuestion(ChildQuestion childQuestion) {
		this.childQuestion = childQuestion;
	}

	public boolean isFrist() {
		return frist;
	}

	public void setFrist(boolean frist) {
		this.frist = frist;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}
