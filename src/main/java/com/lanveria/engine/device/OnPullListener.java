package com.lanveria.engine.device;

import android.view.View;

/**
 * Told by SwipeRefreshLayout how far its header has been pulled; each call gets the header view.
 */
public interface OnPullListener {
	/** Pulled far enough: releasing now refreshes. */
	void onCanRefreshing(View view);

	/** Pulled, but not yet far enough to refresh. */
	void onPulling(View view);

	/** Released past the header: a refresh has started. */
	void onRefreshing(View view);
}
