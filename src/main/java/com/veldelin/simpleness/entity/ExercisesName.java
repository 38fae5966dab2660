package com.veldelin.simpleness.entity;

/**
 * A paper of the exercise or exam list.
 */
public class ExercisesName {
	public String examPaperId;// 试卷id
	public String examPaperName;// 试卷名
	public int examRecordId;// 考试记录id
	public String examStatus;// 考试状态 如 unsubmit、submit
	public String isNew;
	public String submitTime;// 提交时间
	public String openTime;// 开放时间
	public String distTime;// 下发时间
	public String orgName;// 机构名称
	public String fromType;// 来源
	public String pictureUrl;// 试卷图片
}
