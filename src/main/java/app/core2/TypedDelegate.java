/*
 * Lets one class fill many unrelated callback and helper roles, picked by the kind given to its
 * constructors, with two untyped slots, first and second, holding that role's state. Each method
 * casts those slots to the types its role expects, so it can be called only on an instance built
 * with matching contents; otherwise its casts do not hold. The roles include reading camera
 * capture results and session callbacks, releasing cache entries, writing a file with a backup
 * copy, loading constraint sets from XML, creating extractors and loading settings. Instances keep
 * no other state, and no method switches on kind except toString.
 */
package app.core2;

import app.cache.ActivityHost2;
import app.cache.CacheEntry;
import app.cache.EntryPool;
import app.cache.SizedLruCache;
import app.dispatch.HashUtils;
import app.dispatch3.MultiTask;
import app.tasks.ActionCallable;
import app.tasks.CloseUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import androidx.camera.core.impl.DeferrableSurface$SurfaceClosedException;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.b0_2;

import async.BarcodeScannerCallback;
import async.PendingResult;
import async.ResultSource;

import camera.AppRoots;
import camera.CameraStateHolder;
import camera.CaptureResultInfo;
import camera.CaptureTags;
import camera.ClientContext;
import camera.ConnectionConfig;
import camera.SessionErrorListener;
import camera.SessionSetup;
import camera.StringUtils;
import camera.SurfaceHandle;

import camerastate.StateError;
import camerastate.StateSnapshot;

import capture.CaptureCallbackAdapter;

import checks.Checks;

import com.facebook.soloader.NoBaseApkException;
import com.facebook.soloader.u_2;
import com.google.android.gms.internal.measurement.z1_2;

import constraint.ConstraintGroup;
import constraint.ConstraintSpec;
import constraint.CustomAttributes;

import engine.CameraHost;
import engine.ToolbarState;
import engine.WorkflowData;

import executor.CameraCountCallback;
import executor.RenderConfig;

import exif.AppConfig;

import extract.BaseLocationComponent;

import fileio.BackupOutputStream;
import fileio.Preconditions;

import futures.ResultCallback;

import geometry.Matrix3;

import inject.ValueFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Provider;

import loading.LoadErrorInfo;
import loading.TypedSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import physics.Repulsor;
import physics.RepulsorBinding;

import recovery.ErrorClassifier;

import refs.Releaser;
import refs.SharedRef;

import services.Assembly;
import services.Defaults;
import services.Dependency;

import session.CameraChangeCallback;

import settings.SettingsData;
import settings.SettingsRequest;

import settingsctl.SettingsController;

import settingsparse.SettingsParser;

import storage.ExpertContext;

import util.ExecutorProvider;
import util.Logger;
import util.TaskResults;

import views.DrawerToggle;
import views.ViewTagResolver;

import workers.WorkerPool;

public class TypedDelegate implements BarcodeScannerCallback, ValueFactory, CaptureResultInfo, ErrorClassifier, ResultCallback, Releaser {

    // Selects which of the roles below this instance plays.
    public final int kind;
    /**
     * Primary slot. Its type depends on the role, for example a CameraHost for the configure
     * callbacks, a CaptureResult for the result readers, the backup File for kind 7 and an
     * AtomicBoolean for kind 16.
     */
    public Object first;
    /**
     * Companion slot to first. It is also public and untyped, so a caller can reassign either slot
     * after construction.
     */
    public Object second;

    /**
     * Leaves both slots null, so any method that reads a slot fails unless the public fields are
     * assigned later.
     */
    public TypedDelegate(int k) {
        this.kind = k;
    }

    public TypedDelegate(int k, Object arg) {
        this.kind = k;
        this.first = arg;
    }

    /**
     * The argument order is crossed: the leading argument goes into second and the trailing one
     * into first.
     */
    public TypedDelegate(Object arg, int k, Object arg2) {
        this.kind = k;
        this.second = arg;
        this.first = arg2;
    }

