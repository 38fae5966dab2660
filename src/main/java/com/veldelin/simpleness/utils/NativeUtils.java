/*
 * Lazily creates a singleton that holds a native library file name and an ABI string, and
 * downloads replacement copies of that library into the app's private libs directory.
 * downloadSoFile streams the response into a .tmp file, deletes the old library, then renames the
 * temp file into place. A failure during the transfer removes only the temp file and leaves the
 * existing library in place.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * PlayerServer的so库：可更新的so存放在应用私有目录中，加载时优先于内置库
 */
public class NativeUtils {

	private static final String TAG = "NativeUtils";

	// 内置so库的版本号
	public static float soVersion = 1.0f;
	// so文件名
	public String fileName = "libPlayerServer.so";

	private static NativeUtils instance;
	private String CPU_ABI = "armeabi";

	private NativeUtils() {
	}

	public static synchronized NativeUtils getInstance() {
		if (instance == null) {
			instance = new NativeUtils();
		}
		return instance;
	}

	public String getCPU_ABI() {
		return CPU_ABI;
	}

	public void setCPU_ABI(String cPU_ABI) {
		CPU_ABI = cPU_ABI;
	}

	/**
	 * so文件所在的目录（应用私有目录下的libs）
	 */
	public String getSoAbsolutePath(Context context) {
		// getDir creates the directory if it is missing, so the returned path exists after this
		// call.
		return context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * 下载新版本的so文件到so目录，先写入临时文件，完成后替换原文件
	 * 
	 * @return 下载成功返回true
	 */
	public boolean downloadSoFile(Context context, String url, float version) {
		AppLog.d(TAG, "download so version = " + version + " url = " + url);
		File dir = new File(getSoAbsolutePath(context));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File tempFile = new File(dir, fileName + ".tmp");
		File soFile = new File(dir, fileName);
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("GET");
			// A non-200 status returns false before any temp file is created.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			// The streams are closed here so the temp file is complete before the swap; the
			// closeQuietly calls in finally then act on streams that are already closed.
			fos.close();
			is.close();
			if (soFile.exists()) {
				soFile.delete();
			}
			// Returns true only when the temp file now sits at fileName.
			return tempFile.renameTo(soFile);
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the partial temp file keeps an unfinished download from being left in the
			// directory.
			tempFile.delete();
			return false;
		} finally {
			FileUtils.closeQuietly(fos);
			FileUtils.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
