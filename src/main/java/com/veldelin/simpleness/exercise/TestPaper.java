package com.veldelin.simpleness.exercise;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A chapter test paper: its single-choice, multiple-choice and true/false sections, and the
 * answers the user checked.
 */
public class TestPaper implements Serializable {
	private static final long serialVersionUID = 1L;
	private String resultId;// 试卷id
	private SingleExercisesContent singleList;// 单选
	private MultipleExercisesContent multipleList;// 多选
	private JudgeExercisesContent judgeList;// 判断
	private LinkedList<LinkedList<Integer>> userCheckedAnswerList;// 用户选择的答案

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public SingleExercisesContent getSingleList() {
		return singleList;
	}

	public void setSingleList(SingleExercisesContent singleList) {
		this.singleList = singleList;
	}

	public MultipleExercisesContent getMultipleList() {
		return multipleList;
	}

	public void setMultipleList(MultipleExercisesContent multipleList) {
		this.multipleList = multipleList;
	}

	public JudgeExercisesContent getJudgeList() {
		return judgeList;
	}

	public void setJudgeList(JudgeExercisesContent judgeList) {
		this.judgeList = judgeList;
	}

	public LinkedList<LinkedList<Integer>> getUserCheckedAnswerList() {
		return userCheckedAnswerList;
	}

	public void setUserCheckedAnswerList(LinkedList<LinkedList<Integer>> userCheckedAnswerList) {
		this.userCheckedAnswerList = userCheckedAnswerList;
	}
}
