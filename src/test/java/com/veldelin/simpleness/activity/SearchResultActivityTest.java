/*
 * Exercises search. It covers a keyword search and opening a result, the history of typed and hot
 * keywords shown newest first and cleared from its footer, narrowing a keyword search by category,
 * and sorting all courses by price or by newest. Titles are checked in the dumped screen text.
 * Order is checked by where each title first appears in that text.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class SearchResultActivityTest extends AppJobs {

	/**
	 * Opens search from the main screen's web page, then the input box, types the keyword and
	 * submits.
	 */
	private void search(String keyword) {
		app.click("web_search");
		app.click("search_key");
		app.type("search_edit", keyword);
		app.click("search_btn");
	}

	@Test
	public void keywordSearchListsItsCoursesAndOpensOne() {
		logIn("student1", "123456");
		search("数学");
		assertScreen("SearchResultActivity");
		String s = app.screen();
		assertTrue(s, s.contains("初中数学：一元一次方程精讲") && s.contains("高中数学：函数与导数专题") && !s.contains("英语"));
		app.item("search_result_list", 2);
		assertScreen("CourseDetailActivity");
		assertTrue(app.screen(), app.screen().contains("title TextView \"高中数学：函数与导数专题\""));
	}

	@Test
	public void typedAndHotKeywordsAreRememberedNewestFirstUntilCleared() {
		logIn("student1", "123456");
		search("数学");
		app.back();
		app.click("search_key");
		// Tapping hot keyword 4 runs a search whose shown keyword, 函数, joins the history.
		app.item("gridView_hot", 4);
		assertTrue(app.screen(), app.screen().contains("search_txt TextView \"函数\""));
		app.back();
		app.click("search_key");
		// Each row ends in a newline, so a match means the row holds exactly that keyword. 函数
		// comes before 数学 because it was searched later.
		assertTrue(app.screen(), app.screen().contains("[0] | 函数\n") && app.screen().contains("[1] | 数学\n"));
		app.click("footview");
		assertFalse(app.screen(), app.screen().contains("[0] | 函数"));
	}

	/** The category list a keyword search offers is asked for with the keyword in its address, as typed. */
	@Test
	public void categoryMenuNarrowsAKeywordSearch() {
		logIn("student1", "123456");
		search("数学");
		app.click("menu");
		// The first tap picks a category and the second picks an entry from the list shown after
		// it; the check below expects 高中数学.
		app.item("category_list", 2);
		app.item("category_list", 1);
		String s = app.screen();
		assertTrue(s, s.contains("txt_menu TextView \"高中数学\"") && s.contains("高中数学：函数与导数专题") && !s.contains("初中数学"));
	}

	@Test
	public void sortingOrdersTheCoursesByPriceOrNewestFirst() throws Exception {
		logIn("student1", "123456");
		app.link("搜索课程");
		app.click("sort");
		app.click("价格");
		assertInOrder("初中英语：语法基础入门", "小学奥数：趣味计算", "初中物理：力学综合提高", "高中数学：函数与导数专题");
		app.click("sort");
		app.click("最新");
		assertInOrder("高中英语：阅读理解技巧", "高中数学：函数与导数专题", "初中物理：力学综合提高", "小学奥数：趣味计算");
	}

	/**
	 * Checks neighbours pairwise: for a, b and c it checks a before b, then b before c. A missing
	 * earlier title fails the index check (0 or more). A missing later title gives -1 and fails
	 * the comparison.
	 */
	private void assertInOrder(String... titles) {
		String s = app.screen();
		for (int i = 1; i < titles.length; i++) {
			assertTrue(s, s.indexOf(titles[i - 1]) >= 0 && s.indexOf(titles[i - 1]) < s.indexOf(titles[i]));
		}
	}
}
