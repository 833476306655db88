package com.dorvano.client.layout.fragments.customer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class PageWebViewClient extends WebViewClient
{
    final LogTagSupplier logTagSupplier;
    final WeakReference<CustomerWebHomeFragment> hostRef;
    final CustomerWebHomeFragment host;

    public PageWebViewClient(final LogTagSupplier logTagSupplier, final CustomerWebHomeFragment host, final WeakReference<CustomerWebHomeFragment> hostRef)
    {
        super();

        this.host = host;
        this.hostRef = hostRef;
        this.logTagSupplier = logTagSupplier;
    }

    @Override
    public void onPageFinished(final WebView webView, final String url)
    {
        AppLog.debugTagged(logTagSupplier, String.format(Locale.US, "Page finished. [url = '%s']", url));

        super.onPageFinished(webView, url);

        // Runs after the base class has handled the finished page.
        Utilities.i(hostRef.get(), new MultiActionBlock(2), null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url)
    {
        final CustomerWebHomeFragment fragment = hostRef.get();

        // Returning true stops WebView from loading the URL itself. That happens when the fragment
        // is gone or the home URL is available, unless the URL contains "retry.html".
        // String.contains finds the text anywhere in the full URL.
        return (fragment == null || fragment.isHomeUrlAvailable()) && !url.contains("retry.html");
    }
}
