/*
 * Chooses an image directory once, at construction: the external pictures directory when storage
 * is mounted and that directory is available, otherwise the internal files directory. It writes
 * bitmaps into that directory as JPEG. It also deletes files by path and closes streams without
 * throwing.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的保存与删除。图片保存在应用的外部图片目录（没有SD卡时为内部files目录）
 */
public class FileUtils {

	private File imageDir;

	public FileUtils(Context context) {
		// getExternalFilesDir can return null even when storage is mounted, so both checks are
		// made before it is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
			imageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		} else {
			imageDir = context.getFilesDir();
		}
	}

	/**
	 * 把图片按JPEG压缩保存为图片目录下的fileName
	 * 
	 * @param quality 压缩质量0-100
	 */
	public void writeImage(Bitmap bitmap, String fileName, int quality) {
		if (bitmap == null) {
			// A null bitmap writes nothing and creates no file.
			return;
		}
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(imageDir, fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean deleteFile(String path) {
		File file = new File(path);
		// Returns false both when the file is missing and when the delete fails.
		return file.exists() && file.delete();
	}

	/**
	 * 关闭流；c为null时不做任何事，关闭出错只打印
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
