package com.dorvano.core.utilities;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.managers.ActionBlock;

import adapters.InitListenerAdapter;
import app.callbacks.AppLog;
import content.LinkContent;
import errors.Notification2;
import sdk.PluginInitializer;
import sdk.PluginRuntime;
import sdk.SessionBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps at most one deep link from an activity intent, pending until it is consumed.
 */
public abstract class BranchDeepLinks {

    private static final String
        TAG = "Branch",
        TAG_SDK = "Branch|SDK";

    /**
     * Guarded by the class lock; a newer link replaces one that was not consumed.
     */
    @Nullable
    private static Uri pendingDeepLink;
    /**
     * True from the start of an intent check until processActivityIntent finishes, on any of its
     * paths.
     */
    private static boolean checkingIntent;

    /* Public Static Methods */
    public static void checkActivityIntent(@NonNull final CustomerActivity activity, final boolean logging) {
        final SessionBuilder builder = PluginRuntime.sessionBuilder(activity);
        AppLog.info(TAG, "Checking activity intent.");
        // Set before init, so isCheckingIntent already reports true while the result is pending.
        setCheckingIntent(true);
        final ActionBlock callback = new ActionBlock(9);
        PluginInitializer.debug("InitSessionBuilder setting BranchUniversalReferralInitListener withCallback with " + callback);
        builder.listener = new InitListenerAdapter(callback);
        if (logging) {
            builder.logging = true;
            builder.init();
        } else {
            builder.init();
        }
    }

    /**
     * Hands out the pending link once; later calls return null until a new link is stored.
     */
    public static synchronized Uri consumePendingDeepLink() {
        final Uri deepLink = pendingDeepLink;
        if (deepLink != null) {
            AppLog.debug(TAG, String.format(Locale.US, "Consuming pending deep link. [deepLink = '%s']", deepLink));
            pendingDeepLink = null;
        }
        return deepLink;
    }

    public static synchronized boolean isCheckingIntent() {
        return checkingIntent;
    }

    /**
     * Every path below, error, no properties, no link, or link found, resets the checking flag
     * before it returns.
     */
    public static void processActivityIntent(@Nullable final LinkContent properties, @Nullable final Notification2 error) {
        if (error != null) {
            AppLog.error(TAG, "Failed to check activity intent. [error = '" + error + "']");
            setCheckingIntent(false);
            return;
        }
        if (properties == null) {
            AppLog.info(TAG, "No deep link found in activity intent.");
            setCheckingIntent(false);
            return;
        }
        final String canonicalUrl = properties.canonicalUrl;
        @Nullable final Uri deepLink;
        if (canonicalUrl != null) {
            deepLink = Uri.parse(canonicalUrl);
        } else {
            deepLink = null;
        }
        // Without a canonical URL there is no link to keep; the remaining properties are gathered
        // into JSON only so they can be logged.
        if (deepLink == null) {
            final ArrayList<String> keywords = properties.keywords;
            final JSONObject data = new JSONObject();
            try {
                final JSONObject customData = properties.metadata.toJson();
                final Iterator<String> keys = customData.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    data.put(key, customData.get(key));
                }
                if (!TextUtils.isEmpty(properties.title)) {
                    data.put("$og_title", properties.title);
                }
                if (!TextUtils.isEmpty(properties.canonicalIdentifier)) {
                    data.put("$canonical_identifier", properties.canonicalIdentifier);
                }
                if (!TextUtils.isEmpty(properties.canonicalUrl)) {
                    data.put("$canonical_url", properties.canonicalUrl);
                }
                if (keywords.size() > 0) {
                    final JSONArray array = new JSONArray();
                    for (final String key : keywords) {
                        array.put(key);
                    }
                    data.put("$keywords", array);
                }
                if (!TextUtils.isEmpty(properties.description)) {
                    data.put("$og_description", properties.description);
                }
                if (!TextUtils.isEmpty(properties.imageUrl)) {
                    data.put("$og_image_url", properties.imageUrl);
                }
                // Expiration dates of zero or less are left out.
                if (properties.expirationDate > 0) {
                    data.put("$exp_date", properties.expirationDate);
                }
                // Only an index mode equal to 1 is written as true; any other value becomes false.
                data.put("$publicly_indexable", properties.publicIndexMode == 1);
                data.put("$locally_indexable", properties.localIndexMode == 1);
                data.put("$creation_timestamp", properties.creationTimestamp);
            } catch (final JSONException ex) {
                PluginInitializer.error(ex.getMessage());
            }
            AppLog.warning(TAG, String.format("Data found in activity intent but no deep link has been recognized. [data = '%s']", data));
            setCheckingIntent(false);
            return;
        }
        AppLog.info(TAG, String.format("Deep link found in activity intent. [deepLink = '%s']", deepLink));
        // Same lock as consumePendingDeepLink, so consuming and replacing the link cannot
        // interleave.
        synchronized (BranchDeepLinks.class) {
            final Uri pendingDeepLink = BranchDeepLinks.pendingDeepLink;
            if (pendingDeepLink != null) {
                AppLog.debug(TAG, String.format(Locale.US, "Discarding pending deep link. [deepLink = '%s']", pendingDeepLink));
            }
            AppLog.debug(TAG, String.format(Locale.US, "Setting deep link value as pending. [deepLink = '%s']", deepLink));
            BranchDeepLinks.pendingDeepLink = deepLink;
        }
        setCheckingIntent(false);
    }

    public static synchronized void setCheckingIntent(final boolean checkingIntent) {
        BranchDeepLinks.checkingIntent = checkingIntent;
    }
}
