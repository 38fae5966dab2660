/*
 * Tests buying a course. A paid course cannot be paid from the balance or by the second method and
 * stays unbought after cancel, while a free course's button leaves the user on the detail screen
 * without opening payment.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayActivityTest extends AppJobs {

	@Test
	public void paidCourseStaysUnpaidByBalanceAndByAlipay() throws Exception {
		logIn("student1", "123456");
		app.link("高中数学：函数与导数专题（￥259）");
		app.click("立即购买");
		assertScreen("PayActivity");
		assertTrue(app.screen(), app.screen().contains("dialog_msg_price TextView \"259.00\""));
		app.click("支付");
		assertEquals("余额不足，请到网站充值", ShadowToast.getTextOfLatestToast());
		// Switches to the second payment method before paying again.
		app.click("支付宝支付");
		app.click("支付");
		assertEquals("购买失败:支付失败", ShadowToast.getTextOfLatestToast());

		app.click("取消");
		assertScreen("CourseDetailActivity");
		assertTrue(app.screen(), app.screen().contains("立即购买"));
	}

	@Test
	public void freeCourseOpensNoPayment() throws Exception {
		logIn("student1", "123456");
		app.link("初中数学：一元一次方程精讲（免费）");
		app.click("免费课程");
		assertScreen("CourseDetailActivity");
	}
}
