/*
 * Tests the settings screen reached from home. Logging out returns to login and stops later
 * launches from logging in by themselves. The update check reports the latest version, feedback is
 * sent and thanked, and over-long feedback is refused.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MySetActivittyTest extends AppJobs {

	/**
	 * Shared start of each test: logs in and opens settings.
	 */
	private void settings() throws Exception {
		logIn("student1", "123456");
		app.link("设置");
		assertScreen("MySetActivitty");
	}

	@Test
	public void logOutReturnsToLogInAndTheNextStartDoesNotLogIn() throws Exception {
		settings();
		app.click("btn_logout");
		assertScreen("LoginActivity");
		app.current().finish();
		app.launch();
		assertScreen("LoginActivity");
		assertTrue(app.screen(), app.screen().contains("password EditText \"密码\""));
	}

	@Test
	public void checkForUpdateSaysThisIsTheLatest() throws Exception {
		settings();
		app.click("检查更新");
		assertEquals("当前已经是最新版本!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		settings();
		app.click("意见反馈");
		app.type("fankui_text", "希望多一些练习题");
		app.type("qq", "12345678");
		app.click("提交");
		assertEquals("感谢您对网校课堂的支持!", ShadowToast.getTextOfLatestToast());
		assertScreen("MySetActivitty");
	}

	@Test
	public void feedbackIsCutAt150Characters() throws Exception {
		settings();
		app.click("意见反馈");
		StringBuilder text = new StringBuilder();
		// Sixteen ten-character pieces make 160 characters, ten over the limit; after the refusal
		// the counter reads 0.
		for (int i = 0; i < 16; i++) text.append("一二三四五六七八九十");
		app.type("fankui_text", text.toString());
		assertEquals("不能超过150个字", ShadowToast.getTextOfLatestToast());
		assertTrue(app.screen(), app.screen().contains("Textnumber TextView \"0\""));
	}
}
