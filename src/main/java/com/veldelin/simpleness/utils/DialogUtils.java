/*
 * Builds a confirm dialog from a fixed layout with a message and OK and cancel buttons, routing
 * each click to an optional listener. It also manages one static loading dialog. showLoading
 * always dismisses the previous loading dialog before creating a new one, so only one is tracked
 * at a time. dismissLoading closes it and clears the reference, and isDissMissLoading reports
 * whether none is showing.
 */
package com.veldelin.simpleness.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldelin.tbtifen2016.R;

/**
 * 通用的确认对话框（内容、确定、取消），以及全局唯一的加载中对话框
 */
public class DialogUtils extends Dialog implements View.OnClickListener {

	private TextView dialog_text;
	private TextView dialog_ok;
	private TextView dialog_cancel;
	private View.OnClickListener onOkListener;
	private View.OnClickListener onCancelListener;

	// 加载中对话框
	private static Dialog loadingDialog;

	public DialogUtils(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_utils);
		dialog_text = (TextView) findViewById(R.id.dialog_utils_text);
		dialog_ok = (TextView) findViewById(R.id.dialog_utils_ok);
		dialog_cancel = (TextView) findViewById(R.id.dialog_utils_cancel);
		dialog_ok.setOnClickListener(this);
		dialog_cancel.setOnClickListener(this);
	}

	public void setDialog_text(String text) {
		dialog_text.setText(text);
	}

	public void setDialog_ok(String text) {
		dialog_ok.setText(text);
	}

	public void setDialog_cancel(String text) {
		dialog_cancel.setText(text);
	}

	/**
	 * 只保留确定按钮
	 */
	public void hideCancel() {
		dialog_cancel.setVisibility(View.GONE);
		// The divider is hidden as well, so the OK button stands alone.
		findViewById(R.id.dialog_utils_divider).setVisibility(View.GONE);
	}

	public void setOnOkListener(View.OnClickListener listener) {
		this.onOkListener = listener;
	}

	public void setOnCancelListener(View.OnClickListener listener) {
		this.onCancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than dialog_ok goes to the cancel listener.
		View.OnClickListener listener = v == dialog_ok ? onOkListener : onCancelListener;
		// 没有设置监听时，点击按钮只关闭对话框
		if (listener != null) {
			listener.onClick(v);
		} else {
			// When a listener is set, the dialog stays open unless that listener dismisses it.
			dismiss();
		}
	}

	/**
	 * 显示加载中对话框，按返回键可取消
	 */
	public static void loading(Context context) {
		loading(context, "正在加载");
	}

	public static void loading(Context context, String text) {
		showLoading(context, text, true);
	}

	/**
	 * 显示加载中对话框，不能取消，只能由dismissLoading关闭
	 */
	public static void forceLoading(Context context, String text) {
		showLoading(context, text, false);
	}

	private static void showLoading(Context context, String text, boolean cancelable) {
		// Closing any earlier loading dialog first means a second call replaces the dialog and its
		// text rather than stacking another one on top.
		dismissLoading();
		loadingDialog = new Dialog(context, R.style.my_dialog);
		loadingDialog.setContentView(R.layout.dialog_loading);
		((TextView) loadingDialog.findViewById(R.id.dialog_loading_text)).setText(text);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	public static void dismissLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The reference is cleared even when the dialog was already hidden, so later checks
			// see no loading dialog.
			loadingDialog = null;
		}
	}

	/**
	 * @return 加载中对话框已关闭（或未显示）时返回true
	 */
	public static boolean isDissMissLoading() {
		return loadingDialog == null || !loadingDialog.isShowing();
	}
}
