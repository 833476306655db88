package app.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.CheckResult;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.RawRes;

import app.callbacks.AppLog;

import com.syvonia.jfkit.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utilities that pertain to getting resource values.
 */
public abstract class ResourceCache {

    /**
     * A map of loaded assets. The keys are asset names and the values are
     * bitmaps.
     */
    private static final Map<String, WeakReference<Bitmap>> bitmapCache =
            new HashMap<>();

    /**
     * Represents a shared cache of colors. The elements are SoftReferences to
     * non null colors. The keys are values of the resource names.
     */
    private static final SparseArray<SoftReference<Integer>> colorCache =
            new SparseArray<>();

    /**
     * Represents a shared cache of dimensions. The elements are SoftReferences to
     * non null dimensions. The keys are values of the resource names.
     */
    private static final SparseArray<SoftReference<Float>> dimenCache =
            new SparseArray<>();

    /**
     * Represents a shared cache of drawables. The elements are WeakReferences
     * to non null drawables. The keys are values of the resource names.
     */
    private static final SparseArray<WeakReference<Drawable>> drawableCache =
            new SparseArray<>();

    /**
     * Represents a shared cache of typefaces. The elements are WeakReferences
     * to non null typefaces. The keys are values of the resource names.
     */
    private static final SparseArray<WeakReference<Typeface>> typefaceCache =
            new SparseArray<>();

    /**
     * Represents a shared cache of icons. The elements are WeakReferences to
     * non null icons. The keys are values of the resource names.
     */
    private static final SparseArray<WeakReference<Icon>> iconCache =
            new SparseArray<>();

    /**
     * Represents a shared cache of resource bitmaps. The elements are WeakReferences
     * to non null bitmaps. The keys are values of the resource names.
     */
    private static final SparseArray<WeakReference<Bitmap>> bitmapByIdCache =
            new SparseArray<>();

    /**
     * Represents a shared cache of strings. The elements are WeakReferences to
     * non null strings. The keys are values of the resource names.
     */
    private static final SparseArray<WeakReference<String>> stringCache =
            new SparseArray<>();

    /**
     * The log tag.
     */
    private static final String logTag = "ResUtils";

    /**
     * Gets a bitmap created from an asset. If a bitmap for the specified asset
     * has already been loaded, this method will get that instance instead
     * of loading a new one. If an asset cannot be loaded then null is
     * returned.
     *
     * @param context   the context to use
     * @param assetName the asset to load
     * @return the bitmap that represents the asset
     */
    public static Bitmap loadBitmap(Context context, @NonNull String assetName) {
        // The lock is held for the whole decode, so concurrent calls for the same asset decode it
        // once, but all asset loads run one at a time.
        synchronized (bitmapCache) {

            // Get a weak reference to a loaded asset for the given file name.
            WeakReference<Bitmap> weakBitmap = bitmapCache.get(assetName);

            // Get the referenced value from the weak reference.
            Bitmap bitmap = Utilities.p(weakBitmap);

            // A weak reference keeps the bitmap only while some caller still holds it, so a miss
            // here can mean it was collected.
            if (bitmap == null) {

                try (InputStream imageStream = context.getAssets().open(assetName)) {
                    bitmap = BitmapFactory.decodeStream(imageStream);
                }
                catch (IOException ex) {
                    // A failed open or read becomes null, the same as a stream that BitmapFactory
                    // cannot decode.
                    bitmap = null;
                }

                if (bitmap == null) {
                    // Misses are removed rather than stored, so the map never holds a null value
                    // and the next call retries the load.
                    bitmapCache.remove(assetName);
                }
                else {
                    bitmapCache.put(assetName, new WeakReference<>(bitmap));
                }
            }

            // Return the loaded asset or null.
            return bitmap;
        }
    }

