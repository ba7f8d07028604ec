/*
 * Format checks for form input. String.matches must match the whole string, and a null argument
 * throws NullPointerException.
 */
package com.belmedor.areabusassistant.util;

public class StringUtils {

	/**
	 * 手机号:1开头的11位数字
	 */
	public static boolean isMobileNO(String str) {
		return str.matches("1\\d{10}");
	}

	/**
	 * 联系电话:手机号,或带区号(可有"-")的7、8位固定电话
	 */
	public static boolean isPhoneNO(String str) {
		// For example, 010-1234567 and 87654321 pass, while 12-345 fails.
		return isMobileNO(str) || str.matches("(0\\d{2,3}-?)?\\d{7,8}");
	}

	/**
	 * 身份证号:15位数字,或17位数字加数字或X
	 */
	public static boolean isIDCard(String str) {
		return str.matches("\\d{15}|\\d{17}[\\dXx]");
	}
}
