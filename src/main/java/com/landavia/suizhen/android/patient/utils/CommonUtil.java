package com.landavia.suizhen.android.patient.utils;

import java.util.regex.Pattern;

/**
 * 输入内容校验
 */
public class CommonUtil {

	/** 数字：可带负号和小数部分，如 -3、5.25 */
	private static final Pattern NUMERIC = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

	/** 测量值：无多余前导0，最多一位小数，如 0.8、5、12.3 */
	private static final Pattern NORMAL_VALUE = Pattern.compile("(0|[1-9][0-9]*)(\\.[0-9])?");

	/**
	 * 为null或只含空白时返回true
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否为数字
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	/**
	 * 是否为正常的测量值：格式正确且大于0
	 */
	public static boolean isNormalValue(String str) {
		return str != null && NORMAL_VALUE.matcher(str).matches() && Float.parseFloat(str) > 0;
	}
}
