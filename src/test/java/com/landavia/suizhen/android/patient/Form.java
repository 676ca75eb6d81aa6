package com.landavia.suizhen.android.patient;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Fills in the app's forms and taps their buttons as a user does. */
class Form {

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the view and returns the text of the toast that follows (a server's reply is waited for). */
	static String tap(Activity activity, int id) throws Exception {
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** The login MainActivity reads at start (its preferences). */
	static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
	}
}
