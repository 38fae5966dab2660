/*
 * Sends a multipart/form-data POST over HttpURLConnection and returns the response body as UTF-8
 * text. Text fields are written first, then each file streamed from disk. Both public methods end
 * in post; uploadFile sends one file and no text fields. The request carries the app's user agent,
 * the same value in an "asfilter" header, and AppContext.Cookie when set. All network work blocks,
 * and Android forbids it on the main thread.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data方式POST上传文件，带上登录后的Cookie
 */
public class UploadUtil {

	private static final String TAG = "UploadUtil";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/**
	 * In milliseconds, applied both to connecting and to each read.
	 */
	private static final int TIME_OUT = 20000;

	/**
	 * 上传一个文件
	 * 
	 * @param file      要上传的文件
	 * @param fieldName 表单中文件的字段名
	 * @param url       上传地址
	 * @return 服务器返回的内容，响应码不是200时为null
	 */
	public static String uploadFile(Context context, File file, String fieldName, String url) throws IOException {
		Map<String, String> files = new HashMap<String, String>();
		// A one-entry map keyed by the form field name; the server sees file.getName() as the file
		// name.
		files.put(fieldName, file.getAbsolutePath());
		return post(context, url, null, files);
	}

	/**
	 * 上传答题图片
	 * 
	 * @param params 普通表单参数
	 * @param files  文件字段名与文件路径
	 */
	public static String UploadAnswerPicture(Context context, String url, Map<String, String> params,
			Map<String, String> files) throws IOException {
		return post(context, url, params, files);
	}

	private static String post(Context context, String url, Map<String, String> params, Map<String, String> files)
			throws IOException {
		// A random UUID as the boundary is very unlikely to appear inside any part's content.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("user-agent", HttpHelper.getUserAgent(context));
			conn.setRequestProperty("asfilter", HttpHelper.getUserAgent(context));
			if (AppContext.Cookie != null) {
				conn.setRequestProperty("Cookie", AppContext.Cookie);
			}
			// The header boundary has no leading dashes; each part adds PREFIX before it, and the
			// closing line adds PREFIX on both sides.
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Example for key "id" and value "7" with boundary B:
					// "--B\r\nContent-Disposition: form-data; name=\"id\"\r\nContent-Type:
					// text/plain; charset=utf-8\r\n\r\n7\r\n".
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END);
					sb.append("Content-Type: text/plain; charset=utf-8").append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
					// Encoded as UTF-8 so non-ASCII names and values match the declared charset.
					out.write(sb.toString().getBytes("utf-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, String> entry : files.entrySet()) {
					// A missing file throws FileNotFoundException out of this method, and the
					// outer finally still disconnects.
					File file = new File(entry.getValue());
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: application/octet-stream").append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes("utf-8"));
					InputStream is = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = is.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					// The CRLF ends the file's bytes before the next boundary line.
					out.write(LINE_END.getBytes());
				}
			}
			// The closing delimiter "--B--\r\n" tells the server no more parts follow.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			AppLog.d(TAG, "response code = " + code);
			// Any other code, including other 2xx codes, returns null without reading the body.
			if (code != 200) {
				return null;
			}
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			input.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return bos.toString("utf-8");
		} finally {
			// Runs on every path, including exceptions thrown while writing or reading.
			conn.disconnect();
		}
	}
}
