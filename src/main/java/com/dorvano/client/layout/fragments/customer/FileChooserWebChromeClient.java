/*
 * Connects a web view's page events to a CustomerWebHomeFragment. Console messages are written to
 * the app log under the supplied tag, and file-picker requests are sent through the fragment's
 * activity result launcher. The fragment is reached through the weak reference, and the pending
 * file callback is kept on the fragment through its static accessors.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class FileChooserWebChromeClient extends WebChromeClient
{
    final LogTagSupplier logTagSupplier;
    final WeakReference<CustomerWebHomeFragment> hostRef;
    final CustomerWebHomeFragment host;

    public FileChooserWebChromeClient(final LogTagSupplier logTagSupplier, final CustomerWebHomeFragment host, final WeakReference<CustomerWebHomeFragment> hostRef)
    {
        super();

        this.host = host;
        this.logTagSupplier = logTagSupplier;
        this.hostRef = hostRef;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message)
    {
        final String method_description = String.format(Locale.US, "Console message received. [source = '%s'; line = '%d'; message = '%s']", message.sourceId(), message.lineNumber(), message.message());

        AppLog.debugTagged(logTagSupplier, method_description);

        // Returning true marks the console message as handled once it is logged.
        return true;
    }

    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams)
    {
        final CustomerWebHomeFragment fragment = hostRef.get();

        if (fragment == null)
        {
            // With the fragment gone, returning false tells WebView that no chooser was opened.
            return false;
        }

        final ValueCallback<Uri[]> current = CustomerWebHomeFragment.getFileCallback(fragment);

        if (current != null)
        {
            // An earlier callback that was never answered gets null before it is replaced, so no
            // callback stays waiting.
            current.onReceiveValue(null);
        }

        CustomerWebHomeFragment.setFileCallback(fragment, filePathCallback);

        final ActivityResultLauncher<Intent> launcher = CustomerWebHomeFragment.getFileChooserLauncher(fragment);

        // The intent built from the page's chooser parameters is launched, and returning true
        // tells WebView the callback will be answered.
        launcher.launch(fileChooserParams.createIntent());

        return true;
    }
}
