/*
 * Connects the string-command channel of a remote assistance session with the local drawing and AR
 * view. Incoming commands go through dispatchCommand to the handler objects registered in the
 * constructor, and the static methods here parse command content and pass the results to the view
 * or to the registered observers. Outgoing traffic goes through sendCommand, which hands a command
 * name and its content to the weakly held WebRtcActivity and does nothing once that activity is
 * gone. Shapes are converted in both directions between JSON (type, id, color, points, optional
 * anchor3D) and flat or model shapes, with toScreenPoint rescaling points by the frame aspect that
 * artracking last reported. A 3D anchor request registers a completion for its shape ID before it
 * is sent, and the matching response removes and completes it at most once.
 */
package com.dorvano.client.dependencies.webrtc;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatArrow;
import com.dorvano.assistance.drawings.shapes.flat.FlatBlink;
import com.dorvano.assistance.drawings.shapes.flat.FlatBoundedShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatImage;
import com.dorvano.assistance.drawings.shapes.flat.FlatLine;
import com.dorvano.assistance.drawings.shapes.flat.LivePointerShape;
import com.dorvano.assistance.drawings.shapes.flat.MarkShape;
import com.dorvano.assistance.drawings.shapes.flat.OvalShape;
import com.dorvano.assistance.drawings.shapes.flat.PointShape;
import com.dorvano.assistance.drawings.shapes.flat.RectShape2;
import com.dorvano.assistance.drawings.shapes.flat.TextShape;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;
import com.dorvano.video.InputManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import annotations.Annotation;
import drawing.Label;
import factories.LabelFactory;
import app.geometry.Point2;
import commands.DrawingCommand;
import models.IconShape;
import models.LabelShape;
import models.LayerShape;
import models.ShapeWithRef;
import models.StrokeShape;
import models.ToolShape;
import app.callback2.FlagCallback;
import app.device.ColorUtils;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import app.device.ReleaseGuard;
import app.device.ResourceCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one WebRtcActivity. The boolean flags and frameSize are guarded by this
 * object's monitor, and each pending map by its own monitor. No shown code writes to
 * commandHandlers after the constructor.
 */
public final class AssistanceProtocolHandler extends BaseLoggable {
    /**
     * Five seconds: the delay of each timer that scheduleCommandTimer starts for a command name.
     */
    private static final long shortTimeoutMs = 5000L;
    /**
     * 300000 ms is five minutes: the delay of each timer that scheduleExpiryTimer starts for a
     * shape ID.
     */
    private static final long longTimeoutMs = 300000L;
    private static final int maxQueueSize = 16;

    /**
     * Weak, so the handler does not keep the activity alive. getActivity can therefore return
     * null, and every caller checks for that before using it.
     */
    private final WeakReference<AssistanceView> activityRef;

    /**
     * Version 1 anchor requests waiting for a 3D point, keyed by shape ID. requestAnchor3DCallback
     * fills it and takePendingAnchor empties it, both under this map's monitor.
     */
    private final Map<String, Blocks.Completion<Geometry.Point3D>> pendingAnchors = new HashMap<>();
    /**
     * Version 2 anchor requests waiting for a success or error reply, keyed by shape ID.
     * requestAnchor3DAck fills it and handleAnchor3DRequest removes entries under this map's
     * monitor.
     */
    private final Map<String, Blocks.SimpleCompletion> pendingCompletions = new HashMap<>();
    /**
     * Running command timers keyed by command name. cancelCommandTimer cancels an entry and drops
     * it.
     */
    private final Map<String, Timer> commandTimers = new HashMap<>();
    /**
     * Drawing models stored by respondAnchor3Drequest and removed again by takeShapeModel when a
     * text shape arrives for the same ID.
     */
    private final Map<String, DrawingCommand> shapeModels = new HashMap<>();
    /**
     * Live pointers keyed by shape ID. jsonToShape reuses an existing entry, so repeated
     * livepointeron messages move one object instead of creating new ones.
     */
    private final Map<String, LivePointerShape> livePointers = new HashMap<>();
    /**
     * Running expiry timers keyed by shape ID, started by scheduleExpiryTimer and stopped by
     * cancelExpiryTimer.
     */
    private final Map<String, Timer> expiryTimers = new HashMap<>();

    /**
     * Observers that receive parsed events, added and removed through addObserver and
     * removeObserver.
     */
    private final Observers<ActivityHost2> observers = new Observers<>();

    /**
     * Command name to handler. Names are matched exactly, including case, so "videoParm" must
     * arrive with that capital P.
     */
    private final Map<String, SessionCallback> commandHandlers = new HashMap<>();

    /**
     * Read and written only through the synchronized accessors at the end of the class.
     */
    private boolean trackingActive;
    /**
     * Selects the wire format in sendShape and the clearing path in cancelDrawing.
     */
    private boolean livePointerOn;
    /**
     * The last frame size reported by artracking with both sides nonzero, or null. When it is
     * null, toScreenPoint falls back to a square frame.
     */
    private Geometry.Size frameSize;
    /**
     * When true, handleAttachment treats its content as an attachment notice; when false, as an
     * error code.
     */
    private boolean sessionActive;

