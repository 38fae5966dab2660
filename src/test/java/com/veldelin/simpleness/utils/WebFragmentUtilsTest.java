/*
 * Drives the home page and the Me tab after log-in, and the password recovery flow before it.
 * Links are followed by their visible text, and each test checks which activity or content
 * results. Me-tab taps are given to the web view's client as jump URLs that carry a JSON payload.
 */
package com.veldelin.simpleness.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.veldelin.simpleness.host.AppJobs;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebFragmentUtilsTest extends AppJobs {

	@Test
	public void homeLinksOpenWebPagesNativeScreensTheMeTabAndPagesInPlace() throws Exception {
		logIn("student1", "123456");
		// The new-window link opens WebActivity and "学习记录" opens a native screen. "个人中心" switches
		// to the Me tab, and "本页打开资讯" loads in place, so both stay in MainActivity.
		app.link("课程中心（新窗口）");
		assertScreen("WebActivity");
		assertTrue(app.screen(), app.screen().contains("分类列表：初中英语"));
		app.back();
		app.link("学习记录");
		assertScreen("StudyRecordActivity");
		app.back();
		app.link("个人中心");
		assertTrue(app.screen(), app.screen().contains("txt_username TextView \"张同学\""));
		// Returns to the home tab so that its in-place link can be found.
		app.click("lne_tab_home");
		app.link("本页打开资讯");
		assertScreen("MainActivity");
		assertTrue(app.screen(), app.screen().contains("栏目：学校新闻"));
	}

	/**
	 * The password changed on the recovery page comes back through jump 118 (with needFinish) as a fresh log-in; offline,
	 * the router lets only the settings (207) through, here from the Me tab whose page hands each tap to the router first.
	 */
	@Test
	public void passwordChangeLogsInAgainAndOfflineOnlySettingsOpen() throws Exception {
		// This test does not log in first; it starts on the log-in screen and goes through
		// recovery.
		app.launch();
		app.click("recover_password");
		app.type("mobile", "13800000001");
		app.type("verifyCode", "123456");
		app.type("password", "654321");
		app.click("确认修改");
		app.link("使用新密码登录");
		assertScreen("MainActivity");

		app.click("lne_tab_myself");
		ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees itself as offline for the taps below.
		shadowOf(cm).setActiveNetworkInfo(null);
		tapOnMeTab("{\"pageIndex\":104}");
		assertScreen("MainActivity");
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		tapOnMeTab("{\"pageIndex\":207}");
		assertScreen("MySetActivitty");
	}

	/**
	 * Simulates a tap by calling the web view client's shouldOverrideUrlLoading directly. The
	 * query is the URL-encoded JSON. It then settles the app so that the caller sees the screen
	 * the tap leads to.
	 */
	private void tapOnMeTab(String json) throws Exception {
		WebView web = (WebView) app.find("webView");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ablejump/?" + URLEncoder.encode(json, "UTF-8"));
		app.settle(15000);
	}
}
