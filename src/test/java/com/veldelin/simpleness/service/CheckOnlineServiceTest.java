/*
 * Checks that when the same account logs in a second time through the server, the app returns to
 * LoginActivity and shows the notice.
 */
package com.veldelin.simpleness.service;

import static org.junit.Assert.assertTrue;

import com.veldelin.simpleness.host.AppJobs;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.UIUtils;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CheckOnlineServiceTest extends AppJobs {

	/** The same account logs in on another device: a plain HTTP log-in to the server, through the same proxy. */
	private static void logInElsewhere(String user, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(UrlHelper.loginUrl).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The password is sent as UIUtils.get32MD5 of the plain text, not as the plain text
			// itself.
			out.write(("j_username=" + user + "&j_password=" + UIUtils.get32MD5(password) + "&ajax=true&src=android")
					.getBytes(StandardCharsets.UTF_8));
		}
		// Only the status code is checked; the response body is never read.
		assertTrue(c.getResponseCode() == 200);
		c.disconnect();
	}

	@Test
	public void signedInElsewhereIsLoggedOutWithTheNotice() throws Exception {
		logIn("student1", "123456");
		assertScreen("MainActivity");
		logInElsewhere("student1", "123456");
		// the service checks every 20 s
		for (int s = 0; s < 30 && !app.screen().contains("其他设备登录"); s++) {
			app.waitSeconds(1);
		}
		assertScreen("LoginActivity");
		assertTrue(app.screen(), app.screen().contains("您的账号已在其他设备登录，请重新登录!"));
	}
}