    /**
     * Each entry pairs a handler class with a number. Entries with the same class and number, such
     * as captureaudioresult and capturevideoresult with CommandHandler(4), are built identically.
     * The same number in CommandHandler and CommandHandler2 belongs to a different class.
     */
    public AssistanceProtocolHandler(final WebRtcActivity activity) {
        commandHandlers.put("background", new CommandHandler(0));
        commandHandlers.put("arcalibrationon", new CommandHandler(2));
        commandHandlers.put("arcalibrationoff", new CommandHandler(13));
        commandHandlers.put("artracking", new CommandHandler(25));
        commandHandlers.put("bandwidth", new CommandHandler2(2));
        commandHandlers.put("features", new CommandHandler2(4));
        commandHandlers.put("exposure", new CommandHandler2(5));
        commandHandlers.put("videoParm", new CommandHandler2(6));
        commandHandlers.put("zoom", new CommandHandler2(7));
        commandHandlers.put("camerapitch", new CommandHandler2(8));
        commandHandlers.put("drawblink", new CommandHandler(11));
        commandHandlers.put("drawclear", new CommandHandler(22));
        commandHandlers.put("drawline", new CommandHandler2(3));
        commandHandlers.put("drawmark", new CommandHandler2(9));
        commandHandlers.put("drawshape", new CommandHandler2(10));
        commandHandlers.put("ardrawshape", new CommandHandler2(11));
        commandHandlers.put("aranchor3drequest", new CommandHandler2(12));
        commandHandlers.put("aranchor3dresponse", new CommandHandler2(13));
        commandHandlers.put("ardrawshaperequest", new CommandHandler2(14));
        commandHandlers.put("ardrawshaperesponse", new CommandHandler(1));
        commandHandlers.put("captureaudio", new CommandHandler(3));
        commandHandlers.put("captureaudioresult", new CommandHandler(4));
        commandHandlers.put("capturevideo", new CommandHandler(5));
        commandHandlers.put("capturevideoresult", new CommandHandler(4));
        commandHandlers.put("picture", new CommandHandler(6));
        commandHandlers.put("position", new CommandHandler(7));
        commandHandlers.put("message", new CommandHandler(8));
        commandHandlers.put("toast", new CommandHandler(9));
        commandHandlers.put("sendlog", new CommandHandler(10));
        commandHandlers.put("speaking", new CommandHandler(12));
        commandHandlers.put("translating", new CommandHandler(14));
        commandHandlers.put("stterror", new CommandHandler(15));
        commandHandlers.put("camera", new CommandHandler(16));
        commandHandlers.put("recvideo", new CommandHandler(17));
        commandHandlers.put("armode", new CommandHandler(18));
        commandHandlers.put("armoderesult", new CommandHandler(19));
        commandHandlers.put("barcode", new CommandHandler(20));
        commandHandlers.put("demo", new CommandHandler(21));
        commandHandlers.put("freeze", new CommandHandler(23));
        commandHandlers.put("freezed", new CommandHandler(24));
        commandHandlers.put("sharephoto", new CommandHandler(26));
        commandHandlers.put("sharephotoresult", new CommandHandler(27));
        commandHandlers.put("pcscreen", new CommandHandler(28));
        commandHandlers.put("led", new CommandHandler(29));
        commandHandlers.put("video", new CommandHandler2(0));
        commandHandlers.put("viewportratio", new CommandHandler2(1));

        // The activity is kept only weakly. Its storage as an AssistanceView is why later code
        // casts it back to WebRtcActivity.
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. Null, empty or any
     * other content gives false.
     */
    public static void handleToggleCommand(final AssistanceProtocolHandler handler, final String content) {
        final boolean b = Boolean.parseBoolean(content);
        handler.observers.e(new FlagCallback(handler, b, 2), false);
    }

    /**
     * Sends the view a transform matrix, field of view and aspect ratio, or resets it with a null
     * matrix when any required part is missing or invalid.
     */
    public static void handleArTracking(final AssistanceProtocolHandler handler, final String content) {
        final AssistanceView activity = handler.getActivity();
        if (activity == null) {
            return;
        }

        // Content that cannot be parsed returns without touching the view, so the previous
        // transform stays in place.
        final JSONObject jsonObject = JsonUtils.parseObject(content);
        if (jsonObject == null) {
            return;
        }

        final JSONArray jsonArray = JsonUtils.getArrayOrNull("tmat", jsonObject);
        float[] tmat = null;
        // Only an array of exactly 16 entries is accepted. Any other length leaves tmat null, and
        // the view is reset below.
        if (jsonArray != null) {
            final int length = jsonArray.length();
            if (length == 16) {
                tmat = new float[length];
                for (int i = 0; i < length; ++i) {
                    Double doubleValue = null;
                    // A missing or non-numeric entry becomes 0.0, so one bad element does not
                    // discard the whole matrix.
                    if (JsonUtils.hasIndex(jsonArray, i, false)) {
                        final Number number = (Number) Utilities.b(Number.class, jsonArray.opt(i));
                        if (number != null) doubleValue = number.doubleValue();
                    }
                    if (doubleValue == null) doubleValue = 0.0;
                    tmat[i] = doubleValue.floatValue();
                }
            }
        }

        // A null matrix with zero fov and aspect tells the view to drop any AR transform.
        if (tmat == null) {
            activity.transformPoints(null, 0.0F, 0.0F);
            return;
        }

        Float aspectRatio = null;
        final float height = JsonUtils.optDoubleOrDefault("height", jsonObject).floatValue();
        final float width = JsonUtils.optDoubleOrDefault("width", jsonObject).floatValue();
        // Guards the division. For example, width 1280 and height 720 give an aspect of about
        // 1.7778, while a zero height leaves the aspect null and resets the view.
        if (Float.compare(height, 0.0F) != 0) {
            aspectRatio = width / height;
        }
        if (aspectRatio == null) {
            activity.transformPoints(null, 0.0F, 0.0F);
            return;
        }

        Geometry.Size frameSize = null;
        final float frameWidth = JsonUtils.optDoubleOrDefault("framewidth", jsonObject).floatValue();
        final float frameHeight = JsonUtils.optDoubleOrDefault("frameheight", jsonObject).floatValue();
        // Both sides must be nonzero. Otherwise null is stored, which also clears any earlier size
        // and returns toScreenPoint to its default ratio.
        if ((Float.compare(frameWidth, 0.0F) != 0) && (Float.compare(frameHeight, 0.0F) != 0)) {
            frameSize = new Geometry.Size(frameWidth, frameHeight);
        }

        // Uses the same monitor that toScreenPoint reads frameSize under.
        synchronized (handler) {
            handler.frameSize = frameSize;
        }

        // fov is passed through as received. Only the aspect ratio is derived here.
        final float fov = JsonUtils.optDoubleOrDefault("fov", jsonObject).floatValue();
        activity.transformPoints(tmat, fov, aspectRatio);
    }

    /**
     * Shows a timed message to the observers. Content that cannot be parsed, or a null or empty
     * text, is ignored.
     */
    public static void showMessage(final AssistanceProtocolHandler handler, final String content) {
        final JSONObject jsonObject = JsonUtils.parseObject(content);
        if (jsonObject == null) return;

        final String text = JsonUtils.getStringOrDefault(jsonObject, "text", null);
        if (TextUtils.isEmpty(text)) return;

        Double time = JsonUtils.getDoubleOrNull("time", jsonObject);
        // A missing time falls back to 5.0.
        if (time == null) time = 5.0;

        handler.observers.e(new HandshakeTimeoutBlock(handler, text, time), false);
    }

    /**
     * An unknown shape ID is a no-op. The timer is cancelled before its entry is removed, so the
     * removed timer does not fire later.
     */
    public static void cancelExpiryTimer(final AssistanceProtocolHandler handler, final String shapeId) {
        final Map<String, Timer> expiryTimers = handler.expiryTimers;
        final Timer timer = expiryTimers.get(shapeId);
        if (timer == null) return;

        timer.cancel();
        expiryTimers.remove(shapeId);
    }

    /**
     * The handler is passed inside a WeakReference so the scheduled task holds no strong reference
     * to it. A second call for the same command replaces the map entry.
     */
    public static void scheduleCommandTimer(final AssistanceProtocolHandler handler, final String command) {
        final WeakReference weakReference = new WeakReference<>(handler);
        handler.commandTimers.put(command, Timers.c(shortTimeoutMs, false, new WeakActionBlock(weakReference, command, 3)));
    }

    /**
     * Forwards a connection quality event to every observer.
     */
    public static void onAssistanceEvent(final AssistanceProtocolHandler handler, final ConnectionQuality visitorEvent) {
        handler.observers.e(new BlockDispatcher(handler, 7, visitorEvent), false);
    }

    /**
     * When the session is active, the content is JSON naming an assistance and an attachment.
     * Otherwise it is a numeric error code reported to the view.
     */
    public static void handleAttachment(final AssistanceProtocolHandler handler, final String content) {
        boolean sessionActive;
        // The flag is copied under the lock and used after the lock is released, so observer
        // callbacks never run while the monitor is held.
        synchronized (handler) {
            sessionActive = handler.sessionActive;
        }

        if (sessionActive) {
            final JSONObject jsonObject = JsonUtils.parseObject(content);
            if (jsonObject != null) {
                // Both IDs must be non-empty. A missing one means no observer is notified.
                final String assistanceId = JsonUtils.getStringOrDefault(jsonObject, "assistance_id", null);
                if (!TextUtils.isEmpty(assistanceId)) {
                    final String attachmentId = JsonUtils.getStringOrDefault(jsonObject, "attachment_id", null);
                    if (!TextUtils.isEmpty(attachmentId)) {
                        handler.observers.e(new RequestPayload(handler, assistanceId, attachmentId), false);
                    }
                }
            } else {
                Boolean.parseBoolean(content);
            }
            handler.getActivity();
            return;
        }

        // Inactive session: the content must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException. The parse only runs when the activity still exists.
        final AssistanceView activity = handler.getActivity();
        if (activity != null) {
            activity.reportError(handler, Integer.parseInt(content));
        }
    }

    /**
     * Maps the 18 icon shape names to drawables and returns null for every other name, such as
     * "line" or "arrow". type must not be null, because a switch on a null String throws
     * NullPointerException. shapeToJson holds the reverse table, and both must change together.
     */
    public static Integer getShapeIconRes(final String type) {
        switch (type) {
            case "spinarrowleft": return R.drawable.assistance_drawing_arrow_spinning_counterclockwise;
            case "spinarrowright": return R.drawable.assistance_drawing_arrow_spinning_clockwise;
            case "v": return R.drawable.assistance_toolbar_button_drawing_tool_shape_v_on_image;
            case "x": return R.drawable.assistance_toolbar_button_drawing_tool_shape_x_on_image;
            case "?": return R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark_on_image;
            case "alarmboots": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots_on_image;
            case "alarmearprotection": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection_on_image;
            case "alarmeyeprotection": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection_on_image;
            case "alarmgloves": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves_on_image;
            case "alarmharmful": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful_on_image;
            case "alarmtoxic": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic_on_image;
            case "alarmdanger1": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1_on_image;
            case "alarmdanger2": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2_on_image;
            case "alarmfalling": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling_on_image;
            case "alarmflammable": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable_on_image;
            case "alarmhighvoltage": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage_on_image;
            case "alarmhotsurface": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface_on_image;
            case "alarmtripping": return R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping_on_image;
            default: return null;
        }
    }

    /**
     * Null in gives null out. shapeToJson relies on this when it skips such entries.
     */
    public static JSONObject pointToJson(final Geometry.Point point) {
        if (point == null) {
            return null;
        }

        final JSONObject object = new JSONObject();
        JsonUtils.putSafely(object, "x", point.getX());
        JsonUtils.putSafely(object, "y", point.getY());
        return object;
    }

    /**
     * Writes components a, b and c under keys x, y and z, the same keys jsonToPoint3D reads back.
     */
    public static JSONObject point3DToJson(final Geometry.Point3D point) {
        if (point == null) {
            return null;
        }

        final JSONObject object = new JSONObject();
        JsonUtils.putSafely(object, "x", point.a());
        JsonUtils.putSafely(object, "y", point.b());
        JsonUtils.putSafely(object, "z", point.c());
        return object;
    }

    /**
     * All or nothing: if either coordinate is missing or not numeric, the result is null rather
     * than a half-filled point.
     */
    public static Geometry.Point jsonToPoint(final JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        final Double x = JsonUtils.getDoubleOrNull("x", jsonObj);
        final Double y = JsonUtils.getDoubleOrNull("y", jsonObj);
        if ((x == null) || (y == null)) {
            return null;
        }

        return new Geometry.Point(x.floatValue(), y.floatValue());
    }

    /**
     * Returns null only for a null array. An empty array gives an empty list, and invalid entries
     * are skipped, so [{x:1,y:2},{x:3}] yields one point.
     */
    public static ArrayList jsonToPoints(final JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        final int length = jsonArray.length();
        final ArrayList points = new ArrayList(length);
        for (int i = 0; i < length; i++) {
            final JSONObject entryObj = JsonUtils.getObjectAtOrNull(jsonArray, i);
            final Geometry.Point point = jsonToPoint(entryObj);
            if (point != null) {
                points.add(point);
            }
        }

        return points;
    }

    /**
     * All three coordinates are required. A missing one makes the whole point null, which callers
     * treat as "no anchor".
     */
    public static Geometry.Point3D jsonToPoint3D(final JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        final Double x = JsonUtils.getDoubleOrNull("x", jsonObj);
        final Double y = JsonUtils.getDoubleOrNull("y", jsonObj);
        final Double z = JsonUtils.getDoubleOrNull("z", jsonObj);
        if ((x == null) || (y == null) || (z == null)) {
            return null;
        }

        return new Geometry.Point3D(x.floatValue(), y.floatValue(), z.floatValue());
    }

    // The first point is the center, the second one a corner of the rect.
    public static Geometry.Rect computeRect(final List points) {
        // Fewer than two points gives null, and every shape built from a rect is then dropped by
        // its caller. Points after the second are ignored.
        if ((points == null) || (points.size() < 2)) {
            return null;
        }

        final Geometry.Point point1 = (Geometry.Point) (points.get(0));
        final Geometry.Point point2 = (Geometry.Point) (points.get(1));
        final float x2 = point2.getX();
        final float y2 = point2.getY();
        // Center (50,50) with corner (60,70) gives width 20 and height 40, origin (40,30), so the
        // rect spans x 40..60 and y 30..70. A corner left of or above the center gives a negative
        // size, which is passed on unchanged.
        final float width = (x2 - point1.getX()) * 2.0F;
        final float height = (y2 - point1.getY()) * 2.0F;
        final Geometry.Point offset = new Geometry.Point(x2 - width, y2 - height);
        final Geometry.Size size = new Geometry.Size(width, height);
        final Geometry.Rect rect = new Geometry.Rect(offset, size);

        return rect;
    }

    /**
     * Handles an anchor reply in one of two formats chosen by "arv", and completes the matching
     * pending request. Replies without content or without a shape ID are logged and dropped.
     */
    public static void handleAnchor3DRequest(final AssistanceProtocolHandler handler, final String content) {
        final JSONObject jsonObject = JsonUtils.parseObject(content);
        if (jsonObject == null) {
            AppLog.errorFormatted(handler, "Received wrong content. [command = '%s'; content = '%s']",
                    new Object[]{"aranchor3dresponse", content});
            return;
        }

        final String shapeId = JsonUtils.getStringOrDefault(jsonObject, "shapeid", null);
        if (shapeId == null) {
            AppLog.errorFormatted(handler, "Missing shape ID. [command = '%s'; content = '%s']",
                    new Object[]{"aranchor3dresponse", content});
            return;
        }

        // Posted before the version check, so it runs for every reply that carries a shape ID,
        // whatever its version.
        MainThreadHandlers.runOnMainThread(new DeferredCallRunnable(handler, shapeId, 0));

        final String version = JsonUtils.getStringOrDefault(jsonObject, "arv", null);
        // A missing "arv" is treated as version 1.
        if ((version == null) || version.equals("1")) {
            // Taking the completion removes it, so a duplicate reply for the same shape ID finds
            // nothing and is ignored.
            final Blocks.Completion completion = handler.takePendingAnchor(shapeId);
            if (completion != null) {
                final Geometry.Point3D point3D = jsonToPoint3D(JsonUtils.getObjectOrNull("point", jsonObject));
                // A missing or incomplete point fails the request with code Integer.MAX_VALUE
                // instead of leaving it pending.
                if (point3D == null) {
                    final com.syvonia.jfkit.data.Error error = new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE,
                            "AssistanceProtocolHandler", null, null);
                    completion.b(error, false);
                } else {
                    completion.c(point3D);
                }
            }
        } else if (version.equals("2")) {
            final Blocks.SimpleCompletion completion;
            // Read and removed in one locked step, so two replies racing for the same ID cannot
            // both obtain the completion.
            synchronized (handler.pendingCompletions) {
                completion = handler.pendingCompletions.get(shapeId);
                if (completion != null) {
                    handler.pendingCompletions.remove(shapeId);
                }
            }

            if (completion != null) {
                final boolean success = JsonUtils.optBooleanOrDefault("success", jsonObject);
                if (success) {
                    completion.b(false);
                } else {
                    final Integer code = JsonUtils.getIntOrNull("errorcode", jsonObject);
                    // The error code falls back to 2 when the reply carries none. errortext may be
                    // null.
                    final int errorCode = (code == null) ? 2 : code;
                    final String errorMessage = JsonUtils.getStringOrDefault(jsonObject, "errortext", null);
                    final com.syvonia.jfkit.data.Error error = new com.syvonia.jfkit.data.Error(errorCode,
                            "AssistanceProtocolHandler", errorMessage, null);
                    completion.d(error, false);
                }
            }
        } else {
            // For any other version neither map is touched, so a completion registered for this ID
            // stays pending.
            AppLog.errorFormatted(handler, "Unsupported response version. [command = '%s'; content = '%s']",
                    new Object[]{"aranchor3dresponse", content});
        }
    }

