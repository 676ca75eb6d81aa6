package com.landavia.suizhen.android.patient.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.landavia.suizhen.android.patient.AppToolKit;

/**
 * 主线程操作及提示信息
 */
public class InfoUtils {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 在主线程中执行，已在主线程时直接执行
	 */
	public static void runOnUIThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	/**
	 * 显示提示信息，可在任意线程调用
	 */
	public static void showToast(final String text) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppToolKit.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
