/*
 * Adapts the shared assistance HUD for the customer side. Speech is taken in the customer's
 * language and translated into the company's. The left and tool view lists built by the base class
 * are edited according to the share mode and two local flags, frozen and hidden. A change to
 * frozen refreshes the views only in FREEZE mode, while a change to hidden is handed to a task on
 * the UI thread. A click on the freeze button switches to FREEZE mode after the base click
 * handling has run.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.databinding.ProgressPanelBaseBinding;
import com.dorvano.data.TranslationLanguage;

import app.device.DeviceModel;
import app.hud.AssistanceHudWidgets;

import java.util.ArrayList;

public final class CustomerAssistanceHudFragment extends AssistanceHudFragment {
    private boolean frozen;
    private boolean hidden;

    public CustomerAssistanceHudFragment(AssistanceStatus assistanceStatus, SpeechController speechController) {
        super(assistanceStatus, speechController);
    }

    /**
     * A call with the current value does nothing. A change rebuilds the views only in FREEZE mode,
     * because buildLeftViews reads this flag only in that mode.
     */
    public final void setFrozen(boolean isFrozen) {
        if (this.frozen != isFrozen) {
            this.frozen = isFrozen;
            if (getShareMode() == ShareMode.FREEZE) {
                refreshViews();
            }
        }
    }

    public final void setHidden(boolean isHidden) {
        if (this.hidden != isHidden) {
            this.hidden = isHidden;
            // Posts the update to the UI thread instead of touching views from the caller's
            // thread.
            runOnUiThread(new TaskRunnable(2, this));
        }
    }

    /**
     * Shows the meeting button selected while a meeting runs; the button view is null until it
     * is built.
     */
    public final void setMeetingStarted(boolean started) {
        View view = getWidgets().getMeetingButton().get();
        if (view != null) {
            view.setSelected(started);
        }
    }

    @Override
    public final TranslationLanguage getSpeechLanguage() {
        return assistanceStatus.getTranslationSettings().customerLanguage;
    }

    @Override
    public final TranslationLanguage getTranslationLanguage() {
        return assistanceStatus.getTranslationSettings().companyLanguage;
    }

    @Override
    public final ArrayList buildLeftViews(Context context) {
        ArrayList list = super.buildLeftViews(context);
        // While frozen, the freeze-related buttons are hidden from the list
        if (getShareMode() == ShareMode.FREEZE && this.frozen) {
            AssistanceHudWidgets widgets = getWidgets();
            // A button that has not been built is null and is skipped, so only built buttons are
            // removed.
            ImageButton imageButton = (ImageButton) widgets.getCancelButton().get();
            if (imageButton != null) {
                list.remove(imageButton);
            }
            ImageButton imageButton2 = (ImageButton) widgets.getFreezeButton().get();
            if (imageButton2 != null) {
                list.remove(imageButton2);
            }
        }
        return list;
    }

    @Override
    public final ArrayList buildToolViews(Context context) {
        int i;
        ArrayList addToolbarItems = super.buildToolViews(context);
        // The video button is added only when the device is not a known model, no share mode is
        // active, the HUD is enabled and the fragment is not hidden.
        if (!DeviceModel.isKnownDevice && getShareMode() == ShareMode.NONE && !!isHudEnabled() && !this.hidden) {
            AssistanceHudWidgets widgets = getWidgets();
            ImageButton imageButton = (ImageButton) widgets.getComposeChatButton().get();
            if (imageButton != null) {
                // Puts the video button just before the compose-chat button. If that button is not
                // in the list, indexOf returns -1 and Math.max turns it into 0. A button that has
                // not been built also gives index 0.
                i = Math.max(0, addToolbarItems.indexOf(imageButton));
            } else {
                i = 0;
            }
            addToolbarItems.add(i, widgets.getVideoButton().obtain(context));
        }
        return addToolbarItems;
    }

    @Override
    public final String getLogTagPrefix() {
        return "CustomerAssistanceHUDFragment";
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ProgressPanelBaseBinding binding = getBinding();
        if (binding != null) {
            // 8 is View.GONE, so the fourth row is hidden and takes no space in the layout.
            binding.fourthRow.setVisibility(8);
        }
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        // Compares by identity with the built freeze button, so any other view gets only the base
        // handling.
        if (view == getWidgets().getFreezeButton().get()) {
            switchMode(ShareMode.FREEZE);
        }
    }
}
