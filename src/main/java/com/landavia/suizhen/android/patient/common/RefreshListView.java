/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, both added as list rows
 * and hidden by a negative top padding equal to their measured height. onTouchEvent drives
 * current_state from pull-down to release to refreshing by moving the header's padding. On release
 * past the threshold it calls OnRefreshingListener.onRefreshing, after which the owner calls
 * refreshFinished to hide the header and return to pull-down. The scroll listener reveals the
 * footer and calls onLoadingMore at the last row, and loadMoreFinished hides it and allows the
 * next load.
 */
package com.landavia.suizhen.android.patient.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.utils.EvaluateUtil;
import com.landavia.suizhen.android.patient.utils.InfoUtils;

public class RefreshListView extends ListView {

	private View header;
	private int headerHeight;
	/**
	 * -1 means no start position is recorded; ACTION_MOVE and ACTION_UP then take it from the
	 * current event.
	 */
	private int downY = -1;
	private static final int PULLDOWN_STATE = 0;
	private static final int RELEASE_STATE = 1;
	private static final int REFRESHING_STATE = 2;
	private int current_state = PULLDOWN_STATE;
	@ViewInject(R.id.tv_refreshheader_state)
	private TextView tv_refreshheader_state;
	@ViewInject(R.id.iv_refreshheader)
	private GifView iv_refreshheader;
	private RotateAnimation up;
	private RotateAnimation down;
	private OnRefreshingListener mListener;
	private View footer;
	private int footerHeight;
	@ViewInject(R.id.iv_refreshfooter)
	private GifView iv_refreshfooter;
	/**
	 * Blocks a second onLoadingMore until loadMoreFinished clears it.
	 */
	private boolean isLoadMore = false;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
		initFooter();
		initAnimation();
	}

	/**
	 * 初始化页脚
	 */
	private void initFooter() {
		footer = View.inflate(getContext(), R.layout.refresh_footer, null);
		// Fills the @ViewInject fields from the inflated footer; this must run before
		// iv_refreshfooter is used.
		ViewUtils.inject(this, footer);
		iv_refreshfooter.setGifImage(R.drawable.shuaxin_footer);
		// measure(0, 0) passes unspecified specs, giving the footer's natural height before
		// layout, which the negative padding then uses to hide it.
		footer.measure(0, 0);
		footerHeight = footer.getMeasuredHeight();
		footer.setPadding(0, -footerHeight, 0, 0);
		this.addFooterView(footer);
		this.setOnScrollListener(new MyOnScrollListener());
	}

	/**
	 * 初始化箭头的动画效果
	 */
	private void initAnimation() {
		up = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		up.setDuration(500);
		up.setFillAfter(true);
		down = new RotateAnimation(-180f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		down.setDuration(500);
		down.setFillAfter(true);
	}

	/**
	 * 初始化头布局
	 */
	private void initHeader() {
		header = View.inflate(getContext(), R.layout.refresh_header, null);
		ViewUtils.inject(this, header);
		iv_refreshheader.setGifImage(R.drawable.shuaxin_header);
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		iv_refreshheader.setVisibility(View.GONE);
		this.addHeaderView(header);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Pulling is tracked only while the header row is at the top and no refresh is running.
			if (getFirstVisiblePosition() == 0 && current_state != REFRESHING_STATE) {
				if (downY == -1) {
					downY = (int) ev.getY();
				}
				int moveY = (int) ev.getY();
				int diffY = moveY - downY;
				if (diffY > 0) {
					// Moves the header a quarter of the drag beyond its height. With headerHeight
					// 100, a 300 drag gives 50 (release) and a 60 drag gives -10 (pull-down);
					// integer division truncates, so a 97 drag gives 0 and already counts as
					// release.
					final int topPadding = (diffY - headerHeight) / 4;
					if (topPadding >= 0 && current_state != RELEASE_STATE) {
						current_state = RELEASE_STATE;
						System.out.println("切换到松开刷新");
						changeState(current_state);
					} else if (topPadding < 0 && current_state != PULLDOWN_STATE) {
						current_state = PULLDOWN_STATE;
						System.out.println("切换到下拉刷新");
						changeState(current_state);
						header.setPadding(0, topPadding, 0, 0);
					}
					header.setPadding(0, topPadding, 0, 0);
					// Consuming the move keeps the list from scrolling while the header is
					// stretched.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY == -1) {
				downY = (int) ev.getY();
			}
			int moveUpY = (int) ev.getY();
			int diffUpY = moveUpY - downY;
			// Recomputed from this gesture so the refresh animation starts where the header was
			// left.
			final int topPadding = (diffUpY - headerHeight) / 4;
			if (current_state == PULLDOWN_STATE) {
				// Below the threshold the header snaps back to hidden with no refresh.
				header.setPadding(0, -headerHeight, 0, 0);
			} else if (current_state == RELEASE_STATE) {
				current_state = REFRESHING_STATE;
				changeState(current_state);
				System.out.println("切换到正在刷新");
				//启动动画
				ValueAnimator animator = ValueAnimator.ofFloat(1);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float percent = animation.getAnimatedFraction();
						int height = EvaluateUtil.evaluateInt(percent, topPadding, 0);
						header.setPadding(0, height, 0, 0);
					}
				});
				animator.setDuration(1000);
				animator.start();
				if (mListener != null) {
					mListener.onRefreshing();
				}
				downY = -1;
			}
			break;
		default:
			break;
		}
		// Events not consumed above, including every down and up, still reach ListView's own
		// handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 改变刷新状态
	 * @param currentState 当前状态
	 */
	private void changeState(int currentState) {
		switch (currentState) {
		case PULLDOWN_STATE:
			iv_refreshheader.setVisibility(View.GONE);
			tv_refreshheader_state.setText("下拉刷新");
			break;
		case RELEASE_STATE:
			iv_refreshheader.setVisibility(View.GONE);
			tv_refreshheader_state.setText("松开刷新");
			break;
		case REFRESHING_STATE:
			tv_refreshheader_state.setText("");
			iv_refreshheader.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void setOnRefreshingListener(OnRefreshingListener listener) {
		this.mListener = listener;
	}

	public interface OnRefreshingListener {
		void onRefreshing();

		void onLoadingMore();
	}

	/**
	 * On success, waits one second off the UI thread, then collapses the header to -headerHeight
	 * and resets to PULLDOWN_STATE so the next pull works. On failure it shows a toast and hides
	 * the header at once, so the user can pull again.
	 */
	public void refreshFinished(boolean isSuccess) {
		if (isSuccess) {	//成功
			new Thread() {
				public void run() {
					try {
						sleep(1000);
						//main thread ui runnable...
						InfoUtils.runOnUIThread(new Runnable() {
							public void run() {
								tv_refreshheader_state.setText("");
								iv_refreshheader.setVisibility(View.VISIBLE);
								ValueAnimator animator = ValueAnimator.ofFloat(1);
								animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
									@Override
									public void onAnimationUpdate(ValueAnimator animation) {
										float percent = animation.getAnimatedFraction();
										// Goes from 0 to -headerHeight, sliding the header back
										// out of view.
										int height = EvaluateUtil.evaluateInt(percent, 0, -headerHeight);
										header.setPadding(0, height, 0, 0);
									}
								});
								animator.setDuration(1000);
								animator.start();
								iv_refreshheader.setVisibility(View.GONE);
								// The state returns to pull-down at once, while the hide animation
								// is still running.
								current_state = PULLDOWN_STATE;
								tv_refreshheader_state.setText("");
							};
						});
					} catch (InterruptedException e) {
					}
				};
			}.start();

		} else {
			InfoUtils.showToast("请检查网络");
			iv_refreshheader.setVisibility(View.GONE);
			header.setPadding(0, -headerHeight, 0, 0);
			current_state = PULLDOWN_STATE;
		}
	}

	/**
	 * 加载更多完成，隐藏页脚
	 */
	public void loadMoreFinished() {
		// Clearing the flag lets the scroll listener start the next load.
		isLoadMore = false;
		footer.setPadding(0, -footerHeight, 0, 0);
	}

	class MyOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the header and footer rows, so the check passes when the footer
			// row is visible and scrolling has stopped or is flinging.
			if ((SCROLL_STATE_FLING == scrollState || scrollState == SCROLL_STATE_IDLE) && getLastVisiblePosition() == getCount() - 1 && !isLoadMore) {
				isLoadMore = true;
				footer.setPadding(0, 0, 0, 0);
				// Scrolls to the end so the newly padded footer is in view.
				setSelection(getCount());
				if (mListener != null) {
					mListener.onLoadingMore();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
