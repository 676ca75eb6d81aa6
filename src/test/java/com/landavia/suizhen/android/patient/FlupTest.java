/*
 * Tests the follow-up tab of InformationActivity and the chat in FlupProcessActivity against the
 * stub backend. A test signs a patient in, opens the tab with flupTab, finds controls by their
 * shown text with view, and reads started activities through next, which waits for the intent.
 * Changes on the server reach the app through push, a broadcast whose payload chooses which lists
 * reload. The chat and the lists refresh on their own, and tests wait for the expected rows. view
 * and texts are package-visible and are reused by other tests.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.patient.flup.FlupProcessActivity;
import com.landavia.suizhen.android.patient.info.InformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The follow-up tab: starting one, the running and finished lists with their push reloads, and the chat. */
@RunWith(RobolectricTestRunner.class)
public class FlupTest {

	/**
	 * The reply the stub doctor sends into the chat.
	 */
	private static final String REPLY = "您好，已收到您的消息。请坚持每天监测血糖并按时上传，有不适及时告诉我。";

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
	}

	@Test
	public void startWithoutDoctorToastsAndOpensNothing() throws Exception {
		AppRun.signIn("13930000001");
		Activity main = flupTab();
		// after login a patient without a doctor has doctorId "-1": the server refuses
		view(main, "发起随访").performClick();
		// This refusal comes back from the server, so the toast is waited for.
		AppRun.waitFor(() -> "请先与医生建立关系".equals(ShadowToast.getTextOfLatestToast()));
		// a blank doctorId is refused before any request
		ShadowToast.reset();
		AppToolKit.doctorId = "";
		view(main, "发起随访").performClick();
		// Here the toast is asserted with no wait, because the refusal needs no reply.
		assertEquals("请先与医生建立关系", ShadowToast.getTextOfLatestToast());
		// A short pause gives any late activity start a chance to appear before the check that
		// none did.
		idle(300);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void startThenChatWithTheDoctor() throws Exception {
		Invited.withDoctor("13930000002", "WJG101", "101");
		Activity main = flupTab();
		view(main, "发起随访").performClick();
		Intent started = next(main);
		assertEquals(FlupProcessActivity.class.getName(), started.getComponent().getClassName());
		// The chat is built from the very intent the tab started, so it gets the same extras.
		ActivityController<FlupProcessActivity> c = Robolectric.buildActivity(FlupProcessActivity.class, started).setup();
		try {
			Activity chat = c.get();
			// A running follow-up shows the input bar.
			assertEquals(View.VISIBLE, chat.findViewById(R.id.bottomLayout).getVisibility());
			ListView list = (ListView) chat.findViewById(R.id.listView);
			EditText edit = (EditText) chat.findViewById(R.id.editSendMessage);
			// an empty message: the server's refusal is shown
			chat.findViewById(R.id.btnSend).performClick();
			AppRun.waitFor(() -> "消息内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
			edit.setText(" 最近空腹血糖偏高 ");
			chat.findViewById(R.id.btnSend).performClick();
			// The input is cleared as soon as the message is sent, before any reply. The stored
			// row in the list has lost the surrounding spaces.
			assertEquals("", edit.getText().toString());
			// the poll brings the stored message on the right and the doctor's reply on the left
			AppRun.waitFor(() -> list.getAdapter().getCount() == 2 && ((TextView) list.getAdapter().getView(1, null, list)
					.findViewById(R.id.tv_chatcontent)).getText().toString().equals(REPLY));
			// The patient's own rows carry the name 我 and the patient icon; the doctor's rows
			// carry the doctor's name and icon.
			assertRow(list, 0, "我", "最近空腹血糖偏高", R.drawable.icon_patient);
			assertRow(list, 1, "王建国", REPLY, R.drawable.icon_doctor);
			// a refused poll empties the list, and no row of the old list stays on screen
			AppToolKit.token = "expired";
			AppRun.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
			idle(100);
			// After the pause, the ListView has no child rows drawn.
			assertEquals(0, list.getChildCount());
		} finally {
			// Destroyed in finally, so the chat's polling stops even when an assertion fails.
			c.destroy();
		}
	}

	@Test
	public void listsFollowTheDoctorsPush() throws Exception {
		Invited.withDoctor("13930000003", "LXL102", "102");
		// The follow-up is started straight on the backend before the tab opens, so the running
		// list loads with it.
		String id = AppRun.call(s -> s.getStartFlup(AppToolKit.token, "102", AppToolKit.myInfo.getId()))
				.getJSONObject("result").getString("followupId");
		Activity main = flupTab();
		View running = main.findViewById(R.id.executingFragment);
		// The pull-to-refresh adds a header to this ListView, so rows() unwraps the adapter to
		// count data rows only.
		ListView runList = ((PullToRefreshListView) running.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		View finished = main.findViewById(R.id.finishedFragment);
		ListView doneList = (ListView) finished.findViewById(R.id.listView);
		TextView doneInfo = (TextView) finished.findViewById(R.id.txtInformation);
		AppRun.waitFor(() -> rows(runList).getCount() == 1 && "无已完成的随访数据".equals(doneInfo.getText().toString()));
		String row = texts(rows(runList).getView(0, null, runList));
		assertTrue(row, row.startsWith("李秀兰|女|发起时间："));
		// a running row opens the chat with its input bar
		runList.performItemClick(null, 1, 0);
		Intent open = next(main);
		assertEquals(id, open.getStringExtra("followupId"));
		// Status 0 marks a running follow-up; -1 is only the fallback for a missing extra.
		assertEquals(0, open.getIntExtra("flupStatus", -1));
		// a pull-down refresh ends with its reply, a refusal too
		String token = AppToolKit.token;
		AppToolKit.token = "expired";
		PullToRefreshListView pull = (PullToRefreshListView) running.findViewById(R.id.pull_refresh_list);
		pull(pull);
		// The pull started a refresh; the refused reply must still end it, and the saved token is
		// put back afterwards.
		assertTrue(pull.isRefreshing());
		AppRun.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pull.isRefreshing());
		AppToolKit.token = token;

		// The stub finishes the follow-up on its side; the app learns of it only through the push
		// below.
		server.finishFollowup(Integer.parseInt(id));
		// 2001 reloads only the running list
		push("2001");
		TextView runInfo = (TextView) running.findViewById(R.id.txtInformation);
		AppRun.waitFor(() -> "无进行中的随访数据".equals(runInfo.getText().toString()));
		assertEquals(View.GONE, running.findViewById(R.id.pull_refresh_list).getVisibility());
		// The pause lets a wrongly triggered reload of the finished list show; that list must
		// still be empty.
		idle(500);
		assertEquals(0, doneList.getAdapter().getCount());
		// 2002 reloads the finished list as well
		push("2002");
		AppRun.waitFor(() -> doneList.getAdapter().getCount() == 1);
		row = texts(doneList.getAdapter().getView(0, null, doneList));
		assertTrue(row, row.startsWith("李秀兰|女|结束时间："));
		assertEquals(View.GONE, doneInfo.getVisibility());
		// a finished row opens the chat read-only
		doneList.performItemClick(null, 0, 0);
		open = next(main);
		assertEquals(id, open.getStringExtra("followupId"));
		ActivityController<FlupProcessActivity> c = Robolectric.buildActivity(FlupProcessActivity.class, open).setup();
		// A finished follow-up hides the input bar, so the chat is read-only.
		assertEquals(View.GONE, c.get().findViewById(R.id.bottomLayout).getVisibility());
		c.destroy();

		// a follow-up finished later is listed first
		String second = AppRun.call(s -> s.getStartFlup(AppToolKit.token, "102", AppToolKit.myInfo.getId()))
				.getJSONObject("result").getString("followupId");
		// More than a second passes, so the second follow-up finishes later than the first.
		idle(1100);
		server.finishFollowup(Integer.parseInt(second));
		push("2002");
		AppRun.waitFor(() -> doneList.getAdapter().getCount() == 2);
		doneList.performItemClick(null, 0, 0);
		assertEquals(second, next(main).getStringExtra("followupId"));
		// a refused reload empties the list, and no row of the old list stays on screen
		AppToolKit.token = "expired";
		push("2002");
		AppRun.waitFor(() -> doneList.getAdapter().getCount() == 0);
		idle(100);
		assertEquals(0, doneList.getChildCount());
	}

	/** A finger pulls the list down from its top, a little and then far, and lets go. */
	private static void pull(View list) {
		// Every event shares down time t and is stamped 50 ms apart, with x fixed at 50. The y
		// values run 10, 30, 40, then jump to 810, far enough that the test sees a refresh start;
		// the up ends the gesture at 810.
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
			MotionEvent.ACTION_UP};
		int[] ys = {10, 30, 40, 810, 810};
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		}
	}

	/** The main screen on its follow-up tab. */
	private static Activity flupTab() throws Exception {
		Activity main = AppRun.open(InformationActivity.class);
		main.findViewById(R.id.flup_layout).performClick();
		// A short pause lets the tab switch take effect before the caller looks for views.
		idle(50);
		return main;
	}

	/** The push service's broadcast carrying a payload. */
	private static void push(String payload) {
		// The receiver is given action 10001 and the payload as bytes; in these tests the payload
		// text, 2001 or 2002, chooses what reloads.
		Intent push = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
		push.putExtra("action", 10001);
		push.putExtra("payload", payload.getBytes());
		RuntimeEnvironment.getApplication().sendBroadcast(push);
	}

	private static Intent next(Activity from) throws Exception {
		// A one-slot array lets the lambda keep the intent it polled, since a local captured by a
		// lambda must be effectively final.
		Intent[] next = new Intent[1];
		AppRun.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void idle(long millis) throws Exception {
		// Lets at least millis of wall-clock time pass through waitFor's loop instead of a sleep.
		long end = System.currentTimeMillis() + millis;
		AppRun.waitFor(() -> System.currentTimeMillis() > end);
	}

	private static Adapter rows(ListView list) {
		// The header makes ListView wrap its adapter in a HeaderViewListAdapter; the wrapped
		// adapter counts data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void assertRow(ListView list, int position, String name, String text, int head) {
		// The row is built fresh from the adapter rather than taken from the screen. A null name
		// skips the name check. The head image is matched by the drawable resource it was created
		// from.
		View row = list.getAdapter().getView(position, null, list);
		if (name != null) {
			assertEquals(name, ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
		}
		assertEquals(text, ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals(head, shadowOf(((ImageView) row.findViewById(R.id.iv_userhead)).getDrawable()).getCreatedFromResId());
	}

	/** The shown view of the screen that has this text. */
	static View view(Activity activity, String text) {
		View found = find(activity.getWindow().getDecorView(), text);
		if (found == null) {
			// The failure message includes AppRun.screen's view of the activity, to show what was
			// on screen instead.
			throw new AssertionError("no " + text + " in " + AppRun.screen(activity));
		}
		return found;
	}

	private static View find(View v, String text) {
		// Hidden views and everything under them are skipped, so a matching text on another tab is
		// never returned.
		if (!v.isShown()) {
			return null;
		}
		// Depth-first: a view's own text is checked before its children, and the first match is
		// returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The non-empty texts of a row, joined by |. */
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty()) {
				// Empty texts and empty subtrees add nothing, so separators never double: texts A,
				// empty and B under nested groups give A|B.
				out.append(out.length() > 0 ? "|" : "").append(t);
			}
		}
		return out.toString();
	}
}
