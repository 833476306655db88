/*
 * One block type with three uses; each method casts anchor to a different type, so the constructor
 * argument must match the method that will be called. a_4 shows a choice dialog with camera and
 * photo-library entries, both backed by CameraLaunchBlock, plus a cancel entry. e turns a
 * permission result into a call on a SimpleCompletion. f runs when a timer finishes and resolves a
 * weakly held fragment before passing it on.
 */
package com.dorvano.client.layout.fragments.common;

import android.os.CountDownTimer;
import android.widget.ImageButton;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import errors.ErrorCode;
import errors.ErrorFactory;
import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Block whose captured value depends on its use: the anchor view when showing the picker,
 * the permission completion when handling a permission result, or a weak fragment reference on timer finish.
 */
public final class CameraPickerBlock implements Utilities.IfLetBlock, Timers.OnFinishBlock, Blocks.BlockWithBoolean
{
    // Instance Variables

    public final Object anchor;

    // Constructors

    public CameraPickerBlock(Object anchor)
    {
        this.anchor = anchor;
    }

    // Methods

    @Override
    public void a_4(Object value)
    {
        // Array order sets dialog order: index 0 is the camera entry (launch kind 0), index 1 is
        // the photo library entry (launch kind 1).
        LabeledBlock[] items = new LabeledBlock[2];
        BaseChatRoomFragment fragment = (BaseChatRoomFragment) value;
        ImageButton button = (ImageButton) this.anchor;
        String title = fragment.getString(R.string.chat_action_title);
        items[0] = new LabeledBlock(fragment.getString(R.string.chat_action_open_camera), new CameraLaunchBlock(fragment, 0));
        items[1] = new LabeledBlock(fragment.getString(R.string.chat_action_photo_library), new CameraLaunchBlock(fragment, 1));
        // The cancel entry carries a null block, so choosing it runs no action.
        DialogManager.enqueueChoiceDialog(title, new LabeledBlock(fragment.getString(R.string.general_cancel), null), Arrays.asList(items));
    }

    @Override
    public void e(boolean value)
    {
        Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) this.anchor;
        // true reports success through the completion; false reports a PERMISSION_ERROR instead.
        if (value) completion.b(false);
        else completion.d(ErrorFactory.create(ErrorCode.PERMISSION_ERROR, "Permission not granted.", null), false);
    }

    @Override
    public void f(CountDownTimer timer)
    {
        // The fragment is held weakly so a pending timer does not keep it alive; get() yields null
        // once it has been collected.
        Reference reference = (WeakReference) this.anchor;

        // The possibly null fragment goes to Utilities.ifLet together with a ViewActionBlock of
        // kind 1.
        Utilities.ifLet((BaseChatRoomFragment) reference.get(), new ViewActionBlock(1), null);
    }
}