    /**
     * Gets the color that corresponds to the given resource id.
     * <p>
     * If the resource id is not found in the calling context's resources, then
     * the failure is logged and null is returned.
     *
     * @param context    the context to use
     * @param resourceId the color resource id
     * @return the corresponding color
     */
    @ColorInt @CheckResult @Nullable
    public static Integer getColor(Context context, @ColorRes int resourceId) {
        // Zero is never a valid resource id, so it returns null without touching the cache or
        // resources.
        if (resourceId == 0) {
            return null;
        }

        // The key is only the id, so the value read through the first context is returned to every
        // later caller, whatever that caller's context.
        synchronized (colorCache) {

            // Get the soft reference to a color from the cache.
            SoftReference<Integer> softColor = colorCache.get(resourceId);

            // Get the soft reference's value.
            Integer color = Utilities.p(softColor);

            if (color == null) {

                Resources resources = context.getResources();

                if (resources != null) {
                    try {
                        // A null theme means theme attributes are not resolved for this color.
                        color = resources.getColor(resourceId, null);
                    }
                    catch (Resources.NotFoundException ex) {
                        // Lookup failure is logged and leaves color null, so nothing is cached for
                        // this id.
                        logLookupFailure(resourceId, "color");
                    }
                }

                if (color == null) {
                    // Cannot have null keys or values.
                    colorCache.remove(resourceId);
                }
                else {
                    // Add a new entry or replace an entry that has a garbage collected value.
                    colorCache.put(resourceId, new SoftReference<>(color));
                }
            }

            // Return the new color or the existing color from the soft reference.
            return color;
        }
    }

    /**
     * Gets the dimension that corresponds to the given resource id.
     * <p>
     * If the resource id is not found in the calling context's resources, then
     * the failure is logged and null is returned.
     *
     * @param context    the context to use
     * @param resourceId the dimension resource id
     * @return the corresponding dimension
     */
    @Px @CheckResult @Nullable
    public static Float getDimension(Context context, @DimenRes int resourceId) {
        if (resourceId == 0) {
            return null;
        }

        synchronized (dimenCache) {

            // Get the soft reference to a dimension from the cache.
            SoftReference<Float> softDimen = dimenCache.get(resourceId);

            // Get the soft reference's value.
            Float dimension = Utilities.p(softDimen);

            if (dimension == null) {
                Resources resources = context.getResources();

                if (resources != null) {
                    try {
                        // The value is already in pixels for the context's display metrics; 16dp
                        // at density 2.0 gives 32.0f, and that number stays cached for later
                        // contexts.
                        dimension = resources.getDimension(resourceId);
                    }
                    catch (Resources.NotFoundException ex) {
                        logLookupFailure(resourceId, "dimension");
                    }
                }

                if (dimension == null) {
                    // Cannot have null keys or values.
                    dimenCache.remove(resourceId);
                }
                else {
                    // Add a new entry or replace an entry that has a garbage collected value.
                    dimenCache.put(resourceId, new SoftReference<>(dimension));
                }
            }

            // Return the new dimension or the existing dimension from the soft reference.
            return dimension;
        }
    }

    /**
     * Gets the drawable that corresponds to the given resource id.
     * <p>
     * If the resource id is not found in the calling context's resources, then
     * the failure is logged and null is returned.
     *
     * @param context    the context to use
     * @param resourceId the drawable resource id
     * @param noCache    whether to bypass the cache
     * @return the corresponding drawable
     */
    @Nullable @CheckResult
    public static Drawable getDrawable(Context context, @DrawableRes int resourceId, boolean noCache) {
        if (resourceId == 0) {
            return null;
        }

        // This path skips the cache and returns a new drawable per call; cached drawables are one
        // instance shared by every caller, so callers that change bounds or state should pass
        // true.
        if (noCache) {
            Resources resources = context.getResources();

            if (resources == null) {
                return null;
            }

            try {
                return resources.getDrawable(resourceId, null);
            }
            catch (Resources.NotFoundException ex) {
                logLookupFailure(resourceId, "drawable");
                return null;
            }
        }

        synchronized (drawableCache) {

            // Get the weak reference to a drawable from the cache.
            WeakReference<Drawable> weakDrawable = drawableCache.get(resourceId);

            // Get the weak reference's value.
            Drawable drawable = Utilities.p(weakDrawable);

            // Weak references let unused drawables be collected, unlike colors and dimensions,
            // which are held softly until memory runs low.
            if (drawable == null) {

                Resources resources = context.getResources();

                if (resources != null) {
                    try {
                        drawable = resources.getDrawable(resourceId, null);
                    }
                    catch (Resources.NotFoundException ex) {
                        logLookupFailure(resourceId, "drawable");
                    }
                }

                if (drawable == null) {
                    // Cannot have null keys or values.
                    drawableCache.remove(resourceId);
                }
                else {
                    // Add a new entry or replace an entry that has a garbage collected value.
                    drawableCache.put(resourceId, new WeakReference<>(drawable));
                }
            }

            // Return the new drawable or the existing drawable from the weak reference.
            return drawable;
        }
    }

