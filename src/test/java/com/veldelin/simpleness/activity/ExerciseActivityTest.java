/*
 * Tests the online-test screen: its practice list, an exam's detail page with total score, time
 * and section counts, and the exam filter. Under the filter, finished exams show an empty list and
 * unfinished ones list the exam.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class ExerciseActivityTest extends AppJobs {

	@Test
	public void listsPracticePapersAndExamsAndOpensAnExam() throws Exception {
		logIn("student1", "123456");
		app.link("在线测试");
		assertTrue(app.screen(), app.screen().contains("[1] | 一元一次方程课后练习") && app.screen().contains("[2] | 英语语法专项练习"));

		app.click("exam_paper");
		app.item("custom_course_class_list", 1);
		assertScreen("ExamDetailsActivity");
		String details = app.screen();
		assertTrue(details, details.contains("初中数学期中测试 | (总分50分    答题时间60分钟)")
				&& details.contains("05  完形填空题  (10分) | 1道") && details.contains("start TextView \"开始答题\""));
	}

	@Test
	public void examFilterShowsFinishedOrUnfinishedExams() throws Exception {
		logIn("student1", "123456");
		app.link("在线测试");
		app.click("exam_paper");
		app.click("筛选");
		app.click("已完成");
		// No exam has been finished yet, so the finished filter shows the empty-list text.
		assertFalse(app.screen(), app.screen().contains("初中数学期中测试"));
		assertTrue(app.screen(), app.screen().contains("暂无数据"));

		app.click("筛选");
		app.click("未完成");
		assertTrue(app.screen(), app.screen().contains("[1] | 初中数学期中测试"));
	}
}
