/*
 * Lists the storage locations offered for downloads. Primary external storage comes first,
 * followed on KitKat and later by every further app-specific directory that getExternalFilesDirs
 * reports. Each entry carries its total and free space in kilobytes. A single process-wide
 * instance holds the application context.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.veldelin.simpleness.entity.SDPath;

import java.io.File;
import java.util.LinkedList;

/**
 * 列出可用作下载目录的存储空间：第一个总是手机存储，其后是SD卡
 */
public class SDPathUtil {
	private static SDPathUtil instance;
	private Context context;

	private SDPathUtil(Context context) {
		// Storing the application context keeps the long-lived singleton from holding on to an
		// Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized SDPathUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SDPathUtil(context);
		}
		return instance;
	}

	public LinkedList<SDPath> getSDPaths() {
		LinkedList<SDPath> sdList = new LinkedList<SDPath>();
		String phonePath = Environment.getExternalStorageDirectory().getPath();
		sdList.add(createSDPath("手机存储", phonePath));
		// 4.4及以上，其余外部存储上本应用的目录可直接写入
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] dirs = context.getExternalFilesDirs(null);
			// Index 0 is the primary volume, already listed as phone storage, so the loop starts
			// at 1; null entries are volumes that are not mounted.
			for (int i = 1; i < dirs.length; i++) {
				if (dirs[i] != null) {
					sdList.add(createSDPath("SD卡", dirs[i].getPath()));
				}
			}
		}
		return sdList;
	}

	private SDPath createSDPath(String pathType, String path) {
		long volume = 0;
		long available = 0;
		try {
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			// The product is computed in long before dividing; for example, 1,000,000 blocks of
			// 4096 bytes give 4,000,000 KB.
			volume = statFs.getBlockCount() * blockSize / 1024;
			available = statFs.getAvailableBlocks() * blockSize / 1024;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new SDPath(pathType, path, volume, available);
	}
}
