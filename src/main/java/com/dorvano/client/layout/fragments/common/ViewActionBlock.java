/*
 * One callback type whose kind chooses both the action and the argument type. Kind 0 takes a
 * Context and queues a high-priority camera failure dialog. Kinds 1 to 3 take a
 * BaseChatRoomFragment. Kinds 4 to 9 set or clear one of three SettingsFragment options. Any other
 * kind zeroes a ViewGroup's padding.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.view.ViewGroup;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

import app.device.MainThreadHandlers;

public final class ViewActionBlock implements Blocks.BlockWithObject, Utilities.IfLetBlock {
    public final int kind;

    public ViewActionBlock(int value) {
        kind = value;
    }

    @Override
    public final void a_4(Object value) {
        // An argument of the wrong type for the kind throws ClassCastException at the cast.
        switch (kind) {
            case 0:
                globalActionElse((Context) value);
                break;
            case 1:
                globalActionElse((BaseChatRoomFragment) value);
                break;
            case 2:
                BaseChatRoomFragment.scrollToQuote((BaseChatRoomFragment) value);
                break;
            case 3:
                BaseChatRoomFragment.rebuildRows((BaseChatRoomFragment) value);
                break;
            case 4:
                ((SettingsFragment) value).setThirdOption(true);
                break;
            case 5:
                ((SettingsFragment) value).setSecondOption(true);
                break;
            case 6:
                ((SettingsFragment) value).setFirstOption(false);
                break;
            case 7:
                ((SettingsFragment) value).setThirdOption(false);
                break;
            case 8:
                ((SettingsFragment) value).setSecondOption(false);
                break;
            case 9:
                ((SettingsFragment) value).setFirstOption(true);
                break;
            default:
                ((ViewGroup) value).setPadding(0, 0, 0, 0);
                break;
        }
    }

    /**
     * The dialog has a title, a message and one OK button with no action.
     */
    private static void globalActionElse(final Context context) {
        DialogManager.enqueueDialog(context.getString(R.string.general_error),
                context.getString(R.string.device_camera_open_failure_alert_text),
                null,
                new LabeledBlock(context.getString(R.string.general_ok), null),
                null,
                0,
                DialogManager.HIGH_PRIORITY
        );
    }

    /**
     * Posts ChatTask kind 2 to the main thread instead of running it on the caller's thread.
     */
    private static void globalActionElse(final BaseChatRoomFragment root) {
        MainThreadHandlers.runOnMainThread(new ChatTask(root, 2));
    }
}
