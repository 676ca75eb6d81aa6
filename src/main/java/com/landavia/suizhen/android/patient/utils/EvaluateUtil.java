package com.landavia.suizhen.android.patient.utils;

/**
 * 动画取值计算
 */
public class EvaluateUtil {

	/**
	 * 按比例在起止值之间取整数值，fraction为0时返回start，为1时返回end
	 */
	public static int evaluateInt(float fraction, int start, int end) {
		return (int) (start + fraction * (end - start));
	}
}
