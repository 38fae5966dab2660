/*
 * Holds one section of an exam paper as a plain serializable bean with no logic. Scores are kept
 * as strings exactly as received and are not parsed here. The count of questions and the count of
 * child questions for types 6 and 7 are stored separately.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * A section (大题) of an exam paper.
 */
public class BigQuestions implements Serializable {
	/**
	 * The ID is fixed at 1. Changing it breaks deserializing objects written by an earlier build.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 大题id
	private String name;// 大题名称
	private String description;// 描述
	private String type;// 题型
	private int rank;// 序号
	private String totalScore;// 总分
	private String lessChooseScore;// 少选得分
	private int quesitonCount;// 题目数
	private int childQuesitonCount;// 题型6、7的小题数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getLessChooseScore() {
		return lessChooseScore;
	}

	public void setLessChooseScore(String lessChooseScore) {
		this.lessChooseScore = lessChooseScore;
	}

	public int getQuesitonCount() {
		return quesitonCount;
	}

	/**
	 * The field and accessor names keep the spelling quesitonCount, so callers must use that
	 * spelling.
	 */
	public void setQuesitonCount(int quesitonCount) {
		this.quesitonCount = quesitonCount;
	}

	public int getChildQuesitonCount() {
		return childQuesitonCount;
	}

	public void setChildQuesitonCount(int childQuesitonCount) {
		this.childQuesitonCount = childQuesitonCount;
	}
}
