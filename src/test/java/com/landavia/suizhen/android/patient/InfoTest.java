/*
 * Tests the information tab. After sign-in it opens InformationActivity, switches to the tab and
 * finds InformationFragment among the activity's fragments; that fragment's view is the
 * PullToRefreshListView. It checks the two articles the stub lists, drives a pull with touch
 * events and waits for the refresh to end. It then opens an article and waits until the stub's
 * read count for it has gone up by one.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.patient.info.InfoDetailActivity;
import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.info.InformationFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The information tab: the article list, its pull-to-refresh and reading an article. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Before
	public void setUp() throws Exception {
		AppRun.backend();
	}

	@Test
	public void listRefreshAndArticle() throws Exception {
		AppRun.signIn("13930000010");
		Activity main = AppRun.open(InformationActivity.class);
		main.findViewById(R.id.info_layout).performClick();
		// Runs the main looper's queued work, so the tab switch and its fragment are in place
		// before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView ptr = null;
		// The last InformationFragment found wins; if none is attached, ptr stays null and the
		// next line throws.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof InformationFragment) {
				ptr = (PullToRefreshListView) f.getView();
			}
		}
		ListView list = ptr.getRefreshableView();
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		AppRun.waitFor(() -> rows.getCount() == 2);
		assertEquals("糖尿病患者如何科学监测血糖|控糖饮食的五个要点",
				FlupTest.texts(rows.getView(0, null, list)) + "|" + FlupTest.texts(rows.getView(1, null, list)));

		// a pull reloads the list and the refresh ends with the reply
		PullToRefreshListView pulled = ptr;
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// All events use time t. The moves step 30 px from y 40 to 640, pulling far past the down
		// at y 10.
		pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 30) {
			pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pulled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
		assertTrue(pulled.isRefreshing());
		AppRun.waitFor(() -> !pulled.isRefreshing());
		// The reload gives the same two rows.
		assertEquals(2, rows.getCount());

		// the header row opens nothing; the second article opens its page and counts the read
		int before = readCount(2);
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Position 3 is the second article, because the first two positions are header rows.
		list.performItemClick(null, 3, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), next.getComponent().getClassName());
		// The article's URL ends with its id.
		assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("/info/2"));
		Activity detail = AppRun.open(next);
		// The detail screen loads the intent's url into its WebView.
		assertEquals(next.getStringExtra("url"), shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		// Opening the article counts a read on the server, so the count is polled until it is one
		// higher.
		AppRun.waitFor(() -> readCount(2) == before + 1);
	}

	/** The article's read count as the server lists it. */
	private static int readCount(int id) throws Exception {
		// Reads the list through the backend call itself, with the session token; an id not in the
		// list fails the test.
		JSONArray list = AppRun.call(s -> s.getInfoList(AppToolKit.token)).getJSONObject("result").getJSONArray("infoList");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") == id) {
				return list.getJSONObject(i).getInt("readCount");
			}
		}
		throw new AssertionError("no article " + id);
	}
}