    /**
     * The point format sendShape uses for blinks and marks when the live pointer is off: the
     * target coordinates plus the fill color as hex.
     */
    public static JSONObject pointShapeToJson(final PointShape shape) {
        final Geometry.Point target = shape.getTargetPoint();

        final JSONObject jsonObj = new JSONObject();
        JsonUtils.putSafely(jsonObj, "x", target.getX());
        JsonUtils.putSafely(jsonObj, "y", target.getY());
        JsonUtils.putSafely(jsonObj, "color", ColorUtils.toHex(shape.getRawFillColor()));

        return jsonObj;
    }

    /**
     * title, body and url are each optional and may reach the observers as null. A Uri is parsed
     * only when a url string is present.
     */
    public static void handleNotification(final AssistanceProtocolHandler handler, final String content) {
        final JSONObject jsonObject = JsonUtils.parseObject(content);
        if (jsonObject == null) return;

        final String message = JsonUtils.getStringOrDefault(jsonObject, "body", null);
        final String title = JsonUtils.getStringOrDefault(jsonObject, "title", null);

        final String urlString = JsonUtils.getStringOrDefault(jsonObject, "url", null);
        final Uri uri = (urlString == null) ? null : Uri.parse(urlString);

        handler.observers.e(observer -> ((ActivityHost2) observer).onNotification(title, message, uri), false);
    }

