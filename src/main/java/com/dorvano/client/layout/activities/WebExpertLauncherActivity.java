/*
 * Builds the launch URI for a web expert page and logs it before handing off to the base launcher.
 * buildUri assembles the query from app, device, server and skin data on its first call and caches
 * the result in resolvedUri, so later calls, including the one made for the log line, return the
 * same URI. The static initializer prepares the base URI and the return link that the query passes
 * along.
 */
package com.dorvano.client.layout.activities;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.callback2.FlagCallback;
import com.dorvano.client.application.AppSkin;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.utilities.Utilities;
import app.device.DeviceInfo;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogTagged;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

import webexpert.WebLauncherActivity;

public class WebExpertLauncherActivity extends WebLauncherActivity implements LogTagged
{
    public static final String URI_PATH_KEY = "UriPath";

    public static final String PUSH_TOKEN_KEY = "PushToken";

    public static final String RINGING_CUSTOMER_CODE_KEY = "RingingCustomerCode";

    public static final String AUTOLOGON_KEY;

    @NotNull private static final Uri baseUri;

    /**
     * A URI for when the webexpert is closed and it needs to return to the app.
     */
    @NotNull private static final Uri backUri;

    static
    {
        AUTOLOGON_KEY = "AutologonEnabled";

        Uri base = ApiEndpoints.CLIENT_URL;
        BaseApplication.getApplicationId();
        // The return link is built once from ApiEndpoints.CLIENT_URL, a closewebexpert segment and
        // the fixed app id string.
        backUri = ApiEndpoints.buildUrl(base, "closewebexpert", "com.example.client.glasses");

        baseUri = Uri.parse("https://webexpert.example/");
    }

    private final LogTagSupplier logTag = new LogTagSupplier("WebExpertLauncherActivity");
    /**
     * Null until the first buildUri call; once set it is never rebuilt, so later changes to the
     * intent, server or company code are not reflected.
     */
    private Uri resolvedUri;

    @Override
    public final void launchWebExpert()
    {
        // Calling buildUri here also fills the cache, so any later buildUri call returns this same
        // URI.
        Object[] args = new Object[] {this.buildUri()};
        AppLog.debugTagged(this, String.format(Locale.US, "Launching WebExpert. [uri = '%s']", args));

        super.launchWebExpert();

        // The storage update runs only after the base launch has returned.
        StorageManager.update(new FlagCallback(true, 13));
    }

    @Override
    @NotNull
    public final Uri buildUri()
    {
        Uri resolvedUri = this.resolvedUri;

        if (resolvedUri != null) {return resolvedUri;}

        Uri.Builder builder = WebExpertLauncherActivity.baseUri.buildUpon();
        BaseApplication.getApplicationId();

        // appid
        {
            builder.appendQueryParameter("appid", "com.example.client.glasses");
        }

        // backurl
        {
            // appendQueryParameter percent-encodes the value, so the whole back link travels as
            // one parameter.
            builder.appendQueryParameter("backurl", WebExpertLauncherActivity.backUri.toString());
        }

        // devicemodel
        {
            builder.appendQueryParameter("devicemodel", DeviceInfo.deviceName);
        }

        // mobile
        {
            builder.appendQueryParameter("mobile", Boolean.toString(true));
        }

        // ostype
        {
            builder.appendQueryParameter("ostype", "android");
        }

        // osversion
        {
            builder.appendQueryParameter("osversion", Build.VERSION.RELEASE);
        }

        // ringing
        {
            builder.appendQueryParameter("ringing", Boolean.toString(true));
        }

        // servercomplete
        {
            String description = ServerConnectionManager.getDefaultServerUri().toString();
            builder.appendQueryParameter("servercomplete", description);
        }

        // companycode (optional)
        {
            String companyCode = AppSkin.getCompanyCode();

            // The company code is added only when it is neither null nor empty.
            if (!TextUtils.isEmpty(companyCode))
            {
                builder.appendQueryParameter("companycode", companyCode);
            }
        }

        // The builder is handed on here before build(), so any parameters added through it become
        // part of the cached URI.
        Utilities.i(this.getIntent(), new TaggedBlock(15, builder), null);

        return this.resolvedUri = builder.build();
    }

    @Override
    public final LogTagSupplier getLogTag()
    {
        return this.logTag;
    }
}
