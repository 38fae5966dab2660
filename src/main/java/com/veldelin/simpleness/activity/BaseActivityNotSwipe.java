/*
 * Follows the same lifecycle as BaseActivity, with no title bar and ExitAppUtils registration, but
 * sets the layout directly on the window with no SwipeBackLayout, so the screen cannot be closed
 * by swiping.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.veldelin.simpleness.utils.ExitAppUtils;

/**
 * 不能右滑关闭的界面基类：无标题栏；创建时加入ExitAppUtils，销毁时移除
 */
public class BaseActivityNotSwipe extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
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
	 * @param isFullScreen 为true时全屏显示（隐藏状态栏）
	 */
	public boolean setBaseContentView(int layoutResID, boolean isFullScreen) {
		setContentView(layoutResID);
		// Window style and return value come from BaseActivity.setWindowStyle: true only when not
		// fullscreen on API 23 or later.
		return BaseActivity.setWindowStyle(getWindow(), isFullScreen);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().removeActivity(this);
	}
}
