/*
 * Starts image capture or image selection for a chat room fragment, depending on the kind. For
 * kind 0, b checks in turn that there is a context, a camera activity that can handle the capture
 * intent, and a temporary picture file. It then wraps a CameraPermissionCompletion in a
 * SimpleCompletion and asks PermissionsHelper for the camera permission, handing the result to a
 * CameraPickerBlock built around that completion. Any other kind calls openPhotoLibrary on the
 * fragment.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import android.provider.MediaStore;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.persistence.ImageStore;
import com.syvonia.jfkit.data.Blocks;

import java.io.File;

/**
 * Kind 0 opens the camera after checking the camera permission; any other kind opens the photo library.
 */
public final class CameraLaunchBlock implements Blocks.Block
{
    // Instance Variables

    public final int kind;
    /**
     * Supplies the log tag, context and activity read when b runs, so these reflect the fragment's
     * state at that moment.
     */
    public final BaseChatRoomFragment fragment;

    // Constructors

    public CameraLaunchBlock(BaseChatRoomFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    // Methods

    @Override
    public final void b()
    {
        int kind = this.kind;
        BaseChatRoomFragment fragment = this.fragment;
        switch (kind)
        {
        case 0:
            LogTagSupplier logTag = fragment.getLogTag();
            AppLog.infoTagged(logTag, "Opening camera.");

            // Built before the checks so the later failures (no camera activity, no file) hand the
            // context to the same object; the missing-context failure cannot use it and only logs.
            ViewActionBlock fallback = new ViewActionBlock(0);
            Context context = fragment.getContext();
            if (context == null)
            {
                AppLog.errorTagged(logTag, "Failed to open camera: missing context.");
                break;
            }

            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A null result means no installed activity handles ACTION_IMAGE_CAPTURE. This is
            // checked before the file is created, so no temporary file is made when there is no
            // camera activity.
            Intent intent = capture.resolveActivity(context.getPackageManager()) != null ? capture : null;
            if (intent == null)
            {
                AppLog.errorTagged(logTag, "Failed to open camera: no activity available.");
                fallback.a_4(context);
                break;
            }

            File file = ImageStore.createTempPictureFile(context);
            if (file == null)
            {
                AppLog.errorTagged(logTag, "Failed to open camera: missing file.");
                fallback.a_4(context);
                break;
            }

            // The completion is built before the activity check, so a missing activity and a
            // refused permission both end in this same completion.
            Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new CameraPermissionCompletion(fragment, logTag, fallback, context, intent, file));

            FragmentActivity activity = fragment.getActivity();
            if (activity == null)
            {
                // Without an activity no permission request can be made, so the completion
                // receives a PERMISSION_ERROR directly.
                completion.d(ErrorFactory.create(ErrorCode.PERMISSION_ERROR, "Failed to check permissions: missing activity.", null), false);
            }
            else
            {
                // CameraPickerBlock.e turns the granted flag into a call on the completion:
                // success when granted, a PERMISSION_ERROR when refused.
                PermissionsHelper.requestPermission(activity, "android.permission.CAMERA", new CameraPickerBlock(completion));
            }
            break;
        default:
            fragment.openPhotoLibrary();
        }
    }
}