    /**
     * The color travels in the point's tag field, as the value ColorUtils.parseHex returns for the
     * "color" string.
     */
    public static Point2 jsonToColoredPoint(final JSONObject jsonObj) {
        final float x = JsonUtils.optDoubleOrDefault("x", jsonObj).floatValue();
        final float y = JsonUtils.optDoubleOrDefault("y", jsonObj).floatValue();
        final Point2 point = new Point2(x, y);

        final String colorString = JsonUtils.getStringOrDefault(jsonObj, "color", null);
        point.tag = ColorUtils.parseHex(colorString);

        return point;
    }

    /**
     * Same weak-reference pattern as scheduleCommandTimer, keyed by shape ID with the five-minute
     * delay.
     */
    public static void scheduleExpiryTimer(final AssistanceProtocolHandler handler, final String shapeId) {
        final WeakReference weakReference = new WeakReference<>(handler);
        handler.expiryTimers.put(shapeId, Timers.c(longTimeoutMs, false, new WeakActionBlock(weakReference, shapeId, 2)));
    }

    /**
     * An unknown command is a no-op. Otherwise the timer is cancelled and its entry dropped.
     */
    public static void cancelCommandTimer(final AssistanceProtocolHandler handler, final String command) {
        final Map<String, Timer> commandTimers = handler.commandTimers;
        final Timer timer = commandTimers.get(command);
        if (timer == null) return;

        timer.cancel();
        commandTimers.remove(command);
    }

    /**
     * Same parsing as handleToggleCommand: only "true" in any letter case gives true.
     */
    public static void handleBooleanCommand(final AssistanceProtocolHandler handler, final String content) {
        final boolean b = Boolean.parseBoolean(content);
        handler.observers.e(new CallbackBlock(handler, b, 0), false);
    }

    /**
     * Stores the model under the shape ID before replying, so a later text message for that ID can
     * find it through takeShapeModel. A second call with the same ID replaces the stored model.
     */
    public static void respondAnchor3Drequest(final String shapeId, final DrawingCommand shapeModel,
                                              final AssistanceProtocolHandler handler) {
        synchronized (handler.shapeModels) {
            MainThreadHandlers.runOnMainThread(new DeferredCallRunnable(handler, shapeId, 2));

            handler.shapeModels.put(shapeId, shapeModel);
            MainThreadHandlers.runOnMainThread(new DeferredCallRunnable(handler, shapeId, 1));
        }

        // The reply uses the version 2 format that handleAnchor3DRequest parses, and always
        // reports success.
        final JSONObject jsonObj = new JSONObject();
        JsonUtils.putSafely(jsonObj, "arv", "2");
        JsonUtils.putSafely(jsonObj, "shapeid", shapeId);
        JsonUtils.putSafely(jsonObj, "success", Boolean.TRUE);
        handler.sendCommand("aranchor3dresponse", jsonObj.toString(), false);
    }

    /**
     * The activity is registered as an observer and receives the events passed to observers.
     */
    public final void addObserver(final WebRtcActivity activity) {
        observers.g(activity);
    }

