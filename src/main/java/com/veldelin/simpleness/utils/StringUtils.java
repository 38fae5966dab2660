/*
 * Small string helpers: a null-safe empty check, splitting on a literal separator, dropping
 * trailing zeros from a double's decimal text, and numeric sorting of comma-separated lists.
 */
package com.veldelin.simpleness.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 按分隔符拆分字符串。limit大于0时结果固定为limit项（多余部分留在最后一项，不足补""）；
	 * 否则拆出全部项，不含末尾的空项
	 */
	public static String[] convertStrToArray(String str, String separator, int limit) {
		if (str == null) {
			str = "";
		}
		if (limit > 0) {
			// Pattern.quote makes characters such as "|" or "." split as plain text rather than as
			// regex syntax.
			String[] parts = str.split(Pattern.quote(separator), limit);
			String[] result = new String[limit];
			for (int i = 0; i < limit; i++) {
				// Example: "a,b" with limit 3 gives ["a","b",""], and "a,b,c,d" with limit 2 gives
				// ["a","b,c,d"].
				result[i] = i < parts.length ? parts[i] : "";
			}
			return result;
		}
		// Example: "a,,b," gives ["a","","b"], and a null or empty input gives [""].
		return str.split(Pattern.quote(separator));
	}

	/**
	 * 去掉分数末尾无意义的0，如5.0为"5"，2.50为"2.5"
	 */
	public static String cleanDecimalZero(double number) {
		if (Double.isNaN(number) || Double.isInfinite(number)) {
			// BigDecimal cannot represent these values, so they come back as "NaN", "Infinity" or
			// "-Infinity".
			return String.valueOf(number);
		}
		// Parsing String.valueOf(number) keeps the short decimal form, so 0.1 stays "0.1";
		// toPlainString turns 100.0 into "100" instead of "1E+2".
		String s = new BigDecimal(String.valueOf(number)).stripTrailingZeros().toPlainString();
		return s;
	}

	/**
	 * 把以逗号分隔的选项排序，如"2,0,"为"0,2"，空项去掉
	 */
	public static String sortStringBuilder(String str) {
		if (str == null) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		for (String item : str.split(",")) {
			if (item.length() > 0) {
				items.add(item);
			}
		}
		// 选项序号按数值排序
		Collections.sort(items, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Two all-digit items compare as numbers, so "10" sorts after "2"; anything else
				// falls back to string order. A digit run too long for a long makes Long.valueOf
				// throw.
				if (a.matches("\\d+") && b.matches("\\d+")) {
					return Long.valueOf(a).compareTo(Long.valueOf(b));
				}
				return a.compareTo(b);
			}
		});
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(items.get(i));
		}
		return sb.toString();
	}
}
