/*
 * Registers a new account through the form and confirms it ends up logged in, with its name on the
 * "my" tab. It then checks three refusals, each read from the latest toast: a short phone number,
 * a taken user name and a wrong verification code. 123456 is the code the first test has accepted.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppJobs {

	@Test
	public void newAccountIsRegisteredAndLoggedIn() {
		app.launch();
		app.click("btn_register");
		app.type("et_username", "newuser1");
		app.type("et_phone", "13900001111");
		app.type("et_password", "123456");
		// The code is asked for before it is typed, which is the order the form expects.
		app.click("btn_get_code");
		app.type("et_code", "123456");
		app.click("btn_submit");
		assertScreen("MainActivity");
		app.click("lne_tab_myself");
		assertTrue(app.screen(), app.screen().contains("txt_username TextView \"newuser1\""));
	}

	@Test
	public void badPhoneTakenNameAndWrongCodeAreRefused() {
		app.launch();
		app.click("btn_register");
		app.type("et_phone", "1390000");
		app.click("btn_get_code");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		fill("student1", "123456");
		assertEquals("用户名已重复,请重新输入", ShadowToast.getTextOfLatestToast());
		fill("newuser2", "654321");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertScreen("RegisterActivity");
	}

	/**
	 * The phone number is always valid here, so any refusal comes from the name or the code.
	 * Fields are typed in this order and then submitted.
	 */
	private void fill(String user, String code) {
		app.type("et_username", user);
		app.type("et_phone", "13900002222");
		app.type("et_code", code);
		app.type("et_password", "123456");
		app.click("btn_submit");
	}
}
