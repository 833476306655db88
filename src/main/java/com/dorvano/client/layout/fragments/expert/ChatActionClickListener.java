/*
 * Handles the chat screen's action buttons, chosen by kind: it sends the typed text, or it
 * attaches a picture from the camera or from a picker. The dialog offers the two picture sources.
 * The camera branch passes a fresh temporary file, and whether the device has any camera, to
 * ExpertChatChannelFragment.launchCamera. The picker branch starts a GET_CONTENT request whose
 * result comes back to the fragment under REQUEST_ATTACHMENT.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvano.persistence.ImageStore;

import java.io.File;

// Chat action onClickListener wrapper
public final class ChatActionClickListener implements View.OnClickListener {
    /**
     * kind 0 sends the typed message, 1 opens the picture source dialog, any other value opens the
     * picture picker.
     */
    public final int kind;
    public final ExpertChatChannelFragment owner;

    public ChatActionClickListener(ExpertChatChannelFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0:
                ExpertChatChannelFragment.sendTypedMessage(this.owner);
                return;
            case 1:
                Fragment owner = this.owner;
                Context context = owner.getContext();
                // Without an attached context no dialog is shown and the click does nothing.
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(com.dorvano.client.glasses.R.string.chat_action_title);
                    // The order of the items fixes the index checked below: 0 is the camera and 1
                    // the photo library.
                    String[] items = {owner.getString(com.dorvano.client.glasses.R.string.chat_action_open_camera), owner.getString(com.dorvano.client.glasses.R.string.chat_action_photo_library)};
                    builder.setItems(items, (dialog, which) -> {
                        if (which == 0) {
                            // The camera writes into a new temporary file.
                            FragmentActivity activity = this.owner.requireActivity();
                            File file = ImageStore.createTempPictureFile(activity);
                            // The camera check is passed along rather than acted on here, so
                            // launchCamera decides what happens on a device without a camera.
                            boolean camera = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
                            ExpertChatChannelFragment.launchCamera(this.owner, activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), file, camera);
                        } else {
                            pickPicture(this.owner);
                        }
                    });
                    builder.create().show();
                }
                return;
            default:
                pickPicture(this.owner);
                return;
        }
    }

    /** Opens the picture picker; the fragment imports the picked picture from its result. */
    private static void pickPicture(ExpertChatChannelFragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The MIME wildcard limits the picker to images of any type.
        intent.setType("image/*");
        fragment.startActivityForResult(intent, ExpertChatChannelFragment.REQUEST_ATTACHMENT);
    }
}
