/*
 * Hands WebView downloads to another app by starting an ACTION_VIEW intent for the download URL
 * from the owning web home fragment.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import androidx.fragment.app.Fragment;

public final class DownloadIntentListener implements DownloadListener
{
    public final CustomerWebHomeFragment owner;
    
    public DownloadIntentListener(final CustomerWebHomeFragment owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength)
    {
        final Fragment owner = this.owner;
        // Only the URL goes into the intent, so the app that receives it decides how to handle the
        // content.
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try
        {
            owner.startActivity(intent);
        }
        catch (final ActivityNotFoundException | IllegalStateException ignored)
        {
            // No app can open the URL or the fragment is no longer attached; nothing to open.
        }
    }
}
