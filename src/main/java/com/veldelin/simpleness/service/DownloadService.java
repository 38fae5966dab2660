/*
 * Records courseware download requests from intents in DownloadDao and drives one worker thread
 * running the DownloadRunnable singleton. When logged in, each start command reads the account and
 * school ids and stores any lists passed in. It then picks the next item, preferring status "0"
 * over "1", and checks the network preference. It hands the item and DAO to the runnable and
 * starts, recreates or interrupts the thread. UI screens learn of changes through two broadcast
 * actions carrying a RealStatus code. When not logged in it broadcasts 6.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.DownloadRunnable;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;

public class DownloadService extends Service implements DownloadConstant {
	private static final String TAG = "DownloadService";
	private AppContext appContext;
	private int accountId;
	private int orgId;
	private boolean allPause = false;
	private boolean forcedDown = false;
	private DownloadItem downloadItem;
	public ArrayList<DownloadItem> tempList;
	private ArrayList<DownloadTask> courseList;
	private DownloadDao dao;

	/**
	 * A Thread cannot be started twice, so a TERMINATED thread is replaced with a new one before
	 * the next run.
	 */
	private Thread thread = null;

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.d(TAG, "Create Service .......");
		appContext = (AppContext) getApplication();
		dao = new DownloadDao(this);

		appContext.statuFlag = -1;

		if (thread == null) {
			thread = new Thread(DownloadRunnable.getInstance());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (appContext.isLogin()) {
			accountId = appContext.userInfo.accountid;
			// A missing value parses as -1, but a stored value that is not numeric would throw
			// NumberFormatException.
			orgId = Integer.parseInt(SpUtils.getInstance(appContext).get("netschoolId", "-1"));

			if (intent != null) {
				// A school switch returns here, before any list is read from the intent.
				if (intent.getBooleanExtra("SwitchNetSchool", false)) {
					sendBroadcastToUI(6);
					appContext.judgeDownloadService(this);
					return START_STICKY;
				}

				if (intent.getSerializableExtra("courselist") != null) {
					courseList = (ArrayList<DownloadTask>) intent.getSerializableExtra("courselist");
				} else {
					courseList = new ArrayList<DownloadTask>();
				}

				if (intent.getSerializableExtra("coursewarelist") != null) {
					tempList = (ArrayList<DownloadItem>) intent
							.getSerializableExtra("coursewarelist");
				} else {
					tempList = new ArrayList<DownloadItem>();
				}

				allPause = intent.getBooleanExtra("allPause", false);
				forcedDown = intent.getBooleanExtra("forcedDown", false);
			} else {
				// A null intent resets only tempList. courseList, allPause and forcedDown keep
				// their values from the previous command.
				tempList = new ArrayList<DownloadItem>();
			}

			if (tempList.size() > 0) {
				// Only the first item's course id is checked, so the whole list is treated as one
				// course. The course row is added only when it is not stored yet.
				boolean hasCourse = dao.hasCoursewareAtCourse(accountId + "",
						tempList.get(0).getCourseId() + "");
				if (hasCourse) {
					dao.addCoursewareInfo(tempList);
				} else {
					dao.addCourseInfo(courseList);
					dao.addCoursewareInfo(tempList);
				}
				sendBroadcastToUI(-2);// update records status
			}
			AppLog.d(TAG, "service .... " + orgId + "/" + accountId);

			// Status "0" items are served before status "1". If Downloader already reports
			// startDown, this command returns so a second download is not started.
			if (dao.hasCoursewareInStatus(accountId + "", orgId + "", "0") > 0) {
				AppLog.d(TAG, "Downloading = " + Downloader.getInstance().startDown);
				if (Downloader.getInstance().startDown) {
					AppLog.d(TAG, "RUNNABLE ...... ");
					return START_STICKY;
				}
				// 当前为data状态，先下载data状态的文件
				if (!getOneCoursewareInfo(0, 1)) {
					return START_STICKY;
				}
			} else if (dao.hasCoursewareInStatus(accountId + "", orgId + "", "1") > 0) {
				if (!getOneCoursewareInfo(1, 1)) {
					return START_STICKY;
				}
			} else {
				if (allPause) {
					sendBroadcastToUI(2);
				}
				return START_STICKY;
			}

			// When the netStatus preference is false, getNetState returns 1 and the intent did not
			// force it, the queue is left waiting.
			if (!SpUtils.getInstance(appContext).get("netStatus", false)
					&& UIUtils.getNetState() == 1 && !forcedDown) {
				return START_STICKY;
			}

			DownloadRunnable.getInstance().updateData(this, appContext, accountId, downloadItem, dao);
			AppLog.d(TAG, "thread:State = " + thread.getState());
			// NEW starts the existing thread and TERMINATED replaces it. Any other state
			// interrupts the live thread after a 5 ms pause; how it reacts is up to
			// DownloadRunnable.
			if (thread.getState() == Thread.State.NEW) {
				if (!thread.isAlive()) {
					thread.start();
				}
			} else if (thread.getState() == Thread.State.TERMINATED) {
				thread = new Thread(DownloadRunnable.getInstance());
				thread.start();
			} else {
				try {
					Thread.sleep(5);
					thread.interrupt();
				} catch (Exception e) {
					Log.d(TAG, "sleep error...");
					e.printStackTrace();
				}
			}
		} else {
			sendBroadcastToUI(6);
			appContext.statuFlag = 6;
		}
		return START_STICKY;
	}

	/**
	 * 获取一个未下载的课件信息
	 */
	private boolean getOneCoursewareInfo(int status, int count) {
		// count=1 allows one repeat query. If both lookups return null, the method returns false,
		// and the caller then stops without touching the thread.
		AppLog.d(TAG, "getOne:status = " + status);
		downloadItem = dao.getCourseware(accountId + "", orgId + "", status + "");
		if (downloadItem != null) {
			// sendBroadcast reads the downloadItem field, which is assigned just above.
			sendBroadcast(true, 0, downloadItem.getCoursewareId());
		} else {
			if (count > 0) {
				return getOneCoursewareInfo(status, 0);
			} else {
				Log.d(TAG, "exception。。。can not find" + status + "data status");
				return false;
			}
		}
		return true;
	}

	/**
	 * 更新UI界面
	 * */
	private void sendBroadcastToUI(int realStatus) {
		// Carries only the status code, on the UI-update action rather than the progress action.
		Intent intent = new Intent();
		intent.setAction(LoginActivity.VOICE_DOWNLOAD_UPDATE_UI_RECEIVER);
		intent.putExtra("RealStatus", realStatus);
		sendBroadcast(intent);
	}

	/**
	 * 发送广播， 更新UI
	 */
	public void sendBroadcast(boolean download, int realStatus, int coursewareid) {
		Intent intent = new Intent();
		intent.setAction(LoginActivity.VOICE_DOWNLOAD_UPDATE_RECEIVER);
		// Sizes come from the downloadItem field, not from a parameter, so the field must be
		// non-null when this is called.
		intent.putExtra("TotalSize", downloadItem.getCoursewareTotal());
		intent.putExtra("DoneSize", downloadItem.getDoneSize());
		intent.putExtra("DownSpeed", 0);
		intent.putExtra("DownloadComplete", download);
		intent.putExtra("RealStatus", realStatus);
		intent.putExtra("CoursewareId", coursewareid);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		appContext.statuFlag = 6;
		// The DAO is closed here, so nothing may use it after the service is destroyed.
		dao.closeDb();
		super.onDestroy();
	}
}
