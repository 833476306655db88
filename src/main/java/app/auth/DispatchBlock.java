/*
 * Bundles several small callbacks into one class, with kind picking the branch inside most of
 * them. The callbacks are a touch-scale gate, toolbar view builders and empty JSON factories, plus
 * reactions on network managers and translation of server errors into app errors. Each interface
 * method switches on kind on its own, so an instance must be built with the kind its caller's
 * interface expects. The LostPeerInfo constructor only fixes kind at 2.
 */
package app.auth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;


import app.device.JsonUtils;
import errors.ErrorCode;
import errors.ErrorFactory;

import com.dorvano.core.managers.EmptyMarker;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.data.LostPeerInfo;
import com.syvonia.jfkit.layout.OptionalView;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;


import org.json.JSONArray;
import org.json.JSONObject;



public final class DispatchBlock implements Utilities.IfLetGetBlock, Executor.ExecutorBlock, BaseObserver.ExecutionBlock, BaseObserver.ExecutionBlockWithBooleanResult, Utilities.Getter, OptionalView.Builder {
    // Selects which of the implemented behaviours this instance performs.
    public final int kind;

    public DispatchBlock(int i) {
        this.kind = i;
    }

    /**
     * Ignores kind. It returns false when a scroll has started or no event is current; otherwise
     * it marks scaling active on the dispatcher and returns true.
     */
    @Override
    public boolean a_5(Object o) {
        app.device.TouchDispatcher touchDispatcher = (app.device.TouchDispatcher) o;
        Object currentEvent;
        boolean isScrollStarted = touchDispatcher.isScrollStarted();
        if (isScrollStarted) {
            currentEvent = null;
        } else {
            currentEvent = touchDispatcher.getCurrentEvent();
        }
        if (currentEvent == null) {
            return false;
        }
        app.device.TouchDispatcher.setScaleActive(touchDispatcher, true);
        touchDispatcher.getListener();
        return true;
    }

    @Override
    public final View e(Context context) {
        switch (this.kind) {
            case 27: {
                // Padding comes from a dimension resource, rounded to whole pixels, so 12.6
                // becomes 13; a missing dimension gives 0.
                Float dimension = app.device.ResourceCache.getDimension(context, com.dorvano.client.glasses.R.dimen.assistance_toolbar_gallery_preview_padding_horizontal);
                int padding;
                if (dimension == null) {
                    padding = 0;
                } else {
                    padding = Math.round(dimension.floatValue());
                }
                View view = new com.dorvano.client.dependencies.webrtc.views.PreviewContainerView(context);
                // Colour 0 leaves the background transparent.
                view.setBackgroundColor(0);
                // Wrap content horizontally, match parent vertically.
                view.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                view.setPadding(padding, 0, padding, 0);
                return view;
            }
            case 28:
                // Kind 28 yields an icon button instead of a container.
                return app.hud.HudButtonFactory.createIconButton(context, com.dorvano.client.glasses.R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots);
            // Any other kind builds the same container as kind 27, without padding.
            default: {
                View view = new com.dorvano.client.dependencies.webrtc.views.PreviewContainerView(context);
                view.setBackgroundColor(0);
                view.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                view.setPadding(0, 0, 0, 0);
                return view;
            }
        }
    }

    /**
     * Kind 22 gives an empty JSONArray, kind 23 an empty JSONObject and any other kind a plain
     * Object. Each call builds a new instance.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 22:
                return new JSONArray();
            case 23:
                return new JSONObject();
            default:
                return new Object();
        }
    }

    /**
     * The argument is not stored; kind 2 selects the branch of a_4 that disables the RTC client.
     */
    public DispatchBlock(LostPeerInfo lostPeerInfo) {
        this.kind = 2;
    }

