package com.veldelin.simpleness.entity;

/**
 * Results of one question type in a scored paper.
 */
public class QuestionTypeStatistics {
	public int questionTypeId;// 题型id
	public String questionTypeName;// 题型名称
	public int totalQuestionNum;// 题目数
	public int correctQuestionNum;// 答对题数
	public String sumScore;// 总分
	public String sumCorrectScore;// 得分
}
