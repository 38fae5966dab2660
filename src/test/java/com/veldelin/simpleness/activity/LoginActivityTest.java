/*
 * Tests logging in. A right password opens the school home, and a later launch gets there again
 * without typing. A wrong one stays on the login screen with a toast, a password's outer spaces
 * are dropped, and empty fields are refused.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppJobs {

	@Test
	public void launchLogsInToTheSchoolHomeAndAgainByItself() {
		logIn("student1", "123456");
		assertScreen("MainActivity");
		assertTrue(app.screen(), app.screen().contains("天天提分网校"));

		// Finishes the current activity and settles until none is left, so the next launch starts
		// with no screen open.
		for (android.app.Activity a = app.current(); a != null; a = app.current()) {
			a.finish();
			app.settle(3000);
		}
		app.launch();
		assertScreen("MainActivity");
	}

	@Test
	public void wrongPasswordStaysOnLogInWithTheMessage() {
		logIn("student1", "654321");
		assertScreen("LoginActivity");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordKeepsItsInnerSpaceAndLosesItsOuterOnes() {
		logIn("student1", " 12 3456 ");
		assertScreen("LoginActivity");
		assertTrue(app.screen(), app.screen().contains("\"12 3456\""));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsAreRefusedWithTheirMessages() {
		app.launch();
		app.type("username", "student1");
		app.click("btn_login");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		app.type("username", "");
		app.type("password", "123456");
		app.click("btn_login");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertScreen("LoginActivity");
	}
}
