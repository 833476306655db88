/*
 * Dispatches one incoming assistance-protocol command to the assistance view, picking the branch
 * by the integer ID fixed at construction. The session calls invoke with the protocol handler and
 * the raw content string. invoke reads the view from the handler once, then a single switch reads
 * the content as a boolean, a keyword or JSON. Each branch then calls the view directly, casts it
 * to WebRtcActivity and calls it, posts a runnable to the main or UI thread, or hands off to a
 * static AssistanceProtocolHandler method. Some branches reply to the peer through sendCommand.
 * Apart from the final command ID nothing is kept between calls.
 */
package com.dorvano.client.dependencies.webrtc;

import app.callbacks.AppLog;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import app.geometry.Point2;

import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatBlink;
import com.dorvano.client.dependencies.webrtc.activities.ActivityActionTask;
import com.dorvano.client.dependencies.webrtc.activities.CallActionRunnable2;
import com.dorvano.client.dependencies.webrtc.activities.ErrorDialogRunnable;
import com.dorvano.client.dependencies.webrtc.activities.SpeechResultTask;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import org.json.JSONObject;

public final class CommandHandler implements SessionCallback {

    // Command ID
    public final int commandId;

    /**
     * Class constructor.
     * @param commandId A command ID
     */
    public CommandHandler(final int commandId) {
        super();
        this.commandId = commandId;
    }

    /**
     * Does nothing. Command 0 is routed here so it is accepted with no effect on the view or the
     * peer.
     */
    private final void ignoreCommand(final AssistanceProtocolHandler observer, final String content) {}

    @Override
    public final void invoke(final AssistanceProtocolHandler observer, final String content) {

        // Get the assistance view
        final AssistanceView view = observer.getActivity();

        // Handle the command
        switch (this.commandId) {
            case 0:
                ignoreCommand(observer, content);
                break;

            case 1: {

                // Parse the response
                final JSONObject jsonObject = JsonUtils.parseObject(content);
                // Malformed JSON ends the whole call. There is no code after the switch, so this
                // return acts like a break.
                if (jsonObject == null) {
                    AppLog.errorFormatted(observer, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"ardrawshaperesponse", content});
                    return;
                }

                // Handle the version dependent response commands
                final String version = JsonUtils.getStringOrDefault(jsonObject, "arv", null);
                // A message without an "arv" key is treated as version 1 and drawn by this path,
                // the same as an explicit "1".
                if ((version == null) || version.equals("1")) {
                    WebRtcActivity webRtcActivity = null;

                    // Try to get the web RTC activity
                    if (view != null) {
                        webRtcActivity = (WebRtcActivity) view;
                    } else {
                        // Version 1 needs the activity to add the shape, so with no view the
                        // message is dropped without a log.
                        return;
                    }

                    // Get the type of the shape
                    final String typeString = JsonUtils.getStringOrDefault(jsonObject, "type", null);

                    // Create the shape
                    final BaseShape shape = (typeString != null) ? observer.jsonToShape(typeString.toLowerCase(), jsonObject) : null;
                    if (shape == null) {
                        AppLog.errorFormatted(observer, "Received corrupted shape. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshaperesponse", jsonObject.toString()});
                        return;
                    }
                    webRtcActivity.addShape(shape);
                } else if (version.equals("2")) {

                    // Get the shape ID
                    final String shapeId = JsonUtils.getStringOrDefault(jsonObject, "id", null);
                    // Version 2 responses are keyed by shape ID, so one without "id" is logged and
                    // dropped.
                    if (shapeId == null) {
                        AppLog.errorFormatted(observer, "Missing shape ID. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshaperesponse", jsonObject.toString()});
                        return;
                    }

                    // Handle the version 2 response
                    final ResponseHandler task = new ResponseHandler(observer, jsonObject, shapeId);
                    // The handler gets the parsed object and the ID and is passed to Utilities.i
                    // together with the activity, fetched again from observer. This path does not
                    // test the view for null itself.
                    Utilities.i(observer.getActivity(), task, null);
                } else {
                    // Any other version string, for example "3", is only logged.
                    AppLog.errorFormatted(observer, "Unsupported response version. [command = '%s'; content = '%s']", new Object[]{"ardrawshaperesponse", content});
                }

