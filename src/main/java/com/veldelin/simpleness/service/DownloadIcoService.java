/*
 * Downloads a school logo once per start and saves it as "<netschoolId>.jpg" in a cache folder on
 * external storage. After a full copy it records a success flag in the "netschoolIds" preferences,
 * then the service stops itself. The download runs on a pool thread. If either stored value is
 * empty, the service stops at once without downloading.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIcoService extends Service {

	private AppContext appContext;
	public static String splashScreenImagePath = Environment.getExternalStorageDirectory()
			+ "/netschool/cachePhoto/";
	private File sdCardPath;
	private String netschoolId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext) getApplication();
		netschoolId = SpUtils.getInstance(appContext).get("netschoolId", "");
		String logoUrl = SpUtils.getInstance(appContext).get("logoUrl", "");

		File file = new File(splashScreenImagePath);
		// The folder is created up front so the output stream has a directory to write into.
		if (!file.exists()) {
			file.mkdirs();
		}

		if (!TextUtils.isEmpty(logoUrl) && !TextUtils.isEmpty(netschoolId)) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// Exceptions are caught inside getImageURI, so stopService is reached whether
					// or not the download succeeded.
					getImageURI(splashScreenImagePath, logoUrl,
							netschoolId + ".jpg");
					stopService(new Intent(DownloadIcoService.this,
							DownloadIcoService.class));

				}
			});
		} else {
			stopService(new Intent(this, DownloadIcoService.class));
		}
	}

	public void getImageURI(String path,String url, String name) {
		HttpURLConnection conn = null;
		InputStream inSream = null;
		FileOutputStream outStream = null;
		try {
			URL httpUrl = new URL(url);
			conn = (HttpURLConnection) httpUrl
					.openConnection();
			// Only the connect timeout is set, to 6 seconds; reads use the connection's default.
			conn.setConnectTimeout(6 * 1000);

			// Any status other than 200 throws, is caught below, and leaves neither a file nor a
			// flag.
			if (conn.getResponseCode() == 200) {
				inSream = conn.getInputStream();
				outStream = new FileOutputStream(new File(
						path + "/" + name));

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inSream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				inSream.close();
				SharedPreferences mSharedPreferences = getSharedPreferences(
						"netschoolIds", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// One flag per school id, written only after the whole stream has been copied.
				editor.putBoolean("netschoolId_" + netschoolId, true);
				editor.commit();
			} else {
				throw new RuntimeException("请求url失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including failures, so streams and the connection are released
			// even when the copy throws.
			FileUtils.closeQuietly(outStream);
			FileUtils.closeQuietly(inSream);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
