/*
 * Lays out the content shifted down by offset, with the head view ending just above it and the
 * progress bar centred at the top. onInterceptTouchEvent takes over a downward drag past the touch
 * slop when the content can't scroll up. onTouchEvent then moves offset with the finger and
 * reports each step to the listener. setRefreshing is the one place that ends a drag or a refresh:
 * it pins offset to the head's height or back to 0, and requestLayout moves the children.
 */
package com.lanveria.engine.device;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container: dragging its content down reveals the head view above it. Past the
 * head view's height a release starts a refresh, which lasts until setRefreshing(false). The
 * OnPullListener is told each change of state. A small progress bar spins while refreshing unless
 * hideColorProgressBar was called.
 */
public class SwipeRefreshLayout extends ViewGroup {
	private View headView;
	private final ProgressBar progress;
	private boolean showProgress = true;
	private OnPullListener listener;
	private boolean refreshing = false;
	private boolean canRefresh = false;
	/**
	 * Pixels the content is pushed down; the head view's bottom edge sits at this value.
	 */
	private int offset = 0;
	private float downY;
	private final int touchSlop;

	public SwipeRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		progress = new ProgressBar(context);
		progress.setVisibility(GONE);
		addView(progress);
	}

	public void hideColorProgressBar() {
		showProgress = false;
		progress.setVisibility(GONE);
	}

	public void setHeadView(View view) {
		if (headView != null)
			removeView(headView);
		headView = view;
		addView(view);
	}

	public void setOnPullListener(OnPullListener l) {
		listener = l;
	}

	public void setRefreshing(boolean refresh) {
		refreshing = refresh;
		offset = refresh && headView != null ? headView.getMeasuredHeight() : 0;
		progress.setVisibility(refresh && showProgress ? VISIBLE : GONE);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The head and the progress bar get at most the layout's height, so they keep their
			// natural height; the head still fills the width. Every other child fills the layout
			// exactly.
			if (child == headView || child == progress)
				child.measure(MeasureSpec.makeMeasureSpec(w, child == headView ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			else
				child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == headView) {
				// The head's top stays negative until offset reaches its height, so it shows only
				// as far as the content has moved.
				child.layout(0, offset - child.getMeasuredHeight(), w, offset);
			} else if (child == progress) {
				int x = (w - child.getMeasuredWidth()) / 2;
				child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			} else {
				child.layout(0, offset, w, offset + h);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No drag starts while refreshing or without a head view, so the owner must call
		// setRefreshing(false) before the next pull is possible.
		if (!isEnabled() || refreshing || headView == null)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		// True only for a move more than touchSlop below the down point while no content child can
		// still scroll up; for example, 10 px of travel passes an 8 px slop.
		return ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && !contentCanScrollUp();
	}

	private boolean contentCanScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headView && child != progress && child.canScrollVertically(-1))
				return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || headView == null)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The content follows half the finger's travel.
			offset = (int) Math.max(0, (ev.getY() - downY) / 2);
			// Trace: with a 120 px head, a finger 250 px below the down point gives offset 125,
			// which reaches the head's height, so onCanRefreshing is called.
			boolean can = offset >= headView.getMeasuredHeight();
			if (listener != null) {
				if (can)
					listener.onCanRefreshing(headView);
				else
					listener.onPulling(headView);
			}
			canRefresh = can;
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL never starts a refresh, even past the threshold; it snaps back through
			// setRefreshing(false) like a short UP.
			if (canRefresh && ev.getAction() == MotionEvent.ACTION_UP) {
				setRefreshing(true);
				if (listener != null)
					listener.onRefreshing(headView);
			} else {
				setRefreshing(false);
			}
			canRefresh = false;
			return true;
		}
		return false;
	}
}