    @Override
    public final void a_4(Object obj) {
        switch (this.kind) {
            case 2:
                // The owner must be a ServerConnectionManager, or the cast throws. A null owner or a
                // null client leaves things unchanged.
                ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) obj;
                ExpertNetworkListener owner = expertNetworkManager.getOwner();
                if (owner != null) {
                    app.rtc.RtcClient rtcClient = ((ServerConnectionManager) owner).getDelegate();
                    if (rtcClient != null) {
                        rtcClient.setEnabled(false);
                    }
                }
                break;
            // Kind 3 tells the owner that this manager closed; nothing happens without an owner.
            case 3:
                NetworkManager networkManager = (NetworkManager) obj;
                ExpertNetworkListener closedOwner = networkManager.getOwner();
                if (closedOwner != null) {
                    closedOwner.onClose(networkManager);
                }
                break;
            // Any other kind treats the argument as the touch dispatcher and turns scaling off
            // first. After that, onCancel reaches the listener only if an event is current and a
            // listener exists.
            default:
                app.device.TouchDispatcher touchDispatcher = (app.device.TouchDispatcher) obj;
                app.device.TouchDispatcher.setScaleActive(touchDispatcher, false);
                if (touchDispatcher.getCurrentEvent() != null) {
                    app.device.GestureCallback gestureCallback = touchDispatcher.getListener();
                    if (gestureCallback != null) {
                        gestureCallback.onCancel();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Maps a library error to an app error, or returns null when no mapping applies. Kind 0
     * handles invitation errors; any other kind handles workflow JWT failures wrapped inside a
     * network request failure.
     */
    @Override
    public final Object a(Object error) {
        int i = this.kind;
        com.syvonia.jfkit.data.Error error2 = (com.syvonia.jfkit.data.Error) error;
        com.syvonia.jfkit.data.Error error3 = null;
        switch (i) {
            case 0:
                // Only errors whose d() value equals Server are mapped. Code 400 becomes
                // invitation not found, 410 invitation expired, 601 meeting invitation expired and
                // 602 used too early. Any other code, such as 403, returns null.
                if (error2.d().equals("Server")) {
                    int code = error2.b();
                    if (code != 400) {
                        if (code != 410) {
                            if (code == 601) {
                                error3 = ErrorFactory.newError(ErrorCode.MEETING_INVITATION_EXPIRED, "Meeting invitation expired.", null);
                            } else if (code == 602) {
                                error3 = ErrorFactory.newError(ErrorCode.MEETING_INVITATION_TOO_EARLY, "Meeting invitation used too early.", null);
                            }
                        } else {
                            error3 = ErrorFactory.newError(ErrorCode.INVITATION_EXPIRED, "Invitation expired.", null);
                        }
                    } else {
                        error3 = ErrorFactory.newError(ErrorCode.INVITATION_NOT_FOUND, "Invitation not found.", null);
                    }
                }
                return error3;
            default:
                // The outer error must be a REQUEST_FAILED Network error. Its cause, taken as an
                // Error through Utilities.b, must be non-null and a 401 Server error.
                if (error2.a(ErrorCode.REQUEST_FAILED.getCode(), "Network")) {
                    com.syvonia.jfkit.data.Error error4 = (com.syvonia.jfkit.data.Error) Utilities.b(com.syvonia.jfkit.data.Error.class, error2.getCause());
                    if (error4 != null && error4.a(401, "Server")) {
                        // The 401 message is parsed as JSON, and its code field (empty if absent)
                        // picks the result. FAST_JWT_EXPIRED gives token expired and
                        // FAST_JWT_INVALID_SIGNATURE gives invalid signature; any other code, or
                        // unparseable JSON, gives null.
                        JSONObject jSONObjectParseObject = JsonUtils.parseObject(error4.getMessage());
                        if (jSONObjectParseObject != null) {
                            String strOptStringOrDefault = JsonUtils.optStringOrDefault(jSONObjectParseObject, "code", "");
                            if (!strOptStringOrDefault.equals("FAST_JWT_EXPIRED")) {
                                if (strOptStringOrDefault.equals("FAST_JWT_INVALID_SIGNATURE")) {
                                    error3 = ErrorFactory.newError(ErrorCode.WORKFLOWS_JWT_TOKEN_INVALID_SIGNATURE, "Workflows JWT token invalid signature.", null);
                                }
                            } else {
                                error3 = ErrorFactory.newError(ErrorCode.WORKFLOWS_JWT_TOKEN_EXPIRED, "Workflows JWT token expired.", null);
                            }
                        }
                        return error3;
                    }
                }
                return error3;
        }
    }
}
