package com.veldelin.simpleness.host;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Base of the job tests, on the start command's screen size: each test gets a fresh stand-in backend on loopback, reached through the JVM's proxy settings as
 * the start command does, and drives the app from its launcher activity with AppDriver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppJobs {

	protected StubServer server;
	protected AppDriver app;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("http.nonProxyHosts", "");
		app = new AppDriver();
	}

	@After
	public void stopServer() {
		app.stopServices();
		server.stop();
	}

	/** Launches the app and logs in with an account of the server's data; the app is then on its main screen. */
	protected void logIn(String user, String password) {
		app.launch();
		app.type("username", user);
		app.type("password", password);
		app.click("btn_login");
	}

	/** A 300 x 300 picture file, as a user's gallery or camera holds one. */
	protected String picture() throws Exception {
		File f = new File(app.app.getCacheDir(), "picture.png");
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	protected void assertScreen(String activity) {
		assertEquals(activity, app.current() == null ? null : app.current().getClass().getSimpleName());
	}
}
