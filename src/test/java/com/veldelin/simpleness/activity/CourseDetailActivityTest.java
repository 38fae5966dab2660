/*
 * Drives the course detail screen through its tabs for a free course, a network class and a
 * face-to-face class, and through its question thread: asking, replying, deleting and the
 * full-reply screen. Each change is checked after leaving and reopening the course, so the
 * assertions read what the screen loads again rather than what it had shown. tapRow finds a row by
 * its text through the adapter and then taps it by position.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CourseDetailActivityTest extends AppJobs {

	private static final String COURSE = "初中数学：一元一次方程精讲（免费）";

	@Test
	public void courseTabsShowCatalogDetailsAndQuestionsForEachKind() throws Exception {
		logIn("student1", "123456");
		app.link(COURSE);
		assertTrue(app.screen(), app.screen().contains("1.1 什么是方程（视频） | 可看：无限次 | 进度：40%"));
		app.click("详情");
		assertTrue(app.screen(), app.screen().contains("从方程的概念讲起"));
		app.click("评论");
		assertTrue(app.screen(), app.screen().contains("移项的时候为什么要变号？") && app.screen().contains("我要提问"));

		app.back();
		app.link("中考冲刺网络班（￥499）");
		app.click("详情");
		String pack = app.screen();
		assertTrue(pack, pack.contains("textView_courseType TextView \"网络班\"") && pack.contains("立即报名") && pack.contains("\"499元\""));
		app.click("目录");
		app.item("listView_course", 2);
		assertTrue(app.screen(), app.screen().contains("title TextView \"初中物理：力学综合提高\""));

		app.back();
		app.back();
		app.link("暑期数学面授班（￥1999）");
		app.click("开课信息");
		String face = app.screen();
		assertTrue(face, face.contains("班级详情") && face.contains("广州市天河区学府路1号"));
	}

	@Test
	public void askedQuestionAndReplyAreKeptAndEmptyTextIsRefused() throws Exception {
		logIn("student1", "123456");
		app.link(COURSE);
		app.click("评论");
		// Content of spaces alone is refused like empty content.
		app.type("editText_content", "   ");
		app.click("send");
		assertEquals("内容不能为空~", ShadowToast.getTextOfLatestToast());

		app.type("editText_content", "第二章的测验可以做几次？");
		app.click("send");
		// Tapping the new question's row offers 回复, which starts a reply to it.
		tapRow("listView_courseComment", "第二章的测验可以做几次？");
		app.click("回复");
		app.type("editText_content", "只能做一次");
		app.click("send");

		app.back();
		app.link(COURSE);
		app.click("评论");
		String s = app.screen();
		int question = s.indexOf("张同学 | 第二章的测验可以做几次？");
		// The reply must appear after the question in the screen text, which ties it to that
		// question.
		assertTrue(s, question >= 0 && s.indexOf("张同学:只能做一次") > question);
	}

	@Test
	public void ownQuestionIsDeletedAfterConfirming() throws Exception {
		logIn("student1", "123456");
		app.link(COURSE);
		app.click("评论");
		tapRow("listView_courseComment", "讲义第3页的例题答案是多少？");
		app.click("删除");
		app.click("确定");
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());

		app.back();
		app.link(COURSE);
		app.click("评论");
		String s = app.screen();
		assertFalse(s, s.contains("讲义第3页的例题答案是多少？"));
		assertTrue(s, s.contains("移项的时候为什么要变号？"));
	}

	@Test
	public void allRepliesOpenInTheirScreenWhereOwnReplyIsDeletedAndReplyAdded() throws Exception {
		logIn("student1", "123456");
		app.link("初中英语：语法基础入门（免费）");
		app.click("评论");
		// The first tap opens the folded replies, and the 查看全部 row then opens them all in their
		// own screen.
		tapRow("listView_courseComment", "更多9条回复...");
		tapRow("listView_courseComment", "查看全部");
		assertScreen("CommentDetailActivity");
		// Tapping the student's own reply and confirming deletes it; back on the detail screen it
		// must be gone while the other reply stays.
		tapRow("listView_courseComment", "张同学:那 go 呢？");
		app.click("确定");
		app.type("editText_content", "谢谢老师");
		app.click("send");
		assertTrue(app.screen(), app.screen().contains("张同学:谢谢老师"));

		app.back();
		assertScreen("CourseDetailActivity");
		String s = app.screen();
		assertTrue(s, s.contains("张同学:watch 变 watches 对吗？") && !s.contains("那 go 呢？"));
	}

	/** Taps the first row of the list that shows text. */
	private void tapRow(String list, String text) {
		ListView lv = (ListView) app.find(list);
		// Rows are built with the adapter's getView rather than taken from the list's children, so
		// a row that is not laid out is still found. The index found is then tapped through
		// app.item.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (shows(lv.getAdapter().getView(i, null, lv), text)) {
				app.item(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given text; a partial match
	 * does not count.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
