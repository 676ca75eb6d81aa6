/*
 * Stand-in for the push service's client (com.igexin.sdk.PushManager), which no registry serves.
 * It connects to no push server: it keeps the alias that the app binds or unbinds and logs each call.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManager";

	private static final PushManager INSTANCE = new PushManager();

	private Context context;// 初始化时传入的上下文

	private String alias;// 当前绑定的别名，未绑定时为null

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		this.context = context;
		Log.i(TAG, "initialize");
	}

	public synchronized boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		Log.i(TAG, "bindAlias " + alias);
		return true;
	}

	public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
		if (alias != null && alias.equals(this.alias)) {
			this.alias = null;
		}
		Log.i(TAG, "unBindAlias " + alias + " isSelf=" + isSelf);
		return true;
	}
}