    /**
     * Builds a flat shape from a received drawing. It returns null when the id or points are
     * missing, the type is unknown, the points are too few for the type, or a drawable cannot be
     * loaded.
     */
    public final BaseShape jsonToShape(final String type, final JSONObject jsonObj) {
        final String id = JsonUtils.getStringOrDefault(jsonObj, "id", null);
        if (id == null) {
            return null;
        }

        // Only a null points array stops here. An empty array passes, and each type checks the
        // count it needs.
        final ArrayList points = jsonToPoints(JsonUtils.getArrayOrNull("points", jsonObj));
        if (points == null) {
            return null;
        }

        BaseShape shape;

        // Digits-only types are numbered labels. For example, type "3" gives a FlatImage showing
        // Label "3" with resourceId 3, and shapeToJson reads "3" back from the label text.
        if (TextUtils.isDigitsOnly(type)) {
            final int number = Integer.parseInt(type);
            final Label label = LabelFactory.create(-1, String.valueOf(number));
            final Geometry.Rect rect = computeRect(points);

            if (rect == null) {
                shape = null;
            } else {
                final FlatImage image = new FlatImage(id);
                shape = image;
                image.setRecolorable(true);
                image.setImage(label);
                image.setRect(rect, true);
                image.highlighted = true;
                image.resourceId = number;
            }
        } else {
            // Type names must match exactly here, whereas jsonToModelShape lowercases its type
            // first.
            switch (type) {
                case "spinarrowright":
                case "spinarrowleft":
                case "alarmhotsurface":
                case "alarmharmful":
                case "alarmboots":
                case "alarmtoxic":
                case "alarmdanger1":
                case "alarmdanger2":
                case "alarmearprotection":
                case "alarmflammable":
                case "alarmhighvoltage":
                case "alarmgloves":
                case "alarmeyeprotection":
                case "alarmfalling":
                case "alarmtripping": {
                    // getShapeIconRes returns a value for every name listed above, so the null
                    // check only comes into play if the two lists diverge.
                    final Integer iconRes = getShapeIconRes(type);
                    if (iconRes == null) {
                        shape = null;
                        break;
                    }
                    // A drawable that fails to load drops the shape instead of drawing an empty
                    // image.
                    final Drawable drawable = ResourceCache.getDrawable(BaseApplication.getAppContext(), iconRes, true);
                    if (drawable == null) {
                        shape = null;
                        break;
                    }
                    final int resId = iconRes;
                    // Alarm signs are not recolorable.
                    boolean recolorable;
                    // Only the 13 alarm names turn recoloring off. The two spinning arrows fall to
                    // the default and stay recolorable.
                    switch (type) {
                        case "alarmhotsurface":
                        case "alarmharmful":
                        case "alarmboots":
                        case "alarmtoxic":
                        case "alarmdanger1":
                        case "alarmdanger2":
                        case "alarmearprotection":
                        case "alarmflammable":
                        case "alarmhighvoltage":
                        case "alarmgloves":
                        case "alarmeyeprotection":
                        case "alarmfalling":
                        case "alarmtripping":
                            recolorable = false;
                            break;
                        default:
                            recolorable = true;
                            break;
                    }
                    final Geometry.Rect rect = computeRect(points);
                    if (rect == null) {
                        shape = null;
                        break;
                    }

                    // resourceId is stored so that shapeToJson can map the image back to its type
                    // name.
                    final FlatImage image = new FlatImage(id);
                    image.setRecolorable(recolorable);
                    image.setImage(drawable);
                    image.setRect(rect, true);
                    image.resourceId = resId;
                    shape = image;
                    break;
                }
                // The mark icons are recolorable and highlighted, like the numbered labels.
                case "?":
                case "v":
                case "x": {
                    final Integer iconRes = getShapeIconRes(type);
                    if (iconRes == null) {
                        shape = null;
                        break;
                    }
                    final Drawable drawable = ResourceCache.getDrawable(BaseApplication.getAppContext(), iconRes, true);
                    if (drawable == null) {
                        shape = null;
                        break;
                    }
                    final int resId = iconRes;
                    final Geometry.Rect rect = computeRect(points);
                    FlatImage image;
                    if (rect == null) {
                        image = null;
                    } else {
                        image = new FlatImage(id);
                        image.setRecolorable(true);
                        image.setImage(drawable);
                        image.setRect(rect, true);
                        image.highlighted = true;
                        image.resourceId = resId;
                    }
                    shape = image;
                    break;
                }
                // Needs at least two points. All the points are kept as the line's path.
                case "line": {
                    if (points.size() < 2) {
                        shape = null;
                        break;
                    }

                    final FlatLine line = new FlatLine(id);
                    shape = line;
                    line.setTargetPoints(points, true);
                    break;
                }
                // Only the first point is used. Any extra points are ignored.
                case "mark": {
                    if (points.isEmpty()) {
                        shape = null;
                        break;
                    }

                    final MarkShape mark = new MarkShape(id);
                    shape = mark;
                    mark.setTarget((Geometry.Point) points.get(0), true);
                    break;
                }
                // Bounds come from computeRect, so the first point is the center and the second a
                // corner.
                case "oval": {
                    final Geometry.Rect rect = computeRect(points);
                    if (rect == null) {
                        shape = null;
                        break;
                    }

                    final FlatBoundedShape oval = new OvalShape(id);
                    oval.setRect(rect, true);
                    shape = oval;
                    break;
                }
                case "rect": {
                    final Geometry.Rect rect = computeRect(points);
                    if (rect == null) {
                        shape = null;
                        break;
                    }

                    final FlatBoundedShape rectShape = new RectShape2(id);
                    rectShape.setRect(rect, true);
                    shape = rectShape;
                    break;
                }
                // Requires a position and a non-empty text. Otherwise no shape is made.
                case "text": {
                    final String text = JsonUtils.getStringOrDefault(jsonObj, "text", null);
                    if (!points.isEmpty() && !TextUtils.isEmpty(text)) {
                        final TextShape textShape = new TextShape(id);
                        shape = textShape;
                        textShape.setTarget((Geometry.Point) points.get(0), true);
                        textShape.setText(text);
                        break;
                    }
                    shape = null;
                    break;
                }
                // The first point is the arrow's target and the second its tip.
                case "arrow": {
                    if (points.size() < 2) {
                        shape = null;
                        break;
                    }
                    final Drawable drawable = ResourceCache.getDrawable(BaseApplication.getAppContext(),
                            R.drawable.assistance_drawing_arrow_straight, true);
                    if (drawable == null) {
                        shape = null;
                        break;
                    }

                    final FlatArrow flatArrow = new FlatArrow(id, drawable);
                    shape = flatArrow;
                    flatArrow.setTarget((Geometry.Point) (points.get(0)), true);
                    flatArrow.setTipTarget((Geometry.Point) (points.get(1)), true);
                    break;
                }
                case "blink": {
                    if (points.isEmpty()) {
                        shape = null;
                        break;
                    }

                    final FlatBlink blink = new FlatBlink(id);
                    shape = blink;
                    blink.setTarget((Geometry.Point) points.get(0), true);
                    break;
                }
                // Looked up and inserted under the map's lock, so concurrent messages for one ID
                // share a single pointer, whose target is then moved to the first point.
                case "livepointeron": {
                    if (points.isEmpty()) {
                        shape = null;
                        break;
                    }

                    LivePointerShape pointer;
                    synchronized (livePointers) {
                        pointer = livePointers.get(id);
                        if (pointer == null) {
                            pointer = new LivePointerShape(id);
                            livePointers.put(id, pointer);
                        }
                    }
                    shape = pointer;
                    pointer.setTarget((Geometry.Point) (points.get(0)), true);
                    break;
                }
                default:
                    shape = null;
                    break;
            }
        }

        // Every shape that was built gets its anchor and color here. A missing anchor3D sets a
        // null 3D position.
        if (shape != null) {
            shape.setPosition3D(jsonToPoint3D(JsonUtils.getObjectOrNull("anchor3D", jsonObj)));
            final String fillColorString = JsonUtils.getStringOrDefault(jsonObj, "color", null);
            final Integer fillColor = ColorUtils.parseHex(fillColorString);
            shape.setFillColor(fillColor);
        }

        return shape;
    }

    /**
     * Returns null once the activity behind the weak reference has been collected.
     */
    public final AssistanceView getActivity() {
        return (AssistanceView) Utilities.p(activityRef);
    }

    // Scales the point by the ratio between the frame aspect and 4:3.
    public final Geometry.Point toScreenPoint(final Geometry.Point point1) {
        final float a = point1.getX();
        final float b = point1.getY();

        float aspectRatio = 1.0F;
        final Geometry.Size frameSize;
        synchronized (this) {
            frameSize = this.frameSize;
        }

        if (frameSize != null) {
            // The ratio is width over height of the stored size, which is never zero because
            // handleArTracking stores only nonzero sizes.
            aspectRatio = frameSize.getWidth() / frameSize.getHeight();
        }
        aspectRatio /= 1.3333334F;
        // Algebraically x / r + (1 - 1/r) * 50 equals 50 + (x - 50) / r, a scale about 50. For a
        // 1600x900 frame r is 1.3333, so 40 maps to 42.5 and 50 stays 50. For an 800x600 frame r
        // is 1 and points are unchanged.
        final float offset = (1.0F - (1.0F / aspectRatio)) / 2.0F * 100.0F;

        return new Geometry.Point((a * 1.0F) / aspectRatio + offset, (b * 1.0F) / aspectRatio + offset);
    }

    /**
     * Unknown names are logged as a warning and otherwise ignored.
     */
    public final void dispatchCommand(final String command, final String content) {
        final SessionCallback handler = commandHandlers.get(command);
        if (handler != null) {
            handler.invoke(this, content);
            return;
        }
        AppLog.warnFormatted(this, "Unknown command received. [command = '%s'; content = '%s']",
                new Object[]{command, content});
    }

    /**
     * Synchronized on this, the same monitor the setters use, so a flag change made on another
     * thread is seen.
     */
    public final synchronized boolean getTrackingActive() {
        return trackingActive;
    }

    public final synchronized boolean getLivePointerOn() {
        return livePointerOn;
    }

    /**
     * Serializes a flat shape into the JSON that jsonToShape reads. It returns null for a null
     * shape or one whose type cannot be determined.
     */
    public final JSONObject shapeToJson(final BaseShape shape1) {
        if (shape1 == null) {
            return null;
        }

        // The instanceof checks are tried in order, so a shape matching more than one class gets
        // the name of the first match.
        final boolean isArrow = shape1 instanceof FlatArrow;
        String s = null;
        if (isArrow) {
            s = "arrow";
        } else if (shape1 instanceof FlatImage) {
            final FlatImage image = (FlatImage) shape1;
            // A label image's type is its text, which keeps numbered labels round-tripping as
            // digit strings.
            final Label label = (Label) Utilities.b(Label.class, image.getImageSource());
            if (label != null) {
                s = label.getText();
            } else {
                // An image whose resourceId is in none of these branches leaves s null, and the
                // method then logs and returns null.
                final int resourceId = image.resourceId;
                if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots_on_image) {
                    s = "alarmboots";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection_on_image) {
                    s = "alarmearprotection";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection_on_image) {
                    s = "alarmeyeprotection";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves_on_image) {
                    s = "alarmgloves";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful_on_image) {
                    s = "alarmharmful";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic_on_image) {
                    s = "alarmtoxic";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1_on_image) {
                    s = "alarmdanger1";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2_on_image) {
                    s = "alarmdanger2";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling_on_image) {
                    s = "alarmfalling";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable_on_image) {
                    s = "alarmflammable";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage_on_image) {
                    s = "alarmhighvoltage";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface_on_image) {
                    s = "alarmhotsurface";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping_on_image) {
                    s = "alarmtripping";
                } else if (resourceId == R.drawable.assistance_drawing_arrow_spinning_clockwise) {
                    s = "spinarrowright";
                } else if (resourceId == R.drawable.assistance_drawing_arrow_spinning_counterclockwise) {
                    s = "spinarrowleft";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark_on_image) {
                    s = "?";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_shape_v_on_image) {
                    s = "v";
                } else if (resourceId == R.drawable.assistance_toolbar_button_drawing_tool_shape_x_on_image) {
                    s = "x";
                }
            }
        } else if (shape1 instanceof FlatLine) {
            s = "line";
        } else if (shape1 instanceof LivePointerShape) {
            s = "livepointeron";
        } else if (shape1 instanceof OvalShape) {
            s = "oval";
        } else if (shape1 instanceof PointShape) {
            if (shape1 instanceof FlatBlink) {
                s = "blink";
            } else if (shape1 instanceof MarkShape) {
                s = "mark";
            }
        } else if (shape1 instanceof RectShape2) {
            s = "rect";
        } else if (shape1 instanceof TextShape) {
            s = "text";
        }

