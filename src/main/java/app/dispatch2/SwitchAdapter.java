package app.dispatch2;

import persistence.PersistenceTarget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;

import app.callback2.CallbackRunnable;

import com.google.firebase.datatransport.TransportRegistrar;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;

import app.callbacks.AppLog;
import app.device.MainThreadHandlers;
import app.dispatch3.LocationProvider;

import camera.CaptureResults;

import containers.Cancelable;
import events.EventListener;
import results.ResultListener;
import callbacks.Callback2;
import signals.Signal;
import timing.TimedValue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import components.Transformer;
import y.m1_2;

/**
 * One instance serves many single-method interfaces, and the type field picks the branch inside
 * each method. A type value matters only to the methods that test for it. Any other value,
 * including 0, takes each method's default branch.
 */
public final class SwitchAdapter implements Sink, Cancelable, EventListener, ResultListener, Callback2, Blocks.BlockWithObject, Observers.NotificationBlock, BaseObserver.ExecutionBlock, Lazy.Builder, jg.c_2, Transformer
{
    // Selects which of the bundled behaviours this instance performs.
    public final int type;
    
    public SwitchAdapter(final int type) {
        this.type = type;
    }
    
    @Override
    public void accept(final Object o) {
        // Types 18 to 23 and 17 have their own branches here. Everything else, including 24, tells
        // an observer it finished.
        switch (this.type) {
            default: {
                ((Operation.Observer)o).onFinished();
                return;
            }
            // Calling getClass() only makes a null argument throw; a non-null observer is left as
            // it is.
            case 21: {
                ((Operation.Observer)o).getClass();
                return;
            }
            case 22: {
                ((Operation.Observer)o).getClass();
                return;
            }
            // Only a finished operation notifies. Its observers get an adapter of type 24, which
            // takes this method's default branch, so each one receives onFinished.
            case 23: {
                final Operation operation = (Operation)o;
                if (operation.isFinished()) {
                    operation.getObservers().notifyObservers(new SwitchAdapter(operation, 24), true);
                }
                return;
            }
            case 17: {
                // Here getClass() makes a null provider throw now, not later on the main thread.
                final LocationProvider locationProvider = (LocationProvider)o;
                locationProvider.getClass();
                MainThreadHandlers.runOnMainThread(new CallbackRunnable(locationProvider, 5, "Update attempt timed out.", 10));
                return;
            }
            // Types 18, 19 and 20 never return normally from accept. The three-location
            // constructor always produces type 18.
            case 18: {
                throw PersistenceTarget.toError(o);
            }
            case 19: {
                throw PersistenceTarget.toError(o);
            }
            case 20: {
                throw PersistenceTarget.toError(o);
            }
        }
    }
    
