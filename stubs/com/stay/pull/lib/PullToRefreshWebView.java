/*
 * Stand-in for the pull-to-refresh library's WebView holder (com.stay.pull.lib), which no registry
 * here serves: holds the page's WebView; pulling down while the page is at its top reloads the page,
 * and the refresh lasts until onRefreshComplete.
 */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class PullToRefreshWebView extends FrameLayout {

	private final WebView webView;
	private final int pullDistance;
	private float downY;
	private boolean refreshing;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pullDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	public WebView getRefreshableView() {
		return webView;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && webView.getScrollY() == 0
				&& ev.getY() - downY > pullDistance) {
			refreshing = true;
			webView.reload();
		}
		return super.dispatchTouchEvent(ev);
	}
}