        if (s == null) {
            AppLog.errorFormatted(this, "Failed to convert shape to JSON object: missing type parameter. [shape = '%s']",
                    new Object[]{AppLog.tagOf(shape1)});
            return null;
        }

        // Text shapes send their stroke color in place of the fill color.
        Integer rawFillColor = shape1.getRawFillColor();
        String text = null;
        ArrayList targetPoints = new ArrayList();

        // The target is always the first point, and each type may add more after it.
        targetPoints.add(shape1.getTarget());
        if (isArrow) {
            targetPoints.add(((FlatArrow) shape1).getTipTarget());
        } else if (shape1 instanceof FlatBoundedShape) {
            // Bounded shapes add the bottom-right of their target bounds as the second point.
            final Geometry.Rect corner = ((FlatBoundedShape) shape1).getTargetBounds();
            targetPoints.add(BaseShape.bottomRight(corner.getOrigin(), corner.getSize()));
        } else if (shape1 instanceof FlatLine) {
            Utilities.o(targetPoints, ((FlatLine) shape1).getTargetPoints());
        } else if (shape1 instanceof LivePointerShape) {
            // The target is added twice, so a live pointer sends two points like the other
            // two-point types.
            targetPoints.add(shape1.getTarget());

            final Annotation annotation = (LivePointerShape) shape1;
            // Converting a live pointer registers it again in livePointers. cancelDrawing removes
            // it a second time after conversion for this reason.
            synchronized (livePointers) {
                ((Map) livePointers).put(annotation.id, annotation);
            }
        } else if (shape1 instanceof TextShape) {
            rawFillColor = shape1.getRawStrokeColor();
            text = ((TextShape) shape1).getText();
        }

        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putSafely(jsonObject, "anchor3D", point3DToJson(shape1.getPosition3D()));
        JsonUtils.putSafely(jsonObject, "color", ColorUtils.toHex(rawFillColor));
        JsonUtils.putSafely(jsonObject, "id", shape1.id);

        // Attached shapes have their points mapped through toScreenPoint, while detached ones keep
        // their coordinates unchanged.
        if (!shape1.isDetached()) {
            final ArrayList arrayList = new ArrayList(targetPoints.size());
            final Iterator iterator = targetPoints.iterator();
            while (iterator.hasNext()) {
                final Geometry.Point point = (Geometry.Point) iterator.next();
                final Geometry.Point screenPoint = toScreenPoint(point);
                arrayList.add(screenPoint);
            }
            targetPoints = arrayList;
        }

        // Null points are dropped, so the array can be shorter than targetPoints.
        final JSONArray jsonArray = new JSONArray();
        final Iterator iterator = targetPoints.iterator();
        while (iterator.hasNext()) {
            final Geometry.Point point = (Geometry.Point) iterator.next();
            final JSONObject point2DToJsonObj = pointToJson(point);
            if (point2DToJsonObj != null) {
                jsonArray.put(point2DToJsonObj);
            }
        }
        JsonUtils.putSafely(jsonObject, "points", jsonArray);
        JsonUtils.putSafely(jsonObject, "text", text);
        JsonUtils.putSafely(jsonObject, "type", s);

