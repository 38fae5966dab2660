/*
 * Opens a downloaded courseware file in an outside PDF viewer without changing the download
 * itself. The file is copied into a fixed folder on external storage, with ".pdf" added to its
 * name. The encrypt routine is run on that copy only when isEncrypt finds the download marked
 * encrypted. The copy is then handed out through an ACTION_VIEW intent. delPDFDir empties the same
 * folder, so the copies last only until it is called.
 */
package com.veldelin.simpleness.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.DownloadItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打开已下载的PDF课件：复制到临时目录，已加密的先解密，再交给系统的PDF阅读器
 */
public class PdfUtils {

	private static String getPDFDir() {
		// Both the copy target in pdfDecode and the folder cleared by delPDFDir come from this
		// path, so changing it moves both together.
		return Environment.getExternalStorageDirectory().getPath() + "/netschool/pdf";
	}

	/**
	 * @param path         下载的文件
	 * @param downloadItem 该文件的下载记录，文件已加密时先解密
	 */
	public static void pdfDecode(Context context, String path, DownloadItem downloadItem, AppContext appContext) {
		// The loading dialog is dismissed before anything else, so it also goes away on the early
		// return and on both error paths.
		DialogUtils.dismissLoading();
		File source = new File(path);
		if (!source.exists()) {
			ToastUtils.makeText(appContext, "您下载的文件已经被删除，请重新下载", 0);
			return;
		}
		try {
			DownFile.CreateSdCardPath(getPDFDir());
			// Example: a download at ".../abc" becomes "<pdf dir>/abc.pdf", and an earlier copy
			// with the same name is overwritten.
			File pdf = new File(getPDFDir(), source.getName() + ".pdf");
			// Only the copy is ever decrypted, so the stored download stays encrypted and can be
			// opened again the same way.
			copyFile(source, pdf);
			// A null download record means the copy is opened as it is, with no decryption.
			if (downloadItem != null && isEncrypt(downloadItem, appContext)) {
				// 异或加密，再做一次即解密
				ASEncrypt.FileEncrypt(pdf.getPath(), DownloadConstant.ENCRYPT_PASSWORD);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Needed because the caller may pass a non-Activity context, from which startActivity
			// requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Raised by startActivity when no installed app handles "application/pdf".
			ToastUtils.makeText(appContext, "请安装PDF阅读器！", 0);
		} catch (IOException e) {
			// Folder creation and copy failures end here; a partly written copy can stay in the
			// folder until delPDFDir runs.
			e.printStackTrace();
			ToastUtils.makeText(appContext, "PDF加载失败", 0);
		}
	}

	/**
	 * 列表中的记录可能是下载完成前读出的，以数据库中的加密状态为准
	 */
	private static boolean isEncrypt(DownloadItem downloadItem, AppContext appContext) {
		DownloadDao dao = new DownloadDao(appContext);
		// The row is looked up by account id and courseware id as strings, plus the fixed type
		// "4"; the dao is closed right after this single query.
		DownloadItem item = dao.getDownLoadItem(downloadItem.getAccountid() + "",
				downloadItem.getCoursewareId() + "", "4");
		dao.closeDb();
		// When the database has no matching row, the flag on the passed-in record decides.
		return item != null ? item.isEncrypt() : downloadItem.isEncrypt();
	}

	/**
	 * 删除打开PDF时生成的临时文件
	 */
	public static void delPDFDir() {
		File dir = new File(getPDFDir());
		File[] files = dir.listFiles();
		// listFiles returns null when the folder does not exist yet, so there is nothing to delete
		// in that case.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static void copyFile(File source, File target) throws IOException {
		// The input is opened before the try, so if creating the output fails, the finally block
		// still closes it.
		InputStream in = new FileInputStream(source);
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
