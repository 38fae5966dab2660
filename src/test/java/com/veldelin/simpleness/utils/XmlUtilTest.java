/*
 * Gives XmlUtil.updateXml a connection that answers with a fixed update document. It checks that
 * the five element texts come back in document order.
 */
package com.veldelin.simpleness.utils;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

	@Test
	public void updateXmlReadsTheFiveFieldsOfTheUpdateCheck() throws Exception {
		final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version>7</version>"
				+ "<versionName>2.1</versionName><url>http://stat.app.example/app.apk</url>"
				+ "<apkName>app.apk</apkName><updateContent>修复问题</updateContent></update>";
		// getInputStream returns fresh bytes of the XML on each call. connect and disconnect do
		// nothing, so no network is touched.
		HttpURLConnection conn = new HttpURLConnection(new URL("http://stat.app.example/update.xml")) {
			@Override public InputStream getInputStream() {
				return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
			}
			@Override public void connect() {}
			@Override public void disconnect() {}
			@Override public boolean usingProxy() { return false; }
		};
		// The expected order is version, versionName, url, apkName, updateContent, including the
		// non-ASCII text decoded as UTF-8.
		assertArrayEquals(new String[] {"7", "2.1", "http://stat.app.example/app.apk", "app.apk", "修复问题"},
				XmlUtil.updateXml(conn));
	}
}
