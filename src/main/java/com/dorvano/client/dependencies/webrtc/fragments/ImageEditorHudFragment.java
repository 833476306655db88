/*
 * HUD for the image editor. It reports no speech or translation language. Once its view exists, it
 * disables the HUD, locks assistance, enables extra tools, refreshes, and hides the bandwidth bar,
 * the first label and three rows of the progress panel. A freeze-button tap switches to
 * ShareMode.FREEZE after the superclass has handled the click.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.os.Bundle;
import android.view.View;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.databinding.ProgressPanelBaseBinding;
import com.dorvano.data.TranslationLanguage;

import app.hud.AssistanceHudWidgets;

public final class ImageEditorHudFragment extends AssistanceHudFragment {

    @Override
    public final TranslationLanguage getSpeechLanguage() {
        return null;
    }

    @Override
    public final TranslationLanguage getTranslationLanguage() {
        return null;
    }

    @Override
    public final String getLogTagPrefix() {
        return "ImageEditorHUDFragment";
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flags are set before refreshViews so that the rebuilt rows reflect them; a missing
        // binding leaves the panel rows as they are.
        this.setHudEnabled(false);
        this.lockAssistance();
        this.enableExtraTools();
        this.refreshViews();
        final ProgressPanelBaseBinding progress = getBinding();
        if (progress == null) {
            return;
        }
        progress.bandwidthBar.getRoot().setVisibility(View.GONE);
        progress.firstLabel.setVisibility(View.GONE);
        progress.firstRow.setVisibility(View.GONE);
        progress.fourthRow.setVisibility(View.GONE);
        progress.fifthRow.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        final AssistanceHudWidgets hudWidgets = this.getWidgets();

        if (view == hudWidgets.getFreezeButton().get()) {
            switchMode(ShareMode.FREEZE);
        }
    }

    public ImageEditorHudFragment(AssistanceStatus status, SpeechController speechController) {
        super(status, speechController);
    }

    public static final int DEFAULT_FLAG = 0;
}
