/*
 * Downloads one courseware at a time on the download thread. It asks the server for the offline
 * address, then resumes from the bytes already in the file with an HTTP Range request and writes
 * the data through a RandomAccessFile. It maps the outcome to a status and error code, stores the
 * sizes and status through DownloadDao, and broadcasts progress and a final result. startDown,
 * coursewareId and pause are volatile because pauseDownload and updateData touch them from other
 * threads while download and writeFile read them. After a complete, failed or paused item, it
 * starts DownloadService again to fetch the next one.
 */
package com.veldelin.simpleness.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.ASEncrypt;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 下载一个课件：取下载地址，按已保存的字节用 Range 断点续传到课件的保存路径，
 * 更新下载记录，并发出 DownloadFragment 接收的进度和状态广播。一次只下载一个课件。
 */
public class Downloader implements DownloadConstant {
	private static final String TAG = "Downloader";
	/** 进度广播的间隔 */
	private static final long PROGRESS_INTERVAL = 500;
	private static Downloader instance = new Downloader();

	/** 是否有课件正在下载 */
	public volatile boolean startDown = false;
	/** 正在下载的课件id */
	private volatile int coursewareId = -1;
	/** 暂停（或删除）正在下载的课件 */
	private volatile boolean pause = false;

	private Downloader() {
	}

	public static Downloader getInstance() {
		return instance;
	}

	/**
	 * 暂停正在下载的课件，不是正在下载的课件时不做处理
	 */
	public void pauseDownload(int coursewareId) {
		// Both checks are needed because coursewareId is -1 between downloads. writeFile only sees
		// the pause flag after the next chunk arrives.
		if (startDown && this.coursewareId == coursewareId) {
			pause = true;
		}
	}

