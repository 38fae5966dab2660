/*
 * Tests the favourites list. One test adds a course from its detail page, sees it listed, then
 * removes it from the detail page that the list opens. The other test removes a favourite by long
 * press and confirm.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class CollectActivityTest extends AppJobs {

	@Test
	public void favouriteAddedOnDetailIsListedAndRemovedFromTheCourseOpenedThere() throws Exception {
		logIn("student1", "123456");
		app.link("初中英语：语法基础入门（免费）");
		app.click("layout_collect");
		assertTrue(app.screen(), app.screen().contains("textView_collect TextView \"已收藏\""));
		app.back();

		app.link("我的收藏");
		assertTrue(app.screen(), app.screen().contains("[1] | 初中英语：语法基础入门 | 3课时 | 免费"));
		app.item("shoucangjialist", 1);
		assertScreen("CourseDetailActivity");
		app.click("layout_collect");
		app.back();

		assertScreen("CollectActivity");
		String s = app.screen();
		assertTrue(s, !s.contains("初中英语：语法基础入门") && s.contains("初中物理：力学综合提高"));
	}

	@Test
	public void longPressRemovesFavouriteAfterConfirming() throws Exception {
		logIn("student1", "123456");
		app.link("我的收藏");
		ListView list = (ListView) app.find("shoucangjialist");
		// Calls the list's long-press listener directly with row 2's view and position, then waits
		// for the confirm dialog to show.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		app.settle(3000);
		app.click("确定");

		// Leaving and reopening the list makes the check read the list as it is loaded again after
		// the removal.
		app.back();
		app.link("我的收藏");
		String s = app.screen();
		assertTrue(s, !s.contains("一元一次方程精讲") && s.contains("[1] | 初中物理：力学综合提高"));
	}
}
