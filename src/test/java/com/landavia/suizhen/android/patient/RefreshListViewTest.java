/*
 * Puts a three-row RefreshListView on a bare activity. Each test counts the listener's callbacks
 * in two one-element arrays. The header and footer come from the adapter's first and last
 * positions. Their top padding shows whether they are hidden (negative) or shown. Touches drive
 * the pull-to-refresh; the private scroll listener is called directly to reach the end.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.common.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * common/RefreshListView, which no screen uses yet: shown on a screen, pulled with touches (refresh) and
 * scrolled to its end (load more), reporting to its OnRefreshingListener.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {

	private RefreshListView list;
	private View header;
	private View footer;
	/**
	 * Arrays, so the anonymous listener can increment them.
	 */
	private final int[] refreshes = new int[1];
	private final int[] loads = new int[1];

	@Before
	public void setUp() throws Exception {
		AppRun.backend();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// No attribute set: the view is built in code.
		list = new RefreshListView(screen, null);
		list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, new String[] {"一", "二", "三"}));
		list.setOnRefreshingListener(new RefreshListView.OnRefreshingListener() {
			@Override
			public void onRefreshing() {
				refreshes[0]++;
			}

			@Override
			public void onLoadingMore() {
				loads[0]++;
			}
		});
		screen.setContentView(list);
		// Idling the main looper lets the list lay out before its header and footer are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter rows = list.getAdapter();
		header = rows.getView(0, null, list);
		// The header and footer wrap the three rows, so the footer sits at getCount() - 1.
		footer = rows.getView(rows.getCount() - 1, null, list);
	}

	@Test
	public void pullRefreshesPastTheHeadersHeightOnly() throws Exception {
		TextView state = (TextView) header.findViewById(R.id.tv_refreshheader_state);
		View busy = header.findViewById(R.id.iv_refreshheader);
		// The header is hidden by a negative top padding equal to its height, so negating it gives
		// the pull distance needed.
		int height = -header.getPaddingTop();
		assertTrue(height > 0);
		touch(MotionEvent.ACTION_DOWN, 0);
		// height + 400 pixels past the down point crosses the release threshold; moving back to 20
		// drops below it.
		touch(MotionEvent.ACTION_MOVE, height + 400);
		assertEquals("松开刷新", state.getText().toString());
		touch(MotionEvent.ACTION_MOVE, 20);
		assertEquals("下拉刷新", state.getText().toString());
		// released short of the header's height: hidden again, no refresh
		touch(MotionEvent.ACTION_UP, 20);
		assertEquals(-height, header.getPaddingTop());
		assertEquals(0, refreshes[0]);

		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, height + 400);
		touch(MotionEvent.ACTION_UP, height + 400);
		assertEquals(1, refreshes[0]);
		// While refreshing, the state text is empty and the progress view shows.
		assertEquals("", state.getText().toString());
		assertEquals(View.VISIBLE, busy.getVisibility());
		// pulled again while it runs: the refresh goes on, none starts
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, height + 400);
		touch(MotionEvent.ACTION_UP, height + 400);
		assertEquals(1, refreshes[0]);
		assertEquals(View.VISIBLE, busy.getVisibility());
		// a failed refresh tells the user and hides the header; pulling again refreshes again
		list.refreshFinished(false);
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(-height, header.getPaddingTop());
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, height + 400);
		touch(MotionEvent.ACTION_UP, height + 400);
		assertEquals(2, refreshes[0]);
		// a finished one hides the header again
		list.refreshFinished(true);
		// A successful finish hides the header over time, so it is polled.
		AppRun.waitFor(() -> header.getPaddingTop() == -height);
		assertEquals(View.GONE, busy.getVisibility());
	}

	@Test
	public void reachingTheEndLoadsMoreOnceUntilFinished() throws Exception {
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		int hidden = footer.getPaddingTop();
		assertTrue(hidden < 0);
		// All rows fit on screen, so going idle counts as reaching the end. loadMore fires and the
		// footer's padding becomes 0.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads[0]);
		assertEquals(0, footer.getPaddingTop());
		// A second idle while loading does not fire again.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads[0]);
		list.loadMoreFinished();
		assertEquals(hidden, footer.getPaddingTop());
		// After loadMoreFinished restores the hidden padding, a fling state triggers loading too.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertEquals(2, loads[0]);
	}

	private void touch(int action, int y) {
		long t = SystemClock.uptimeMillis();
		// Uses a single pointer at x 50 with equal down and event times; only y affects the pull.
		list.onTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
	}
}