        return jsonObject;
    }

    /**
     * Builds a model shape from a received drawing. A missing id, type or points array, or an
     * unsupported type, is logged and gives null.
     */
    public final ShapeWithRef jsonToModelShape(final JSONObject jsonObject) {
        final String id = JsonUtils.getStringOrDefault(jsonObject, "id", null);
        if (id == null) {
            AppLog.errorFormatted(this, "Failed to convert JSON object to model shape: missing identifier. [jsonObject = '%s']",
                    new Object[]{jsonObject});
            return null;
        }

        String type = JsonUtils.getStringOrDefault(jsonObject, "type", null);
        // Lowercasing makes "Arrow" and "arrow" equivalent. Digit strings are unaffected.
        if (type != null) type = type.toLowerCase();
        if (type == null) {
            AppLog.errorFormatted(this, "Failed to convert JSON object to model shape: missing type. [jsonObject = '%s']",
                    new Object[]{jsonObject});
            return null;
        }

        final ArrayList points = jsonToPoints(JsonUtils.getArrayOrNull("points", jsonObject));
        if (points == null) {
            AppLog.errorFormatted(this, "Failed to convert JSON object to model shape: missing points. [jsonObject = '%s']",
                    new Object[]{jsonObject});
            return null;
        }

        // Color and text are read once for every type, even though only some cases use them.
        final Integer color = ColorUtils.parseHex(JsonUtils.getStringOrDefault(jsonObject, "color", null));
        final String text = JsonUtils.getStringOrDefault(jsonObject, "text", null);
        ShapeWithRef shapeWithRef = null;

        // Numbered labels and the v, x and ? marks become LayerShape with selector 0, while the
        // alarms and spinning arrows become IconShape with selector 1. All of them are skipped
        // when the activity is gone.
        if (TextUtils.isDigitsOnly(type)) {
            final int parseInt = Integer.parseInt(type);
            final AssistanceView activity = getActivity();
            if (activity != null) {
                shapeWithRef = (LayerShape) Utilities.j(computeRect(points),
                        new ShapeHitBlock(this, activity, parseInt, id, 0));
            }
        } else {
            switch (type) {
                case "spinarrowright":
                case "spinarrowleft":
                case "alarmhotsurface":
                case "alarmharmful":
                case "alarmboots":
                case "alarmtoxic":
                case "alarmdanger1":
                case "alarmdanger2":
                case "alarmearprotection":
                case "alarmflammable":
                case "alarmhighvoltage":
                case "alarmgloves":
                case "alarmeyeprotection":
                case "alarmfalling":
                case "alarmtripping": {
                    final Integer iconResource = getShapeIconRes(type);
                    if (iconResource != null) {
                        final int intValue = iconResource;
                        final AssistanceView activity = getActivity();
                        if (activity != null) {
                            shapeWithRef = (IconShape) Utilities.j(computeRect(points),
                                    new ShapeHitBlock(this, activity, intValue, id, 1));
                        }
                    }
                    break;
                }
                case "?":
                case "v":
                case "x": {
                    final Integer iconResource = getShapeIconRes(type);
                    if (iconResource != null) {
                        final int intValue = iconResource;
                        final AssistanceView activity = getActivity();
                        if (activity != null) {
                            shapeWithRef = (LayerShape) Utilities.j(computeRect(points),
                                    new ShapeHitBlock(this, activity, intValue, id, 0));
                        }
                    }
                    break;
                }
                // Incoming points are percentages. Each one is converted through the current
                // display rect before the activity builds a model from them.
                case "line": {
                    if (points.size() < 2) break;
                    final AssistanceView activity = getActivity();
                    if (activity == null) break;
                    final WebRtcActivity webRtcActivity = (WebRtcActivity) activity;
                    final Geometry.Rect rect = webRtcActivity.getDisplayRect();
                    final ArrayList percentPoints = new ArrayList(points.size());
                    final Iterator iterator = points.iterator();
                    while (iterator.hasNext()) {
                        percentPoints.add(BaseShape.fromPercent((Geometry.Point) iterator.next(), rect));
                    }
                    final DrawingCommand model = webRtcActivity.createShapeFromPoints(percentPoints);
                    if (model != null) {
                        shapeWithRef = new ToolShape(id, 1);
                        shapeWithRef.command = model;
                    }
                    break;
                }
                case "mark": {
                    if (points.isEmpty()) break;
                    final AssistanceView activity = getActivity();
                    if (activity == null) break;
                    final WebRtcActivity webRtcActivity = (WebRtcActivity) activity;
                    final Geometry.Rect rect = webRtcActivity.getDisplayRect();
                    final DrawingCommand model = webRtcActivity.findShapeAt(
                            BaseShape.fromPercent((Geometry.Point) (points.get(0)), rect));
                    if (model != null) {
                        shapeWithRef = new ToolShape(id, 2);
                        shapeWithRef.command = model;
                    }
                    break;
                }
                // Needs a model stored earlier by respondAnchor3Drequest. takeShapeModel removes
                // it, so a second text message for the same ID produces nothing.
                case "text": {
                    if (TextUtils.isEmpty(text)) break;
                    final DrawingCommand shapeModel = takeShapeModel(id);
                    if (shapeModel == null) break;
                    final AssistanceView activity = getActivity();
                    if (activity == null) break;
                    // The color is applied here, which is why LabelShape is excluded from the
                    // color override below.
                    final DrawingCommand model = activity.updateShapeLabel(shapeModel, text, color);
                    if (model != null) {
                        shapeWithRef = new LabelShape(id);
                        shapeWithRef.command = model;
                    }
                    break;
                }
                // Both the tail and the tip are converted from percentages, and the activity looks
                // for an existing model between them.
                case "arrow": {
                    if (points.size() < 2) break;
                    final AssistanceView activity = getActivity();
                    if (activity == null) break;
                    final WebRtcActivity webRtcActivity = (WebRtcActivity) activity;
                    final Geometry.Rect rect = webRtcActivity.getDisplayRect();
                    final DrawingCommand model = webRtcActivity.findShapeBetween(
                            BaseShape.fromPercent((Geometry.Point) (points.get(0)), rect),
                            BaseShape.fromPercent((Geometry.Point) (points.get(1)), rect));
                    if (model != null) {
                        shapeWithRef = new ToolShape(id, 0);
                        shapeWithRef.command = model;
                    }
                    break;
                }
                // Only the first point is used to find a nearby model.
                case "blink": {
                    if (points.isEmpty()) break;
                    final AssistanceView activity = getActivity();
                    if (activity == null) break;
                    final WebRtcActivity webRtcActivity = (WebRtcActivity) activity;
                    final Geometry.Rect rect = webRtcActivity.getDisplayRect();
                    final DrawingCommand model = webRtcActivity.findShapeNear(
                            BaseShape.fromPercent((Geometry.Point) (points.get(0)), rect));
                    if (model != null) {
                        shapeWithRef = new StrokeShape(id);
                        shapeWithRef.command = model;
                    }
                    break;
                }
                default:
                    AppLog.errorFormatted(this, "Failed to convert JSON object to model shape: unsupported type. [type = '%s']",
                            new Object[]{type});
                    break;
            }
        }

        if (shapeWithRef != null) {
            // The received color overrides the model's trackable color. Labels are excluded
            // because they already got it, and alarm icons return early so they keep their own
            // colors, while spinning-arrow icons are still recolored.
            if ((color != null) && !(shapeWithRef instanceof LabelShape)) {
                // Alarm icons keep their own colors.
                if (shapeWithRef instanceof IconShape) {
                    switch (type) {
                        case "alarmhotsurface":
                        case "alarmharmful":
                        case "alarmboots":
                        case "alarmtoxic":
                        case "alarmdanger1":
                        case "alarmdanger2":
                        case "alarmearprotection":
                        case "alarmflammable":
                        case "alarmhighvoltage":
                        case "alarmgloves":
                        case "alarmeyeprotection":
                        case "alarmfalling":
                        case "alarmtripping":
                            return shapeWithRef;
                        default:
                            break;
                    }
                }

                final DrawingCommand command = shapeWithRef.command;
                if (command != null) InputManager.overrideTrackableColor(command.trackableId, color);
            }

            return shapeWithRef;
        }

        return null;
    }

    /**
     * Removes and returns the completion in one locked step. It returns null when none is pending
     * or when another reply has already taken it.
     */
    public final Blocks.Completion takePendingAnchor(final String shapeId) {
        final Blocks.Completion<Geometry.Point3D> completion;
        synchronized (pendingAnchors) {
            completion = pendingAnchors.get(shapeId);
            if (completion != null) {
                pendingAnchors.remove(shapeId);
            }
        }

        return completion;
    }

    /**
     * Removes and returns the stored model, or null. The main-thread call is posted while the lock
     * is held, before the lookup.
     */
    public final DrawingCommand takeShapeModel(final String shapeId) {
        final DrawingCommand shapeModel;
        synchronized (shapeModels) {
            MainThreadHandlers.runOnMainThread(new DeferredCallRunnable(this, shapeId, 2));

            shapeModel = shapeModels.get(shapeId);
            if (shapeModel != null) {
                shapeModels.remove(shapeId);
            }
        }

        return shapeModel;
    }

    /**
     * Returns null when no pointer is registered under that ID.
     */
    public final LivePointerShape removeLivePointer(final String shapeId) {
        synchronized (livePointers) {
            return livePointers.remove(shapeId);
        }
    }

    public final void removeObserver(final WebRtcActivity activity) {
        observers.h(activity);
    }

    /**
     * A null matrix sends an empty object, the same signal handleArTracking turns into a transform
     * reset on the receiving side.
     */
    public final void sendArTracking(final float[] tmat, final Float fov) {
        if (tmat == null) {
            sendCommand("artracking", new JSONObject(), true);
            return;
        }

        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("width", (float) InputManager.getDisplayWidth());
            jsonObject.put("height", (float) InputManager.getDisplayHeight());
            // 800 by 600 is 4:3, the ratio for which toScreenPoint leaves points unchanged.
            jsonObject.put("framewidth", 800.0);
            jsonObject.put("frameheight", 600.0);
            // A null fov is sent as 1.0.
            jsonObject.put("fov", (fov == null) ? 1.0F : fov.floatValue());

            final JSONArray jsonArr = new JSONArray();
            for (final float f : tmat) jsonArr.put(f);
            jsonObject.put("tmat", jsonArr);

            sendCommand("artracking", jsonObject, true);
        } catch (final JSONException ignored) {
            AppLog.errorTagged(this, "Failed to prepare JSON object for AR tracking command.");
        }
    }

    /**
     * Sends with no delay. When the activity is gone, the command is silently dropped.
     */
    public final void sendCommand(final String command, final Object content, final boolean skipFilter) {
        final AssistanceView activity = getActivity();
        if (activity != null) {
            ((WebRtcActivity) activity).dispatchDelayed(command, content, skipFilter, 0L);
        }
    }

    /**
     * With the live pointer off, everything is cleared. With it on, a matching live pointer is
     * switched off by ID, and any other case clears the single given shape ID.
     */
    public final void cancelDrawing(final String shapeId) {
        if (!getLivePointerOn()) {
            sendCommand("drawclear", Boolean.TRUE, false);
            return;
        }

        if (shapeId != null) {
            final LivePointerShape pointer = removeLivePointer(shapeId);
            if (pointer != null) {
                final JSONObject jsonObject = shapeToJson(pointer);
                // shapeToJson put the pointer back into livePointers, so it is removed again to
                // keep it unregistered.
                removeLivePointer(pointer.id);
                if (jsonObject != null) {
                    // The type is overwritten so that the peer turns the pointer off instead of
                    // drawing it.
                    JsonUtils.putSafely(jsonObject, "type", "livepointeroff");

                    sendCommand("drawshape", jsonObject.toString(), true);
                }
                return;
            }
        }

        // Reached when no live pointer matches the ID, including a null shapeId.
        final JSONObject jsonObject2 = new JSONObject();
        JsonUtils.putSafely(jsonObject2, "shapeid", shapeId);

        sendCommand("drawclear", jsonObject2.toString(), false);
    }

    /**
     * With the live pointer on, any shape is sent as full shape JSON. With it off, only blinks,
     * lines and marks have a format, and other shapes send nothing.
     */
    public final void sendShape(final BaseShape shape, final String command) {
        Object content;
        if (getLivePointerOn()) {
            final JSONObject jsonObject2 = shapeToJson(shape);
            content = JsonUtils.toJsonString(jsonObject2);
        } else if (shape instanceof FlatBlink) {
            final FlatBlink flatBlink = (FlatBlink) shape;
            final JSONObject jsonObject3 = pointShapeToJson(flatBlink);
            content = jsonObject3.toString();
        } else if (shape instanceof FlatLine) {
            final FlatLine flatLine = (FlatLine) shape;
            final String hexColor = ColorUtils.toHex(flatLine.getRawFillColor());

            final List plist = flatLine.getTargetPoints();
            final JSONArray jsonArray = new JSONArray();

            // Consecutive points become segments. Three points p0, p1, p2 give two objects, p0 to
            // p1 and p1 to p2, and fewer than two points give an empty array.
            final int psize = plist.size();
            if (psize > 1) {
                Geometry.Point psrc = (Geometry.Point) (plist.get(0));
                Geometry.Point pdst;
                for (int i = 1; i < psize; ++i) {
                    pdst = (Geometry.Point) (plist.get(i));
                    final JSONObject jsonObject4 = new JSONObject();
                    JsonUtils.putSafely(jsonObject4, "x1", psrc.getX());
                    JsonUtils.putSafely(jsonObject4, "y1", psrc.getY());
                    JsonUtils.putSafely(jsonObject4, "x2", pdst.getX());
                    JsonUtils.putSafely(jsonObject4, "y2", pdst.getY());
                    JsonUtils.putSafely(jsonObject4, "color", hexColor);
                    jsonArray.put(jsonObject4);
                    psrc = pdst;
                }
            }

            content = jsonArray;
        } else if (shape instanceof MarkShape) {
            final MarkShape markShape = (MarkShape) shape;
            final JSONObject jsonObject5 = pointShapeToJson(markShape);
            content = jsonObject5.toString();
        } else {
            content = null;
        }

        // Null content sends nothing.
        if (content != null) {
            if (!(shape instanceof LivePointerShape)) {
                sendCommand(command, content, false);
            } else {
                final AssistanceView activity = getActivity();
                if (activity != null) {
                    final WebRtcActivity webRtcActivity = (WebRtcActivity) activity;
                    // Live pointers are sent after 200 ms with the skip flag set, instead of the
                    // immediate unflagged path that other shapes use.
                    webRtcActivity.dispatchDelayed(command, content, true, 200L);
                }
            }
        }
    }

    /**
     * The point is converted with toScreenPoint before it is sent, so the peer receives it in the
     * rescaled frame.
     */
    public final void requestAnchor3D(final String shapeId, final Geometry.Point point) {
        MainThreadHandlers.runOnMainThread(new DeferredCallRunnable(this, shapeId, 3));

        final JSONObject jsonObj = new JSONObject();
        JsonUtils.putSafely(jsonObj, "shapeid", shapeId);

        final Geometry.Point screenPoint = toScreenPoint(point);
        final JSONObject point2DObject = pointToJson(screenPoint);
        JsonUtils.putSafely(jsonObj, "point", point2DObject);

        sendCommand("aranchor3drequest", jsonObj.toString(), false);
    }

    /**
     * Registers the completion before sending, so a fast reply already finds it. A second request
     * with the same ID replaces the earlier completion.
     */
    public final void requestAnchor3DCallback(final String shapeId, final Geometry.Point point, final Blocks.Completion completion) {
        synchronized (pendingAnchors) {
            pendingAnchors.put(shapeId, completion);
        }

        requestAnchor3D(shapeId, point);
    }

    /**
     * Version 2 counterpart: the reply only signals success or an error, and carries no point.
     */
    public final void requestAnchor3DAck(final String shapeId, final Geometry.Point point, final Blocks.SimpleCompletion completion) {
        synchronized (pendingCompletions) {
            pendingCompletions.put(shapeId, completion);
        }

        requestAnchor3D(shapeId, point);
    }

    /**
     * Version 1 reply carrying the 3D point. A null point gives a null point object.
     */
    public final void sendAnchor3DResponse(final String shapeId, final Geometry.Point3D point) {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putSafely(jsonObject, "arv", "1");
        JsonUtils.putSafely(jsonObject, "shapeid", shapeId);
        JsonUtils.putSafely(jsonObject, "point", point3DToJson(point));

        sendCommand("aranchor3dresponse", jsonObject.toString(), false);
    }

    /**
     * Version 2 failure reply, always with error code 1 and the given text.
     */
    public final void sendAnchor3DError(final String shapeId, final String s) {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putSafely(jsonObject, "arv", "2");
        JsonUtils.putSafely(jsonObject, "shapeid", shapeId);
        JsonUtils.putSafely(jsonObject, "success", Boolean.FALSE);
        JsonUtils.putSafely(jsonObject, "errorcode", 1);
        JsonUtils.putSafely(jsonObject, "errortext", s);

        sendCommand("aranchor3dresponse", jsonObject.toString(), false);
    }

    /**
     * Content is passed as a JSONObject, not a string, unlike the anchor replies.
     */
    public final void sendPositionError(final int errorCode, final String errorMessage) {
        final JSONObject jsonObj = new JSONObject();
        JsonUtils.putSafely(jsonObj, "success", Boolean.FALSE);
        JsonUtils.putSafely(jsonObj, "errorcode", errorCode);
        JsonUtils.putSafely(jsonObj, "errortext", errorMessage);

        sendCommand("position", jsonObj, false);
    }

    /**
     * The error fields are added only on failure, so a successful result carries just success
     * true.
     */
    public final void sendArModeResult(final int errorCode, final String errorMessage, final boolean success) {
        final JSONObject jsonObj = new JSONObject();
        JsonUtils.putSafely(jsonObj, "success", success);
        if (!success) {
            JsonUtils.putSafely(jsonObj, "errorcode", errorCode);
            JsonUtils.putSafely(jsonObj, "errortext", errorMessage);
        }

        sendCommand("armoderesult", jsonObj, false);
    }

    /**
     * Same shape as sendArModeResult, sent under sharephotoresult.
     */
    public final void sendSharePhotoResult(final int errorCode, final String errorMessage, final boolean success) {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putSafely(jsonObject, "success", success);
        if (!success) {
            JsonUtils.putSafely(jsonObject, "errorcode", errorCode);
            JsonUtils.putSafely(jsonObject, "errortext", errorMessage);
        }

        sendCommand("sharephotoresult", jsonObject, false);
    }

    /**
     * Each setter is synchronized on this, pairing with the synchronized getters.
     */
    public final synchronized void setTrackingActive(final boolean trackingActive) {
        this.trackingActive = trackingActive;
    }

    public final synchronized void setLivePointerOn(final boolean livePointerOn) {
        this.livePointerOn = livePointerOn;
    }

    public final synchronized void setSessionActive(final boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    /**
     * Fixed prefix for this class's log messages.
     */
    @Override
    public final String getLogTagPrefix() {
        return "AssistanceProtocolHandler";
    }
}
