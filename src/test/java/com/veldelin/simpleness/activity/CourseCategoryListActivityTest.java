/*
 * Walks course categories. One path goes from the search grid down through category levels to a
 * leaf's courses; the other goes from home links to a class category and to a category's course
 * results.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;

public class CourseCategoryListActivityTest extends AppJobs {

	@Test
	public void searchGridCategoryDrillsDownToTheCoursesOfALeaf() {
		logIn("student1", "123456");
		app.click("web_search");
		app.item("gridView_course_category", 0);
		assertScreen("CourseCategoryListActivity");
		// The same row position is tapped twice. The first tap opens the next level, and the
		// second lands on a leaf and opens the search results.
		app.item("list", 1);
		assertTrue(app.screen(), app.screen().contains("[1] | 代数"));
		app.item("list", 1);
		assertScreen("SearchResultActivity");
		String s = app.screen();
		assertTrue(s, s.contains("title TextView \"代数\"") && s.contains("[1] | 初中数学：一元一次方程精讲"));
	}

	/** 111 with isClass lists the category's classes; 211 goes straight to the category's courses (not its classes). */
	@Test
	public void linksOpenClassCategoriesAndCourseCategoryResults() throws Exception {
		logIn("student1", "123456");
		app.link("报班分类：高中");
		app.item("list", 1);
		String s = app.screen();
		assertTrue(s, s.contains("[1] | [面授班]暑期数学面授班") && !s.contains("[2]"));
		app.back();
		app.back();
		app.link("分类列表：初中英语");
		s = app.screen();
		assertTrue(s, s.contains("title TextView \"初中英语\"") && s.contains("[1] | 初中英语：语法基础入门") && !s.contains("体验班"));
	}
}
