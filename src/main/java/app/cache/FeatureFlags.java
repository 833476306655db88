/*
 * Gathers stateless implementations of many callback interfaces in one class; supply() is the only
 * method that reads type, so every other method behaves the same on each instance. Its methods
 * test and copy drawables held by drawable-backed images, build cache keys from image requests,
 * test a date against a list of checkers, load native libraries, and build a logger component from
 * a container.
 */
package app.cache;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.media.codec.CodecCallback;
import app.media.codec.CodecProvider;

import com.dorvano.roots.AnalyticsComponents;
import com.google.android.gms.internal.measurement.a7_2;
import com.google.android.gms.internal.measurement.c7;
import com.google.android.gms.internal.measurement.n7_2;
import com.google.android.gms.internal.measurement.p7_2;
import com.google.android.gms.internal.measurement.r8_2;
import com.google.android.gms.internal.measurement.t8_2;

import components.ComponentContainer;

import dependencies.Dependency;

import drawables.DrawableFactory;

import hooks.Hook;

import images.DrawableHolder;
import images.DrawableImage;
import images.Image;

import java.util.ArrayList;
import java.util.Iterator;

import keys.LookupKey;
import keys.StringKey;

import listeners.ResultListener;

import logging.Logger;
import logging.LoggerFactory;
import logging.LoggerOptions;
import logging.LoggerRegistry;

import plugins.Plugin;

import providers.Provider;

import requests.ImageRequest;
import requests.PostProcessor;

import results.ComponentResult;

public final class FeatureFlags implements ResultListener, AnalyticsComponents, com.google.android.material.datepicker.e_2, CodecCallback, CodecProvider, Plugin, DrawableFactory, Hook, Provider {
    public static FeatureFlags INSTANCE;
    /**
     * Selects the branch in supply(): 8 to 14 have their own case and any other value takes the
     * default.
     */
    public final int type;

    public FeatureFlags(int type) {
        this.type = type;
    }

    /**
     * True only for DrawableImage, the one kind createDrawable can return a drawable for.
     */
    @Override
    public boolean handles(Image value) {
        return value instanceof DrawableImage;
    }

    // Each type reads a different measurement flag.
    @Override
    public Object supply() {
        switch (type) {
            case 8: {
                a7_2.b.get();
                // The long is narrowed to int, so a value above Integer.MAX_VALUE wraps, e.g.
                // 2147483648 becomes -2147483648; a null value throws NullPointerException on
                // unboxing.
                return (int) ((Long) c7.e0.a()).longValue();
            }
            case 9: {
                a7_2.b.get();
                Long value = (Long) c7.L.a();
                // getClass() throws NullPointerException on null, so this branch and the others
                // that use it never return null.
                value.getClass();
                return value;
            }
            case 10: {
                a7_2.b.get();
                Long value = (Long) c7.x.a();
                value.getClass();
                return value;
            }
            case 11: {
                a7_2.b.get();
                return (int) ((Long) c7.m.a()).longValue();
            }
            case 12: {
                a7_2.b.get();
                Long value = (Long) c7.V.a();
                value.getClass();
                return value;
            }
            case 13: {
                a7_2.b.get();
                // The String is returned as read, with no null check.
                return (String) c7.o0.a();
            }
            case 14: {
                // Type 14 and the default both yield a Boolean, read from different holders than
                // types 8 to 13.
                n7_2.b.get();
                Boolean enabled = (Boolean) p7_2.a.a();
                enabled.getClass();
                return enabled;
            }
            default: {
                r8_2.b.get();
                Boolean enabled = (Boolean) t8_2.g.a();
                enabled.getClass();
                return enabled;
            }
        }
    }

    /**
     * Returns false at the first non-null element whose o(date) is false, and true otherwise; null
     * elements are skipped, an empty list yields true, and an element of another class throws
     * ClassCastException.
     */
    @Override
    public boolean c(ArrayList validators, long date) {
        Iterator iterator = validators.iterator();

        com.google.android.material.datepicker.b validator;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            validator = (com.google.android.material.datepicker.b)iterator.next();
        } while(validator == null || validator.o(date));

