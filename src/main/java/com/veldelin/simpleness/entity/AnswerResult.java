package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * The score of a submitted paper, with statistics per question type.
 */
public class AnswerResult {
	public String totalScore;// 总分
	public String scored;// 得分
	public boolean isMarked;// 是否已全部阅卷（不含待批改的主观题）
	public int recordId;// 考试记录id
	public List<QuestionTypeStatistics> questionTypeStatisticses;// 各题型统计
}
