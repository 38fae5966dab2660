/*
 * Every public method calls save, read or clear with a key made of the username plus a suffix. A
 * user's two lists therefore never share a key, though all users' lists sit in the same
 * preferences file. Each list is rewritten in full on every save.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 本地搜索记录，按用户名分别保存课程和报班两份，存在 SharedPreferences 里（JSON 数组），最近搜的在前，不重复。
 */
public class SearchHistoryUtils {
	private static final String SP_NAME = "search_history";
	private static final String COURSE = "_course";
	private static final String CLASS = "_class";

	/** 保存课程搜索记录 */
	public static void saveSearchHistoryToSP(Context context, String keyword, String username) {
		// Example: user "tom" stores course searches under the key "tom_course" and class searches
		// under "tom_class".
		save(context, username + COURSE, keyword);
	}

	/** 读取课程搜索记录 */
	public static String[] getSearchHistoryFromSP(Context context, String username) {
		return read(context, username + COURSE);
	}

	/** 清空课程搜索记录 */
	public static void clearSearchHistoryFromSP(Context context, String username) {
		clear(context, username + COURSE);
	}

	/** 保存报班搜索记录 */
	public static void saveClassSearchHistoryToSP(Context context, String keyword, String username) {
		save(context, username + CLASS, keyword);
	}

	/** 读取报班搜索记录 */
	public static String[] getSearchClassHistoryFromSP(Context context, String username) {
		return read(context, username + CLASS);
	}

	/** 清空报班搜索记录 */
	public static void clearSearchClassHistoryFromSP(Context context, String username) {
		clear(context, username + CLASS);
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	private static void save(Context context, String key, String keyword) {
		ArrayList<String> list = new ArrayList<String>();
		// The new keyword goes first, followed by the older entries minus any equal one. For
		// example, stored ["b","a"] plus "a" becomes ["a","b"]; the list has no length limit.
		list.add(keyword);
		for (String old : read(context, key)) {
			// The keyword must not be null, since equals is called on it.
			if (!keyword.equals(old)) {
				list.add(old);
			}
		}
		JSONArray array = new JSONArray();
		for (String s : list) {
			array.put(s);
		}
		// commit writes synchronously, so a read right after the save already sees the new list.
		getSp(context).edit().putString(key, array.toString()).commit();
	}

	private static String[] read(Context context, String key) {
		String json = getSp(context).getString(key, "");
		// A missing key reads as "", which gives an empty array rather than null, so callers can
		// loop over the result directly.
		if (json.length() == 0) {
			return new String[0];
		}
		try {
			JSONArray array = new JSONArray(json);
			String[] result = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				result[i] = array.optString(i);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	private static void clear(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}
}
