/*
 * Logs in as a student, opens a course from the home page by its link text and picks catalog rows
 * by index. Each test checks where one kind of lesson leads: a PDF file sent to an outside viewer,
 * a web page with the lesson's title, or the payment screen for a paid course.
 */
package com.veldelin.simpleness.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.veldelin.simpleness.host.AppJobs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Lessons of each type from a course's catalog, and the purchase gate. */
public class PlayUtilsTest extends AppJobs {

	@Test
	public void pdfLessonIsFetchedAndHandedToThePdfViewer() throws Exception {
		logIn("student1", "123456");
		app.link("初中数学");
		app.item("listView_courseContent", 3);
		// The last intent the app sent outside the app is the one this row tap produced.
		Intent view = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
		byte[] file = Files.readAllBytes(new File(view.getData().getPath()).toPath());
		// ISO_8859_1 maps each byte to one char, so the file's leading bytes can be compared as
		// text.
		assertTrue(new String(file, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
	}

	@Test
	public void textAndLinkLessonsOpenTheirPages() throws Exception {
		logIn("student1", "123456");
		app.link("初中数学");
		app.item("listView_courseContent", 4);
		assertScreen("WebActivity");
		assertTrue(app.screen(), app.screen().contains("web_title TextView \"1.3 解方程的步骤（图文）\""));
		// Going back returns to the same catalog, so row 5 is picked from the same list.
		app.back();
		app.item("listView_courseContent", 5);
		assertTrue(app.screen(), app.screen().contains("web_title TextView \"拓展阅读\""));
	}

	@Test
	public void paidCourseNeitherPlaysNorDownloadsButGoesToPayment() throws Exception {
		logIn("student1", "123456");
		app.link("初中物理");
		app.item("listView_courseContent", 1);
		assertScreen("PayActivity");
		assertEquals("购买后才可以观看哦~", ShadowToast.getTextOfLatestToast());
		app.back();
		// After leaving the payment screen, the download button also leads to PayActivity.
		app.click("layout_download");
		assertScreen("PayActivity");
	}
}
