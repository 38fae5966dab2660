package com.veldelin.simpleness.utils;

import android.hardware.Camera;

/**
 * 相机工具类
 */
public class CameraUtils {

	/**
	 * 通过打开相机判断相机是否可用（6.0以下没有相机权限时打开会失败）
	 */
	@SuppressWarnings("deprecation")
	public static boolean isCameraCanUse() {
		boolean canUse = true;
		Camera camera = null;
		try {
			camera = Camera.open();
			// 部分机型打开成功后还需设置参数才会抛出无权限的异常
			Camera.Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);
		} catch (Exception e) {
			canUse = false;
		}
		if (camera != null) {
			camera.release();
		}
		return canUse;
	}
}