    /**
     * The flag is not stored. Only kind and the two objects are kept, in first and second order.
     */
    public TypedDelegate(Object obj, Object obj2, boolean flag, int k) {
        this.kind = k;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Kind 1 keeps the repulsor in second and a new list in first. The list starts with a single
     * binding of that repulsor with the int array {1}.
     */
    public TypedDelegate(Repulsor repulsor) {
        this.kind = 1;
        this.second = repulsor;
        ArrayList listeners = new ArrayList();
        this.first = listeners;
        listeners.add(new RepulsorBinding(repulsor, new int[]{1}));
    }

    /**
     * Kind 18 backs captureBurst2 and setRepeatingRequest2. A null session fails right away, but
     * the callback is not checked and fails only when its handler is read.
     */
    public TypedDelegate(CameraCaptureSession cameraCaptureSession, CameraChangeCallback cameraChangeCallback) {
        this.kind = 18;
        Objects.requireNonNull(cameraCaptureSession);
        this.second = cameraCaptureSession;
        this.first = cameraChangeCallback;
    }

    /**
     * Kind 14 keeps the holder in second and a new b0_2 in first, which is handed an initial
     * StateSnapshot before the constructor returns.
     */
    public TypedDelegate(CameraStateHolder caches) {
        this.kind = 14;
        this.second = caches;
        b0_2 liveData = new b0_2();
        this.first = liveData;
        liveData.k(new StateSnapshot(5, null));
    }

    /**
     * Kind 7 keeps the target file in second and a sibling backup in first, made by appending
     * ".bak" to the path. For example, "data/prefs.json" pairs with "data/prefs.json.bak", which
     * is the pair startWrite works on.
     */
    public TypedDelegate(File file) {
        this.kind = 7;
        this.second = file;
        this.first = new File(file.getPath() + ".bak");
    }

    /**
     * Kind 12 keeps the string in second, and first stays null.
     */
    public TypedDelegate(String str) {
        this.kind = 12;
        this.first = null;
        this.second = str;
    }

    /**
     * Kind 10 keeps the value resolved from the toggle in second and the id array, unchanged, in
     * first.
     */
    public TypedDelegate(DrawerToggle toggle, int[] ids) {
        this.kind = 10;
        this.second = ViewTagResolver.resolve(toggle);
        this.first = ids;
    }

    /**
     * Kind 16 uses the AtomicBoolean in first as both the lock and a flag that records a missing
     * extension class for createExtractor.
     */
    public TypedDelegate(WorkflowData workflowData) {
        this.kind = 16;
        this.second = workflowData;
        this.first = new AtomicBoolean(false);
    }

    /**
     * Failure path for configuring a camera session, with first as the CameraHost and second as
     * the session being configured. A closed surface is routed to its owner's error listener, a
     * cancellation is only logged, and any other error may move the host into an error state and
     * drops the session.
     */
    @Override
    public void onFailure(Throwable th) {
        // A closed surface does not change host state. The method looks for the attached config
        // that owns that surface and, if the config has a listener, posts the listener on the main
        // executor.
        if (th instanceof DeferrableSurface$SurfaceClosedException) {
            CameraHost host = (CameraHost) this.first;
            SurfaceHandle deferrableSurface = ((DeferrableSurface$SurfaceClosedException) th).a;
            SessionSetup match = null;
            // The search stops at the first config that lists the surface, so with duplicates only
            // the first one in iteration order is notified.
            for (SessionSetup setup : (Collection<SessionSetup>) host.attachState.getAttachedConfigs()) {
                if (setup.getSurfaces().contains(deferrableSurface)) {
                    match = setup;
                    break;
                }
            }
            if (match != null) {
                CameraHost owner = (CameraHost) this.first;
                RenderConfig mainExecutor = ExecutorProvider.mainExecutor();
                final SessionErrorListener errorListener = match.errorListener;
                // If there is no matching config, or it has no listener, the method returns
                // without logging anything.
                if (errorListener != null) {
                    owner.debugLog("Posting surface closed", new Throwable());
                    mainExecutor.execute(new MultiTask(errorListener, 8, match));
                    return;
                }
            }
            return;
        }
        // A cancellation is only logged. The host state and the current capture session are left
        // as they are.
        if (th instanceof CancellationException) {
            ((CameraHost) this.first).debugLog("Unable to configure camera cancelled", null);
            return;
        }
        CameraHost host = (CameraHost) this.first;
        // The error state is set only while the host is in state 9. In other states the failure is
        // logged but the state is kept.
        if (host.state == 9) {
            host.setStateWithError(9, new StateError(4, th), true);
        }
        Logger.error("Camera2CameraImpl", "Unable to configure camera " + ((CameraHost) this.first), th);
        CameraHost current = (CameraHost) this.first;
        // The comparison is by reference, so the session is reset only if the failed session is
        // still the current one. A newer session that has replaced it is left running.
        if (current.captureSession == ((ToolbarState) this.second)) {
            current.resetCaptureSession();
        }
    }

    @Override
    public CaptureTags getState() {
        return (CaptureTags) this.second;
    }

    /**
     * Merges both callbacks into a single adapter and submits the burst on the session held in
     * second, with callbacks delivered on the handler of the CameraChangeCallback in first.
     * Returns the sequence id from the platform. Any throwable, including a checked camera access
     * error, is rethrown unchanged through sneakyThrow, so the method needs no throws clause.
     */
    public int captureBurst2(ArrayList arrayList, CameraCountCallback cameraCountCallback, CameraCaptureSession.CaptureCallback captureCallback) {
        try {
            CaptureCallbackAdapter callbackAdapter = new CaptureCallbackAdapter(cameraCountCallback, captureCallback);
            CameraChangeCallback cameraChangeCallback = (CameraChangeCallback) this.first;
            return ((CameraCaptureSession) this.second).captureBurst(arrayList, callbackAdapter, cameraChangeCallback.handler);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Drops one reference to the CacheEntry in second, inside the EntryPool in first. When the
     * count reaches zero and the entry is not dirty, the entry goes into the pool's exclusive LRU
     * under its key. The ref returned by releaseEntry is closed after the pool monitor is
     * released, and then limits are refreshed and eviction runs.
     */
    @Override
    public void release(Object obj) {
        EntryPool entryPool = (EntryPool) this.first;
        CacheEntry cacheEntry = (CacheEntry) this.second;
        SharedRef ref;
        synchronized (entryPool) {
            synchronized (entryPool) {
                // Releasing more times than the entry was acquired fails here, before the count
                // could go negative.
                Checks.checkState(cacheEntry.size > 0);
                cacheEntry.size--;
            }
            synchronized (entryPool) {
                if (!cacheEntry.dirty && cacheEntry.size == 0) {
                    ((SizedLruCache) entryPool.exclusiveEntries).put(cacheEntry.key, cacheEntry);
                }
            }
            ref = entryPool.releaseEntry(cacheEntry);
        }
        // The close happens outside the synchronized block, so the pool's monitor is not held
        // while the ref is closed.
        SharedRef.closeQuietly(ref);
        entryPool.refreshLimits();
        entryPool.evictIfNeeded();
    }

    /**
     * Fills metadata from the CaptureResult in first, on top of what the interface default writes.
     * Each value is set only when the result holds that key, so a missing key leaves the default's
     * value in place.
     */
    @Override
    public void addCaptureMetadata(AppConfig metadata) {
        CaptureResult c = ((CaptureResult) this.first);
        CaptureResultInfo.super.addCaptureMetadata(metadata);
        // Only the orientation read is guarded against BufferUnderflowException. If it fails, a
        // warning is logged and the other fields are still filled.
        try {
            Integer num = (Integer) c.get(CaptureResult.JPEG_ORIENTATION);
            if (num != null) {
                metadata.setOrientation(num);
            }
        } catch (BufferUnderflowException unused) {
            Logger.warn("C2CameraCaptureResult", "Failed to get JPEG orientation.");
        }
        Long l = (Long) c.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        if (l != null) {
            metadata.setExposureTime(l);
        }
        Float f = (Float) c.get(CaptureResult.LENS_APERTURE);
        if (f != null) {
            // The aperture is written as its decimal string under "FNumber"; for example 1.8f
            // becomes "1.8".
            metadata.setAttribute("FNumber", String.valueOf(f.floatValue()), metadata.attributes);
        }
        Integer sensitivity = (Integer) c.get(CaptureResult.SENSOR_SENSITIVITY);
        if (sensitivity != null) {
            // The ISO is scaled by the post-RAW boost, which is given in hundredths. For example,
            // sensitivity 400 with boost 150 gives 1.5 × 400 = 600, and boost 100 leaves the value
            // unchanged. The int cast truncates any fraction.
            Integer boost = (Integer) c.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
            if (boost != null) {
                float floatValue = ((float) boost.intValue()) / 100.0f;
                sensitivity = Integer.valueOf((int) (floatValue * sensitivity.intValue()));
            }
            metadata.setIso(sensitivity);
        }
        Float f2 = (Float) c.get(CaptureResult.LENS_FOCAL_LENGTH);
        if (f2 != null) {
            metadata.setFocalLength(f2);
        }
        Integer awbMode = (Integer) c.get(CaptureResult.CONTROL_AWB_MODE);
        if (awbMode != null) {
            // AWB mode 0 (the platform's off mode) maps to 2, and every other mode maps to 1.
            metadata.setWhiteBalance(awbMode.intValue() == 0 ? 2 : 1);
        }
    }

    /**
     * Runs when session configuration succeeds. The host moves to state 10 only when its session
     * state value is 2 and the host itself is in state 9; otherwise nothing changes.
     */
    @Override
    public void onSuccess(Object obj) {
        Void voidR = (Void) obj;
        CameraHost host = (CameraHost) this.first;
        if (host.sessionState.value == 2 && host.state == 9) {
            ((CameraHost) this.first).setState(10);
        }
    }

    @Override
    public String toString() {
        // Only kinds 5 and 6 get a custom text. Every other kind falls back to Object's default.
        switch (this.kind) {
            case 5:
                String str = "[ ";
                // When the matrix in second is null the loop is skipped, so none of its values are
                // read.
                if (((Matrix3) this.second) != null) {
                    // Reads the nine entries in index order 0 to 8, each followed by a single
                    // space.
                    for (int i = 0; i < 9; i++) {
                        str = HashUtils.newBuilder(str).append(((Matrix3) this.second).values[i]).append(" ").toString();
                    }
                }
                return StringUtils.concatBuilder(str, "] ").append((Matrix3) this.second).toString();
            case 6:
                return z1_2.l(new StringBuilder().append((String) this.second).append("("), (String) this.first, ")");
            default:
                return super.toString();
        }
    }

    /**
     * Returns -1 when the result carries no sensor timestamp, so a missing value can be told apart
     * from a real one.
     */
    @Override // CaptureResultInfo
    public long getTimestamp() {
        Long l = (Long) ((CaptureResult) this.first).get(CaptureResult.SENSOR_TIMESTAMP);
        if (l == null) {
            return -1;
        }
        return l.longValue();
    }

    /**
     * Maps the platform AWB state codes 0 to 3 to four states. A missing key gives UNKNOWN, and so
     * does any other code, which is also logged.
     */
    @Override // CaptureResultInfo
    public AppRoots getAwbState() {
        Integer num = (Integer) ((CaptureResult) this.first).get(CaptureResult.CONTROL_AWB_STATE);
        AppRoots unknownState = AppRoots.UNKNOWN;
        if (num == null) {
            return unknownState;
        }
        int intValue = num.intValue();
        if (intValue == 0) {
            return AppRoots.INACTIVE;
        }
        if (intValue == 1) {
            return AppRoots.METERING;
        }
        if (intValue == 2) {
            return AppRoots.CONVERGED;
        }
        if (intValue == 3) {
            return AppRoots.LOCKED;
        }
        Logger.debug("C2CameraCaptureResult", "Undefined awb state: " + num);
        return unknownState;
    }

    /**
     * Builds a new Assembly on every call. The dependency comes from the provider in second, which
     * is resolved at call time. The provider in first is passed on as it is, without being
     * resolved here.
     */
    @Override // ValueFactory
    public Object get() {
        TypedSupplier supplier = new TypedSupplier(24);
        ActivityHost2 activityHost = new ActivityHost2(23);
        Object obj = ((Provider) this.second).get();
        Provider provider = (Provider) this.first;
        Dependency dependency = (Dependency) obj;
        Defaults defaults = Defaults.INSTANCE;
        return new Assembly(supplier, activityHost, defaults, dependency, provider);
    }

    /**
     * Reduces the platform flash states to three values: 0 and 1 map to 2, 2 maps to 3, and 3 and
     * 4 map to 4. A missing key or an unknown code gives 1, and an unknown code is also logged.
     */
    @Override // CaptureResultInfo
    public int getFlashState() {
        Integer num = (Integer) ((CaptureResult) this.first).get(CaptureResult.FLASH_STATE);
        if (num == null) {
            return 1;
        }
        int intValue = num.intValue();
        if (intValue == 0) {
            return 2;
        }
        if (intValue == 1) {
            return 2;
        }
        if (intValue == 2) {
            return 3;
        }
        if (intValue == 3) {
            return 4;
        }
        if (intValue == 4) {
            return 4;
        }
        Logger.debug("C2CameraCaptureResult", "Undefined flash state: " + num);
        return 1;
    }

    /**
     * Loads the extension constructor from the WorkflowData in second and creates an instance with
     * the given arguments. Returns null when the class is absent. After the first
     * ClassNotFoundException, the flag in first stays true, so later calls return null at once
     * without trying again. While the flag is false, the constructor is looked up again on every
     * call.
     */
    public BaseLocationComponent createExtractor(Object... args) {
        Constructor constructor;
        AtomicBoolean atomicBoolean = (AtomicBoolean) this.first;
        synchronized (atomicBoolean) {
            if (!((AtomicBoolean) this.first).get()) {
                try {
                    constructor = ((WorkflowData) this.second).loadConstructor();
                } catch (ClassNotFoundException unused) {
                    ((AtomicBoolean) this.first).set(true);
                    constructor = null;
                } catch (Exception e) {
                    // Only a missing class is treated as absence. Any other loading error is
                    // wrapped and thrown to the caller.
                    throw new RuntimeException("Error instantiating extension", e);
                }
            } else {
                constructor = null;
            }
        }
        if (constructor == null) {
            return null;
        }
        // The instance is created outside the lock, so slow constructors do not block other
        // callers that are checking the flag.
        try {
            return (BaseLocationComponent) constructor.newInstance(args);
        } catch (Exception e2) {
            throw new IllegalStateException("Unexpected error creating extractor", e2);
        }
    }

    /**
     * Reads a constraint set starting at the parser's current start tag and stores it in the
     * SparseArray in first, under the tag's id. The attributes are scanned for "id". If there is
     * none, nothing is parsed or stored. Parsing and storing happen for the first id attribute
     * only, after which the method returns.
     */
    public void loadConstraintSet(Context context, XmlResourceParser xmlResourceParser) {
        ConstraintGroup constraintGroup = new ConstraintGroup();
        int attributeCount = xmlResourceParser.getAttributeCount();
        for (int i2 = 0; i2 < attributeCount; i2++) {
            String attributeName = xmlResourceParser.getAttributeName(i2);
            String attributeValue = xmlResourceParser.getAttributeValue(i2);
            if (attributeName != null && attributeValue != null && "id".equals(attributeName)) {
                int i;
                // A value with a slash is looked up as an id resource by the text after the first
                // '/'; for example "@+id/panel" looks up "panel". A value without a slash keeps -1
                // and falls through to numeric parsing.
                if (attributeValue.contains("/")) {
                    i = context.getResources().getIdentifier(attributeValue.substring(attributeValue.indexOf(47) + 1), "id", context.getPackageName());
                } else {
                    i = -1;
                }
                if (i == -1) {
                    // The number is read after the first character; for example "#42" gives 42.
                    // Non-digits after that character throw NumberFormatException, which is not
                    // caught here. A single character is only logged, so the group is stored under
                    // -1.
                    if (attributeValue.length() > 1) {
                        i = Integer.parseInt(attributeValue.substring(1));
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id");
                    }
                }
                try {
                    // Walks the events from the current position until END_DOCUMENT (1). Code 0 is
                    // START_DOCUMENT, 2 is START_TAG and 3 is END_TAG in the XmlPullParser
                    // constants.
                    int eventType = xmlResourceParser.getEventType();
                    ConstraintSpec constraintSpec = null;
                    events:
                    for (; eventType != 1; eventType = xmlResourceParser.next()) {
                        if (eventType != 0) {
                            if (eventType != 2) {
                                if (eventType == 3) {
                                    // End tags are compared in lower case, so either casing closes
                                    // a spec. A closed spec is stored under its viewId and
                                    // replaces any earlier spec with the same id. The end of the
                                    // constraint set leaves the loop through the label.
                                    switch (xmlResourceParser.getName().toLowerCase(Locale.ROOT)) {
                                        case "guideline":
                                        case "constraint":
                                        case "constraintoverride":
                                            constraintGroup.constraints.put(constraintSpec.viewId, constraintSpec);
                                            constraintSpec = null;
                                            break;
                                        case "constraintset":
                                            break events;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                // Start tags are matched case-sensitively. Guideline, Barrier,
                                // Constraint and ConstraintOverride open a new spec, and only the
                                // override passes true. The other known tags fill the open spec
                                // and need one to exist.
                                switch (xmlResourceParser.getName()) {
                                    case "Layout":
                                        if (constraintSpec == null) {
                                            // This RuntimeException is not one of the caught
                                            // parser exceptions, so it leaves the method before
                                            // anything is stored.
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                        constraintSpec.layout.fill(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    case "Motion":
                                        if (constraintSpec == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                        constraintSpec.motion.fill(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    case "ConstraintOverride":
                                        constraintSpec = ConstraintGroup.parseConstraint(context, Xml.asAttributeSet(xmlResourceParser), true);
                                        break;
                                    case "PropertySet":
                                        if (constraintSpec == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                        constraintSpec.propertySet.fill(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    case "Transform":
                                        if (constraintSpec == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                        constraintSpec.transform.fill(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    case "Guideline":
                                        constraintSpec = ConstraintGroup.parseConstraint(context, Xml.asAttributeSet(xmlResourceParser), false);
                                        constraintSpec.layout.isGuideline = true;
                                        break;
                                    case "Barrier":
                                        constraintSpec = ConstraintGroup.parseConstraint(context, Xml.asAttributeSet(xmlResourceParser), false);
                                        constraintSpec.layout.helperType = 1;
                                        break;
                                    case "Constraint":
                                        constraintSpec = ConstraintGroup.parseConstraint(context, Xml.asAttributeSet(xmlResourceParser), false);
                                        break;
                                    case "CustomMethod":
                                    case "CustomAttribute":
                                        if (constraintSpec == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                        CustomAttributes.parse(context, xmlResourceParser, constraintSpec.customAttributes);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            xmlResourceParser.getName();
                        }
                    }
                } catch (XmlPullParserException e) {
                    Log.e("ConstraintSet", "Error parsing XML resource", e);
                } catch (IOException e2) {
                    Log.e("ConstraintSet", "Error parsing XML resource", e2);
                }
                ((SparseArray) this.first).put(i, constraintGroup);
                return;
            }
        }
    }

    /**
     * Maps the platform AE states. Both 1 (searching) and 5 (precapture) become SEARCHING. A
     * missing key, or any code above 5, gives UNKNOWN, and an unknown code is also logged.
     */
    @Override // CaptureResultInfo
    public ConnectionConfig getAeState() {
        Integer num = (Integer) ((CaptureResult) this.first).get(CaptureResult.CONTROL_AE_STATE);
        ConnectionConfig unknownState = ConnectionConfig.UNKNOWN;
        if (num == null) {
            return unknownState;
        }
        int intValue = num.intValue();
        if (intValue == 0) {
            return ConnectionConfig.INACTIVE;
        }
        if (intValue == 1 || intValue == 5) {
            return ConnectionConfig.SEARCHING;
        }
        if (intValue == 2) {
            return ConnectionConfig.CONVERGED;
        }
        if (intValue == 3) {
            return ConnectionConfig.LOCKED;
        }
        if (intValue == 4) {
            return ConnectionConfig.FLASH_REQUIRED;
        }
        Logger.debug("C2CameraCaptureResult", "Undefined ae state: " + num);
        return unknownState;
    }

    /**
     * Stores the four values, then passes each one plus the matching edge of the rect held in c.
     * For example, a left padding of 4 with a left edge of 2 passes 6.
     */
    public void setPadding(int i, int i2, int i3, int i4) {
        CardView c = (CardView) this.first;
        c.d.set(i, i2, i3, i4);
        Rect rect = c.c;
        CardView.a(c, rect.left + i, rect.top + i2, rect.right + i3, rect.bottom + i4);
    }

    @Override // CaptureResultInfo
    public CaptureResult getCaptureResult() {
        return (CaptureResult) this.first;
    }

    /**
     * Maps the platform AF states. Passive scan (1) and active scan (3) both become SCANNING. Any
     * other code, or a missing key, gives UNKNOWN.
     */
    @Override // CaptureResultInfo
    public ClientContext getAfState() {
        Integer num = (Integer) ((CaptureResult) this.first).get(CaptureResult.CONTROL_AF_STATE);
        ClientContext unknownState = ClientContext.UNKNOWN;
        if (num == null) {
            return unknownState;
        }
        switch (num.intValue()) {
            case 0:
                return ClientContext.INACTIVE;
            case 1:
            case 3:
                return ClientContext.SCANNING;
            case 2:
                return ClientContext.PASSIVE_FOCUSED;
            case 4:
                return ClientContext.LOCKED_FOCUSED;
            case 5:
                return ClientContext.LOCKED_NOT_FOCUSED;
            case 6:
                return ClientContext.PASSIVE_NOT_FOCUSED;
            default:
                Logger.debug("C2CameraCaptureResult", "Undefined af state: " + num);
                return unknownState;
        }
    }

    /**
     * Works like captureBurst2, but for a single repeating request, which replaces any repeating
     * request already set on the session. Any throwable is rethrown unchanged.
     */
    public int setRepeatingRequest2(CaptureRequest captureRequest, CameraCountCallback cameraCountCallback, CameraCaptureSession.CaptureCallback captureCallback) {
        try {
            CaptureCallbackAdapter callbackAdapter = new CaptureCallbackAdapter(cameraCountCallback, captureCallback);
            CameraChangeCallback cameraChangeCallback = (CameraChangeCallback) this.first;
            return ((CameraCaptureSession) this.second).setRepeatingRequest(captureRequest, callbackAdapter, cameraChangeCallback.handler);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Opens the target file for writing while keeping a backup copy. If the target exists and
     * there is no backup yet, the target is renamed to the backup, so the last full version
     * survives a failed write. If a backup already exists, it is taken as the good copy and the
     * target is deleted.
     */
    public BackupOutputStream startWrite() throws IOException {
        File file = (File) this.first;
        File file2 = (File) this.second;
        if (file2.exists()) {
            if (!file.exists()) {
                if (!file2.renameTo(file)) {
                    // A failed rename is only logged, and the write still goes ahead.
                    Preconditions.logWarning("AtomicFile", "Couldn't rename file " + file2 + " to backup file " + file);
                }
            } else {
                file2.delete();
            }
        }
        try {
            return new BackupOutputStream(file2);
        } catch (FileNotFoundException e) {
            // On FileNotFoundException, the missing parent directories are created and the open is
            // tried once more. If mkdirs returns false, which includes the case where the
            // directory already exists, the first exception is wrapped and thrown.
            File parentFile = file2.getParentFile();
            if (parentFile != null && parentFile.mkdirs()) {
                try {
                    return new BackupOutputStream(file2);
                } catch (FileNotFoundException e2) {
                    throw new IOException("Couldn't create " + file2, e2);
                }
            }
            throw new IOException("Couldn't create " + file2, e);
        }
    }

    /**
     * Runs ActionCallable(2, this) on the executor of the WorkerPool in second and blocks for its
     * JSON, so interruption and execution errors propagate. A null result does nothing. Otherwise
     * the settings are parsed, cached to a file, the instance id is saved to shared preferences,
     * and the settings are published to the controller's reference and pending task. A completed
     * null result is returned in either case.
     */
    @Override // BarcodeScannerCallback
    public PendingResult loadSettings(Object obj) throws InterruptedException, ExecutionException, JSONException {
        Void voidR = (Void) obj;
        SettingsController controller = (SettingsController) this.first;
        JSONObject jSONObject = (JSONObject) ((WorkerPool) this.second).common.executor.submit(new ActionCallable(2, this)).get();
        FileWriter fileWriter = null;
        if (jSONObject != null) {
            SettingsData settingsData = ((SettingsParser) controller.parser).parse(jSONObject);
            ExpertContext cacheKeyValueStore = (ExpertContext) controller.cacheStore;
            long j = settingsData.expiresAtMillis;
            Objects.requireNonNull(cacheKeyValueStore);
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
            }
            try {
                try {
                    // "expires_at" is added to the same JSON object, so both the cached file and
                    // the logged settings include it. A failed write is logged, and the steps
                    // after it still run.
                    jSONObject.put("expires_at", j);
                    fileWriter = new FileWriter((File) cacheKeyValueStore.file);
                    fileWriter.write(jSONObject.toString());
                    fileWriter.flush();
                } catch (Exception e) {
                    Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
                }
            } finally {
                // Closes the writer whether or not the write succeeded, including when
                // construction failed and the writer is still null.
                CloseUtils.closeOrLog(fileWriter, "Failed to close settings writer.");
            }
            SettingsController.logSettings("Loaded settings: ", jSONObject);
            String f = ((SettingsRequest) controller.request).instanceId;
            SharedPreferences.Editor edit = ((Context) controller.context).getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
            edit.putString("existing_instance_identifier", f);
            edit.apply();
            ((AtomicReference) controller.settingsRef).set(settingsData);
            ((ResultSource) ((AtomicReference) controller.settingsTaskRef).get()).trySetResult(settingsData);
        }
        return TaskResults.forValue(null);
    }

    /**
     * Returns false when the application's source file exists, meaning the link error is not put
     * down to a missing base file. Otherwise it throws NoBaseApkException, with the original error
     * as cause and a message extended by the LoadErrorInfo in first. It never returns true.
     */
    @Override // ErrorClassifier
    public boolean checkBaseApkExists(UnsatisfiedLinkError unsatisfiedLinkError, u_2[] sources) {
        String str = ((Context) this.second).getApplicationInfo().sourceDir;
        if (new File(str).exists()) {
            Log.w("soloader.recovery.CheckBaseApkExists", "Base apk exists: " + str);
            return false;
        }
        StringBuilder m = z1_2.m("Base apk does not exist: ", str, ". ");
        ((LoadErrorInfo) this.first).appendTo(m);
        throw new NoBaseApkException(m.toString(), unsatisfiedLinkError);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
