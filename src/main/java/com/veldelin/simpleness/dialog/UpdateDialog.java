/*
 * An activity styled as a dialog that announces a new app version. Its text comes from the
 * "updateContent" string array passed in the launching intent. The "is_install" extra picks the
 * confirm label. Cancelling stops UpdateService. Confirming either starts UpdateService to
 * download the package or opens the intent's data Uri with the package installer, chosen by that
 * label. Both buttons finish the activity.
 */
package com.veldelin.simpleness.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.simpleness.activity.BaseActivityNotSwipe;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.tbtifen2016.R;

public class UpdateDialog extends BaseActivityNotSwipe {
	private TextView dialog_text, cancel_update, confirm_update;
	private ScrollView scrollview;
	private String[] update;
	private boolean is_install = false;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		initView();
		initListener();
	}

	private void initView() {
		LinearLayout title_layout = (LinearLayout) findViewById(R.id.title_layout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title_layout.getLayoutParams();
		layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp250);
		title_layout.setLayoutParams(layoutParams);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setVerticalScrollBarEnabled(true);
		// With fading disabled, the scroll bar stays visible, which shows the user that long
		// update notes can be scrolled.
		scrollview.setScrollbarFadingEnabled(false);
		dialog_text = (TextView) findViewById(R.id.dialog_text);
		cancel_update = (TextView) findViewById(R.id.dialog_left);
		cancel_update.setText("以后再说");
		confirm_update = (TextView) findViewById(R.id.dialog_right);
		// The array must hold at least five entries: index 1 is shown as the version, 4 as the
		// change notes, and 3 is sent to the service as the package name.
		update = getIntent().getStringArrayExtra("updateContent");
		is_install = getIntent().getBooleanExtra("is_install", false);
		// This Uri is only used by the install branch, which passes it to the package installer.
		uri = getIntent().getData();
		if (is_install) {
			confirm_update.setText("马上安装");
		} else {
			confirm_update.setText("马上升级");
		}
		dialog_text.setText("检查到新版本！" + "最新版本是V " + update[1] + "\n更新内容：\n" + update[4]);
	}

	private void initListener() {
		cancel_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping the service here ends any update work it is doing once the user
				// declines.
				Intent intent = new Intent(UpdateDialog.this, UpdateService.class);
				stopService(intent);
				finish();
			}
		});
		confirm_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label set in initView is the switch. "马上升级" means a download is still
				// needed. Any other label means the package is ready, so it opens the intent's Uri
				// with the APK MIME type.
				if ("马上升级".equals(confirm_update.getText().toString())) {
					Intent intent = new Intent(UpdateDialog.this, UpdateService.class);
					intent.putExtra("serviceType", "Update");
					intent.putExtra("apkName", update[3]); // 更新包名字
					startService(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK lets the installer start outside this activity's task.
					// EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					startActivity(intent);
				}
				finish();
			}
		});
	}
}
