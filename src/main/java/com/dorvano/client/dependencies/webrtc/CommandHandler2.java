/*
 * Turns text commands from the remote side of an assistance session into local actions, with kind
 * choosing the handler. The payload is parsed as a boolean, a float, a word or JSON, as that
 * handler needs. Most handlers fetch the session's activity first and do nothing when it is null,
 * and those that draw cast it to WebRtcActivity and add a shape. The AR handlers branch on
 * getTrackingActive: while tracking they build model shapes or move an anchor inside the drawing
 * rect, otherwise they build flat shapes or set an anchor inside the drawing bounds. Replies go
 * back through the session handler's send methods.
 */
package com.dorvano.client.dependencies.webrtc;

import annotations.Annotation;
import models.ShapeWithRef;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.device.ColorUtils;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import app.dispatch.ConnectTask;
import app.geometry.Point2;
import app.geometry.Segment;

import android.text.TextUtils;

import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatLine;
import com.dorvano.assistance.drawings.shapes.flat.MarkShape;
import com.dorvano.client.dependencies.webrtc.activities.CallActionRunnable2;
import com.dorvano.client.dependencies.webrtc.activities.SpeechResultTask;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shapes.ElementIds;

public final class CommandHandler2 implements SessionCallback {

    /**
     * Fixed per instance. Values 0 to 13 have their own handler, and any other value runs
     * handleArDrawShapeRequest.
     */
    public final int kind;
    public CommandHandler2(int kind) { this.kind = kind; }

    @Override
    public final void invoke(AssistanceProtocolHandler session, String value) {
        switch (this.kind) {
            case 0:
                handleFlagCommand(session, value);
                return;
            case 1:
                handleViewportRatio(session, value);
                return;
            case 2:
                handleConnectionQuality(session, value);
                return;
            case 3:
                handleLines(session, value);
                return;
            case 4:
                handleDispatched(session, value);
                return;
            case 5:
                handleIgnoredFloat(session, value);
                return;
            case 6:
                handleSize(session, value);
                return;
            case 7:
                handleFloatValue(session, value);
                return;
            case 8:
                handleButtonState(session, value);
                return;
            case 9:
                handleMark(session, value);
                return;
            case 10:
                handleDrawShape(session, value);
                return;
            case 11:
                handleArDrawShape(session, value);
                return;
            case 12:
                handleAnchor3DRequest(session, value);
                return;
            case 13:
                handleAnchor3DResponse(session, value);
                return;
            default:
                handleArDrawShapeRequest(session, value);
        }
    }

    private void handleFlagCommand(AssistanceProtocolHandler sessionHandler, String str) {
        AssistanceView host = sessionHandler.getActivity();
        if (host != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, and every other
            // string, null included, gives false.
            host.setEnabledFlag(Boolean.parseBoolean(str));
        }
    }

    private void handleViewportRatio(AssistanceProtocolHandler sessionHandler, String str) {
        // A payload that is not a number throws NumberFormatException here. The ratio is only
        // logged, and %g prints 1.5 as 1.50000.
        float parseFloat = Float.parseFloat(str);
        AppLog.debugTagged(sessionHandler, String.format(Locale.US, "Remote viewport ratio changed. [ratio = '%g']", Float.valueOf(parseFloat)));
    }

