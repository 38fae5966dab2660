/*
 * Covers the trial-card path. A card number used as a log-in name is refused, then the
 * card-account screen is started with a card and its password. There the user name rules are
 * checked one at a time, each through the latest toast, and a free name leads to the phone-binding
 * form, which the server refuses. Each rule breaker differs only in the rule it breaks.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class SetCardUsernameActivityTest extends AppJobs {

	/** The card-account screens follow a card the server accepted; the stand-in refuses every card, so they are started. */
	private void startWithCard() throws Exception {
		app.launch();
		Map<String, Object> card = new HashMap<>();
		card.put("cardNo", "stk20160001");
		card.put("cardPwd", "123456");
		// start passes these values as String extras, since they are not Integer, Long or Boolean.
		app.start("SetCardUsernameActivity", card);
	}

	private String next(String name) {
		app.type("et_username", name);
		app.click("next");
		// This returns the latest toast shown at any time, so an expectation only holds if this
		// tap showed a new one.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void trialCardOnTheLogInScreenIsRefused() {
		logIn("stk20160001", "123456");
		assertScreen("LoginActivity");
		assertEquals("该体验卡已过期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardUserNameRulesAndATakenName() throws Exception {
		startWithCard();
		assertEquals("用户名至少3位字符!", next("ab"));
		assertEquals("用户名不能包含汉字!", next("王小明"));
		assertEquals("用户名不能全部为数字!", next("12345"));
		assertEquals("用户名不能以‘-’或‘_’开头!", next("_card"));
		assertEquals("用户名只能使用字母,数字,下划线'-'和'_'组成!", next("card user"));
		// This name passes every local rule, so the refusal comes from the server.
		assertEquals("用户名已重复,请重新输入", next("student1"));
		assertScreen("SetCardUsernameActivity");
	}

	@Test
	public void freeNameGoesOnToBindingAPhoneWhichTheServerRefuses() throws Exception {
		startWithCard();
		next("carduser");
		assertScreen("BindingPhoneNumberActivity");
		// The chosen name is carried over, already filled in on the binding form.
		assertTrue(app.screen(), app.screen().contains("et_username EditText \"carduser\""));
		app.type("et_phone", "13900003333");
		app.type("et_code", "123456");
		app.type("et_password", "123456");
		app.click("btn_submit");
		assertEquals("体验卡无效或已过期，无法绑定", ShadowToast.getTextOfLatestToast());
		assertScreen("BindingPhoneNumberActivity");
	}
}
