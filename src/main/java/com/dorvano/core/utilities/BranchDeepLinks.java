/*
 * Reads deep links from an activity's launch intent through the Branch SDK and keeps the newest
 * one for later use. checkActivityIntent marks a check as running and starts a Branch session with
 * an ActionBlock of kind 9 as its callback. processActivityIntent takes the resulting object or
 * error, stores a URI parsed from the canonical URL as the pending deep link, and clears the
 * running flag on each of its return paths. consumePendingDeepLink hands that link out once. The
 * pending link and the flag are static and are read and written under the class lock.
 */
package com.dorvano.core.utilities;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.managers.ActionBlock;

import app.callbacks.AppLog;
import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BranchDeepLinks {

    private static final String
        TAG = "Branch",
        TAG_SDK = "Branch|SDK";

    @Nullable
    private static Uri pendingDeepLink;
    /**
     * True from the start of checkActivityIntent until processActivityIntent returns, whatever the
     * outcome.
     */
    private static boolean checkingIntent;

    /* Public Static Methods */
    public static void checkActivityIntent(@NonNull final CustomerActivity activity, final boolean logging) {
        final Branch.InitSessionBuilder builder = Branch.sessionBuilder(activity);
        AppLog.info(TAG, "Checking activity intent.");
        // Raised before the session is started, so the flag is already up for the whole time the
        // session runs.
        setCheckingIntent(true);
        final ActionBlock callback = new ActionBlock(9);
        builder.withCallback(callback);
        // When logging is requested, Branch logging is turned on before init; otherwise the
        // session starts the same way.
        if (logging) {
            Branch.enableLogging();
            builder.init();
        } else {
            builder.init();
        }
    }

    /**
     * Returns the pending link at most once, because the field is cleared in the same locked step;
     * a second call returns null until a new link is stored.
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

    public static void processActivityIntent(@Nullable final BranchUniversalObject properties, @Nullable final BranchError error) {
        // An error takes priority over any properties: nothing is stored and the check ends.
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
        final String canonicalUrl = properties.getCanonicalUrl();
        @Nullable final Uri deepLink;
        // Only a canonical URL counts as a deep link; without one, control falls through to the
        // diagnostic branch below.
        if (canonicalUrl != null) {
            deepLink = Uri.parse(canonicalUrl);
        } else {
            deepLink = null;
        }
        // With no usable link, the object's metadata, title, identifier, keywords, description,
        // image, expiry and index flags are gathered into JSON only so they can be logged as a
        // warning. Nothing is stored, and any earlier pending link is kept.
        if (deepLink == null) {
            final ArrayList<String> keywords = properties.getKeywords();
            final JSONObject data = new JSONObject();
            try {
                final JSONObject customData = properties.getContentMetadata().convertToJson();
                final Iterator<String> keys = customData.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    data.put(key, customData.get(key));
                }
                if (!TextUtils.isEmpty(properties.getTitle())) {
                    data.put("$og_title", properties.getTitle());
                }
                if (!TextUtils.isEmpty(properties.getCanonicalIdentifier())) {
                    data.put("$canonical_identifier", properties.getCanonicalIdentifier());
                }
                if (!TextUtils.isEmpty(properties.getCanonicalUrl())) {
                    data.put("$canonical_url", properties.getCanonicalUrl());
                }
                if (keywords.size() > 0) {
                    final JSONArray array = new JSONArray();
                    for (final String key : keywords) {
                        array.put(key);
                    }
                    data.put("$keywords", array);
                }
                if (!TextUtils.isEmpty(properties.getDescription())) {
                    data.put("$og_description", properties.getDescription());
                }
                if (!TextUtils.isEmpty(properties.getImageUrl())) {
                    data.put("$og_image_url", properties.getImageUrl());
                }
                // An expiry of 0 or less is treated as none and left out.
                if (properties.getExpirationTime() > 0) {
                    data.put("$exp_date", properties.getExpirationTime());
                }
                data.put("$publicly_indexable", properties.isPublicallyIndexable());
                data.put("$locally_indexable", properties.isLocallyIndexable());
                data.put("$creation_timestamp", properties.getCreationTimestamp());
            } catch (final JSONException ex) {
                BranchLogger.e(ex.getMessage());
            }
            AppLog.warning(TAG, String.format("Data found in activity intent but no deep link has been recognized. [data = '%s']", data));
            setCheckingIntent(false);
            return;
        }
        AppLog.info(TAG, String.format("Deep link found in activity intent. [deepLink = '%s']", deepLink));
        // Only the newest link is kept: a link still pending from an earlier intent is logged and
        // then overwritten.
        synchronized (BranchDeepLinks.class) {
            final Uri pendingDeepLink = BranchDeepLinks.pendingDeepLink;
            if (pendingDeepLink != null) {
                AppLog.debug(TAG, String.format(Locale.US, "Discarding pending deep link. [deepLink = '%s']", pendingDeepLink));
            }
            AppLog.debug(TAG, String.format(Locale.US, "Setting deep link value as pending. [deepLink = '%s']", deepLink));
            BranchDeepLinks.pendingDeepLink = deepLink;
        }
        // Cleared after the link is stored, so once isCheckingIntent reads false,
        // consumePendingDeepLink already sees the new value.
        setCheckingIntent(false);
    }

    public static synchronized void setCheckingIntent(final boolean checkingIntent) {
        BranchDeepLinks.checkingIntent = checkingIntent;
    }
}
