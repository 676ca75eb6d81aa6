/*
 * Stand-in for the blood-sugar meter's SDK (com.mirelor.exttestlib.MirelorDeviceTest), which no registry serves.
 * The real meter talks to the phone through the audio jack; none is here, so this stand-in plays the meter's
 * side on a Timer and walks the callback through the meter's states. The meter's reading is the Java system
 * property "mirelor.reading" (mmol/L, e.g. "6.5"):
 * - set: states 1 to 5 (300 ms apart), then state 7 counted down from 3 by CountdownTask on countDownTimer, the
 *   reading (onSuccess) in the last second of the count, then state 8;
 * - set but not a number: the meter's reading is not recognized, the count runs out and the test ends in state 16;
 * - unset: state 0 (no meter), and after 1.5 s DeviceTestRunnable closes the link and the test ends in state 17.
 * The callback is called on the Timers' threads.
 */
package com.mirelor.exttestlib;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.mirelor.MirelorDevTestDef.IMeasureDataResultCallback;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MirelorDeviceTest {

	private static final String TAG = "MirelorDeviceTest";

	/** System property holding the meter's reading. */
	public static final String READING_PROPERTY = "mirelor.reading";

	static final int COUNT_DOWN_SECONDS = 3;

	static final long STEP_MILLIS = 300;

	static final long NO_METER_MILLIS = 1500;

	static final String SERIAL = "MIRELOR-STANDIN";

	private final Context context;// 真实SDK用它打开音频

	volatile int state;// 血糖仪状态

	volatile int countDown;// 倒计时剩余秒数

	volatile IMeasureDataResultCallback callback;// 回调

	volatile Timer countDownTimer;// 倒计时Timer，跑CountdownTask

	volatile AudioLink audioLink;// 与血糖仪的音频连接

	int errorViewMillis = 2000;// 无血糖仪时错误提示显示的毫秒数

	public MirelorDeviceTest(Context context) {
		this.context = context;
	}

	/**
	 * Starts a test (ending one still running) and reports to callback.
	 */
	public synchronized void startTest(IMeasureDataResultCallback callback) {
		stopTest();
		this.callback = callback;
		state = 0;
		countDown = 0;
		final AudioLink link = new AudioLink();
		audioLink = link;
		countDownTimer = new Timer("mirelor-countdown", true);
		final String reading = System.getProperty(READING_PROPERTY);
		if (reading == null || reading.trim().length() == 0) {
			link.report(0, 0);
			link.frames.schedule(new TimerTask() {
				@Override
				public void run() {
					new DeviceTestRunnable(MirelorDeviceTest.this).run();
				}
			}, NO_METER_MILLIS);
		} else {
			int step = 0;
			for (int state = 1; state <= 5; state++) {
				link.report(state, step++ * STEP_MILLIS);
			}
			link.frames.schedule(new TimerTask() {
				@Override
				public void run() {
					startCountDown(link, reading.trim());
				}
			}, step * STEP_MILLIS);
		}
	}

	/**
	 * Stops the test's timers and closes the link.
	 */
	public synchronized void stopTest() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (audioLink != null) {
			audioLink.close();
		}
	}

	/**
	 * The blood is on the strip: state 7, counted down each second by CountdownTask on countDownTimer. The meter
	 * sends its reading in the last second; it is taken on countDownTimer too, so it always comes before the count
	 * runs out.
	 */
	private synchronized void startCountDown(AudioLink link, String reading) {
		if (link != audioLink || link.closed) {
			return;
		}
		state = 7;
		countDown = COUNT_DOWN_SECONDS;
		callback.onMeasuring(state, countDown);
		countDownTimer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);
		final Float value;
		try {
			value = Float.valueOf(reading);
		} catch (NumberFormatException e) {
			Log.w(TAG, "meter reading not recognized: " + reading);
			return;
		}
		countDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				finish(value);
			}
		}, COUNT_DOWN_SECONDS * 1000L - 500);
	}

	private void finish(Float value) {
		synchronized (this) {
			if (state != 7) {
				return;
			}
			state = 8;
			countDownTimer.cancel();
		}
		SparseArray<Object> result = new SparseArray<Object>();
		result.put(1, value);
		result.put(2, Calendar.getInstance());
		result.put(3, SERIAL);
		callback.onSuccess(result);
		callback.onMeasuring(8, 0);
	}

	/**
	 * Ends the test with an error: 16 (reading not recognized) when the count ran out, else 17 (no meter acts).
	 * There is no view here; the state goes to the callback and the time it would show is logged.
	 */
	void showErrorView(int millis) {
		int state = this.state == 7 ? 16 : 17;
		stopTest();
		this.state = state;
		Log.w(TAG, "error state " + state + " shown for " + millis + " ms");
		callback.onMeasuring(state, 0);
	}

	/**
	 * The audio link to the meter; its Timer plays the meter's side.
	 */
	class AudioLink {

		final Timer frames = new Timer("mirelor-link", true);

		volatile boolean closed;

		/** The meter reports state after delay ms. */
		void report(final int state, long delay) {
			frames.schedule(new TimerTask() {
				@Override
				public void run() {
					MirelorDeviceTest.this.state = state;
					callback.onMeasuring(state, 0);
				}
			}, delay);
		}

		/** Closes the link. */
		void close() {
			closed = true;
			frames.cancel();
		}
	}
}