        return false;
    }

    /**
     * Returns true whenever System.loadLibrary returns; a library that cannot be loaded surfaces
     * as the thrown UnsatisfiedLinkError, never as false.
     */
    @Override
    public boolean loadLibrary(String name) {
        System.loadLibrary(name);
        return true;
    }

    /**
     * The frame time passes through unchanged.
     */
    @Override
    public long convertTime(long frameTimeNanos) {
        return frameTimeNanos;
    }

    /**
     * Keys on the source URI string and the resize, rotation and decode options, leaves the two
     * post-processor slots null, then tags the key with anchorNode.
     */
    public ARTrackingCallback createKey(ImageRequest request, Object anchorNode) {
        ARTrackingCallback tracker = new ARTrackingCallback(
                request.sourceUri.toString(),
                request.resizeOptions,
                request.rotationOptions,
                request.decodeOptions,
                null,
                null
        );
        tracker.callerTag = anchorNode;
        return tracker;
    }

    /**
     * Uses only the URI's string form, with no request options.
     */
    public StringKey createUriKey(Uri uri) {
        return new StringKey(uri.toString());
    }

    @Override
    public int getId() {
        return 2;
    }

    /**
     * Like createKey, but fills the last two slots with the post-processor's cache key and class
     * name; with no post-processor both stay null, matching createKey's fields.
     */
    public ARTrackingCallback createProcessedKey(ImageRequest response, Object anchorNode) {
        PostProcessor source = response.postprocessor;

        String sourceClass;
        LookupKey metadata;
        if (source != null) {
            metadata = source.getCacheKey();
            sourceClass = source.getClass().getName();
        } else {
            metadata = null;
            sourceClass = null;
        }

        ARTrackingCallback tracker = new ARTrackingCallback(
                response.sourceUri.toString(),
                response.resizeOptions,
                response.rotationOptions,
                response.decodeOptions,
                metadata,
                sourceClass
        );
        tracker.callerTag = anchorNode;
        return tracker;
    }

    /**
     * Returns a new Drawable made from the held drawable's ConstantState, so the caller gets its
     * own instance; returns null for non-DrawableImage input, for a missing drawable, or for a
     * drawable with no constant state.
     */
    @Override
    public Drawable createDrawable(Image image) {
        DrawableImage drawableImage = image instanceof DrawableImage ? (DrawableImage)image : null;
        Drawable result;
        if (drawableImage == null) {
            result = null;
        } else {
            Drawable drawable = ((DrawableHolder)drawableImage).drawable;
            if (drawable == null) {
                result = null;
            } else {
                Drawable.ConstantState constantState = drawable.getConstantState();
                if (constantState == null) {
                    result = null;
                } else {
                    result = constantState.newDrawable();
                }
            }
        }

        return result;
    }

    @Override
    public void release() {

    }

    @Override
    public String lookup(String first, String second) {
        return null;
    }

    @Override
    public void onValue(int index, Object value) {

    }

    /**
     * Fetches a Dependency from the container, builds a logger from fresh options through
     * LoggerRegistry.factory, and returns a new ComponentResult(0).
     */
    @Override
    public Object create(ComponentContainer container) {
        Dependency dependency = (Dependency) container.get(Dependency.class);
        Class<LoggerRegistry> registryClass = LoggerRegistry.class;
        synchronized (registryClass) {
            byte setFlags = (byte) ((byte) 1 | 2);
            if (setFlags != 3) {
                StringBuilder missing = new StringBuilder();
                if ((setFlags & 1) == 0) {
                    missing.append(" enableFirelog");
                }

                if ((setFlags & 2) == 0) {
                    missing.append(" firelogEventType");
                }

                String message = "Missing required properties:".concat(missing.toString());
                throw new IllegalStateException(message);
            }

            LoggerOptions options = new LoggerOptions();
            // Taking the same class monitor again is allowed because Java monitors are reentrant.
            synchronized (registryClass) {
                // The factory is created on first use and reused afterward; the LoggerRegistry
                // class lock keeps two calls of this method from both creating it.
                if (LoggerRegistry.factory == null) {
                    LoggerRegistry.factory = new LoggerFactory(0);
                }
                Logger logger = (Logger) LoggerRegistry.factory.build(options);
            }
        }

        return new ComponentResult(0);
    }
}
