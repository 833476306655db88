/*
 * Opens a clicked link through the application's AppDelegate push-URL handler and ignores null or
 * empty links.
 */
package com.dorvano.client.layout.fragments.customer;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.LinkClickMovementMethod;
import com.dorvano.roots.BaseApplication;

public final class CustomerLinkHandler extends LinkClickMovementMethod
{
    final CustomerCompanySelectionFragment fragment;
    
    public CustomerLinkHandler(CustomerCompanySelectionFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public final void onLinkClicked(final String linkUrl)
    {
        // The link goes through Uri.parse and back to a string before openPushUrl; the application
        // instance must be an AppDelegate for the cast.
        if (!TextUtils.isEmpty(linkUrl))
        {
            ((AppDelegate) BaseApplication.getInstance()).openPushUrl(Uri.parse(linkUrl).toString());
        }
    }
}