    private void handleConnectionQuality(AssistanceProtocolHandler sessionHandler, String connectionQualityString) {
        ConnectionQuality connectionQuality;
        // The payload is lowercased before comparison, so "GOOD" and "good" both match a constant
        // labelled "good", but a label containing capitals can never match. With no match the
        // method ends and no event is raised.
        String lowerCase = connectionQualityString.toLowerCase();
        ConnectionQuality[] values = ConnectionQuality.values();
        int length = values.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                connectionQuality = null;
                break;
            }
            ConnectionQuality connectionQuality2 = values[i];
            if (TextUtils.equals(lowerCase, connectionQuality2.label)) {
                connectionQuality = connectionQuality2;
                break;
            }
            i++;
        }
        if (connectionQuality != null) {
            AssistanceProtocolHandler.onAssistanceEvent(sessionHandler, connectionQuality);
        }
    }

    private void handleLines(AssistanceProtocolHandler sessionHandler, String str) {
        int i;
        AssistanceView host = sessionHandler.getActivity();
        if (host != null) {
            // Expects a JSON array of objects with x1, y1, x2, y2 and color. A payload that is not
            // an array adds nothing, and entries that are not objects are skipped.
            JSONArray array = JsonUtils.parseArray(str);
            if (array != null) {
                for (i = 0; i < array.length(); i++) {
                    JSONObject objectAtOrNull = JsonUtils.getObjectAtOrNull(array, i);
                    Segment parseColoredLine = null;
                    if (objectAtOrNull != null) {
                        float x1 = JsonUtils.optDoubleOrDefault("x1", objectAtOrNull).floatValue();
                        float y1 = JsonUtils.optDoubleOrDefault("y1", objectAtOrNull).floatValue();
                        float x2 = JsonUtils.optDoubleOrDefault("x2", objectAtOrNull).floatValue();
                        float y2 = JsonUtils.optDoubleOrDefault("y2", objectAtOrNull).floatValue();
                        parseColoredLine = new Segment(x1, y1, x2, y2);
                        parseColoredLine.tag = ColorUtils.parseHex(JsonUtils.getStringOrDefault(objectAtOrNull, "color", null));
                    }
                    if (parseColoredLine != null) {
                        Geometry.Point[] points = new Geometry.Point[2];
                        Point2 start = parseColoredLine.start;
                        Point2 end = parseColoredLine.end;
                        // Each entry becomes its own FlatLine with a fresh id. For example,
                        // {x1:0.1, y1:0.2, x2:0.5, y2:0.6} gives target points (0.1, 0.2) and
                        // (0.5, 0.6).
                        FlatLine line = new FlatLine(ElementIds.newId());
                        line.setFillColor(parseColoredLine.tag);
                        points[0] = new Geometry.Point(start.x, start.y);
                        points[1] = new Geometry.Point(end.x, end.y);
                        line.setTargetPoints(Arrays.asList(points), true);
                        ((WebRtcActivity) host).addShape(line);
                    }
                }
            }
        }
    }

    private void handleDispatched(AssistanceProtocolHandler sessionHandler, String str) {
        // The raw payload and the session go unparsed into a BlockDispatcher of kind 6. Unlike
        // most handlers, this one does not check the activity for null first.
        Utilities.i(sessionHandler.getActivity(), new BlockDispatcher(sessionHandler, 6, str), null);
    }

    private void handleIgnoredFloat(AssistanceProtocolHandler sessionHandler, String str) {
        if (sessionHandler.getActivity() != null) {
            float parseFloat = Float.parseFloat(str);
        }
    }

    private void handleSize(AssistanceProtocolHandler sessionHandler, String str) {
        if (sessionHandler.getActivity() != null) {
            JSONObject parseObject = JsonUtils.parseObject(str);
            if (parseObject != null) {
                JsonUtils.optIntOrDefault("width", parseObject);
                JsonUtils.optIntOrDefault("height", parseObject);
            }
        }
    }

    private void handleFloatValue(AssistanceProtocolHandler sessionHandler, String str) {
        AssistanceView host = sessionHandler.getActivity();
        // The number is parsed only when an activity exists, so a bad payload throws only then.
        // The host must be a WebRtcActivity or the cast fails.
        if (host != null) {
            ((WebRtcActivity) host).applyRemoteValue(Float.parseFloat(str));
        }
    }

    private void handleButtonState(AssistanceProtocolHandler sessionHandler, String str) {
        AssistanceView host = sessionHandler.getActivity();
        if (host != null) {
            // Only the exact string "down" counts as pressed, so "DOWN", "up" and anything else
            // give false. The action is posted to the main thread through CallActionRunnable2 of
            // kind 1.
            boolean down = str.equals("down");
            WebRtcActivity activity = (WebRtcActivity) host;
            MainThreadHandlers.post(new CallActionRunnable2(activity, down, 1));
        }
    }

    private void handleMark(AssistanceProtocolHandler sessionHandler, String str) {
        AssistanceView host = sessionHandler.getActivity();
        if (host != null) {
            JSONObject parseObject = JsonUtils.parseObject(str);
            if (parseObject != null) {
                // The point's colour tag sets the mark's fill, and its x and y become the mark's
                // target. The result is used without a null check.
                Point2 parseColoredPoint = AssistanceProtocolHandler.jsonToColoredPoint(parseObject);
                MarkShape mark = new MarkShape("MARK");
                mark.setFillColor(parseColoredPoint.tag);
                mark.setTarget(new Geometry.Point(parseColoredPoint.x, parseColoredPoint.y), true);
                ((WebRtcActivity) host).addShape(mark);
            }
        }
    }

    private void handleDrawShape(AssistanceProtocolHandler sessionHandler, String str) {
        BaseShape jsonToBasicShape;
        AssistanceView host = sessionHandler.getActivity();
        if (host != null) {
            JSONObject parseObject = JsonUtils.parseObject(str);
            if (parseObject != null) {
                String stringOrDefault = JsonUtils.getStringOrDefault(parseObject, "type", null);
                if (stringOrDefault != null) {
                    // The type is lowercased, so "LivePointerOff" reaches the pointer-removal
                    // case, and a missing type ends the method silently.
                    String lowerCase = stringOrDefault.toLowerCase();
                    if(lowerCase.equals("livepointeroff")) {
                        String stringOrDefault2 = JsonUtils.getStringOrDefault(parseObject, "id", null);
                        if (stringOrDefault2 != null) {
                            // The pointer is removed from the session handler first, and then
                            // SpeechResultTask of kind 2 runs on the UI thread with the same id.
                            // An entry without an id is ignored.
                            sessionHandler.removeLivePointer(stringOrDefault2);
                            ((WebRtcActivity) host).runOnUiThread(new SpeechResultTask((WebRtcActivity) host, stringOrDefault2, 2));
                        }
                    } else {
                        // Every other type goes through jsonToShape, and a null result is logged
                        // with the JSON instead of being drawn.
                        jsonToBasicShape = sessionHandler.jsonToShape(lowerCase, parseObject);
                        if (jsonToBasicShape == null) {
                            AppLog.errorFormatted(sessionHandler, "Received corrupted shape. [command = '%s'; jsonObject = '%s']", new Object[]{"drawshape", parseObject.toString()});
                        } else {
                            ((WebRtcActivity) host).addShape(jsonToBasicShape);
                        }
                    }
                }
            }
        }
    }

    private void handleArDrawShape(final AssistanceProtocolHandler sessionHandler, final String str) {
        BaseShape basicShape;
        // Parsing happens before the activity is checked, so malformed JSON is logged even when no
        // activity exists.
        final JSONObject jSONObject = JsonUtils.parseObject(str);
        if (jSONObject == null) {
            AppLog.errorFormatted(sessionHandler, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"ardrawshape", str});
        } else if (sessionHandler.getTrackingActive()) {
            final AssistanceView host3 = sessionHandler.getActivity();
            if (host3 != null) {
                final ShapeWithRef jsonToModelShape = sessionHandler.jsonToModelShape(jSONObject);
                if (jsonToModelShape != null) {
                    ((WebRtcActivity) host3).addShape(jsonToModelShape);
                } else {
                    AppLog.errorFormatted(sessionHandler, "Received corrupted shape. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshape", jSONObject});
                }
            }
        } else {
            final AssistanceView host4 = sessionHandler.getActivity();
            if (host4 != null) {
                String stringOrDefault4 = JsonUtils.getStringOrDefault(jSONObject, "type", null);
                if (stringOrDefault4 != null) {
                    basicShape = sessionHandler.jsonToShape(stringOrDefault4.toLowerCase(), jSONObject);
                } else {
                    basicShape = null;
                }
                if (basicShape != null) {
                    ((WebRtcActivity) host4).addShape(basicShape);
                } else {
                    AppLog.errorFormatted(sessionHandler, "Received corrupted shape. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshape", jSONObject});
                }
            }
        }
    }

    private void handleAnchor3DRequest(AssistanceProtocolHandler sessionHandler, String str) {
        WeakReference weakReference;
        JSONObject parseObject = JsonUtils.parseObject(str);
        if (parseObject == null) {
            AppLog.errorFormatted(sessionHandler, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"aranchor3drequest", str});
            return;
        }
        // Every reply names the shape by this id, so without it the request is only logged.
        final String stringOrDefault = JsonUtils.getStringOrDefault(parseObject, "shapeid", null);
        if (stringOrDefault == null) {
            AppLog.errorFormatted(sessionHandler, "Missing shape ID. [command = '%s'; content = '%s']", new Object[]{"aranchor3drequest", str});
            return;
        }
        // A missing "point" object is read as empty. A null point gets an error reply while
        // tracking, and otherwise a reply with a null anchor.
        Geometry.Point jsonToPoint = AssistanceProtocolHandler.jsonToPoint(JsonUtils.optJsonObjectOrEmpty("point", parseObject));
        if (jsonToPoint == null) {
            AppLog.errorFormatted(sessionHandler, "Missing shape anchor 2D. [command = '%s'; content = '%s']", new Object[]{"aranchor3drequest", str});
            if (sessionHandler.getTrackingActive()) {
                sessionHandler.sendAnchor3DError(stringOrDefault, "Missing shape anchor 2D.");
                return;
            } else {
                sessionHandler.sendAnchor3DResponse(stringOrDefault, null);
                return;
            }
        }
        // While tracking, the 2D point is scaled from percent into the drawing rect and the anchor
        // is moved, with WeakActionBlock and AnchorFailureBlock of kind 0 handling the outcome. A
        // null activity means no reply is sent.
        if (sessionHandler.getTrackingActive()) {
            final AssistanceView host2 = sessionHandler.getActivity();
            if (host2 != null) {
                Geometry.Rect drawingRect = ((WebRtcActivity) host2).getDrawingRect();
                // The completion blocks reach the handler only through a WeakReference, so a
                // pending anchor operation does not keep it reachable.
                weakReference = new WeakReference(sessionHandler);
                host2.moveAnchor(BaseShape.fromPercent(jsonToPoint, drawingRect), new Blocks.Completion(
                        new WeakActionBlock(weakReference, stringOrDefault, 0),
                        new AnchorFailureBlock(weakReference, stringOrDefault, jsonToPoint, 0)
                ));
                return;
            }
            return;
        }
        AssistanceView host3 = sessionHandler.getActivity();
        if (host3 != null) {
            // Without tracking, the point is scaled into the drawing bounds and set as the anchor,
            // with kind 1 blocks handling the outcome. Null bounds are logged instead, and the
            // reply carries a null anchor.
            final Geometry.Rect boardBounds = ((WebRtcActivity) host3).getDrawingBounds();
            if (boardBounds != null) {
                weakReference = new WeakReference(sessionHandler);
                host3.setAnchor(BaseShape.fromPercent(jsonToPoint, boardBounds), new Blocks.Completion(
                        new WeakActionBlock(weakReference, stringOrDefault, 1),
                        new AnchorFailureBlock(weakReference, stringOrDefault, jsonToPoint, 1)
                ));
                return;
            }
            AppLog.errorFormatted(sessionHandler, "Failed to convert point 2D to 3D: missing drawing bounds. [command = '%s'; shapeID = '%s'; anchor2D = '%s']", new Object[]{"aranchor3drequest", stringOrDefault, jsonToPoint});
            sessionHandler.sendAnchor3DResponse(stringOrDefault, null);
        }
    }

    private void handleAnchor3DResponse(AssistanceProtocolHandler sessionHandler, String str) {
        // The raw payload is passed unparsed, together with the session, to the handler's static
        // handleAnchor3DRequest.
        AssistanceProtocolHandler.handleAnchor3DRequest(sessionHandler, str);
    }

    private void handleArDrawShapeRequest(AssistanceProtocolHandler sessionHandler, String str) {
        String stringOrDefault;
        AssistanceView host;
        BaseShape baseShape;
        // While tracking, a request that arrives with no activity is neither parsed nor answered.
        if (sessionHandler.getTrackingActive()) {
            host = sessionHandler.getActivity();
            if (host != null) {
                JSONObject parseObject = JsonUtils.parseObject(str);
                if (parseObject == null) {
                    AppLog.errorFormatted(sessionHandler, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"ardrawshaperequest", str});
                    return;
                }
                Annotation jsonToModelShape = sessionHandler.jsonToModelShape(parseObject);
                if (jsonToModelShape != null) {
                    ((WebRtcActivity) host).addShape(jsonToModelShape);
                    String str2 = jsonToModelShape.id;
                    JSONObject jSONObject = new JSONObject();
                    // arv is sent as the string "2", while the errorcode in the negative reply is
                    // the number 1.
                    JsonUtils.putSafely(jSONObject, "arv", "2");
                    JsonUtils.putSafely(jSONObject, "id", str2);
                    JsonUtils.putSafely(jSONObject, "success", Boolean.TRUE);
                    sessionHandler.sendCommand("ardrawshaperesponse", jSONObject.toString(), false);
                    return;
                }
                // A failed conversion gets a negative reply only when the JSON carries an id;
                // without one it is only logged.
                AppLog.errorFormatted(sessionHandler, "Failed to convert JSON object to model shape. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshaperequest", parseObject});
                stringOrDefault = JsonUtils.getStringOrDefault(parseObject, "id", null);
                if (stringOrDefault != null) {
                    JSONObject jSONObject2 = new JSONObject();
                    JsonUtils.putSafely(jSONObject2, "arv", "2");
                    JsonUtils.putSafely(jSONObject2, "id", stringOrDefault);
                    JsonUtils.putSafely(jSONObject2, "success", Boolean.FALSE);
                    JsonUtils.putSafely(jSONObject2, "errorcode", 1);
                    JsonUtils.putSafely(jSONObject2, "errortext", "Received corrupted shape.");
                    sessionHandler.sendCommand("ardrawshaperesponse", jSONObject2.toString(), false);
                    return;
                }
                return;
            }
            return;
        }
        // Without tracking, the request is read as a flat shape by its lowercased type.
        host = sessionHandler.getActivity();
        if (host != null) {
            JSONObject jSONObject3 = JsonUtils.parseObject(str);
            if (jSONObject3 == null) {
                AppLog.errorFormatted(sessionHandler, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"ardrawshaperequest", str});
                return;
            }
            String stringOrDefault2 = JsonUtils.getStringOrDefault(jSONObject3, "type", null);
            if (stringOrDefault2 != null) {
                baseShape = sessionHandler.jsonToShape(stringOrDefault2.toLowerCase(), jSONObject3);
            } else {
                baseShape = null;
            }
            if (baseShape == null) {
                AppLog.errorFormatted(sessionHandler, "Received corrupted shape. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshaperequest", jSONObject3});
            } else {
                // When drawing bounds exist, the shape's anchor is moved, and ConnectTask kinds 5
                // and 6 finish the request on success and failure while holding the handler
                // weakly. Without bounds the shape is sent back at once under
                // "ardrawshaperesponse".
                if (((WebRtcActivity) host).getDrawingBounds() != null) {
                    final BaseShape shape = baseShape;
                    WeakReference weakReference = new WeakReference(sessionHandler);
                    host.moveAnchor(shape.getAnchor(), new Blocks.Completion(
                            (Blocks.SuccessBlock) new ConnectTask(5, weakReference, shape, host)::a_4,
                            (Blocks.FailureBlock) new ConnectTask(6, weakReference, jSONObject3, shape)::a_4
                    ));
                } else {
                    AppLog.errorFormatted(sessionHandler, "Failed to convert point 2D to 3D: missing drawing bounds. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshaperequest", jSONObject3});
                    sessionHandler.sendShape(baseShape, "ardrawshaperesponse");
                }
            }
        }
    }
}
