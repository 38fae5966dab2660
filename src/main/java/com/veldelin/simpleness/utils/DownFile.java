/*
 * Downloads an HTTP resource into a local file by streaming it through HttpURLConnection, and
 * creates directories on demand. Errors reach the caller as IOException.
 */
package com.veldelin.simpleness.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个网络文件下载到本地
 */
public class DownFile {

	/**
	 * 创建目录
	 */
	public static void CreateSdCardPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 下载url到filePath，覆盖已有文件；失败时抛出异常
	 */
	public static void iniDownload(String url, String filePath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Any non-200 status, such as 404, throws before the output file is opened, so an
			// existing file at filePath is left as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download failed: " + conn.getResponseCode());
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(filePath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
	}
}
