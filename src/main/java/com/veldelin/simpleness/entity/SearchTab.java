package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Which search pages the school shows.
 */
public class SearchTab {
	public Result result;

	public static class Result {
		public ArrayList<TabDetail> list;

		public static class TabDetail {
			public String showCourseGrade;// 0 课程和班级, 1 课程, 2 班级
		}
	}
}
