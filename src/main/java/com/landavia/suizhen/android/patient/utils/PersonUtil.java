package com.landavia.suizhen.android.patient.utils;

/**
 * 人员信息转换
 */
public class PersonUtil {

	/**
	 * 性别代码转为显示文字：1 男，2 女，其他 未知
	 */
	public static String getSex(String sex) {
		if ("1".equals(sex)) {
			return "男";
		} else if ("2".equals(sex)) {
			return "女";
		}
		return "未知";
	}
}
