/*
 * Each check returns false for null and trims surrounding whitespace before matching, so " 1"
 * followed by ten digits and a trailing space passes isMobile.
 */
package com.veldelin.simpleness.utils;

import java.util.regex.Pattern;

/**
 * 完善信息中各字段的格式校验
 */
public class VerifyUtils {

	// 11位手机号码，以1开头
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	// 6位邮政编码
	private static final Pattern POSTCODE = Pattern.compile("^\\d{6}$");
	// QQ号：5到11位数字，不以0开头
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");
	// 身份证：15位数字，或17位数字加一位数字或X
	private static final Pattern IDNO = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

	public static boolean isMobile(String value) {
		return value != null && MOBILE.matcher(value.trim()).matches();
	}

	public static boolean isPostcode(String value) {
		return value != null && POSTCODE.matcher(value.trim()).matches();
	}

	public static boolean isQQ(String value) {
		return value != null && QQ.matcher(value.trim()).matches();
	}

	public static boolean isIDNo(String value) {
		// Only the shape is checked: 17 digits followed by "x" pass, while 16 digits fail.
		return value != null && IDNO.matcher(value.trim()).matches();
	}
}
