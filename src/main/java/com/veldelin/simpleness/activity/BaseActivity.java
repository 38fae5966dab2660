/*
 * Gives subclasses a title-less window whose content sits inside a SwipeBackLayout attached to the
 * activity, and keeps the activity registered with ExitAppUtils from onCreate until onDestroy.
 * Subclasses call setBaseContentView after super.onCreate. It inflates the layout into the swipe
 * layout and then applies the window style, which it shares with BaseActivityNotSwipe through the
 * static setWindowStyle.
 */
package com.veldelin.simpleness.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.tbtifen2016.R;

/**
 * 界面基类：无标题栏，内容包裹在SwipeBackLayout中，从左边缘右滑可关闭界面；
 * 创建时加入ExitAppUtils，销毁时移除
 */
public class BaseActivity extends FragmentActivity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set, which holds because subclasses set content only
		// after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSwipeBackLayout = new SwipeBackLayout(this);
		mSwipeBackLayout.attachToActivity(this);
		ExitAppUtils.getInstance().addActivity(this);
	}

	/**
	 * 设置界面布局
	 * 
	 * @return 设置了状态栏颜色（6.0及以上）时返回true
	 */
	public boolean setBaseContentView(int layoutResID) {
		return setBaseContentView(layoutResID, false);
	}

	/**
	 * @param isFullScreen 为true时全屏显示（隐藏状态栏），用于启动画面
	 * @return 设置了状态栏颜色（6.0及以上且非全屏）时返回true
	 */
	public boolean setBaseContentView(int layoutResID, boolean isFullScreen) {
		// Clearing first makes a second call replace the old layout instead of stacking both
		// inside the swipe layout.
		mSwipeBackLayout.removeAllViews();
		LayoutInflater.from(this).inflate(layoutResID, mSwipeBackLayout, true);
		setContentView(mSwipeBackLayout);
		return setWindowStyle(this.getWindow(), isFullScreen);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	/**
	 * Fullscreen adds the flag and returns false. Otherwise the flag is cleared so the status bar
	 * shows again, and the gray colour is applied only from API 23 (M), the one case that returns
	 * true.
	 */
	static boolean setWindowStyle(Window window, boolean isFullScreen) {
		if (isFullScreen) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			return false;
		}
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			window.setStatusBarColor(window.getContext().getResources().getColor(R.color.gray));
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().removeActivity(this);
	}
}
