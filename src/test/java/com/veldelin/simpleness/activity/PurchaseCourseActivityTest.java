/*
 * Walks the "my" tab's course lists: purchased courses split into studying and finished tabs,
 * enrolled classes, and custom courses narrowed by category. It also follows the course centre's
 * study-card link. Each list row is checked in its dump form, where the row index is followed by
 * its texts joined with " | ".
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class PurchaseCourseActivityTest extends AppJobs {

	@Test
	public void purchasedCoursesSplitStudyingFromFinishedAndOpenTheCourse() {
		logIn("student1", "123456");
		app.click("lne_tab_myself");
		app.click("lne_buy_course");
		// 1 of 7 lessons studied is about 14.3 percent, shown as 14%.
		assertTrue(app.screen(), app.screen().contains("[0] | 初中数学：一元一次方程精讲 | 已学习1/7课 | 学习进度:14%"));
		app.click("tab_finished");
		assertTrue(app.screen(), app.screen().contains("暂无课程"));
		app.click("tab_studying");
		app.item("listView_purchaseCourse", 0);
		assertTrue(app.screen(), app.screen().contains("title TextView \"初中数学：一元一次方程精讲\""));
	}

	@Test
	public void myClassesListTheEnrolledClassAndOpenIt() {
		logIn("student1", "123456");
		app.click("lne_tab_myself");
		app.click("lne_my_class");
		assertTrue(app.screen(), app.screen().contains("[0] | [网络班]初中英语免费体验班 | 已学习0/2课"));
		app.item("listView_myClass", 0);
		assertTrue(app.screen(), app.screen().contains("title TextView \"初中英语免费体验班\""));
	}

	@Test
	public void customCoursesAreFilteredByTheChosenCategory() {
		logIn("student1", "123456");
		app.click("lne_tab_myself");
		app.click("lne_open_course");
		assertScreen("CustomizedCoursesActivity");
		app.click("筛选");
		// In an expandable list, positions count groups and shown children together. The first tap
		// opens group 1, and the second taps flat position 4 among the rows then showing.
		app.item("expandListView_category", 1);
		app.item("expandListView_category", 4);
		String s = app.screen();
		assertTrue(s, s.contains("txt_screen TextView \"初中英语\"") && s.contains("[0] | 初中英语免费体验班")
				&& !s.contains("一元一次方程精讲"));
	}

	@Test
	public void studyCardLinkOfTheCourseCentreOpensCustomCoursesAndBackClosesTheCentre() {
		logIn("student1", "123456");
		app.link("课程中心（新窗口）");
		app.link("学习卡开通课程");
		// waitSeconds steps for the full time whether the app is quiet or not. This lets the new
		// window finish before the check, unlike settle, which can stop after one quiet second.
		app.waitSeconds(12);
		assertScreen("CustomizedCoursesActivity");
		assertTrue(app.screen(), app.screen().contains("[0] | 初中数学：一元一次方程精讲 | 学习进度:5%"));
		// Back from the custom courses is expected to close the course centre as well and land on
		// the main screen.
		app.back();
		app.waitSeconds(3);
		assertScreen("MainActivity");
	}
}
