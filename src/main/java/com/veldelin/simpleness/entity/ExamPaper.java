/*
 * Serializable bean for an exam sitting: paper id and name, start time, length, account,
 * auto-submit flag, questions held both as a flat subjectList and as a grouped bigQuestionList, a
 * submission message and success flag, a total question count, and video analysis data. Accessors
 * store and return values unchanged. Java serialization writes the lists and the analysis object
 * too, so their contents must be serializable.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

public class ExamPaper implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;// 考试id
	/**
	 * Kept as a String; no parsing or format check happens here.
	 */
	private String startTime;// 考试进入时间 开始时间或继续考试的时间
	private String message;// 提交考试后的反馈信息 如：成功 失败
	private boolean success;// 提交考试后的反馈信息失败或成功
	private boolean autoSubmit;// 是否自动交卷
	private List<Subject> subjectList;// 考题列表
	private List<BigQuestions> bigQuestionList;// 考题列表 大 题型
	private int examLength;// 考试总时间
	private String accountId;// 用户id
	private String examPaperNamId;
	private String examPaperName;//考试名
	/**
	 * Stored separately from the two lists; nothing here derives it from their sizes or checks it
	 * against them.
	 */
	private int allQuestionCount;
	private VideoMarqueeAnalysis videoMarqueeAnalysis;

	public int getAllQuestionCount() {
		return allQuestionCount;
	}

	public void setAllQuestionCount(int allQuestionCount) {
		this.allQuestionCount = allQuestionCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Subject> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<Subject> subjectList) {
		this.subjectList = subjectList;
	}

	public List<BigQuestions> getBigQuestionList() {
		return bigQuestionList;
	}

	public void setBigQuestionList(List<BigQuestions> bigQuestionList) {
		this.bigQuestionList = bigQuestionList;
	}

	public boolean isAutoSubmit() {
		return autoSubmit;
	}

	public void setAutoSubmit(boolean autoSubmit) {
		this.autoSubmit = autoSubmit;
	}

	public String getExamPaperNamId() {
		return examPaperNamId;
	}

	public void setExamPaperNamId(String examPaperNamId) {
		this.examPaperNamId = examPaperNamId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getExamLength() {
		return examLength;
	}

	public void setExamLength(int examLength) {
		this.examLength = examLength;
	}

	public String getExamPaperName() {
		return examPaperName;
	}

	public void setExamPaperName(String examPaperName) {
		this.examPaperName = examPaperName;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The accessor pair getVieoAnalysis and setVieoAnalysis reads and writes the
	 * videoMarqueeAnalysis field; the accessor names differ from the field name, so search for
	 * both when changing it.
	 */
	public VideoMarqueeAnalysis getVieoAnalysis() {
		return videoMarqueeAnalysis;
	}

	public void setVieoAnalysis(VideoMarqueeAnalysis vieoAnalysis) {
		this.videoMarqueeAnalysis = vieoAnalysis;
	}
}
