package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonia.jfkit.utilities.Utilities;

/**
 * Kind 15 (the only one built, by WebExpertLauncherActivity.buildUri): copies the launch intent's
 * WebExpert extras into the URI being built. The path extra is appended to the path; the push
 * token, ringing customer code and autologon flag become query parameters. A missing extra adds
 * nothing.
 */
public final class QueryParameterBlock implements Utilities.IfLetBlock<Intent>
{
    public final int kind;
    public final Uri.Builder builder;

    public QueryParameterBlock(int kind, Uri.Builder builder)
    {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public void a_4(Intent intent)
    {
        String path = intent.getStringExtra(WebExpertLauncherActivity.URI_PATH_KEY);
        if (!TextUtils.isEmpty(path)) {builder.appendEncodedPath(path);}

        String pushToken = intent.getStringExtra(WebExpertLauncherActivity.PUSH_TOKEN_KEY);
        if (!TextUtils.isEmpty(pushToken)) {builder.appendQueryParameter("pushtoken", pushToken);}

        String customerCode = intent.getStringExtra(WebExpertLauncherActivity.RINGING_CUSTOMER_CODE_KEY);
        if (!TextUtils.isEmpty(customerCode)) {builder.appendQueryParameter("ringingcustomercode", customerCode);}

        if (intent.hasExtra(WebExpertLauncherActivity.AUTOLOGON_KEY)) {
            builder.appendQueryParameter("autologon", Boolean.toString(intent.getBooleanExtra(WebExpertLauncherActivity.AUTOLOGON_KEY, false)));
        }
    }
}
