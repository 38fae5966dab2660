/*
 * Wraps the "config" preferences file with typed put, get and remove, each committing one key
 * synchronously. A single instance is shared, but getInstance replaces it whenever the caller's
 * application context is a different object from the one it was built with.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，保存应用的配置信息
 */
public class SpUtils {

	private static final String SP_NAME = "config";

	private static SpUtils instance;
	private SharedPreferences sp;
	/**
	 * Kept so getInstance can compare application contexts by identity.
	 */
	private Context appContext;

	private SpUtils(Context context) {
		appContext = context.getApplicationContext();
		sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	// 每个Application一份（应用重新创建时不沿用旧的配置对象）
	public static synchronized SpUtils getInstance(Context context) {
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new SpUtils(context);
		}
		return instance;
	}

	public void put(String key, String value) {
		// commit blocks until the file is written, so a series of puts writes the file once per
		// call.
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void put(String key, float value) {
		sp.edit().putFloat(key, value).commit();
	}

	public String get(String key, String defValue) {
		// SharedPreferences throws ClassCastException when a key is read with a type other than
		// the one it was put with.
		return sp.getString(key, defValue);
	}

	public boolean get(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int get(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public float get(String key, float defValue) {
		return sp.getFloat(key, defValue);
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
