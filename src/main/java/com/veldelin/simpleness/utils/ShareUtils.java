/*
 * Joins title, content and url into one plain-text message, one per line, leaving out empty ones,
 * and sends it through a system chooser. Example: title "A", no content and url "u" give "A\nu".
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享：标题、内容和链接经系统分享（Intent.ACTION_SEND）发出，由用户在选择框中挑选应用。
 */
public class ShareUtils {

	/**
	 * mController 只是为调用处保留的分享服务，这里不用它；imageUrl 是网络图片地址，纯文本分享带不上，也不用。
	 */
	public static void openShare(Context context, UMSocialService mController, String content, String title, String url, String imageUrl) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			text.append(title);
		}
		if (!TextUtils.isEmpty(content)) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(content);
		}
		if (!TextUtils.isEmpty(url)) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The title is also sent as the subject, even when it is empty or null.
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(intent, "分享到");
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
		// otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
