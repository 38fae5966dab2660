package com.veldelin.simpleness.exercise;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The 多选题 section of a chapter test.
 */
public class MultipleExercisesContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;// 题型名称
	private LinkedList<ExercisesContent> exercisesContentList;// 题目

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LinkedList<ExercisesContent> getExercisesContentList() {
		return exercisesContentList;
	}

	public void setExercisesContentList(LinkedList<ExercisesContent> exercisesContentList) {
		this.exercisesContentList = exercisesContentList;
	}
}
