/*
 * Turns WebView load failures into an error dialog. Each reported error builds an alert titled
 * with the general error string, with the error's description as its message and a single OK
 * button, and queues it through DialogManager at high priority.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import alerts.AlertDialogModel;
import app.dialogs.DialogTask;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.core.operations.Operation;

public final class ErrorWebViewClient extends WebViewClient {
    final WebViewFragment owner;

    public ErrorWebViewClient(WebViewFragment webViewFragment) {
        this.owner = webViewFragment;
    }

    /**
     * Android calls this overload for failures of any resource, not only the main page, so a page
     * with several failing requests queues several dialogs.
     */
    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                      WebResourceError error) {
        Context context = webView.getContext();
        AlertDialogModel alertDialog = new AlertDialogModel();
        alertDialog.title = context.getString(R.string.general_error);
        alertDialog.message = error.getDescription().toString();
        {
            alertDialog.positiveButton = new LabeledBlock(context.getString(R.string.general_ok), null);
        }
        final Operation.QueuePriority priority = DialogManager.HIGH_PRIORITY;
        final DialogTask dialog = new DialogTask(alertDialog, 1);
        DialogManager.schedule(dialog, priority);
    }
}
