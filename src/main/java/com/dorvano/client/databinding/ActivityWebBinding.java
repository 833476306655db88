/*
 * Holds direct references to a layout's activity indicator and web view, so callers reach them
 * without view lookups; zero observable fields are passed to the base binding.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.layout.ActivityIndicatorView;

public abstract class ActivityWebBinding extends ViewDataBinding {

	public final ActivityIndicatorView mIndicator;
	public final WebView mWebView;

	public ActivityWebBinding( DataBindingComponent bindingComponent, View view, ActivityIndicatorView indicator, WebView webView ) {
		super(bindingComponent, view, 0);
		mIndicator = indicator;
		mWebView = webView;
	}
}
