/*
 * Once setCustomCrashHanler is called, installs itself as the process-wide default handler for
 * uncaught exceptions and remembers the handler that was there before. On a crash it logs the
 * time, thread, device model, Android release and stack trace. It then writes the same text to a
 * timestamped file under files/crash and passes the exception on to the previous handler.
 */
package com.veldelin.simpleness.app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把崩溃信息写入应用files目录下的crash文件夹，再交给系统原来的处理器
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomCrashHandler";
	private static CustomCrashHandler mInstance = new CustomCrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CustomCrashHandler() {
	}

	public static CustomCrashHandler getInstance() {
		return mInstance;
	}

	public void setCustomCrashHanler(Context context) {
		mContext = context;
		// Keeping the previous handler is what lets uncaughtException pass the crash along after
		// saving it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			// Passing the crash on leaves the usual crash handling to the saved handler; if none
			// was set, nothing further is done here.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		// Any failure while writing is caught here, including a null mContext before setup, so the
		// log output made earlier still stands and the previous handler still runs.
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			pw.println("time: " + time);
			pw.println("thread: " + thread.getName());
			pw.println("model: " + Build.MODEL + ", android: " + Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.close();
			Log.e(TAG, sw.toString());

			File dir = new File(mContext.getFilesDir(), "crash");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name has one-second resolution and FileWriter truncates an existing file,
			// so two crashes in the same second leave only the later report.
			String fileName = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".log";
			FileWriter writer = new FileWriter(new File(dir, fileName));
			writer.write(sw.toString());
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
