package com.landavia.suizhen.android.patient.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;

/**
 * Fragments register with EventBus for their whole life, so an upload's post(new Object())
 * reaches onEventMainThread even while the fragment is hidden.
 */
public class BaseFragment extends Fragment {

	protected Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 接收EventBus事件（在主线程），需要刷新的子类重写
	 */
	public void onEventMainThread(Object object) {
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(View v, int resId) {
		return (v != null && resId > 0) ? (T) v.findViewById(resId) : null;
	}
}
