/*
 * Carries a kind and a payload, and plays one of several block roles whose meaning depends on
 * both. As an IfLetBlock, kind 0 pads a video binding's layouts to window insets. Kind 4 sends a
 * location to the far side, kind 5 posts an AR calibration action, and any other kind passes a
 * company chat message to the expert message handler. As a Getter, kind 1 encodes a Bitmap to JPEG
 * bytes and other kinds return the payload as a byte array. As a FailureBlock, the payload is a
 * completion that receives the error. A kind used with the wrong payload type fails with
 * ClassCastException.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.graphics.Bitmap;
import android.location.Location;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.AppLog;
import com.dorvano.client.core.ExpertIncomingChatMessageHandler;
import com.dorvano.client.databinding.VideoBindingBase;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;
import app.device.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchBlock implements Utilities.IfLetBlock, Utilities.Getter, Blocks.FailureBlock, Blocks.BlockWithObject {

    public final int kind;

    /**
     * Its type follows the kind and role: Insets, Location, ArCalibrationController,
     * ChatRoomMessage, Bitmap, byte[] or Blocks.Completion.
     */
    public final Object payload;

    public DispatchBlock(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void a_4(final Object value) {
        switch (this.kind) {
            case 0: {
                final androidx.core.graphics.Insets insets = (androidx.core.graphics.Insets) this.payload;
                final VideoBindingBase binding = (VideoBindingBase) value;
                // Only these two layouts are padded; other views in the binding keep their
                // padding.
                final ConstraintLayout[] layouts = new ConstraintLayout[]{ binding.controlsLayout, binding.overlayLayout };
                final Iterator iterator = Arrays.asList(layouts).iterator();

                while (iterator.hasNext()) {
                    final ConstraintLayout layout = (ConstraintLayout) iterator.next();
                    // Left, top and right padding only grow, to at least insets.left, .top and .right;
                    // bottom is untouched. For example, padding 16 with an inset of 24 becomes 24,
                    // and 32 stays 32. Repeating this with the same insets changes nothing.
                    layout.setPadding(Math.max(layout.getPaddingLeft(), insets.left), Math.max(layout.getPaddingTop(), insets.top), Math.max(layout.getPaddingRight(), insets.right), layout.getPaddingBottom());
                }
                break;
            }
            case 4: {
                final Location location = (Location) this.payload;

                final AssistanceActivity activity = (AssistanceActivity) value;

                final AssistanceProtocolHandler handler = activity.getProtocolHandler();

                // The command body is {"coordinate": {"latitude", "longitude"},
                // "fillAddressFromServer": true, "success": true}. If building the coordinate
                // fails, the failure is logged and null is handed to JsonUtils.put in its place,
                // while success is still sent as true.
                final JSONObject object = new JSONObject();
                JSONObject coordinate;
                try {
                    coordinate = new JSONObject();
                    coordinate.put("latitude", location.getLatitude());
                    coordinate.put("longitude", location.getLongitude());
                } catch (JSONException e) {
                    AppLog.error("JSON", "Failed to prepare new JSON object.");
                    coordinate = null;
                }
                JsonUtils.put(object, "coordinate", coordinate);
                JsonUtils.put(object, "fillAddressFromServer", Boolean.TRUE);
                JsonUtils.put(object, "success", Boolean.TRUE);
                handler.sendCommand("position", object, false);

                break;
            }
            case 5: {
                final ArCalibrationController controller = (ArCalibrationController) this.payload;

                final AssistanceActivity activity = (AssistanceActivity) value;

                // The controller's action 10 runs with the activity on its UI thread, not on the
                // thread that called a_4.
                activity.runOnUiThread(new ActivityActionRunnable(controller, 10, activity));
                break;
            }
            default: {
                final ChatRoomMessage message = (ChatRoomMessage) this.payload;
                final Expert expert = (Expert) value;

                final Company company = expert.company;

                // A message is handled only when the expert has a company and the sender's first
                // field equals its code. Sender "A" against company code "B", or no company at
                // all, drops the message silently.
                if (company != null) {
                    final String senderId = message.getSenderInfo()
                            .first;
                    if (senderId.equals(company.code)) {
                        final ExpertIncomingChatMessageHandler handler = ExpertIncomingChatMessageHandler.getInstance();
                        handler.handleMessage(message, false, company);
                    }
                }

                break;
            }
        }
    }

    @Override
    public void i(final Throwable error) {
        // Only valid when the payload is a Blocks.Completion. The error is passed on with false,
        // as ImageDownloadCallback does for a failed download.
        final Blocks.Completion completion
                = (Blocks.Completion) this.payload;
        completion.b(error, false);
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 1: {
                final Bitmap bitmap = (Bitmap) this.payload;

                final ByteArrayOutputStream rateStream = new ByteArrayOutputStream();

                // Each call to get compresses the bitmap again and returns a new array; nothing is
                // cached between calls.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, rateStream);

                return rateStream.toByteArray();
            }
            default: {
                // The stored array itself is returned, so every call gets the same instance.
                return (byte[]) this.payload;
            }
        }
    }
}