                break;
            }

            case 2:
                // Enable fullscreen mode on the view
                if (view != null) {
                    // Commands 2 and 13 form a pair, setting the locked flag to true and to false.
                    view.setLockedFlag(true);
                }
                break;

            case 3:
                // Start capturing audio
                if (view != null) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case. Any
                    // other content, null included, gives false, and the command then does
                    // nothing, not even a reply.
                    final Boolean captureAudio = Boolean.parseBoolean(content);
                    if (captureAudio) {
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                        final PeerConnectionClient pcClient = webRtcActivity.getPeerConnectionClient();
                        if (pcClient != null) {
                            pcClient.enableLocalAudio();
                        }
                        // The reply echoes the received content, which here is some casing of
                        // "true". It is sent even when the activity has no peer connection client.
                        observer.sendCommand("captureaudioresult", content, false);
                    }
                }
                break;

            case 4:
                break;

            case 5: {
                // Start capturing video
                final Boolean captureVideo = Boolean.parseBoolean(content);
                if (view != null) {
                    if (captureVideo) {
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                        // Action 0 of ActivityActionTask is posted to the main thread. The reply
                        // is sent at once, before that task runs.
                        MainThreadHandlers.runOnMainThread(new ActivityActionTask(webRtcActivity, 0));
                        observer.sendCommand("capturevideoresult", content, false);
                    }
                }
                break;
            }

            case 6:
                AssistanceProtocolHandler.handleAttachment(observer, content);
                break;

            case 7:
                // Reset the view
                if (view != null) {
                    view.resetView();
                }
                break;

            case 8:
                AssistanceProtocolHandler.handleNotification(observer, content);
                break;

            case 9:
                AssistanceProtocolHandler.showMessage(observer, content);
                break;

            case 10:
                // Disable the native AR tracking
                if (view != null) {
                    view.clearAll();
                }
                break;

            case 11: {

                // Check the assistance view
                if (view != null) {

                    // Parse the point data
                    final JSONObject json = JsonUtils.parseObject(content);

                    // Check if json object exists
                    if (json != null) {

                        // Get the colored point
                        final Point2 colorPoint = AssistanceProtocolHandler.jsonToColoredPoint(json);

                        // Initialize a new blink shape
                        final FlatBlink blink = new FlatBlink("BLINK");

                        // Apply the color and position to the blink
                        blink.setFillColor(colorPoint.tag);
                        // The point's tag became the fill color just above, and its x and y become
                        // the blink's target.
                        blink.setTarget(new Geometry.Point(colorPoint.x, colorPoint.y), true);

                        // Add the blink to the activity
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                        // A blink needs no version or shape ID. Invalid JSON in this command is
                        // ignored without a log.
                        webRtcActivity.addShape(blink);
                    }
                }

                break;
            }

            case 12:
                // Mark the current peer as speaking
                if (view != null) {
                    try {
                        // Content other than "true" means not speaking. Action 0 of
                        // CallActionRunnable2 carries the flag to the main thread.
                        final boolean speaking = Boolean.parseBoolean(content);
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                        MainThreadHandlers.runOnMainThread(new CallActionRunnable2(webRtcActivity, speaking, 0));
                    } catch (final Exception ex) {
                        AppLog.errorTagged(observer, "Unexpected content, expected was: boolean. Forcing speaking = false.");
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                        MainThreadHandlers.runOnMainThread(new CallActionRunnable2(webRtcActivity, false, 0));
                    }
                }
                break;

            case 13:
                // Disable fullscreen mode
                if (view != null) {
                    view.setLockedFlag(false);
                }
                break;

            case 14:
                // Mark the current peer as translating
                if (view != null) {
                    try {
                        final boolean translating = Boolean.parseBoolean(content);
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                        // Same pattern as command 12, but it uses action 2 of CallActionRunnable2
                        // instead of action 0.
                        MainThreadHandlers.runOnMainThread(new CallActionRunnable2(webRtcActivity, translating, 2));
                    } catch (final Exception ex) {
                        AppLog.errorTagged(observer, "Unexpected content, expected was: boolean. Forcing translating = false.");
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                        MainThreadHandlers.runOnMainThread(new CallActionRunnable2(webRtcActivity, false, 2));
                    }
                }
                break;

            case 15: {
                // Run the activity action on the main thread
                if (view != null) {
                    final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                    // Uses action 1 of ActivityActionTask; command 5 uses action 0 of the same
                    // task.
                    MainThreadHandlers.runOnMainThread(new ActivityActionTask(webRtcActivity, 1));
                }
                break;
            }

            case 16:
                // Request the data channels statuses
                if (view != null) {
                    final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                    webRtcActivity.requestDataChannelStatus();
                }
                break;

            case 17:
                AssistanceProtocolHandler.handleToggleCommand(observer, content);
                break;

            case 18:
                // Set the annotation mode on the assistance view
                if (view != null) {
                    // The observer is passed along with the parsed flag, so any content other than
                    // "true" turns the mode off.
                    view.setOwnerState(observer, Boolean.parseBoolean(content));
                }
                break;

            case 19: {

                // Check if the view exists
                if (view != null) {
                    final JSONObject jsonObject = JsonUtils.parseObject(content);
                    if (jsonObject != null) {

                        // Get the success command value
                        final boolean success = JsonUtils.optBooleanOrDefault("success", jsonObject);

                        // Get the error
                        Error error = null;
                        if (!success) {

                            // Get the error parameters
                            final Integer errorCode = JsonUtils.getIntOrNull("errorcode", jsonObject);
                            // A missing "errorcode" falls back to 2. Example:
                            // {"success":false,"errortext":"busy"} builds Error(2,
                            // "AssistanceProtocolHandler", "busy", null).
                            final int errorCode_ = (errorCode != null) ? errorCode : 2;
                            final String errorText = JsonUtils.getStringOrDefault(jsonObject, "errortext", null);

                            // Create the error instance
                            error = new Error(errorCode_, "AssistanceProtocolHandler", errorText, null);
                        }

                        // Try to get the activity
                        final WebRtcActivity activity = (WebRtcActivity) view;

                        // Check if this was an AR start request
                        if (!success && (activity.getShareMode() == ShareMode.AUGMENTED_REALITY)) {
                           // A failure is acted on only while augmented reality is the current
                           // share mode. A success, or a failure in any other mode, changes
                           // nothing.
                           AppLog.errorTagged(activity, "Peer failed to start augmented reality.");
                           // AR sharing is switched off before the error dialog, variant 0, is
                           // queued on the UI thread.
                           activity.setShareMode(ShareMode.AUGMENTED_REALITY, false);
                           activity.runOnUiThread(new ErrorDialogRunnable(activity, error, 0));
                        }
                    }
                }

                break;
            }

            case 20: {

                // Handle the get / cancel request
                if (view != null) {

                    // Compute the fullscreen parameter
                    Boolean fullscreen;
                    // Matching is done on the lowercased content. Example: "GET" maps to true and
                    // "Cancel" to false; any other word returns without calling the activity.
                    switch (content.toLowerCase()) {
                        case "get":
                            fullscreen = true;
                            break;

                        case "cancel":
                            fullscreen = false;
                            break;

                        default:
                            return;
                    }

                    final WebRtcActivity activity = (WebRtcActivity) view;
                    activity.handleFullscreenRequest(fullscreen);
                }

                break;
            }

            case 21: {

                // Set the color picker mode on the activity
                if (view != null) {
                    final boolean colorPickerMode = Boolean.parseBoolean(content);
                    final WebRtcActivity activity = (WebRtcActivity) view;
                    activity.setColorPickerMode(colorPickerMode);
                }

                break;
            }

            case 22: {

                // Check whether shape IDs are supported
                if (view != null) {
                    // The remote peer's arV2 capability decides whether a shape ID is read at all.
                    // Without it the clear task is given a null ID.
                    if (((WebRtcActivity) view).getRemoteCapabilities().getArV2()) {

                        // Parse the content
                        final JSONObject json = JsonUtils.parseObject(content);
                        if (json == null) {
                            AppLog.errorFormatted(observer, "Received wrong content. [command = '%s'; content = '%s']", new Object[]{"drawclear", content});
                            return;
                        }

                        // Get the shape ID
                        final String shapeId = JsonUtils.getStringOrDefault(json, "shapeid", null);

                        // Clear the given shape
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                        // A missing "shapeid" also yields null, so the task then gets the same
                        // null ID as for peers without arV2. Action 2 of SpeechResultTask runs on
                        // the UI thread.
                        webRtcActivity.runOnUiThread(new SpeechResultTask(webRtcActivity, shapeId, 2));
                    } else {
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                        webRtcActivity.runOnUiThread(new SpeechResultTask(webRtcActivity, null, 2));
                    }
                }
                break;
            }

            case 23:
                // Check if the peer wants to freeze this peer or not
                if (view != null) {

                    // Enable / disable the freezing of this device
                    final boolean freeze = Boolean.parseBoolean(content);
                    final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                    // The boolean from setShareMode is compared with the request, and "freezed" is
                    // sent as true only when they match. Example: request "true" and a false
                    // result sends false.
                    final boolean finalFreeze = webRtcActivity.setShareMode(ShareMode.FREEZE, freeze);
                    observer.sendCommand("freezed", finalFreeze == freeze, false);
                }
                break;

            case 24:
                // Apply the speaking mode
                if (view != null) {
                    final boolean speaking = Boolean.parseBoolean(content);
                    // Content other than "true" passes false to setVisibleFlag.
                    view.setVisibleFlag(speaking);
                }
                break;

            case 25:
                AssistanceProtocolHandler.handleArTracking(observer, content);
                break;

            case 26:

                // Start / stop the AR view
                if (view != null) {
                    final JSONObject jsonObject = JsonUtils.parseObject(content);
                    if (jsonObject != null) {

                        // Process the AR data
                        switch (JsonUtils.optStringOrDefault(jsonObject, "status", "").toLowerCase()) {
                            case "start": {

                                // Get the activity
                                final WebRtcActivity webRtcActivity = (WebRtcActivity) view;

                                // Get the ID
                                final String H_id = JsonUtils.getStringOrDefault(jsonObject, "id", null);

                                // Show the AR view
                                webRtcActivity.setArViewActive(observer, true, H_id);
                                break;
                            }

                            case "stop": {

                                // Get the activity
                                final WebRtcActivity webRtcActivity = (WebRtcActivity) view;

                                // Get the ID
                                final String H_id = JsonUtils.getStringOrDefault(jsonObject, "id", null);

                                // Stop the AR view
                                webRtcActivity.setArViewActive(observer, false, H_id);
                                break;
                            }

                            default:
                                break;
                        }
                    }
                }

                break;

            case 27: {

                // Check if this peer is starting / stopping photo sharing
                if (view != null) {

                    // Decode the result JSON object
                    final JSONObject jsonObject = JsonUtils.parseObject(content);
                    if (jsonObject != null) {

                        // Check if this action has been confirmed
                        final boolean success = JsonUtils.optBooleanOrDefault("success", jsonObject);

                        // Get the error
                        Error error = null;
                        if (!success) {

                            // Decode the error
                            final Integer errorCode = JsonUtils.getIntOrNull("errorcode", jsonObject);
                            final int errorCode_ = (errorCode != null) ? errorCode : 2;
                            final String errorText = JsonUtils.getStringOrDefault(jsonObject, "errortext", null);
                            error = new Error(errorCode_, "AssistanceProtocolHandler", errorText, null);
                        }

                        // Try to get the activity
                        final WebRtcActivity webRtcActivity = (WebRtcActivity) view;

                        // Handle a failed photo sharing start
                        if (!success) {
                           // Unlike command 19, any failure here turns photo sharing off whatever
                           // the current share mode, and the dialog uses variant 1.
                           AppLog.errorTagged(webRtcActivity, "Peer failed to start photo sharing.");
                           webRtcActivity.setShareMode(ShareMode.PHOTO_SHARING, false);
                           webRtcActivity.runOnUiThread(new ErrorDialogRunnable(webRtcActivity, error, 1));
                        }
                    }
                }

                break;
            }

            case 28:

                // Check if this peer is starting / stopping screen sharing
                if (view != null) {

                    // Start / Stop screen sharing
                    final boolean start = Boolean.parseBoolean(content);
                    final WebRtcActivity webRtcActivity = (WebRtcActivity) view;
                    // Content other than "true" stops screen sharing. The boolean setShareMode
                    // returns is not used here, unlike in command 23.
                    webRtcActivity.setShareMode(ShareMode.SCREEN_SHARING, start);
                }

                break;

            default:

                // Update the connected state of the indicator light
                if (view != null) {
                    // Every ID without its own case ends here, negative ones included. The parsed
                    // boolean goes to updateOwner together with the observer.
                    view.updateOwner(observer, Boolean.parseBoolean(content));
                }
                break;
        }
    }
}