    /**
     * Gets the string that corresponds to the given resource id.
     * <p>
     * If the resource id is not found in the calling context's resources, then
     * the failure is logged and null is returned.
     *
     * @param context    the context to use
     * @param resourceId the raw file's resource id
     * @return the corresponding string
     */
    public static String readRawText(Context context, @RawRes int resourceId) {
        if (resourceId == 0) {
            return null;
        }

        synchronized (stringCache) {

            // Get the weak reference to a string from the cache.
            WeakReference<String> weakString = stringCache.get(resourceId);

            // Get the weak reference's value.
            String rawString = Utilities.p(weakString);

            if (rawString == null) {

                InputStream inputStream = null;

                Resources resources = context.getResources();

                if (resources != null) {

                    try {
                        inputStream = resources.openRawResource(resourceId);
                    }
                    catch (Resources.NotFoundException ex) {
                        logLookupFailure(resourceId, "raw file");
                    }
                }

                if (inputStream != null) {
                    final ByteArrayOutputStream outputStream;
                    outputStream = new ByteArrayOutputStream();

                    // The file is copied in 1024-byte chunks; a 2500-byte file takes reads of
                    // 1024, 1024 and 452 before -1.
                    byte[] buffer = new byte[1024];
                    int n;

                    while (true) {
                        try {
                            n = inputStream.read(buffer);
                        }
                        catch (IOException ex) {
                            // A read failure ends the stream.
                            n = -1;
                        }

                        // A read error stops the loop like end of stream, so the bytes read so far
                        // are still decoded and cached.
                        if (n == -1) {
                            break;
                        }

                        outputStream.write(buffer, 0, n);
                    }

                    Charset utf8 = StandardCharsets.UTF_8;
                    boolean success = false;

                    try {
                        // toString(Charset) exists only from API 33; older releases take the
                        // charset name, which declares UnsupportedEncodingException.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            rawString = outputStream.toString(utf8);
                        }
                        else {
                            rawString = outputStream.toString(utf8.name());
                        }

                        success = true;
                    }
                    catch (UnsupportedEncodingException ignored) {
                    }

                    // Both streams are closed before the failure check, so a decode failure does
                    // not leave the raw resource open.
                    try {
                        outputStream.close();
                    }
                    catch (IOException ex) {
                        AppLog.warning(logTag, "Failed to close output stream.");
                    }

                    try {
                        inputStream.close();
                    }
                    catch (IOException exd) {
                        AppLog.warning(logTag, "Failed to close input stream.");
                    }

                    // A failed decode discards any partial value so that null is both returned and
                    // not cached.
                    if (!success) {
                        rawString = null;
                    }
                }

                if (rawString == null) {
                    // Cannot have null keys or values.
                    stringCache.remove(resourceId);
                }
                else {
                    // Add a new entry or replace an entry that has a garbage collected value.
                    stringCache.put(resourceId, new WeakReference<>(rawString));
                }
            }

            // Return the new string or the existing string from the weak reference.
            return rawString;
        }
    }

    /**
     * Gets the URI that corresponds to the given resource id.
     * <p>
     * If the resource id is not found in the calling context's resources,
     * then a URI is not produced.
     *
     * @param context    the context to use
     * @param resourceId the resource id
     * @return the corresponding URI
     */
    @Nullable @CheckResult
    public static Uri getResourceUri(Context context, int resourceId) {
        // Resource URIs are built on every call and never cached.
        if (resourceId == 0) {
            return null;
        }

        Resources resources = context.getResources();

        if (resources == null) {
            return null;
        }

        try {
            Uri.Builder uriBuilder;
            uriBuilder = new Uri.Builder();
            uriBuilder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);

            // The package name
            uriBuilder.authority(context.getPackageName());

            // The type
            uriBuilder.appendPath(resources.getResourceTypeName(resourceId));

            // The type identifier or entry name
            uriBuilder.appendPath(resources.getResourceEntryName(resourceId));

            return uriBuilder.build();
        }
        catch (Resources.NotFoundException ex) {
            // An id unknown to these resources makes the type or entry name lookup throw, which
            // ends up here.
            logLookupFailure(resourceId, "URI");
            return null;
        }
    }

    /**
     * Logs that an attempt to lookup a resource has failed.
     *
     * @param resourceId   the target id
     * @param resourceType the type of resource being looked up
     */
    public static void logLookupFailure(int resourceId, String resourceType) {
        // Locale.US keeps the id in ASCII digits whatever the device locale, e.g. "Failed to get
        // color from resources. [id = '42']".
        String errorMessage = String.format(
                Locale.US, "Failed to get %s from resources. [id = '%d']",
                resourceType, resourceId);

        AppLog.warning(logTag, errorMessage);
    }
}
