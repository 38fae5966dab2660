/*
 * Checks the scanner: a bare code that matches no school gives the not-found toast and leaves the
 * scanner open, while a link carrying an organizationId opens the school's home.
 */
package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CaptureActivityTest extends AppJobs {

	@Test
	public void scannedCodeOfAnUnknownSchoolIsRefusedAndALinkToTheSchoolOpensItsHome() throws Exception {
		logIn("student1", "123456");
		app.link("扫一扫");
		app.scan("99999");
		assertEquals("未找到该网校", ShadowToast.getTextOfLatestToast());
		assertScreen("CaptureActivity");
		app.scan("http://www.customer-school.example/wap/wangxiao/index?organizationId=11532&from=qr");
		assertScreen("MainActivity");
		assertTrue(app.screen(), app.screen().contains("天天提分网校"));
	}
}
