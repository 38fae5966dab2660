/*
 * Holds one answer slot of an exam question as a plain serializable bean with a getter and setter
 * per field. Objective and subjective answers are kept as separate pairs of correct and student
 * values, and both pairs are stored strings with no checks. optionList carries the slot's options.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One answer slot of an exam question: the correct and the student's answers and its options.
 */
public class AnswerSlot implements Serializable {
	/**
	 * The ID is fixed at 1. Changing it makes objects serialized by an earlier build fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 答案槽id
	private int rank;// 序号
	private String objectiveAnswer;// 客观题正确答案
	private String stuObjectiveAnswer;// 学生的客观题答案
	private boolean right;// 是否答对
	private int questionId;// 所属题目id
	private String subjectiveAnswer;// 主观题参考答案
	private String stuSubjectiveAnswer;// 学生的主观题答案
	private int questionType;// 题型
	private String analysis;// 解析
	private List<Option> optionList;// 选项，无选项时为null

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getObjectiveAnswer() {
		return objectiveAnswer;
	}

	public void setObjectiveAnswer(String objectiveAnswer) {
		this.objectiveAnswer = objectiveAnswer;
	}

	public String getStuObjectiveAnswer() {
		return stuObjectiveAnswer;
	}

	public void setStuObjectiveAnswer(String stuObjectiveAnswer) {
		this.stuObjectiveAnswer = stuObjectiveAnswer;
	}

	public boolean isRight() {
		return right;
	}

	/**
	 * right is a stored flag and is never derived here by comparing objectiveAnswer with
	 * stuObjectiveAnswer.
	 */
	public void setRight(boolean right) {
		this.right = right;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getSubjectiveAnswer() {
		return subjectiveAnswer;
	}

	public void setSubjectiveAnswer(String subjectiveAnswer) {
		this.subjectiveAnswer = subjectiveAnswer;
	}

	public String getStuSubjectiveAnswer() {
		return stuSubjectiveAnswer;
	}

	public void setStuSubjectiveAnswer(String stuSubjectiveAnswer) {
		this.stuSubjectiveAnswer = stuSubjectiveAnswer;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public List<Option> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<Option> optionList) {
		this.optionList = optionList;
	}
}
