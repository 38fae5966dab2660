/*
 * Runs one background loop that sleeps until updateData hands over a courseware item, downloads it
 * through Downloader, and then waits again. The caller's thread and the loop share the pending
 * item and its context, and this object's monitor guards them. Only one item is held at a time, so
 * a second updateData call made before the loop takes the first item replaces it.
 */
package com.veldelin.simpleness.download;

import android.content.Context;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.utils.DownloadConstant;

/**
 * 下载线程：等待 DownloadService 交来的课件，交给 Downloader 逐个下载。
 * 空闲时等待，updateData 或线程被中断时醒来取新的课件。
 */
public class DownloadRunnable implements Runnable, DownloadConstant {
	private static DownloadRunnable instance = new DownloadRunnable();

	private AppContext appContext;
	private int accountId;
	private DownloadDao dao;
	/** 待下载的课件 */
	private DownloadItem downloadItem;

	private DownloadRunnable() {
	}

	public static DownloadRunnable getInstance() {
		return instance;
	}

	/**
	 * 交给下载线程一个课件
	 */
	public synchronized void updateData(Context context, AppContext appContext, int accountId,
			DownloadItem downloadItem, DownloadDao dao) {
		this.appContext = appContext;
		this.accountId = accountId;
		this.downloadItem = downloadItem;
		this.dao = dao;
		// 开始新的下载，清除之前"停止下载"的标记
		appContext.statuFlag = -1;
		Downloader.getInstance().startDown = true;
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			DownloadItem item;
			AppContext context;
			int account;
			DownloadDao downloadDao;
			// The fields are copied and downloadItem is cleared under the lock, so the download
			// itself runs outside the lock and updateData can queue the next item meanwhile.
			synchronized (this) {
				while (downloadItem == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						// 被 DownloadService 唤醒，检查是否有新的课件
					}
				}
				item = downloadItem;
				downloadItem = null;
				context = appContext;
				account = accountId;
				downloadDao = dao;
			}
			try {
				Downloader.getInstance().download(context, account, item, downloadDao);
			} catch (Exception e) {
				e.printStackTrace();
				// download can throw before it clears its own busy flag, so the flag is reset here
				// and the loop keeps running.
				Downloader.getInstance().startDown = false;
			}
		}
	}
}