	/**
	 * 下载一个课件，结束（完成、暂停、停止、失败、断网）后返回。在下载线程中调用。
	 */
	public void download(AppContext appContext, int accountId, DownloadItem item, DownloadDao dao) {
		String account = "" + accountId;
		String id = "" + item.getCoursewareId();
		// 已暂停、删除或下载完成的课件不再下载
		if (dao.getDownLoadItem(account, id, "" + STATUS_DOWNLOADING) == null
				&& dao.getDownLoadItem(account, id, "" + STATUS_WAIT) == null) {
			// The row is in neither the downloading nor the waiting state, so there is nothing to
			// fetch and the busy flag set by updateData is cleared.
			startDown = false;
			return;
		}
		coursewareId = item.getCoursewareId();
		pause = false;
		startDown = true;
		dao.updataStatu(account, id, STATUS_DOWNLOADING);

		File file = new File(item.getFilePath());
		// The resume point is the bytes already in the file, not the stored done size. For
		// example, a 1000-byte partial file sends "Range: bytes=1000-".
		long done = file.exists() ? file.length() : 0;
		long total = item.getCoursewareTotal();
		int result = STATUS_COMPLETE;
		int errorCode = -1;
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		try {
			String url = getDownloadUrl(appContext, account, item, dao);
			if (url == null) {
				if (UIUtils.isNetworkAvailable()) {
					result = STATUS_ERROR;
					errorCode = ERROR_ADDRESS;
				} else {
					result = STATUS_NO_NETWORK;
				}
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("user-agent", HttpHelper.getUserAgent(appContext));
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
					if (code == HttpURLConnection.HTTP_OK) {
						// 服务器不支持断点续传，从头下载
						done = 0;
					}
					int length = conn.getContentLength();
					// With 1000 bytes done and a 206 reply of Content-Length 4000, total becomes
					// 5000. With a 200 reply, done is 0 and total equals the length. An unknown
					// length of -1 leaves total at -1 and skips both the size record and the space
					// check.
					total = length >= 0 ? done + length : -1;
					if (total > 0) {
						dao.updataTotalSize(account, id, total);
					}
					file.getParentFile().mkdirs();
					if (total > 0 && file.getParentFile().getUsableSpace() < total - done) {
						result = STATUS_ERROR;
						errorCode = ERROR_SPACE;
					} else {
						raf = new RandomAccessFile(file, "rw");
						// Truncating to done means that after a 200 reply the stale partial bytes
						// are dropped before writing starts again from byte 0.
						raf.setLength(done);
						raf.seek(done);
						is = conn.getInputStream();
						result = writeFile(appContext, account, id, is, raf, done, total, dao);
						// This is the real size on disk, which is also correct when writeFile
						// stopped partway.
						done = raf.length();
						if (result == STATUS_COMPLETE) {
							// On completion the written size becomes the total, which also covers
							// a length that was unknown.
							total = done;
						}
					}
				} else if (code == 416 && done > 0) {
					// 请求的范围超出文件大小：文件已下载完
					total = done;
				} else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					result = STATUS_ERROR;
					errorCode = ERROR_NOT_EXIST;
				} else if (code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_UNAUTHORIZED) {
					result = STATUS_ERROR;
					errorCode = ERROR_AUTHORITY;
				} else {
					result = STATUS_ERROR;
					errorCode = ERROR_SERVER;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// With no connection, any failure counts as a lost network. Otherwise an IOException
			// maps to ERROR_NETWORK, and anything else, such as a malformed JSON reply from
			// getDownloadUrl, maps to ERROR_UNKNOWN.
			if (!UIUtils.isNetworkAvailable()) {
				result = STATUS_NO_NETWORK;
			} else {
				result = STATUS_ERROR;
				errorCode = e instanceof java.io.IOException ? ERROR_NETWORK : ERROR_UNKNOWN;
			}
		} finally {
			try {
				if (raf != null) {
					// The length is read before closing, so the saved done size matches the file
					// even when writing threw.
					done = raf.length();
					raf.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Only completed document coursewares are encrypted. If encryption throws, the status
		// still becomes complete but the encrypted flag is not set.
		if (result == STATUS_COMPLETE && item.getCoursewareType() == COURSEWARE_DOCUMENT) {
			try {
				ASEncrypt.FileEncrypt(file.getPath(), ENCRYPT_PASSWORD);
				dao.updataEncryptStatu(account, id, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AppLog.d(TAG, "download end: id = " + id + ", status = " + result + ", " + done + "/" + total);
		dao.updataDoneSize(account, id, done);
		switch (result) {
		case STATUS_COMPLETE:
			dao.updataTotalSize(account, id, total);
			dao.updataStatu(account, id, STATUS_COMPLETE);
			break;
		case STATUS_ERROR:
			appContext.errorCode = errorCode;
			dao.updataStatu(account, id, STATUS_ERROR);
			dao.updataErrorCode(account, id, errorCode);
			break;
		case STATUS_NO_NETWORK:
			// 保持"下载中"状态，网络恢复后优先继续下载
			dao.updataStatu(account, id, STATUS_DOWNLOADING);
			break;
		default:
			// 暂停或停止：状态已由暂停、删除或退出的一方写入
			break;
		}
		// These are cleared before the broadcast and the service restart, so pauseDownload ignores
		// this id from now on and the next item can start.
		coursewareId = -1;
		startDown = false;
		sendBroadcast(appContext, true, result, item.getCoursewareId(), total, done, 0);

		// 完成、失败或暂停了这一个课件后，继续下载队列中的下一个
		if (result == STATUS_COMPLETE || result == STATUS_ERROR || (result == STATUS_STOP && pause)) {
			// A stop without pause and a lost network do not start the next item.
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
	}

	/**
	 * 写入文件直到下载完、暂停或停止，返回结束时的状态
	 */
	private int writeFile(AppContext appContext, String account, String id, InputStream is,
			RandomAccessFile raf, long done, long total, DownloadDao dao) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		long lastTime = System.currentTimeMillis();
		long lastDone = done;
		int len;
		while ((len = is.read(buffer)) != -1) {
			raf.write(buffer, 0, len);
			done += len;
			// The check runs after each chunk is written, so the bytes just read stay in the file
			// and count toward the next resume point.
			if (pause || appContext.statuFlag == STATUS_STOP) {
				return STATUS_STOP;
			}
			long now = System.currentTimeMillis();
			if (now - lastTime >= PROGRESS_INTERVAL) {
				// Speed is bytes per second over the interval. For example, 262144 bytes in 500 ms
				// gives 524288.
				int speed = (int) ((done - lastDone) * 1000 / (now - lastTime));
				dao.updataDoneSize(account, id, done);
				sendBroadcast(appContext, false, STATUS_DOWNLOADING, Integer.parseInt(id), total, done, speed);
				lastTime = now;
				lastDone = done;
			}
		}
		return STATUS_COMPLETE;
	}

	/**
	 * 取课件的离线下载地址，取不到时返回null
	 */
	private String getDownloadUrl(Context context, String account, DownloadItem item, DownloadDao dao) throws Exception {
		// An empty course type falls back to "nc".
		String type = dao.getCourseType(account, "" + item.getCourseId());
		if (TextUtils.isEmpty(type)) {
			type = "nc";
		}
		String url = UrlHelper.videoUrlForOfflineDownload + "&id=" + item.getCoursewareId()
				+ "&courseId=" + item.getCourseId() + "&type=" + type + "&src=android";
		String json = HttpHelper.doCookieGet(context, url);
		// download maps a null address to ERROR_ADDRESS or STATUS_NO_NETWORK, depending on
		// connectivity.
		if (json == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(json);
		String path = jsonObject.optString("path", "");
		// Both success true and a non-empty path are required. If either is missing, the method
		// returns null.
		if (!jsonObject.optBoolean("success", false) || TextUtils.isEmpty(path)) {
			AppLog.d(TAG, "address failed: " + jsonObject.optString("message"));
			return null;
		}
		return path;
	}

	/**
	 * 发出 DownloadFragment(UpdateProgressReceiver) 接收的下载广播
	 */
	private void sendBroadcast(Context context, boolean complete, int realStatus, int coursewareId,
			long total, long done, int speed) {
		// complete is true only in the final broadcast from download, which always sends speed 0.
		// The progress broadcasts from writeFile send false with the measured speed.
		Intent intent = new Intent();
		intent.setAction(LoginActivity.VOICE_DOWNLOAD_UPDATE_RECEIVER);
		intent.putExtra("TotalSize", total);
		intent.putExtra("DoneSize", done);
		intent.putExtra("DownSpeed", speed);
		intent.putExtra("DownloadComplete", complete);
		intent.putExtra("RealStatus", realStatus);
		intent.putExtra("CoursewareId", coursewareId);
		context.sendBroadcast(intent);
	}
}
