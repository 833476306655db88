/*
 * Expert-side assistance HUD. It extends the shared HUD fragment with an optional meeting session
 * (id and role), mute flags, a toolbar flag and a gallery preview bitmap, and uses them to add or
 * remove buttons when the superclass builds the top, left and tool rows. Setters store a value and
 * call refreshViews or updatePreview only when something changed and, where checked, when a view
 * exists; onViewCreated applies preview and selection once the view is there. Taps on the preview,
 * meeting and audio-toggle buttons are forwarded to the hosting ExpertAssistanceActivity.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.databinding.ProgressPanelBaseBinding;
import com.dorvano.client.dependencies.webrtc.activities.ActivityActionRunnable2;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.views.PreviewContainerView;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ExpertImageGalleryActivity;
import com.dorvano.data.Customer2;
import com.dorvano.data.TranslationLanguage;

import app.device.ResourceCache;
import app.hud.AssistanceHudWidgets;
import shapes.ShapeIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ExpertAssistanceHudFragment extends AssistanceHudFragment {

    /**
     * A non-null id means a meeting session is active; setSession and clearSession change it
     * together with the role.
     */
    private String sessionId;
    /**
     * Compared with "host" and "lurker" to decide which buttons appear.
     */
    private String sessionRole;
    private boolean videoMuted;
    private boolean audioMuted;
    /**
     * Owned by this fragment: a replaced bitmap is recycled in setPreviewBitmap.
     */
    private Bitmap previewBitmap;
    /**
     * Both views are held weakly, so the fragment does not keep them from being collected; each is
     * rebuilt when get() returns null.
     */
    private WeakReference<PreviewContainerView> previewView;
    private WeakReference<ImageView> previewImageView;
    /**
     * When false, buildTopViews adds the audio toggle to the top row, except in lurker sessions.
     */
    private boolean toolbarVisible;

    public final boolean isSessionActive() {
        return sessionId != null;
    }

    public final boolean isHostSession() {
        return isSessionActive() && "host".equals(sessionRole);
    }

    /**
     * Does nothing until the fragment has a context and buildLeftViews has created the preview
     * container.
     */
    public final void updatePreview() {
        Context context = this.getContext();
        if (context != null) {
            WeakReference ref = this.previewView;
            PreviewContainerView previewContainerView = ref == null ? null : (PreviewContainerView) ref.get();
            if (previewContainerView != null) {
                ImageView imageView = null;
                WeakReference ref2 = this.previewImageView;
                if (ref2 != null) {
                    imageView = (ImageView) ref2.get();
                }
                // Builds the image view once and caches it; a missing dimension falls back to -1
                // and a missing color to 0.
                if (imageView == null) {
                    Float width = ResourceCache.getDimension(context, R.dimen.assistance_toolbar_gallery_preview_size_width);
                    Float height = ResourceCache.getDimension(context, R.dimen.assistance_toolbar_gallery_preview_size_height);
                    int wd = width == null ? -1 : Math.round((float) width);
                    int hd = height == null ? -1 : Math.round((float) height);
                    Integer color = ResourceCache.getColor(context, R.color.assistance_toolbar_gallery_preview_background);
                    ImageView targetView = new ImageView(context);
                    targetView.setBackgroundColor(color == null ? 0 : (int) color);
                    targetView.setLayoutParams(new ViewGroup.LayoutParams(wd, hd));
                    targetView.setPadding(0, 0, 0, 0);
                    targetView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    this.previewImageView = new WeakReference<>(targetView);
                    imageView = targetView;
                }

                // A null bitmap clears the image; the same image view is handed to the container
                // on every call.
                imageView.setImageBitmap(this.previewBitmap);
                previewContainerView.setPreview(imageView);
            }
        }
    }

    @Override
    public final void updateSpeakerName() {

        // Outside a session the superclass text is kept; inside one, the third label shows the
        // formatted meeting code.
        if (!isSessionActive()) {
            super.updateSpeakerName();
            return;
        }
        ProgressPanelBaseBinding controlPanelProgress = getBinding();
        // Without a binding there is no view, so the label is left as it is.
        if (controlPanelProgress == null) {
            return;
        }
        final String label = getString(R.string.operator_assistance_meeting_label);
        final String text = String.format(label, sessionId == null ? null : Customer2.formatCode(sessionId));
        controlPanelProgress.thirdLabel.setText(text);
        controlPanelProgress.thirdLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public final TranslationLanguage getSpeechLanguage() {
        // Speech uses the company language and translation the customer language, both taken from
        // the status's translation settings.
        return assistanceStatus.getTranslationSettings().companyLanguage;
    }

    @Override
    public final TranslationLanguage getTranslationLanguage() {
        return assistanceStatus.getTranslationSettings().customerLanguage;
    }

    public final void clearSession() {
        // Clearing and setting a session run the same refresh order: meeting-button state, then
        // speaker label, then the rows.
        sessionId = null;
        sessionRole = null;
        updateSelection();
        updateSpeakerName();
        refreshViews();
    }

    public final void setVideoMuted(boolean videoMuted) {
        if (this.videoMuted != videoMuted) {
            // Refreshes only in ShareMode.NONE, the only mode in which buildToolViews reads the
            // mute flags.
            this.videoMuted = videoMuted;
            if (getShareMode() == ShareMode.NONE) {
                refreshViews();
            }
        }
    }

    public final void setAudioMuted(boolean audioMuted) {
        if (this.audioMuted != audioMuted) {
            this.audioMuted = audioMuted;
            if (getShareMode() == ShareMode.NONE) {
                refreshViews();
            }
        }
    }

    @Override
    public final void populateCenterRow(ProgressPanelBaseBinding binding) {
        super.populateCenterRow(binding);
        // Re-applies the meeting button's selected state after the superclass has filled the row.
        updateSelection();
    }

    public final void setPreviewBitmap(Bitmap bitmap) {
        Bitmap oldBitmap = this.previewBitmap;
        // The check is by identity, so passing the current bitmap again does nothing and does not
        // recycle it.
        if (oldBitmap != bitmap) {
            this.previewBitmap = bitmap;
            if (hasView()) {
                updatePreview();
            }
            if (oldBitmap != null) {
                // Recycled only after the preview has switched to the new bitmap; callers must not
                // use a bitmap once they have replaced it.
                oldBitmap.recycle();
            }
        }
    }

    public final void setSession(String sessionId, String sessionRole) {
        this.sessionId = sessionId;
        this.sessionRole = sessionRole;
        updateSelection();
        updateSpeakerName();
        refreshViews();
    }

    /** The peer can't run augmented reality: the AR button is disabled. */
    public final void setArUnavailable(boolean unavailable) {
        // If the button does not exist yet, the call has no effect and the flag is not stored; the
        // same holds for the freeze button below.
        View view = getWidgets().getAugmentedRealityButton().get();
        if (view != null) {
            view.setEnabled(!unavailable);
        }
    }

    /** The peer can't pause (freeze) its video: the freeze button is disabled. */
    public final void setPauseUnavailable(boolean unavailable) {
        View view = getWidgets().getFreezeButton().get();
        if (view != null) {
            view.setEnabled(!unavailable);
        }
    }

    public final boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public final void setToolbarVisible(boolean toolbarVisible) {
        if (this.toolbarVisible != toolbarVisible) {
            this.toolbarVisible = toolbarVisible;
            // Without a view only the flag is stored, and the next row build reads it.
            if (hasView()) {
                refreshViews();
            }
        }
    }

    public final void updateSelection() {
        View view = (ImageButton) getWidgets().getMeetingButton().get();
        if (view != null) {
            // Shown as selected while a session is active.
            view.setSelected(isSessionActive());
        }
    }

    @Override
    public final ArrayList buildTopViews(Context context) {
        ArrayList array = super.buildTopViews(context);
        // Adds the audio toggle when the toolbar is hidden, unless this is a lurker session. If
        // the disconnect button is at index 2, the toggle goes to 3. If the disconnect button is
        // not in the list, indexOf returns -1 and the toggle goes to 0, as it does when there is
        // no disconnect button at all.
        if (!this.toolbarVisible && (!this.isSessionActive() || !"lurker".equals(this.sessionRole))) {
            AssistanceHudWidgets widgets = getWidgets();
            // The audio toggle goes right after the disconnect button, or first if there is none.
            ImageButton disconnectButton = (ImageButton) widgets.getDisconnectButton().get();
            array.add(disconnectButton != null ? Math.max(0, array.indexOf(disconnectButton) + 1) : 0, widgets.getAudioToggleButton().obtain(context));
        }
        return array;
    }

    @Override
    public final ArrayList buildLeftViews(Context context) {
        ArrayList array = super.buildLeftViews(context);

        // In ShareMode.NONE the preview container leads the left row, except for non-host session
        // members, who get the row unchanged.
        if (this.getShareMode() == ShareMode.NONE) {
            if (this.isSessionActive())
                if (!this.isHostSession())
                    return array;
            View previewContainer = this.previewView == null ? null : (View) this.previewView.get();
            // Created once with horizontal padding (0 if the dimension is missing), wrap-content
            // width and match-parent height; this fragment handles its clicks.
            if (previewContainer == null) {
                Float horizontalPadding = ResourceCache.getDimension(context, R.dimen.assistance_toolbar_gallery_preview_padding_horizontal);
                int padding = horizontalPadding == null ? 0 : Math.round(horizontalPadding);
                PreviewContainerView previewContainerView = new PreviewContainerView(context);
                previewContainerView.setBackgroundColor(0);
                previewContainerView.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                previewContainerView.setPadding(padding, 0, padding, 0);

                this.previewView = new WeakReference<>(previewContainerView);
                // Fills the new container at once when the view exists; otherwise onViewCreated
                // does it.
                if (this.hasView()) {
                    updatePreview();
                }
                previewContainerView.setOnClickListener(this);
                previewContainer = previewContainerView;
            }
            array.add(0, previewContainer);
            return array;
        }

        // Outside ShareMode.NONE, non-host session members lose the cancel button unless the
        // active shape belongs to a tool group.
        if (this.isSessionActive()) {
            if (!this.isHostSession()) {
                // Map the selected shape to its tool group; without a group the cancel button is removed.
                ShapeIcon selectedShape = this.getActiveShape();
                ShapeIcon drawing = null;
                if (selectedShape != null) {
                    // Single alarm signs map to their family, while families, basic shapes and
                    // arrows map to PENCIL; below, only null versus non-null matters. For example,
                    // ALARM_CIRCLE_BOOTS gives ALARM_CIRCLES, so cancel stays, while no active
                    // shape removes it.
                    switch (selectedShape) {
                        case ALARM_RECT_TOXIC:
                        case ALARM_RECT_HARMFUL:
                            drawing = ShapeIcon.ALARM_RECTS;
                            break;
                        case ALARM_TRIANGLE_DANGER_1:
                        case ALARM_TRIANGLE_DANGER_2:
                        case ALARM_TRIANGLE_HIGH_VOLTAGE:
                        case ALARM_TRIANGLE_HOT_SURFACE:
                        case ALARM_TRIANGLE_FALLING:
                        case ALARM_TRIANGLE_TRIPPING:
                        case ALARM_TRIANGLE_FLAMMABLE:
                            drawing = ShapeIcon.ALARM_TRIANGLES;
                            break;
                        case ALARM_CIRCLE_GLOVES:
                        case ALARM_CIRCLE_BOOTS:
                        case ALARM_CIRCLE_EYE_PROTECTION:
                        case ALARM_CIRCLE_EAR_PROTECTION:
                            drawing = ShapeIcon.ALARM_CIRCLES;
                            break;
                        case ALARM_RECTS:
                        case ALARM_CIRCLES:
                        case ALARM_TRIANGLES:
                        case SHAPES_DIGIT_MARK:
                        case SHAPES_X:
                        case SHAPES_V:
                        case SHAPES_RECT:
                        case SHAPES_OVAL:
                        case SHAPES_QUESTION_MARK:
                        case ARROW_STRAIGHT:
                        case ARROW_SPINNING_CLOCKWISE:
                        case ARROW_SPINNING_COUNTERCLOCKWISE:
                            drawing = ShapeIcon.PENCIL;
                            break;
                        default:
                            break;
                    }
                }

                if (drawing == null) {
                    View view = this.getWidgets().getCancelButton().get();
                    if (null != view) {
                        array.remove(view);
                    }

                }
            }

        }
        return array;
    }

    @Override
    public final ArrayList buildToolViews(Context context) {
        ArrayList array = super.buildToolViews(context);

        if (this.getShareMode() == ShareMode.NONE) {
            final AssistanceHudWidgets widgets = getWidgets();
            // The insert point is the compose-chat button's position, or 0 when that button is
            // missing or not in the list.
            int index = 0;
            View composeButton = widgets.getComposeChatButton().get();
            if (composeButton != null) {
                index = Math.max(0, array.indexOf(composeButton));
            }
            // Without a session, or as host, adds the video button (unless video is muted), the
            // freeze button (unless audio is muted) and the meeting button, in that order. For
            // example, with compose at 3 and nothing muted: video at 3, freeze at 4, meeting at 5,
            // and compose moves to 6.
            if (!isSessionActive() || this.isHostSession()) {

                if (!this.videoMuted) {
                    array.add(index, widgets.getVideoButton().obtain(context));
                    index++;
                }
                if (!this.audioMuted) {
                    array.add(index, widgets.getFreezeButton().obtain(context));
                    index++;
                }

                array.add(index, widgets.getMeetingButton().obtain(context));
            } else {
                // Other session members lose the take-picture button.
                View view = widgets.getTakePictureButton().get();
                if (null != view) {
                    array.remove(view);
                }

            }
        }
        return array;
    }

    @Override
    public final String getLogTagPrefix() {
        return "ExpertAssistanceHUDFragment";
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the preview and selection that earlier setters could not apply without a view.
        this.updatePreview();
        this.updateSelection();
    }

    @Override
    public final void onClick(View view) {
        // The superclass handles the click first; the checks below then act on at most one view.
        super.onClick(view);
        AssistanceHudWidgets assistanceHud = getWidgets();
        // A tap on the preview opens the image gallery from the hosting activity, but only when
        // the host is an ExpertAssistanceHost.
        if (view == (this.previewView == null ? null : (PreviewContainerView) this.previewView.get())) {
            FragmentCallbacks fragmentCallbacks = this.getCallbacks();
            if (!(fragmentCallbacks instanceof ExpertAssistanceHost)) {
                return;
            }
            final ExpertAssistanceActivity expertAssistanceActivity = (ExpertAssistanceActivity) fragmentCallbacks;
            Context context = expertAssistanceActivity;
            Intent intent = new Intent(context, ExpertImageGalleryActivity.class);
            intent.putExtras(new Bundle());
            context.startActivity(intent);
            return;
        }

        // The freeze button switches to FREEZE only outside a session or for the host.
        if (view == assistanceHud.getFreezeButton().get() &&
                (!this.isSessionActive() || this.isHostSession())) {
            this.switchMode(ShareMode.FREEZE);
            return;
        }

        if (view == assistanceHud.getMeetingButton().get()) {
            FragmentCallbacks fragmentCallbacks = getCallbacks();
            if ((fragmentCallbacks instanceof ExpertAssistanceHost)) {
                ExpertAssistanceActivity expertAssistanceActivity = (ExpertAssistanceActivity) fragmentCallbacks;
                // Meeting taps ask the activity to check bandwidth; audio-toggle taps post an
                // activity action to its UI thread.
                expertAssistanceActivity.checkBandwidth();
            }
        } else if (view == assistanceHud.getAudioToggleButton().get()) {
            FragmentCallbacks fragmentCallbacks = getCallbacks();
            if ((fragmentCallbacks instanceof ExpertAssistanceHost)) {
                ExpertAssistanceActivity expertAssistanceActivity = (ExpertAssistanceActivity) fragmentCallbacks;
                expertAssistanceActivity.runOnUiThread(new ActivityActionRunnable2(expertAssistanceActivity, 7));
            }
        }
    }

    /**
     * Passes the status and speech controller to the shared HUD fragment; the language getters
     * read that status.
     */
    public ExpertAssistanceHudFragment(AssistanceStatus assistanceStatus, SpeechController speechController) {
        super(assistanceStatus, speechController);
    }
}
