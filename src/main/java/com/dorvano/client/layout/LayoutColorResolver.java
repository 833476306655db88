/*
 * Static helpers that read theme colors from the LayoutResources singleton for a given Context. A
 * NullPointerException or Resources.NotFoundException is logged under the LayoutResourcesFactory
 * tag and turned into a null return, so callers must handle null. Any other exception still
 * propagates.
 */
package com.dorvano.client.layout;

import android.content.Context;
import android.content.res.Resources;

import app.callbacks.AppLog;

public abstract class LayoutColorResolver {

    /**
     * Each getter repeats the same try, log and return-null pattern and differs only in which
     * color method it calls and the message it logs.
     */
    public static Integer getBackgroundColor(Context context) {
        Integer backgroundColor;
        try {
            backgroundColor = LayoutResources.getInstance().getBackgroundColor(context);
        } catch (NullPointerException | Resources.NotFoundException e) {
            AppLog.error("LayoutResourcesFactory", "Failed to get background color.");
            backgroundColor = null;
        }
        return backgroundColor;
    }

    public static Integer getButtonTextColor(Context context) {
        Integer buttonTextColor;
        try {
            buttonTextColor = LayoutResources.getInstance().getButtonTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException e) {
            AppLog.error("LayoutResourcesFactory", "Failed to get button text color.");
            buttonTextColor = null;
        }
        return buttonTextColor;
    }

    public static Integer getTextColor(Context context) {
        Integer textColor;
        try {
            textColor = LayoutResources.getInstance().getTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException e) {
            AppLog.error("LayoutResourcesFactory", "Failed to get text color.");
            textColor = null;
        }
        return textColor;
    }

    public static Integer getTitleTextColor(Context context) {
        Integer titleTextColor;
        try {
            titleTextColor = LayoutResources.getInstance().getTitleTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException e) {
            AppLog.error("LayoutResourcesFactory", "Failed to get title text color.");
            titleTextColor = null;
        }
        return titleTextColor;
    }
}