    @Override
    public Object apply(final Object o) {
        switch (this.type) {
            default: {
                // A time equal to Long.MIN_VALUE + 1 is returned as 0; every other time is
                // returned unchanged.
                final long longValue = ((TimedValue)o).time;
                long n;
                if (longValue == -9223372036854775807L) {
                    n = 0L;
                }
                else {
                    n = longValue;
                }
                return n;
            }
            case 10: {
                // Rebuilds a caption from a bundle written by type 11. The span type codes and
                // keys here must stay in step with that branch.
                final Bundle bundle = (Bundle)o;
                final CharSequence source = (CharSequence)bundle.getCharSequence(captions.Caption.KEY_TEXT);
                CharSequence text = null;
                // Spans are restored only when there is text; with no span list the plain text is
                // kept.
                if (source != null) {
                    final ArrayList spanBundles = (ArrayList)bundle.getParcelableArrayList(captions.Caption.KEY_SPANS);
                    text = source;
                    if (spanBundles != null) {
                        final SpannableString spannableString = SpannableString.valueOf(source);
                        text = spannableString;
                        for (final Object item : spanBundles) {
                            final Bundle spanBundle = (Bundle)item;
                            final int start = spanBundle.getInt(captions.SpanBundles.KEY_START);
                            final int end = spanBundle.getInt(captions.SpanBundles.KEY_END);
                            final int flags = spanBundle.getInt(captions.SpanBundles.KEY_FLAGS);
                            // An entry without a type code reads as -1 and is skipped, like any
                            // code other than 1 to 4.
                            final int spanType = spanBundle.getInt(captions.SpanBundles.KEY_TYPE, -1);
                            final BaseBundle params = spanBundle.getBundle(captions.SpanBundles.KEY_PARAMS);
                            // Codes 1, 2 and 4 need a params bundle, and getClass() throws if it
                            // is missing. Code 3 carries none, because type 11 writes null for it.
                            if (spanType != 1) {
                                if (spanType != 2) {
                                    if (spanType != 3) {
                                        if (spanType != 4) {
                                            continue;
                                        }
                                        params.getClass();
                                        // A missing speaker name throws here rather than building
                                        // a span with a null name.
                                        spannableString.setSpan((Object)new captions.SpeakerSpan(Objects.requireNonNull(params.getString(captions.SpeakerSpan.KEY_NAME))), start, end, flags);
                                    }
                                    else {
                                        spannableString.setSpan((Object)new captions.VerticalTextSpan(), start, end, flags);
                                    }
                                }
                                else {
                                    params.getClass();
                                    spannableString.setSpan((Object)new captions.EmphasisSpan(params.getInt(captions.EmphasisSpan.KEY_MARK_SHAPE), params.getInt(captions.EmphasisSpan.KEY_MARK_FILL), params.getInt(captions.EmphasisSpan.KEY_POSITION)), start, end, flags);
                                }
                            }
                            else {
                                params.getClass();
                                spannableString.setSpan((Object)new captions.AnnotationSpan(Objects.requireNonNull(params.getString(captions.AnnotationSpan.KEY_TEXT)), params.getInt(captions.AnnotationSpan.KEY_POSITION)), start, end, flags);
                            }
                        }
                    }
                }
                final Layout.Alignment storedTextAlignment = (Layout.Alignment)bundle.getSerializable(captions.Caption.KEY_TEXT_ALIGNMENT);
                Layout.Alignment textAlignment;
                if (storedTextAlignment == null) {
                    textAlignment = null;
                }
                else {
                    textAlignment = storedTextAlignment;
                }
                final Layout.Alignment storedMultiRowAlignment = (Layout.Alignment)bundle.getSerializable(captions.Caption.KEY_MULTI_ROW_ALIGNMENT);
                Layout.Alignment multiRowAlignment;
                if (storedMultiRowAlignment == null) {
                    multiRowAlignment = null;
                }
                else {
                    multiRowAlignment = storedMultiRowAlignment;
                }
                // A caption carrying a bitmap drops its text.
                Bitmap bitmap = (Bitmap)bundle.getParcelable(captions.Caption.KEY_BITMAP);
                if (bitmap == null) {
                    final byte[] byteArray = bundle.getByteArray(captions.Caption.KEY_BITMAP_BYTES);
                    if (byteArray == null) {
                        bitmap = null;
                    }
                    else {
                        // decodeByteArray returns null for bytes it cannot decode. The text is
                        // still cleared, so the caption then has neither text nor bitmap.
                        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        text = null;
                    }
                }
                else {
                    text = null;
                }
                float line;
                int lineType;
                // Line and line type are read only as a pair. If either key is missing, both take
                // their unset markers: the negative of Float.MAX_VALUE and Integer.MIN_VALUE.
                if (bundle.containsKey(captions.Caption.KEY_LINE)) {
                    final String lineTypeKey = captions.Caption.KEY_LINE_TYPE;
                    if (bundle.containsKey(lineTypeKey)) {
                        line = bundle.getFloat(captions.Caption.KEY_LINE);
                        lineType = bundle.getInt(lineTypeKey);
                    }
                    else {
                        line = -3.4028235E38f;
                        lineType = Integer.MIN_VALUE;
                    }
                }
                else {
                    line = -3.4028235E38f;
                    lineType = Integer.MIN_VALUE;
                }
                int lineAnchor;
                if (bundle.containsKey(captions.Caption.KEY_LINE_ANCHOR)) {
                    lineAnchor = bundle.getInt(captions.Caption.KEY_LINE_ANCHOR);
                }
                else {
                    lineAnchor = Integer.MIN_VALUE;
                }
                float position;
                if (bundle.containsKey(captions.Caption.KEY_POSITION)) {
                    position = bundle.getFloat(captions.Caption.KEY_POSITION);
                }
                else {
                    position = -3.4028235E38f;
                }
                int positionAnchor;
                if (bundle.containsKey(captions.Caption.KEY_POSITION_ANCHOR)) {
                    positionAnchor = bundle.getInt(captions.Caption.KEY_POSITION_ANCHOR);
                }
                else {
                    positionAnchor = Integer.MIN_VALUE;
                }
                float textSize;
                int textSizeType;
                // Like line, text size and its type are restored together or not at all.
                if (bundle.containsKey(captions.Caption.KEY_TEXT_SIZE)) {
                    final String textSizeTypeKey = captions.Caption.KEY_TEXT_SIZE_TYPE;
                    if (bundle.containsKey(textSizeTypeKey)) {
                        textSize = bundle.getFloat(captions.Caption.KEY_TEXT_SIZE);
                        textSizeType = bundle.getInt(textSizeTypeKey);
                    }
                    else {
                        textSize = -3.4028235E38f;
                        textSizeType = Integer.MIN_VALUE;
                    }
                }
                else {
                    textSize = -3.4028235E38f;
                    textSizeType = Integer.MIN_VALUE;
                }
                float size;
                if (bundle.containsKey(captions.Caption.KEY_SIZE)) {
                    size = bundle.getFloat(captions.Caption.KEY_SIZE);
                }
                else {
                    size = -3.4028235E38f;
                }
                float bitmapHeight;
                if (bundle.containsKey(captions.Caption.KEY_BITMAP_HEIGHT)) {
                    bitmapHeight = bundle.getFloat(captions.Caption.KEY_BITMAP_HEIGHT);
                }
                else {
                    bitmapHeight = -3.4028235E38f;
                }
                int windowColor;
                boolean hasWindowColor;
                if (bundle.containsKey(captions.Caption.KEY_WINDOW_COLOR)) {
                    windowColor = bundle.getInt(captions.Caption.KEY_WINDOW_COLOR);
                    hasWindowColor = true;
                }
                else {
                    // If no colour is stored, this default fills the slot, and windowColorSet
                    // stays false below.
                    hasWindowColor = false;
                    windowColor = -16777216;
                }
                boolean windowColorSet;
                // The flag alone is not enough; the colour key must also be present.
                if (bundle.getBoolean(captions.Caption.KEY_WINDOW_COLOR_SET, false) && hasWindowColor) {
                    windowColorSet = true;
                }
                else {
                    windowColorSet = false;
                }
                int verticalType;
                if (bundle.containsKey(captions.Caption.KEY_VERTICAL_TYPE)) {
                    verticalType = bundle.getInt(captions.Caption.KEY_VERTICAL_TYPE);
                }
                else {
                    verticalType = Integer.MIN_VALUE;
                }
                float shearDegrees;
                if (bundle.containsKey(captions.Caption.KEY_SHEAR_DEGREES)) {
                    shearDegrees = bundle.getFloat(captions.Caption.KEY_SHEAR_DEGREES);
                }
                else {
                    // Unlike the other numeric fields, shear and z-index fall back to 0, not to an
                    // unset marker.
                    shearDegrees = 0.0f;
                }
                int zIndex;
                if (bundle.containsKey(captions.Caption.KEY_Z_INDEX)) {
                    zIndex = bundle.getInt(captions.Caption.KEY_Z_INDEX);
                }
                else {
                    zIndex = 0;
                }
                return new captions.Caption(text, textAlignment, multiRowAlignment, bitmap, line, lineType, lineAnchor, position, positionAnchor, textSizeType, textSize, size, bitmapHeight, windowColorSet, windowColor, verticalType, shearDegrees, zIndex);
            }
            case 11: {
                // Writes a caption into a bundle that type 10 can read back.
                final captions.Caption caption = (captions.Caption)o;
                final Bitmap bitmap = caption.bitmap;
                final Bundle bundle = new Bundle();
                final CharSequence text = caption.text;
                if (text != null) {
                    bundle.putCharSequence(captions.Caption.KEY_TEXT, text);
                    // Spans are only listed when the text is Spanned. Plain CharSequence text is
                    // stored without them.
                    if (text instanceof Spanned) {
                        final Spanned spanned = (Spanned)text;
                        final String startKey = captions.SpanBundles.KEY_START;
                        final ArrayList list = new ArrayList();
                        // Each span kind is written with the same code type 10 switches on: 1
                        // annotation, 2 emphasis, 3 vertical, 4 speaker.
                        for (final captions.AnnotationSpan annotationSpan : spanned.getSpans(0, text.length(), captions.AnnotationSpan.class)) {
                            final Bundle params = new Bundle();
                            params.putString(captions.AnnotationSpan.KEY_TEXT, annotationSpan.text);
                            params.putInt(captions.AnnotationSpan.KEY_POSITION, annotationSpan.position);
                            list.add(captions.SpanBundles.toBundle(spanned, annotationSpan, 1, params));
                        }
                        for (final captions.EmphasisSpan emphasisSpan : spanned.getSpans(0, text.length(), captions.EmphasisSpan.class)) {
                            final Bundle params = new Bundle();
                            params.putInt(captions.EmphasisSpan.KEY_MARK_SHAPE, emphasisSpan.markShape);
                            params.putInt(captions.EmphasisSpan.KEY_MARK_FILL, emphasisSpan.markFill);
                            params.putInt(captions.EmphasisSpan.KEY_POSITION, emphasisSpan.position);
                            list.add(captions.SpanBundles.toBundle(spanned, emphasisSpan, 2, params));
                        }
                        final captions.VerticalTextSpan[] verticalSpans = spanned.getSpans(0, text.length(), captions.VerticalTextSpan.class);
                        for (final captions.VerticalTextSpan verticalSpan : verticalSpans) {
                            list.add(captions.SpanBundles.toBundle(spanned, verticalSpan, 3, null));
                        }
                        for (final captions.SpeakerSpan speakerSpan : spanned.getSpans(0, text.length(), captions.SpeakerSpan.class)) {
                            final Bundle params = new Bundle();
                            params.putString(captions.SpeakerSpan.KEY_NAME, speakerSpan.name);
                            list.add(captions.SpanBundles.toBundle(spanned, speakerSpan, 4, params));
                        }
                        // The span key is left out when there are no spans, which type 10 reads as
                        // plain text.
                        if (!list.isEmpty()) {
                            bundle.putParcelableArrayList(captions.Caption.KEY_SPANS, list);
                        }
                    }
                }
                // Every field is written even when it holds an unset marker. Type 10 then finds
                // every key and round-trips the markers unchanged, and the window colour key is
                // always present for its flag.
                bundle.putSerializable(captions.Caption.KEY_TEXT_ALIGNMENT, caption.textAlignment);
                bundle.putSerializable(captions.Caption.KEY_MULTI_ROW_ALIGNMENT, caption.multiRowAlignment);
                bundle.putFloat(captions.Caption.KEY_LINE, caption.line);
                bundle.putInt(captions.Caption.KEY_LINE_TYPE, caption.lineType);
                bundle.putInt(captions.Caption.KEY_LINE_ANCHOR, caption.lineAnchor);
                bundle.putFloat(captions.Caption.KEY_POSITION, caption.position);
                bundle.putInt(captions.Caption.KEY_POSITION_ANCHOR, caption.positionAnchor);
                bundle.putInt(captions.Caption.KEY_TEXT_SIZE_TYPE, caption.textSizeType);
                bundle.putFloat(captions.Caption.KEY_TEXT_SIZE, caption.textSize);
                bundle.putFloat(captions.Caption.KEY_SIZE, caption.size);
                bundle.putFloat(captions.Caption.KEY_BITMAP_HEIGHT, caption.bitmapHeight);
                bundle.putBoolean(captions.Caption.KEY_WINDOW_COLOR_SET, caption.windowColorSet);
                bundle.putInt(captions.Caption.KEY_WINDOW_COLOR, caption.windowColor);
                bundle.putInt(captions.Caption.KEY_VERTICAL_TYPE, caption.verticalType);
                bundle.putFloat(captions.Caption.KEY_SHEAR_DEGREES, caption.shearDegrees);
                bundle.putInt(captions.Caption.KEY_Z_INDEX, caption.zIndex);
                // The bitmap goes in as bytes, not as a parcelable, so type 10 restores it through
                // the byte-decoding path.
                if (bitmap != null) {
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality argument of 0.
                    v3.b.j(bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream));
                    bundle.putByteArray(captions.Caption.KEY_BITMAP_BYTES, byteArrayOutputStream.toByteArray());
                }
                return bundle;
            }
        }
    }
    
    @Override
    public boolean matches(final TotalCaptureResult totalCaptureResult) {
        switch (this.type) {
            default: {
                // Type 28 and every other type give the same result.
                return CaptureResults.matches(totalCaptureResult, false);
            }
            case 28: {
                return CaptureResults.matches(totalCaptureResult, false);
            }
        }
    }
    
    @Override
    public Object build() {
        switch (this.type) {
            default: {
                // Type 25 builds the background queue; every other type builds the one named main.
                final OperationQueue operationQueue = new OperationQueue(true);
                operationQueue.setName("OperationQueue.main");
                return operationQueue;
            }
            case 25: {
                return OperationQueue.create(Integer.MAX_VALUE, "OperationQueue.background");
            }
        }
    }
    
    @Override
    public void onSignal(final Signal signal) {
    }
    
    @Override
    public void finish(final BaseLocationComponent baseLocationComponent, final NetworkConfig networkConfig) {
        // Delegates straight to the component; the config is not used.
        baseLocationComponent.finish();
    }
    
    @Override
    public Object create() {
        // Types 1 to 8 each give a new empty container of the listed kind. Type 0 and any other
        // value give an OrderedMap.
        switch (this.type) {
            default: {
                return new containers.OrderedMap(true);
            }
            case 1: {
                return new LinkedHashMap();
            }
            case 2: {
                return new TreeMap();
            }
            case 3: {
                return new ConcurrentHashMap();
            }
            case 4: {
                return new ConcurrentSkipListMap();
            }
            case 5: {
                return new ArrayList();
            }
            case 6: {
                return new LinkedHashSet();
            }
            case 7: {
                return new TreeSet();
            }
            case 8: {
                return new ArrayDeque();
            }
        }
    }
    
    @Override
    public void r(final jg.g_2 task) {
        AppLog.info("FirebaseMessagingService", "Fetch token task completed.");
    }
    
    @Override
    public Object getComponents(final m1_2 componentContainer) {
        // Type 13 maps to c and 14 to b. Any other type maps to a.
        switch (this.type) {
            default: {
                return TransportRegistrar.a(componentContainer);
            }
            case 13: {
                return TransportRegistrar.c(componentContainer);
            }
            case 14: {
                return TransportRegistrar.b(componentContainer);
            }
        }
    }
    
    public SwitchAdapter(final Operation operation, final int type) {
        this.type = type;
    }
    
    public SwitchAdapter(final LocationProvider locationProvider, final Location location, final Location otherLocation) {
        // This constructor always yields type 18, whose accept branch throws.
        this.type = 18;
    }
    
    public SwitchAdapter(final LocationProvider locationProvider, final boolean flag, final int type) {
        this.type = type;
    }
}
