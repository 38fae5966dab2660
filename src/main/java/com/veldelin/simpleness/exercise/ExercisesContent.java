package com.veldelin.simpleness.exercise;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * One question of a chapter test.
 */
public class ExercisesContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String questionContent;// 题干
	private LinkedHashMap<String, String> optionContent;// 选项 rank -> 内容
	private String answer;// 正确答案，逗号分隔
	private String analysis;// 解析
	private String score;// 分值

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public LinkedHashMap<String, String> getOptionContent() {
		return optionContent;
	}

	public void setOptionContent(LinkedHashMap<String, String> optionContent) {
		this.optionContent = optionContent;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
