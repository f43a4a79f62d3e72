/*
 * Adds a horizontal ProgressBar as a child view and drives it from a WebChromeClient's progress
 * callback.
 */
package com.fenvira.android;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top that follows the page load and hides at 100.
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context) {
		super(context);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView is an AbsoluteLayout, so the bar is placed at 0,0, full width and 6 pixels tall.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressbar);
		// Setting another WebChromeClient later replaces this one, and the bar stops updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progressbar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
