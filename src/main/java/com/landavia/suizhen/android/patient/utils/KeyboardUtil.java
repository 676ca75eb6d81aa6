package com.landavia.suizhen.android.patient.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘操作
 */
public class KeyboardUtil {

	/**
	 * 为当前获得焦点的输入框弹出软键盘
	 */
	public static void show(Activity activity) {
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null && imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
