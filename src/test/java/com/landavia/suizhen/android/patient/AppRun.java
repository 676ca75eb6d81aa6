package com.landavia.suizhen.android.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.entity.PatientInfo;
import com.landavia.suizhen.android.patient.service.URLServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import stubserver.BackendServer;

/**
 * Runs the app under Robolectric as a user would: a stub backend in this process, the main looper
 * idled while worker threads talk to it, and each started activity followed to the next screen.
 */
public class AppRun {

	private static BackendServer server;

	/** Starts the stub backend once and points the app at it; resets the session. */
	public static BackendServer backend() throws Exception {
		if (server == null) {
			server = BackendServer.start(0, "stubs/seed.json");
		}
		System.setProperty("suizhen.server", "http://localhost:" + server.getPort() + "/");
		AppToolKit.mobile = "";
		AppToolKit.token = "";
		AppToolKit.userID = "";
		AppToolKit.status = "";
		AppToolKit.doctorId = "";
		AppToolKit.myInfo = new PatientInfo();
		AppToolKit.isExit = false;
		AppToolKit.sharedPrefer = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
		return server;
	}

	/** Runs the main looper (its clock going on with real time) until the condition holds (worker threads run meanwhile). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one, then builds and shows that one. */
	public static Activity follow(Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(next[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Activity open(Class<? extends Activity> cls) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/**
	 * Takes the screen's window away, so that what still reaches it after the test (a countdown, a late reply) lays
	 * nothing out while Robolectric sets up the next test.
	 */
	public static void close(Activity screen) {
		screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
	}

	/** One call of URLServer made as the app makes it, on a worker thread; returns the reply. */
	public static JSONObject call(Consumer<URLServer> request) throws Exception {
		final Object[] reply = new Object[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.obj;
			}
		};
		new Thread(() -> request.accept(new URLServer(handler))).start();
		waitFor(() -> reply[0] != null);
		return new JSONObject(reply[0].toString());
	}

	/** Registers a patient with basic info through the backend and logs the session in. */
	public static void signIn(String mobile) throws Exception {
		call(s -> s.getValidateCode(mobile, 1));
		JSONObject r = call(s -> s.register(mobile, server.lastCode(mobile), "123456", "")).getJSONObject("result");
		String userId = r.getString("userId");
		String token = r.getString("token");
		call(s -> s.addBasicInfo(userId, token, "张三", 1, "1980-01-01", "", 0, 170, 65));
		JSONObject info = call(s -> s.login(mobile, "123456")).getJSONObject("result");
		AppToolKit.mobile = mobile;
		AppToolKit.token = info.getString("token");
		AppToolKit.userID = info.getString("userId");
		AppToolKit.doctorId = info.getString("doctorId");
		AppToolKit.myInfo.setId(info.getJSONObject("patientInfo").getString("id"));
		AppToolKit.myInfo.setName(info.getJSONObject("patientInfo").getString("name"));
	}

	/** The visible texts of the screen, one a line (an empty field shows its hint in brackets). */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				out.append("  ").append(tv.getText()).append('\n');
			} else if (tv instanceof EditText && tv.getHint() != null) {
				out.append("  [").append(tv.getHint()).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
