/*
 * Checks the hot-course list and the two offer lists reached from links on the main page. Each
 * test opens a list, checks that the expected titles sit at the expected indexes, and for the hot
 * list opens a row to its detail page.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class RecommendCourseActivityTest extends AppJobs {

	@Test
	public void hotListIsMostStudiedFirstAndOpensTheCourse() throws Exception {
		logIn("student1", "123456");
		app.link("爆款好课");
		String s = app.screen();
		assertTrue(s, s.contains("title TextView \"爆款好课\"") && s.contains("[1] | 高中英语：阅读理解技巧") && s.contains("[2] | 初中数学"));
		app.item("search_result_list", 1);
		assertScreen("CourseDetailActivity");
		assertTrue(app.screen(), app.screen().contains("title TextView \"高中英语：阅读理解技巧\""));
	}

	/** 209 lists courses newest first; 210 lists classes. */
	@Test
	public void offerListsAreNewestCoursesAndClasses() throws Exception {
		logIn("student1", "123456");
		app.link("优惠课程");
		String s = app.screen();
		assertTrue(s, s.contains("[1] | 高中英语：阅读理解技巧") && s.contains("[6] | 小学奥数"));
		app.back();
		app.link("优惠班级");
		s = app.screen();
		// Class rows carry no 课时 text; this tells them apart from course rows.
		assertTrue(s, s.contains("[1] | [网络班]中考冲刺网络班") && !s.contains("课时"));
	}
}
