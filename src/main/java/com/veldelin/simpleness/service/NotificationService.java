/*
 * Acts as a watchdog. One second after creation and then every 3 s, it checks whether the process
 * named by Process_Name is running. If it is not, it stops UpdateService and DownloadService and
 * kills its own process. The binder exposes that same stop, plus a start that opens the package's
 * launch activity.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

	public static final String TAG = "NotificationService";

	private Context mContext;
	Timer timer = new Timer();
	/**
	 * Used both as the process name to look for and as the package name for the launch intent.
	 */
	private String Process_Name = "com.veldelin.tbtifen2016";

	private INotificationService notificationService = new INotificationService.Stub() {
		@Override
		public void stop() throws RemoteException {

			AppLog.d(TAG, "kill ..........");
			Intent i1 = new Intent(getBaseContext(), UpdateService.class);
			NotificationService.this.stopService(i1);

			Intent i2 = new Intent(getBaseContext(), DownloadService.class);
			NotificationService.this.stopService(i2);
			// end all Process
			NotificationService.this.stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

		@Override
		public void start() throws RemoteException {
			// CLEAR_TOP is added to the package's launch intent before it is started from this
			// service.
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(Process_Name);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	};

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (!UIUtils.isProessRunning(mContext, Process_Name)) {
				try {
					// Runs on the timer thread, so the whole shutdown in stop happens there.
					notificationService.stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before scheduling so the task never reads a null context.
		mContext = this;

		timer.schedule(task, 1000, 3000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return (IBinder) notificationService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if its process is killed, which lets the
		// watchdog resume.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
