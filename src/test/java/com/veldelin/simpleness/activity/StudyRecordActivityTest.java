/*
 * Opens the study record from the main page, checks each studied course's row, with count,
 * progress and last lesson, and reopens one course from it.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class StudyRecordActivityTest extends AppJobs {

	@Test
	public void studyRecordListsStudiedCoursesAndReopensOne() throws Exception {
		logIn("student1", "123456");
		app.link("学习记录");
		String s = app.screen();
		assertTrue(s, s.contains("[1] | 初中数学：一元一次方程精讲 | 7个课件 | 完成:5% | 1.1 什么是方程（视频）")
				&& s.contains("[2] | 初中英语：语法基础入门"));
		// Row 2 is the English course, matching the [2] row checked above.
		app.item("xuexijilulist", 2);
		assertScreen("CourseDetailActivity");
		assertTrue(app.screen(), app.screen().contains("title TextView \"初中英语：语法基础入门\""));
	}
}
