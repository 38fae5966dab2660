/*
 * Periodically asks the server whether the login has expired or the user has been kicked off, and
 * reacts on the main thread through a Handler. A Timer runs CheckTimeTask 5 s after start and then
 * every 20 s. On that timer thread, getIsOut posts what=2 for an expired session and what=3 for a
 * kick. Case 2 stops polling and logs in again on a pool thread with the stored credentials; cases
 * -1 and 1 handle the login outcome. Success schedules a new Timer, while any failure calls
 * clearData, which wipes the session and opens LoginActivity.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 定时检测登录状态是否失效或被踢
 */
public class CheckOnlineService extends Service {
	/**
	 * Set in onCreate. The handler, clearData and CheckTimeTask all dereference it, so they depend
	 * on onCreate having run first.
	 */
	public static AppContext appContext;
	public static Boolean isPopup = true;
	public static String TAG = "CheckOnlineService";
	int i = 1;
	/**
	 * keepService compares this process name with the running processes to decide whether
	 * NotificationService needs starting.
	 */
	private String Process_Name = "com.veldelin.simpleness.activity:push";

	/**
	 * Built during field initialisation with no Looper given, so it binds to the thread that
	 * creates the service. Toasts and activity starts therefore happen on that thread.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				AppLog.d(TAG, "登录失败" + "  handler = -1");
				ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
				clearData(false);
				break;

			case 1:
				LoginResult loginResult = (LoginResult) msg.obj;
				AppLog.d(TAG, "登录成功" + " handler = 1 " + loginResult.toString());
				// A result that reports success but carries the "guest" username is still treated
				// as an invalid login.
				if (!loginResult.success || "guest".equals(loginResult.username)) {
					ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
					clearData(false);
				} else {
					/*
					 * 登陆成功
					 */
					startService(new Intent(CheckOnlineService.this, CheckOnlineService.class));

					UserInfo userInfo = new UserInfo();
					userInfo.accountid = loginResult.id;
					userInfo.username = loginResult.username;
					userInfo.photoUrl = "";
					userInfo.screenName = loginResult.screenName;
					appContext.userInfo = userInfo;
					appContext.judgeDownloadService(CheckOnlineService.this);
					AppLog.d(TAG, "登录成功" + " = " + loginResult.success);

					// 启动定时服务去检测是否被踢
					timer = new Timer();
					// Case 2 cancelled and nulled the old timer and task. A cancelled Timer cannot
					// be scheduled again, so fresh objects are needed here.
					task = new CheckTimeTask();
					timer.schedule(task, 5000, 20000);
				}

				break;

			case 2:
				// Polling stops before the re-login starts, so no further what=2 messages arrive
				// while a login is in flight.
				destroyTimer();
				appContext.statuFlag = 6;
				final String str_username = SpUtils.getInstance(CheckOnlineService.this).get("username",
						"");
				final String str_password = SpUtils.getInstance(CheckOnlineService.this).get("password",
						"");
				// Both stored values must be non-empty. clearData blanks the password, so after a
				// forced logout this path always falls through to the failure branch.
				if (!TextUtils.isEmpty(str_username) && !TextUtils.isEmpty(str_password)) {
					/*
					 * 使用存储的用户名密码登录
					 */
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							// The login runs on a pool thread to keep the network call off the
							// main thread. The handler is passed along so the result returns to
							// this switch.
							JsonParse.login(CheckOnlineService.this, str_username, str_password, handler);
						}
					});
				} else {
					ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
					clearData(false);
				}
				break;

			case 3:
				if (isPopup) {
					AppLog.d(TAG, "用户被踢" + "handler=3" + "，isPopup=" + isPopup);
					// The flag is false only while clearData runs and is restored right after,
					// within the same message.
					isPopup = false;
					clearData(true);
					isPopup = true;
				}
				break;
			}
		}
	};

	/**
	 * 清除登录相关的数据，退回到登陆界面
	 * 
	 * @param isOut
	 *            true表示被踢；false表示失效
	 */
	private void clearData(boolean isOut) {
		// Only the password is erased, while the username stays stored. Clearing it stops case 2
		// from logging in automatically again.
		SpUtils.getInstance(CheckOnlineService.this).put("password", "");
		AppContext.Cookie = null;
		AppContext.webCookie = null;
		appContext.userInfo = null;
		SpUtils.getInstance(CheckOnlineService.this).put("isLogin", false);

		Intent DownloadIntent = new Intent(CheckOnlineService.this, DownloadService.class);
		// DownloadService is started only after the session fields are cleared, so it runs against
		// the logged-out state.
		startService(DownloadIntent);

		ExitAppUtils.getInstance().clearAllActiviy();

		Intent intent = new Intent(CheckOnlineService.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A Service context needs NEW_TASK to start an activity, and CLEAR_TASK drops the existing
		// back stack so the login screen stands alone.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("isOut", isOut);
		intent.putExtra("isShown", false);
		startActivity(intent);
	}

	/**
	 * These defaults are scheduled in onCreate. Handler case 1 replaces both after a re-login.
	 */
	Timer timer = new Timer();
	TimerTask task = new CheckTimeTask();

	class CheckTimeTask extends TimerTask {
		@Override
		public void run() {
			// When not logged in the timer keeps firing, but no request is sent.
			if (appContext.isLogin()) {
				/*
				 * 1.帐号未失效
				 */
				getIsOut();
			}
		}
	}

	/**
	 * Runs on the timer thread. A missing key or bad JSON throws, is caught and only printed, so
	 * no message is posted.
	 */
	protected void getIsOut() {
		try {
			String json = HttpHelper.doCookieGet(this, UrlHelper.checkLoginURL);
			if (json != null && !"".equals(json)) {
				AppLog.d(TAG, "-------检查是否被踢----=" + json);

				// isOverdue is checked first; isOut is read only when the session is still valid.
				Boolean isOverdue = new JSONObject(json).getBoolean("isOverdue");
				if (isOverdue) {
					AppLog.d(TAG, "-------Cookie失效----isOverdue=" + isOverdue);
					// 系统失效
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				} else {
					Boolean isOut = new JSONObject(json).getBoolean("isOut");
					if (isOut) {
						AppLog.d(TAG, "-------用户被踢----isOut=" + isOut);
						// 被踢
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void keepService() {
		boolean isRun = UIUtils.isProessRunning(this, Process_Name);
		if (!isRun) {
			try {
				AppLog.d(TAG, "start ...notificationService");
				notificationService.start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private INotificationService notificationService = new INotificationService.Stub() {

		@Override
		public void stop() throws RemoteException {
			Intent i = new Intent(getBaseContext(), NotificationService.class);
			getBaseContext().stopService(i);
		}

		@Override
		public void start() throws RemoteException {
			Intent i = new Intent(getBaseContext(), NotificationService.class);
			getBaseContext().startService(i);
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Bound clients receive the stub and can call start or stop on NotificationService.
		return (IBinder) notificationService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext) getApplication();
		timer.schedule(task, 5000, 20000); // 5s后开始 每隔20秒检测一次
		keepService();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// On every memory-trim callback it checks again whether NotificationService must be
		// started.
		keepService();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyTimer();
	}

	/**
	 * Each field is nulled after cancelling, so repeated calls from case 2 and onDestroy do
	 * nothing extra.
	 */
	public void destroyTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
}
