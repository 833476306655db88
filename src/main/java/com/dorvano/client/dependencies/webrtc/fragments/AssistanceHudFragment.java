/*
 * Drives a heads-up overlay for an assisted call. It shows status rows, a bandwidth bar, an
 * elapsed-time label, speech-recording controls, rows of annotation tool buttons and a queue of
 * text toasts. Setters and the CallListener and SpeechListener callbacks store state in fields,
 * and when a view exists they redraw only the parts that state affects. Each refresh*Views method
 * builds a list of buttons, compares it with the cached list, and repopulates the row and informs
 * the focus manager only on a change. The fields activeShape and getShareMode() decide every tool
 * row, and host actions go to a weakly held FragmentCallbacks. Toasts pass from enqueueToast
 * through pendingToasts into at most three on-screen views, and static helpers time their
 * playback.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import androidx.core.graphics.Insets;
import app.device.DeviceModel;
import app.device.MainThreadHandlers;
import app.device.ResourceCache;
import app.device.ToolbarConfig;
import app.device.ViewUtils;
import app.dispatch.ConnectTask;
import app.hud.AssistanceFocusManager;
import app.hud.AssistanceHudWidgets;
import app.callbacks.AppLog;
import app.callback2.CallbackTask;
import tracing.PerformanceTrace;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.CallListener;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.assistance.speech.SpeechListener;
import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.application.ScreenEdge;
import com.dorvano.client.databinding.ProgressPanelBaseBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ImageEditorActivity;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseFragment2;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.ReadingMode;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.layout.ProgressView;
import com.syvonia.jfkit.layout.Views;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import shapes.ShapeIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import tooltips.TooltipHelper;

/**
 * Subclasses supply the speech and translation languages, which feed the ready-status text, the
 * languages attached to own-speech toasts and the language needed to stop a recording.
 */
public abstract class AssistanceHudFragment extends BaseFragment2 implements CallListener, SpeechListener, View.OnClickListener {

    public static final int DEFAULT_FLAGS = 0;

    private static final int DEFAULT_LIMIT = 20;

    /**
     * Three seconds, used as the shortest time a toast is held: runSpeechToast uses it as a floor
     * for unspoken toasts, and acceptAfterMinimum pads a spoken toast up to it.
     */
    private static final long MIN_DISPLAY_MILLIS = TimeUnit.SECONDS.toMillis(3L);

    protected final SpeechController speechController;

    protected final AssistanceStatus assistanceStatus;

    private final AssistanceFocusManager focusManager;

    private final AssistanceHudWidgets widgets;

    /**
     * Named from the log tag plus a fixed suffix and created with 1 as its first argument. Static
     * helpers reach it through getSpeechPlaybackQueue.
     */
    private final OperationQueue speechPlaybackQueue;

    /**
     * Holds every toast that has not been dismissed, including those already on screen, and
     * entries leave only through dismissToast. showNextToast assumes the first activeToasts.size()
     * entries are the ones already displayed, so toasts must leave in the order they were shown
     * for the next index to point at an unshown toast.
     */
    private final List<ButtonAction> pendingToasts;

    /**
     * TextViews currently added to secondRow for toasts; showNextToast stops adding at three, and
     * dismissToast removes them.
     */
    private final List<TextView> activeToasts;

    /**
     * Receives events for tool-shape changes, bandwidth changes and playback selection; the image
     * editor joins through attachImageEditor and other listeners through addObserver.
     */
    private final Observers<ToolSelectionListener> observers;

    /**
     * May be set outside 0..100: updateBandwidthBar clamps it, and updateBandwidth compares it
     * with the CRITICAL threshold to decide whether to show the warning label.
     */
    private int bandwidthPercent;

    /**
     * Text for the progress view. It changes only from the connecting text to the reconnecting
     * one, and it is pushed to the view at once only while resumed, otherwise at onResume.
     */
    @StringRes
    private int statusTextRes;

    /**
     * Set by startRecording: true when voice events started the recording automatically, false
     * when the speech button started it. handleSpeechResult uses it to choose between sending the
     * text to the host and showing it as an own toast, and updateMicrophoneButton keeps the
     * microphone enabled during an automatic recording.
     */
    private boolean speechRequested;

    /**
     * Only ever set to true in this class. Once set, a left row for a shape with no group button
     * is empty, with no cancel button.
     */
    private boolean assistanceLocked;

    private boolean torchOn;

    private boolean hideAuxButton;

    private boolean hideTorchButton;

    private boolean hideTakePictureButton;

    /**
     * When true, the tool row holds only blink and pencil buttons for pencil-like shapes and
     * nothing for other shapes, and the right row drops the secondary share action.
     */
    private boolean compactTools;

    /**
     * Drops the blink button from the tool row, in both compact and full layouts.
     */
    private boolean hideSecondaryTool;

    /**
     * Adds the meta zoom buttons to the pencil tool set outside photo sharing as well.
     */
    private boolean extraToolsEnabled;

    private boolean hudEnabled;

    /**
     * In augmented-reality mode this removes the rectangle and oval buttons from the shapes set
     * and makes SHAPES_V the shapes button's default.
     */
    private boolean mirrorShapes;

    private boolean progressVisible;

    /**
     * Mirrored as the selected state of the take-picture button and reported to observers on
     * change.
     */
    private boolean playbackSelected;

    /**
     * Call duration shown by updateElapsedText as hours, minutes and seconds.
     */
    private long elapsedMillis;

    private String speakerName;

    private ObserverWrapper observerWrapper;

    /**
     * Null after the center row is rebuilt with no share mode; in share modes a rebuild replaces
     * null with PENCIL. Grouped shapes use the group icon in the left row and their own buttons in
     * the tool row.
     */
    @Nullable
    private ShapeIcon activeShape;

    /**
     * Non-null while the status divider pulses; updateStatusViews creates one only when this is
     * null, so at most one runs.
     */
    private ValueAnimator blinkAnimator;

    /**
     * Cached row contents. Each refresh compares a freshly built list with these through
     * Objects.equals, and because View keeps identity equality a row is redrawn only when the
     * button instances or their order change. They start null, so the first build always counts as
     * a change.
     */
    private List<View> topViews;

    private List<View> leftViews;

    private List<View> centerViews;

    private List<View> rightViews;

    private List<View> bottomViews;

    /**
     * Buttons of the current tool group in a share mode; null with no share mode or on touchless
     * devices. updateToolSelection clears the selection on exactly these.
     */
    private List<View> toolViews;

    /**
     * Held weakly, so getCallbacks() may return null once the host is gone, and every caller
     * checks for that.
     */
    private WeakReference<FragmentCallbacks> hostRef;

    /**
     * Non-null between onCreateView and onDestroyView; every method that touches views reads it
     * into a local and checks for null first.
     */
    private ProgressPanelBaseBinding binding;

    private String pendingLabel;

    /**
     * Sets up plain state only. Widgets are bound to the fragment in onCreate, views are built in
     * prepareLayout, and status and speech listeners are added by registerListeners.
     */
    public AssistanceHudFragment(AssistanceStatus status, SpeechController controller) {
        speechPlaybackQueue = OperationQueue.n(1, getLogTag().get().concat(".speechPlaybackToastPlayQueue"));
        pendingToasts = new LinkedList<>();
        activeToasts = new LinkedList<>();
        observers = new Observers<>();
        // The bar and warning start from the GOOD threshold rather than from 0, until the first
        // setBandwidthPercent call.
        bandwidthPercent = ConnectionQuality.GOOD.threshold;
        // Shows the connecting text until showReconnecting switches it.
        statusTextRes = R.string.connection_in_progress;
        speechController = controller;
        assistanceStatus = status;
        focusManager = new AssistanceFocusManager();
        widgets = new AssistanceHudWidgets();
    }

    /**
     * Replaces the whole content of a row with the given views in list order. An empty list sets
     * the row GONE so it takes no space, and a non-empty one sets it VISIBLE. Elements are cast to
     * View, so the list must hold only views.
     */
    public static void populateLayout(LinearLayout group, List views) {
        group.removeAllViews();
        group.setVisibility(views.isEmpty() ? View.GONE : View.VISIBLE);
        for (View view : (List<View>) views) {
            Views.a(view);
            group.addView(view);
        }
    }

    /**
     * Completes a recording stopped through stopSpeechRecording. A manual recording
     * (speechRequested false) only sends the text to the host. An automatic one moves the status
     * to DISPLAYING_RESULT, tells the host, and queues the text as a toast tagged with the "me"
     * string, with a SpeechStateReset for the same status as the finish action.
     */
    public static void handleSpeechResult(AssistanceHudFragment fragment, String text,
                                          TranslationLanguage language) {
        AppLog.debugTagged(fragment, "Stopped speech recorder.");
        if (!fragment.speechRequested) {
            FragmentCallbacks callbacks = fragment.getCallbacks();
            if (callbacks != null) callbacks.sendText(text);
            return;
        }
        AssistanceStatus status = fragment.assistanceStatus;
        // The status changes before the toast is queued, so showNextToast sees DISPLAYING_RESULT,
        // which is not one of the recording states that hold toasts back.
        status.setRecordingStatus(SpeechState.DISPLAYING_RESULT);
        FragmentCallbacks callbacks = fragment.getCallbacks();
        if (callbacks != null) callbacks.onSpeechResultDisplayed(text);
        Context context = fragment.getContext();
        // Without a context the "me" tag can't be resolved, so no toast is queued for this result.
        if (context == null) return;
        // The recognised text goes out with the fragment's translation language as the toast's
        // secondary language, which makes runSpeechToast speak it rather than only time it.
        fragment.enqueueToast(text, language, fragment.getTranslationLanguage(),
                context.getString(R.string.me), new SpeechStateReset(status, 0));
    }

    /**
     * Returns the photo-sharing button from the shared widget set, created on demand with the
     * given context.
     */
    public static View createHudButtonMView(AssistanceHudFragment fragment, Context context) {
        return fragment.widgets.getPhotoSharingButton().obtain(context);
    }

    /**
     * Hands the consumer whatever remains of the three-second minimum since startMillis, never
     * less than zero. For example, started 1200 ms ago gives 1800; started 5000 ms ago gives 0.
     */
    public static void acceptAfterMinimum(TimestampConsumer consumer, long startMillis) {
        consumer.accept(Math.max(0L, MIN_DISPLAY_MILLIS - (System.currentTimeMillis() - startMillis)));
    }

    /**
     * Returns the augmented-reality button from the shared widget set, created on demand.
     */
    public static View createHudButtonGView(AssistanceHudFragment fragment, Context context) {
        return fragment.widgets.getAugmentedRealityButton().obtain(context);
    }

    /**
     * Shows the bandwidth warning in firstLabel when the percentage is at or below the CRITICAL
     * threshold. Otherwise the label is emptied and set GONE so it takes no space.
     */
    public static void updateBandwidth(AssistanceHudFragment fragment, ProgressPanelBaseBinding binding) {
        TextView warningText = binding.firstLabel;
        if (fragment.bandwidthPercent <= ConnectionQuality.CRITICAL.threshold) {
            warningText.setText(R.string.operator_assistance_bandwidth_warning);
            warningText.setVisibility(View.VISIBLE);
            return;
        }
        PerformanceTrace.reset();
        warningText.setText(null);
        warningText.setVisibility(View.GONE);
    }

    /**
     * Ends one toast. The action's finish runnable goes to a ConnectTask together with the toast
     * view while a binding exists, and runs directly when the view is gone, so finish actions
     * still run after onDestroyView. The toast then leaves both lists, which frees a slot for
     * showNextToast.
     */
    public static void dismissToast(AssistanceHudFragment fragment,
                                    ButtonAction action, TextView toast) {
        Runnable complete = ButtonAction.getAction(action);
        ProgressPanelBaseBinding binding = fragment.binding;
        ConnectTask task = new ConnectTask(7, fragment, toast, complete);
        if (binding != null) task.accept(binding); else if (complete != null) complete.run();
        // Removal from both lists happens after the completion was started, so code in the
        // completion still sees this toast counted as active.
        fragment.activeToasts.remove(toast);
        fragment.pendingToasts.remove(action);
    }

    /**
     * Returns the freeze button from the shared widget set, created on demand.
     */
    public static View createHudButtonKView(AssistanceHudFragment fragment, Context context) {
        return fragment.widgets.getFreezeButton().obtain(context);
    }

    /**
     * Cancels the pulse and restores full divider alpha, so a cancel in mid-fade never leaves the
     * divider dimmed. Clearing the field lets updateStatusViews start a fresh animator later.
     */
    public static void stopBlink(AssistanceHudFragment fragment, ValueAnimator anim) {
        anim.cancel();
        fragment.blinkAnimator = null;
        ProgressPanelBaseBinding binding = fragment.binding;
        if (binding != null) binding.divider.setAlpha(1.0F);
    }

    /**
     * Applies the animator's current value, running 1 to 0 to 1, as the divider alpha while a
     * binding exists.
     */
    public static void updateBlinkAlpha(AssistanceHudFragment fragment, ValueAnimator animator) {
        ProgressPanelBaseBinding binding = fragment.binding;
        if (binding != null) binding.divider.setAlpha((Float) animator.getAnimatedValue());
    }

    /**
     * Plays one toast from the speech playback queue. The fragment is reached through a weak
     * reference, and the hook receives the time to keep the toast shown, through the
     * TimestampConsumer.
     */
    public static void runSpeechToast(WeakReference reference, Hook hook, ButtonAction action) {
        AssistanceHudFragment fragment = (AssistanceHudFragment) reference.get();
        // When the fragment has been collected nothing is spoken, and the hook's operation is
        // passed to AsynchronousBlockOperation instead.
        if (fragment == null) {
            AsynchronousBlockOperation.w((AsynchronousBlockOperation) hook.a());
            return;
        }
        TimestampConsumer consumer = new TimestampConsumer(hook);
        TranslationLanguage language = ButtonAction.getSecondary(action);
        // With no secondary language the text is not spoken; the hold time is a LOUD reading-time
        // estimate from Strings with a three-second floor. For example, an estimate of 1200 ms
        // gives 3000, and 5000 gives 5000.
        if (language == null) {
            long delay = Strings.a(ButtonAction.getLabel(action), ReadingMode.LOUD);
            consumer.accept(Math.max(MIN_DISPLAY_MILLIS, delay));
            return;
        }
        // The start time is taken before speak is called and handed with the consumer to the
        // completion task, so the elapsed speaking time can be measured from here.
        long startMillis = System.currentTimeMillis();
        fragment.speechController.speak(ButtonAction.getLabel(action),
                ButtonAction.getPrimary(action), language, 0L,
                new RunnableTask(consumer, startMillis, 0));
    }

    public static OperationQueue getSpeechPlaybackQueue(AssistanceHudFragment fragment) {
        return fragment.speechPlaybackQueue;
    }

    @Nullable
    public final ShapeIcon getActiveShape() {
        return activeShape;
    }

    @Nullable
    public final ProgressPanelBaseBinding getBinding() {
        return binding;
    }

    /**
     * Null when no host was set or when the weakly held host has been collected.
     */
    @Nullable
    public final FragmentCallbacks getCallbacks() {
        return Utilities.p(hostRef);
    }

    @NonNull
    public final AssistanceHudWidgets getWidgets() {
        return widgets;
    }

    public final boolean isHudEnabled() {
        return hudEnabled;
    }

    /**
     * Without a host the mode is NONE, so every share-mode branch in the row builders behaves as
     * the idle layout.
     */
    public final ShareMode getShareMode() {
        FragmentCallbacks callbacks = getCallbacks();
        return callbacks == null ? ShareMode.NONE : callbacks.getAssistanceMode();
    }

    /**
     * A null result makes stopSpeechRecording log and leave the recorder running; the name is also
     * shown in the ready-status text.
     */
    public abstract TranslationLanguage getSpeechLanguage();

    /**
     * Used as the secondary language of own-speech toasts and as the output name in the
     * ready-status text.
     */
    public abstract TranslationLanguage getTranslationLanguage();

    /**
     * Builds the view once it exists. It attaches the bar layout listener, styles the progress
     * view, fills the bottom row with the microphone button, then runs every refresh and update
     * method. The setters skip view work while there is no view, so this pass brings everything up
     * to date with state set earlier.
     */
    @Override
    public final void prepareLayout(View view, @Nullable Bundle savedInstanceState) {
        super.prepareLayout(view, savedInstanceState);
        ProgressPanelBaseBinding binding = this.binding;
        if (binding != null) {
            // The bar width depends on the container width, which is 0 until layout, so the
            // container gets a layout-change listener.
            binding.bandwidthBar.getRoot().addOnLayoutChangeListener(new LayoutChangeListener(this));
        }
        Context context = getContext();
        if (context != null) {
            ProgressPanelBaseBinding progressBinding = this.binding;
            if (progressBinding != null) {
                ProgressView progressView = progressBinding.progressView;
                ConstantsHolder.getConstants();
                // The progress view gets a null font and a transparent background; the color is
                // applied only when ResourceCache resolves it.
                progressView.setTextFont(null);
                Integer color = ResourceCache.getColor(context, R.color.transparent);
                if (color != null) progressView.setContentBackground(color);
            }
        }
        ProgressPanelBaseBinding bandwidthBinding = this.binding;
        if (bandwidthBinding != null) {
            updateBandwidth(this, bandwidthBinding);
        }
        Context bottomContext = getContext();
        ArrayList<View> views = new ArrayList<>();
        if (bottomContext != null) {
            views.add(widgets.getMicrophoneButton().obtain(bottomContext));
        }
        // The bottom row holds only the microphone button, and it is empty when there is no
        // context. A change is stored and passed to the focus manager, and the row is filled from
        // a second list built the same way.
        boolean bottomChanged = !Objects.equals(bottomViews, views);
        if (bottomChanged) {
            bottomViews = views;
            focusManager.setBottomViews(views);
            if (hasView()) {
                ProgressPanelBaseBinding bottomBinding = this.binding;
                if (bottomBinding != null) {
                    Context layoutContext = getContext();
                    ArrayList<View> layoutViews = new ArrayList<>();
                    if (layoutContext != null) {
                        layoutViews.add(widgets.getMicrophoneButton().obtain(layoutContext));
                    }
                    populateLayout(bottomBinding.firstRow, layoutViews);
                }
            }
        }
        // These steps rebuild the rows and indicators from the current fields. refreshViews runs
        // only when hasView() is true.
        refreshTopViews();
        refreshViews();
        updateBandwidthBar();
        updateElapsedText();
        updateMicrophoneButton();
        updateSpeakerName();
        ImageButton speechButton = (ImageButton) widgets.getSpeechButton().get();
        if (speechButton != null) {
            updateSpeechButton(speechButton);
        }
        updateStatusViews();
        // The take-picture button picks up playbackSelected here, since setPlaybackSelected
        // touches it only while a view exists.
        View takePictureButton = (ImageButton) widgets.getTakePictureButton().get();
        if (takePictureButton != null) {
            takePictureButton.setSelected(playbackSelected);
        }
        updateTorchButton();
        // Tooltips are attached only when DeviceModel.isWearmlReady is set, the same flag that
        // gates the tooltip text in the update methods.
        if (DeviceModel.isWearmlReady) {
            TooltipHelper.attach(view);
        }
    }

    /**
     * Matches the clicked view against the button instances that widgets currently hold. Leaf tool
     * buttons set their shape and refresh the toolbars. Group buttons toggle the group's current
     * member, and the other buttons go to the host or to the speech and torch logic.
     */
    @Override
    public void onClick(View view) {
        AssistanceHudWidgets widgets = this.widgets;

        if (view == widgets.getAugmentedRealityButton().get()) {
            switchMode(ShareMode.AUGMENTED_REALITY);
        } else if (view == widgets.getAuxButton().get()) {
            FragmentCallbacks callbacks = getCallbacks();
            if (callbacks != null) callbacks.onAuxButtonClicked();
        } else if (view == widgets.getCancelButton().get()) {
            clearShape();
        } else if (view == widgets.getComposeChatButton().get()) {
            Context context = getContext();
            if (context == null) return;
            // The dialog can't be dismissed by back or an outside tap, since it is not cancelable.
            // One EditTextSubmitBlock serves both the Send button and the key listener, so both
            // submit the same way.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(R.string.operator_assistance_send_chat_message);
            EditText editText = new EditText(context);
            builder.setView(editText);
            EditTextSubmitBlock submitBlock = new EditTextSubmitBlock(this, editText);
            builder.setNegativeButton(R.string.general_cancel, null);
            DialogButtonClickListener positiveListener = new DialogButtonClickListener(submitBlock);
            builder.setPositiveButton(R.string.general_send, positiveListener);
            builder.setOnKeyListener(new DialogKeyListener(submitBlock));
            builder.create().show();
        } else if (view == widgets.getAlarmCircleBootsButton().get()) {
            setActiveShape(ShapeIcon.ALARM_CIRCLE_BOOTS, true);
        } else if (view == widgets.getAlarmCircleEarProtectionButton().get()) {
            setActiveShape(ShapeIcon.ALARM_CIRCLE_EAR_PROTECTION, true);
        } else if (view == widgets.getAlarmCircleEyeProtectionButton().get()) {
            setActiveShape(ShapeIcon.ALARM_CIRCLE_EYE_PROTECTION, true);
        } else if (view == widgets.getAlarmCircleGlovesButton().get()) {
            setActiveShape(ShapeIcon.ALARM_CIRCLE_GLOVES, true);
        } else if (view == widgets.getAlarmCirclesButton().get()) {
            // Group toggle: keeps the active shape when it belongs to the circle group, else
            // defaults to ear protection. With GLOVES active, toggleShape sees no change and calls
            // clearShape, which leaves the group; with PENCIL active, EAR_PROTECTION becomes
            // active.
            ShapeIcon fallback = ShapeIcon.ALARM_CIRCLE_EAR_PROTECTION;
            ShapeIcon shape = activeShape;

            if (shape != null) {
                switch (shape) {
                    case ALARM_CIRCLE_BOOTS:
                        fallback = ShapeIcon.ALARM_CIRCLE_BOOTS;
                        break;
                    case ALARM_CIRCLE_GLOVES:
                        fallback = ShapeIcon.ALARM_CIRCLE_GLOVES;
                        break;
                    case ALARM_CIRCLE_EYE_PROTECTION:
                        fallback = ShapeIcon.ALARM_CIRCLE_EYE_PROTECTION;
                        break;
                    case ALARM_CIRCLE_EAR_PROTECTION:
                        fallback = ShapeIcon.ALARM_CIRCLE_EAR_PROTECTION;
                        break;
                }
            }

            toggleShape(fallback);
        } else if (view == widgets.getAlarmRectHarmfulButton().get()) {
            setActiveShape(ShapeIcon.ALARM_RECT_HARMFUL, true);
        } else if (view == widgets.getAlarmRectsButton().get()) {
            // Same toggle rule for the rectangle group: the active member is kept, otherwise TOXIC
            // is used.
            ShapeIcon fallback = ShapeIcon.ALARM_RECT_TOXIC;
            ShapeIcon shape = activeShape;

            if (shape != null) {
                switch (shape) {
                    case ALARM_RECT_HARMFUL:
                        fallback = ShapeIcon.ALARM_RECT_HARMFUL;
                        break;
                    case ALARM_RECT_TOXIC:
                        fallback = ShapeIcon.ALARM_RECT_TOXIC;
                        break;
                }
            }

            toggleShape(fallback);
        } else if (view == widgets.getAlarmRectToxicButton().get()) {
            setActiveShape(ShapeIcon.ALARM_RECT_TOXIC, true);
        } else if (view == widgets.getAlarmsButton().get()) {
            // Same toggle rule for the alarms group, whose members are the circles, rects and
            // triangles headers, defaulting to triangles.
            ShapeIcon fallback = ShapeIcon.ALARM_TRIANGLES;
            ShapeIcon shape = activeShape;

            if (shape != null) {
                switch (shape) {
                    case ALARM_CIRCLES:
                        fallback = ShapeIcon.ALARM_CIRCLES;
                        break;
                    case ALARM_RECTS:
                        fallback = ShapeIcon.ALARM_RECTS;
                        break;
                    case ALARM_TRIANGLES:
                        fallback = ShapeIcon.ALARM_TRIANGLES;
                        break;
                }
            }

            toggleShape(fallback);
        } else if (view == widgets.getAlarmTriangleDanger1Button().get()) {
            setActiveShape(ShapeIcon.ALARM_TRIANGLE_DANGER_1, true);
        } else if (view == widgets.getAlarmTriangleDanger2Button().get()) {
            setActiveShape(ShapeIcon.ALARM_TRIANGLE_DANGER_2, true);
        } else if (view == widgets.getAlarmTriangleFallingButton().get()) {
            setActiveShape(ShapeIcon.ALARM_TRIANGLE_FALLING, true);
        } else if (view == widgets.getAlarmTriangleFlammableButton().get()) {
            setActiveShape(ShapeIcon.ALARM_TRIANGLE_FLAMMABLE, true);
        } else if (view == widgets.getAlarmTriangleHighVoltageButton().get()) {
            setActiveShape(ShapeIcon.ALARM_TRIANGLE_HIGH_VOLTAGE, true);
        } else if (view == widgets.getAlarmTriangleHotSurfaceButton().get()) {
            setActiveShape(ShapeIcon.ALARM_TRIANGLE_HOT_SURFACE, true);
        } else if (view == widgets.getAlarmTrianglesButton().get()) {
            // Same toggle rule for the triangle signs, defaulting to the second danger sign.
            ShapeIcon fallback = ShapeIcon.ALARM_TRIANGLE_DANGER_2;
            ShapeIcon shape = activeShape;

            if (shape != null) {
                switch (shape) {
                    case ALARM_TRIANGLE_FALLING:
                        fallback = ShapeIcon.ALARM_TRIANGLE_FALLING;
                        break;
                    case ALARM_TRIANGLE_DANGER_1:
                        fallback = ShapeIcon.ALARM_TRIANGLE_DANGER_1;
                        break;
                    case ALARM_TRIANGLE_FLAMMABLE:
                        fallback = ShapeIcon.ALARM_TRIANGLE_FLAMMABLE;
                        break;
                    case ALARM_TRIANGLE_DANGER_2:
                        fallback = ShapeIcon.ALARM_TRIANGLE_DANGER_2;
                        break;
                    case ALARM_TRIANGLE_TRIPPING:
                        fallback = ShapeIcon.ALARM_TRIANGLE_TRIPPING;
                        break;
                    case ALARM_TRIANGLE_HOT_SURFACE:
                        fallback = ShapeIcon.ALARM_TRIANGLE_HOT_SURFACE;
                        break;
                    case ALARM_TRIANGLE_HIGH_VOLTAGE:
                        fallback = ShapeIcon.ALARM_TRIANGLE_HIGH_VOLTAGE;
                        break;
                }
            }

            toggleShape(fallback);
        } else if (view == widgets.getAlarmTriangleTrippingButton().get()) {
            setActiveShape(ShapeIcon.ALARM_TRIANGLE_TRIPPING, true);
        } else if (view == widgets.getArrowsButton().get()) {
            // Same toggle rule for arrows, defaulting to the straight arrow.
            ShapeIcon fallback = ShapeIcon.ARROW_STRAIGHT;
            ShapeIcon shape = activeShape;

            if (shape != null) {
                switch (shape) {
                    case ARROW_STRAIGHT:
                        fallback = ShapeIcon.ARROW_STRAIGHT;
                        break;
                    case ARROW_SPINNING_CLOCKWISE:
                        fallback = ShapeIcon.ARROW_SPINNING_CLOCKWISE;
                        break;
                    case ARROW_SPINNING_COUNTERCLOCKWISE:
                        fallback = ShapeIcon.ARROW_SPINNING_COUNTERCLOCKWISE;
                        break;
                }
            }

            toggleShape(fallback);
        } else if (view == widgets.getArrowSpinningClockwiseButton().get()) {
            setActiveShape(ShapeIcon.ARROW_SPINNING_CLOCKWISE, true);
        } else if (view == widgets.getArrowSpinningCounterclockwiseButton().get()) {
            setActiveShape(ShapeIcon.ARROW_SPINNING_COUNTERCLOCKWISE, true);
        } else if (view == widgets.getArrowStraightButton().get()) {
            setActiveShape(ShapeIcon.ARROW_STRAIGHT, true);
        } else if (view == widgets.getBlinkButton().get()) {
            setActiveShape(ShapeIcon.BLINK, true);
        } else if (view == widgets.getPencilButton().get()) {
            setActiveShape(ShapeIcon.PENCIL, true);
        } else if (view == widgets.getShapesOvalButton().get()) {
            setActiveShape(ShapeIcon.SHAPES_OVAL, true);
        } else if (view == widgets.getShapesQuestionMarkButton().get()) {
            setActiveShape(ShapeIcon.SHAPES_QUESTION_MARK, true);
        } else if (view == widgets.getShapesRectButton().get()) {
            setActiveShape(ShapeIcon.SHAPES_RECT, true);
        } else if (view == widgets.getShapesDigitMarkButton().get()) {
            setActiveShape(ShapeIcon.SHAPES_DIGIT_MARK, true);
        } else if (view == widgets.getShapesVButton().get()) {
            setActiveShape(ShapeIcon.SHAPES_V, true);
        } else if (view == widgets.getShapesXButton().get()) {
            setActiveShape(ShapeIcon.SHAPES_X, true);
        } else if (view == widgets.getShapesButton().get()) {
            // In augmented-reality mode with mirroring the rectangle and oval buttons are not
            // built, so the default moves to SHAPES_V, which is always in the shapes set.
            ShapeIcon fallback = getShareMode() == ShareMode.AUGMENTED_REALITY
                    && mirrorShapes ? ShapeIcon.SHAPES_V : ShapeIcon.SHAPES_RECT;
            ShapeIcon shape = activeShape;

            if (shape != null) {
                switch (shape) {
                    case SHAPES_X:
                        fallback = ShapeIcon.SHAPES_X;
                        break;
                    case SHAPES_V:
                        fallback = ShapeIcon.SHAPES_V;
                        break;
                    case SHAPES_OVAL:
                        fallback = ShapeIcon.SHAPES_OVAL;
                        break;
                    case SHAPES_RECT:
                        fallback = ShapeIcon.SHAPES_RECT;
                        break;
                    case SHAPES_QUESTION_MARK:
                        fallback = ShapeIcon.SHAPES_QUESTION_MARK;
                        break;
                    case SHAPES_DIGIT_MARK:
                        fallback = ShapeIcon.SHAPES_DIGIT_MARK;
                        break;
                }
            }

            toggleShape(fallback);
        } else if (view == widgets.getTextButton().get()) {
            setActiveShape(ShapeIcon.TEXT, true);
        } else if (view == widgets.getMicrophoneButton().get()) {
            // The microphone action runs as a TaskRunnable posted through MainThreadHandlers.
            MainThreadHandlers.runOnMainThread(new TaskRunnable(0, this));
        } else if (view == widgets.getPhotoSharingButton().get()) {
            switchMode(ShareMode.PHOTO_SHARING);
        } else if (view == widgets.getShareActionButton().get()) {
            FragmentCallbacks callbacks = getCallbacks();
            if (callbacks != null) callbacks.onShareActionClicked();
        } else if (view == widgets.getTakePictureButton().get()) {
            FragmentCallbacks callbacks = getCallbacks();
            // Take picture asks the host to attach this fragment.
            if (callbacks != null) callbacks.attachFragment(this);
        } else if (view == widgets.getTorchButton().get()) {
            // The local torch state and button update first, then the host gets the new value; the
            // host can still correct it later through setTorchOn.
            boolean newTorchOn = !torchOn;
            setTorchOn(newTorchOn);
            FragmentCallbacks callbacks = getCallbacks();
            if (callbacks != null) callbacks.onTorchToggled(newTorchOn);
        } else if (view == widgets.getSpeechButton().get()) {
            // Only READY starts and only RECORDING_AUDIO stops; clicks in other states, such as
            // CONVERTING_TO_TEXT, do nothing. A click starts with automatic false, so the result
            // goes to the host as text.
            SpeechState state = assistanceStatus.getRecordingStatus();

            if (state == SpeechState.READY) {
                startRecording(false);
            } else if (state == SpeechState.RECORDING_AUDIO) {
                stopSpeechRecording();
            }
        } else if (view == widgets.getDisconnectButton().get()) {
            FragmentCallbacks callbacks = getCallbacks();
            if (callbacks != null) callbacks.onHudButtonClicked();
        } else if (view == widgets.getShareSecondaryActionButton().get()) {
            FragmentCallbacks callbacks = getCallbacks();
            if (callbacks != null) callbacks.onShareSecondaryActionClicked();
        } else if (view == widgets.getMetaZoomButton().get()) {
            setActiveShape(ShapeIcon.META_ZOOM, true);
        }
    }

    /**
     * The status views change as well, because the other-speaking text includes the name.
     */
    public final void setSpeakerName(@Nullable String name) {
        if (!Objects.equals(speakerName, name)) {
            speakerName = name;

            if (hasView()) {
                updateSpeakerName();
                updateStatusViews();
            }
        }
    }

    /**
     * Observers hear of every real change, even while there is no view; the bar and warning redraw
     * only while a view exists.
     */
    public final void setBandwidthPercent(int percent) {
        int previous = bandwidthPercent;

        if (previous != percent) {
            bandwidthPercent = percent;

            if (hasView()) {
                updateBandwidthBar();
                ProgressPanelBaseBinding binding = this.binding;
                if (binding != null) updateBandwidth(this, binding);
            }

            observers.e(new CallbackTask(percent, this, 2), false);
        }
    }

    public final void setElapsedMillis(long elapsedMillis) {
        if (this.elapsedMillis != elapsedMillis) {
            this.elapsedMillis = elapsedMillis;
            if (hasView()) updateElapsedText();
        }
    }

    public final void setTorchOn(boolean torchOn) {
        if (this.torchOn != torchOn) {
            this.torchOn = torchOn;
            if (hasView()) updateTorchButton();
        }
    }

    /**
     * Runs after refreshCenterViews stored the new centerViews and buildToolViews stored
     * toolViews, so the selection pass marks the newly built tool buttons.
     */
    public void populateCenterRow(ProgressPanelBaseBinding binding) {
        List<View> views = centerViews;
        if (views == null) views = Collections.emptyList();
        populateLayout(binding.seventhRow, views);
        updateToolSelection();
    }

    /**
     * The button changes only with a view, while observers are always told, with both the new
     * value and its negation.
     */
    public final void setPlaybackSelected(boolean playbackSelected) {
        if (this.playbackSelected != playbackSelected) {
            this.playbackSelected = playbackSelected;

            if (hasView()) {
                View button = (ImageButton) widgets.getTakePictureButton().get();
                if (button != null) {
                    button.setSelected(this.playbackSelected);
                }
            }

            observers.e(new SpeechDialogCallbacks(this, playbackSelected,
                    !playbackSelected), false);
        }
    }

    /**
     * Rebuilds the left row only while a shape is active, because only then can a locked state
     * empty it.
     */
    public final void lockAssistance() {
        if (!assistanceLocked) {
            assistanceLocked = true;
            if (activeShape != null) refreshLeftViews();
        }
    }

    /**
     * The torch, aux and take-picture buttons appear only in the idle center row, so these three
     * setters rebuild it only when the mode is NONE.
     */
    public final void setHideTorchButton(boolean hideTorchButton) {
        if (this.hideTorchButton != hideTorchButton) {
            this.hideTorchButton = hideTorchButton;

            if (getShareMode() == ShareMode.NONE) {
                refreshCenterViews();
            }
        }
    }

    public final void setHideAuxButton(boolean hideAuxButton) {
        if (this.hideAuxButton != hideAuxButton) {
            this.hideAuxButton = hideAuxButton;

            if (getShareMode() == ShareMode.NONE) {
                refreshCenterViews();
            }
        }
    }

    public final void setHideTakePictureButton(boolean hideTakePictureButton) {
        if (this.hideTakePictureButton != hideTakePictureButton) {
            this.hideTakePictureButton = hideTakePictureButton;

            if (getShareMode() == ShareMode.NONE) {
                refreshCenterViews();
            }
        }
    }

    /**
     * The rows are refreshed only when no shape is active.
     */
    public final void setHudEnabled(boolean hudEnabled) {
        if (this.hudEnabled != hudEnabled) {
            this.hudEnabled = hudEnabled;

            if (activeShape == null) {
                refreshViews();
            }
        }
    }

    /**
     * These settings shape the share-mode rows, so they refresh only while a shape is active. That
     * holds after a share-mode center row was built or a tool was picked.
     */
    public final void setCompactTools(boolean compactTools) {
        if (this.compactTools != compactTools) {
            this.compactTools = compactTools;
            if (activeShape != null) refreshViews();
        }
    }

    public final void setHideSecondaryTool(boolean hideSecondaryTool) {
        if (this.hideSecondaryTool != hideSecondaryTool) {
            this.hideSecondaryTool = hideSecondaryTool;
            if (activeShape != null) refreshViews();
        }
    }

    /**
     * Only the center row uses mirroring, so only it is rebuilt.
     */
    public final void setMirrorShapes(boolean mirrorShapes) {
        if (this.mirrorShapes != mirrorShapes) {
            this.mirrorShapes = mirrorShapes;
            if (activeShape != null) refreshCenterViews();
        }
    }

    public final void enableExtraTools() {
        if (!extraToolsEnabled) {
            extraToolsEnabled = true;
            if (activeShape != null) refreshViews();
        }
    }

    /**
     * The host is kept as a WeakReference, so it must be kept alive elsewhere for callbacks to
     * keep arriving.
     */
    public final void setHost(@Nullable FragmentCallbacks callbacks) {
        hostRef = Utilities.r(callbacks);
    }

    public final void attachImageEditor(ImageEditorActivity editor) {
        observers.h(editor);
    }

    /**
     * Switches the progress text to the reconnecting string. The view updates at once only while
     * resumed, and onResume applies the stored value otherwise.
     */
    public final void showReconnecting() {
        int textRes = R.string.reconnection_in_progress;

        if (statusTextRes != textRes) {
            statusTextRes = textRes;

            if (isResumed()) {
                ProgressPanelBaseBinding binding = this.binding;
                if (binding != null) binding.progressView.setText(statusTextRes);
            }
        }
    }

    /**
     * As with the status text, the view follows only while resumed, and onResume applies the
     * stored value.
     */
    public final void setProgressVisible(boolean progressVisible) {
        if (this.progressVisible != progressVisible) {
            this.progressVisible = progressVisible;

            if (isResumed()) {
                ProgressPanelBaseBinding binding = this.binding;
                if (binding != null) {
                    int visibility = progressVisible ? View.VISIBLE : View.GONE;
                    binding.progressView.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Events for any other AssistanceStatus are ignored. With a view, the microphone, speech
     * button and status row are redrawn and a waiting toast is retried, because leaving a
     * recording state can release the toast queue.
     */
    @Override
    public final void onSpeechResult(AssistanceStatus status, SpeechState state, SpeechState previousState) {
        if (status == assistanceStatus) {
            if (hasView()) {
                updateMicrophoneButton();
                ImageButton button = (ImageButton) widgets.getSpeechButton().get();
                if (button != null) {
                    updateSpeechButton(button);
                }
                updateStatusViews();
                showNextToast();
            }

            // Starts an automatic recording when the microphone is on, the recorder is READY,
            // voice is detected, and neither other activity nor toast playback is running.
            if (status.isMicrophoneActive() && state == SpeechState.READY) {
                if (status.isVoiceDetected() && !status.isAnyActive() && !status.isPlaybackActive()) {
                    startRecording(true);
                }
            }
        }
    }

    @Override
    public final void onMuteChanged(AssistanceStatus status, boolean value) {
        if (status == assistanceStatus && hasView()) {
            updateStatusViews();
        }
    }

    @Override
    public final void onVideoStateChanged(AssistanceStatus status, boolean active) {
        // Video, screen-share and audio changes redraw the status row and retry the toast queue,
        // since showNextToast is gated on isAnyActive.
        if (status == assistanceStatus && hasView()) {
            updateStatusViews();
            showNextToast();
        }
    }

    @Override
    public final void onScreenShareChanged(AssistanceStatus status, boolean active) {
        if (status == assistanceStatus && hasView()) {
            updateStatusViews();
            showNextToast();
        }
    }

    @Override
    public final void onAudioStateChanged(AssistanceStatus status, boolean active) {
        if (status == assistanceStatus && hasView()) {
            updateStatusViews();
            showNextToast();
        }
    }

    @Override
    public final void onConnectionChanged(AssistanceStatus status, boolean active) {
        if (status == assistanceStatus && hasView()) {
            updateMicrophoneButton();
        }
    }

    @Override
    public final void onStatusChanged(AssistanceStatus status, TranslationSettings settings) {
        // Translation settings decide whether the top row offers a speech button, so it is rebuilt
        // before the status text.
        if (status == assistanceStatus && hasView()) {
            refreshTopViews();
            updateStatusViews();
        }
    }

    /**
     * When the microphone is on, speaking starts and the recorder is idle, recording starts
     * automatically. Any call that does not start recording stops a recording in progress,
     * whatever the value.
     */
    @Override
    public final void onSpeakingChanged(AssistanceStatus status, boolean value) {
        if (status == assistanceStatus) {
            SpeechState state = status.getRecordingStatus();

            if (status.isMicrophoneActive()) {
                if (value && state == SpeechState.READY
                        && !status.isAnyActive() && !status.isPlaybackActive()) {
                    startRecording(true);
                    return;
                }
            }

            if (state == SpeechState.RECORDING_AUDIO) {
                stopSpeechRecording();
            }
        }
    }

    public final void setPreviewView(View view) {
        // Hands the preview view to the widget set.
        widgets.setPreview(view);
    }

    @Override
    public final ToolbarConfig createVoiceCommands() {
        BaseApplication.getInstance();
        PerformanceTrace.clear();
        return null;
    }

    @Override
    public final void prepareVoiceCommands(Context context, ToolbarConfig config) {
        super.prepareVoiceCommands(context, config);
        getString(R.string.voice_command_assistance_microphone_mute);
        new WeakReference<>(this);
        Locale.getDefault();
        getString(R.string.voice_command_assistance_stop);
        new WeakReference<>(this);
        Locale.getDefault();
        getString(R.string.voice_command_assistance_take_picture);
        new WeakReference<>(this);
        Locale.getDefault();
        getString(R.string.voice_command_assistance_torch_off);
        new WeakReference<>(this);
        Locale.getDefault();
    }

    public final void addObserver(ToolSelectionListener listener) {
        observers.g(listener);
    }

    /**
     * These registrations are removed in onDestroy, not in onDestroyView. Status callbacks can
     * therefore arrive after the view is gone, and they check hasView() before touching views.
     */
    public final void registerListeners() {
        speechController.addListener(this);
        assistanceStatus.addObserver(this);
    }

    @Override
    public final void finalize() throws Throwable {
        speechPlaybackQueue.g();
        speechController.removeListener(this);
        assistanceStatus.removeObserver(this);
        super.finalize();
    }

    /**
     * Widgets get this fragment here, before the view is built in prepareLayout; observerWrapper
     * marks that PerformanceTrace was registered, so onDestroy unregisters only once.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widgets.setFragment(this);
        observerWrapper = new ObserverWrapper(this);
        PerformanceTrace.register();
    }

    /**
     * The layout is inflated through data binding with attachToParent false, because the framework
     * attaches the returned root itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return (binding = DataBindingUtil.inflate(inflater,
                R.layout.assistance_hud_fragment, container, false)).getRoot();
    }

    /**
     * Applies the status text and progress visibility that were stored while paused, then retries
     * the toast queue, which refuses to show toasts while not resumed.
     */
    @Override
    public final void onResume() {
        super.onResume();

        ProgressPanelBaseBinding binding = this.binding;
        if (binding != null) {
            binding.progressView.setText(statusTextRes);
        }

        binding = this.binding;
        if (binding != null) {
            int visibility = progressVisible ? View.VISIBLE : View.GONE;
            binding.progressView.setVisibility(visibility);
        }

        showNextToast();
    }

    /**
     * All four inset handlers do the same thing: they apply the insets to the binding through a
     * PaddingApplier with mode 1 and report the event as handled.
     */
    @Override
    public final boolean handleDismissAction(Insets insets) {
        Utilities.i(binding, new PaddingApplier(this, insets, 1), null);
        return true;
    }

    @Override
    public final boolean handleLongPressAction(Insets insets) {
        Utilities.i(binding, new PaddingApplier(this, insets, 1), null);
        return true;
    }

    @Override
    public final boolean handleSwipeAction(Insets insets) {
        Utilities.i(binding, new PaddingApplier(this, insets, 1), null);
        return true;
    }

    @Override
    public final boolean handleSelectAction(Insets insets) {
        Utilities.i(binding, new PaddingApplier(this, insets, 1), null);
        return true;
    }

    /**
     * Clears the root padding and sets the second container's padding on all sides to
     * assistance_toolbar_padding, rounded to pixels, for example 7.6 to 8, or 0 when the dimension
     * does not resolve. Layout params then go through ToolbarHeightConsumer.
     */
    @Override
    public final void onReady() {
        ProgressPanelBaseBinding binding = this.binding;

        if (binding != null) {
            binding.getRoot().setPadding(0, 0, 0, 0);

            View secondRow = binding.secondContainer;
            Context context = secondRow.getContext();
            Float inset = ResourceCache.getDimension(context, R.dimen.assistance_toolbar_padding);

            int primary = inset == null ? 0 : Math.round(inset);
            secondRow.setPadding(primary, primary, primary, primary);

            ViewUtils.applyLayoutParams(secondRow, ViewGroup.LayoutParams.class,
                    new ToolbarHeightConsumer(this, context));
        }
    }

    @Override
    public final void onDestroyView() {
        // The binding is dropped before super, so callbacks arriving after the view is gone find
        // null and skip their view work.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        if (observerWrapper != null) {
            PerformanceTrace.unregister();
            observerWrapper = null;
        }

        // In the usual order onDestroyView has already cleared the binding, so this only cancels
        // the animator and clears the field.
        ValueAnimator blinkAnimator = this.blinkAnimator;
        if (blinkAnimator != null) {
            stopBlink(this, blinkAnimator);
        }

        // The listeners added by registerListeners are removed here, so no status or speech
        // callback reaches a destroyed fragment.
        speechController.removeListener(this);
        assistanceStatus.removeObserver(this);

        super.onDestroy();
    }

    /**
     * Rebuilds the left, center and right rows, but only while a view exists.
     */
    public final void refreshViews() {
        if (hasView()) {
            refreshRightViews();
        }
    }

    /**
     * Building the tool list also sets activeShape, so this can change the active shape even when
     * the row itself is unchanged. With no context the list is empty, which clears the row.
     */
    public final void refreshCenterViews() {
        Context context = getContext();
        ArrayList<View> views = context == null ? new ArrayList() : buildToolViews(context);
        boolean centerViewsChanged = !Objects.equals(centerViews, views);

        if (centerViewsChanged) {
            centerViews = views;
            focusManager.setCenterViews(views);

            if (hasView()) {
                ProgressPanelBaseBinding binding = this.binding;
                if (binding != null) populateCenterRow(binding);
            }
        }
    }

    /**
     * The left row shows the cancel button and the current group icon in share modes, and is empty
     * otherwise.
     */
    public final void refreshLeftViews() {
        Context context = getContext();
        ArrayList<View> views = context == null ? new ArrayList() : buildLeftViews(context);
        boolean leftViewsChanged = !Objects.equals(leftViews, views);

        if (leftViewsChanged) {
            leftViews = views;
            focusManager.setLeftViews(views);

            if (hasView()) {
                ProgressPanelBaseBinding binding = this.binding;
                if (binding == null) return;
                List<View> leftViews = this.leftViews;
                populateLayout(binding.sixthRow, leftViews == null ? Collections.emptyList() : leftViews);
            }
        }
    }

    /**
     * Left and center rows are rebuilt first, then the right row. The center build may set
     * activeShape to PENCIL, so a left row built just before it can still reflect the earlier
     * null.
     */
    public final void refreshRightViews() {
        refreshLeftViews();
        refreshCenterViews();
        Context context = getContext();
        ArrayList<View> views;
        if (context == null) {
            views = new ArrayList<>();
        } else {
            AssistanceHudWidgets widgets = this.widgets;
            views = new ArrayList<>();

            // Share modes offer the primary share action, and the secondary one unless
            // compactTools is set; touchless devices get an empty right row. With no share mode
            // the row holds only the augmented-reality entry button.
            switch (getShareMode()) {
                case AUGMENTED_REALITY:
                case FREEZE:
                case PHOTO_SHARING:
                    if (!DeviceModel.isTouchless) {
                        if (!compactTools) {
                            views.add(widgets.getShareSecondaryActionButton().obtain(context));
                        }

                        views.add(widgets.getShareActionButton().obtain(context));
                    }
                    break;
                default:
                    views.add(widgets.getAugmentedRealityButton().obtain(context));
                    break;
            }
        }
        boolean rightViewsChanged = !Objects.equals(rightViews, views);

        if (rightViewsChanged) {
            rightViews = views;
            focusManager.setRightViews(views);

            if (hasView()) {
                ProgressPanelBaseBinding binding = this.binding;
                if (binding == null) return;
                List<View> rightViews = this.rightViews;
                populateLayout(binding.eighthRow, rightViews == null ? Collections.emptyList() : rightViews);
            }
        }
    }

    /**
     * The top row list is built twice, once for the cache and the focus manager and once for the
     * layout. Each build reattaches the speech button's touch listener and refreshes its state.
     */
    public final void refreshTopViews() {
        Context context = getContext();
        List<View> views = context == null ? Collections.emptyList() : buildTopViews(context);
        boolean topViewsChanged = !Objects.equals(topViews, views);

        if (topViewsChanged) {
            topViews = views;
            focusManager.setTopViews(views);

            if (hasView()) {
                ProgressPanelBaseBinding binding = this.binding;
                if (binding == null) return;
                Context context2 = getContext();
                List<View> list = context2 == null ? Collections.emptyList() : buildTopViews(context2);
                populateLayout(binding.fifthRow, list);
            }
        }
    }

    /**
     * Each share mode passes its own ViewGetter index (0, 1 or 2) as the fallback icon for shapes
     * without a group. With no share mode the left row is empty.
     */
    public ArrayList buildLeftViews(Context context) {
        ShareMode shareMode = getShareMode();

        switch (shareMode) {
            case AUGMENTED_REALITY:
                return buildSelectedShapeViews(context, new ViewGetter(this, context, 0));
            case FREEZE:
                return buildSelectedShapeViews(context, new ViewGetter(this, context, 1));
            case PHOTO_SHARING:
                return buildSelectedShapeViews(context, new ViewGetter(this, context, 2));
            default:
                return new ArrayList();
        }
    }

    /**
     * Returns the cancel button followed by a selected icon: the group button of the active shape,
     * or the getter's view when the shape has no group. An ungrouped shape while assistance is
     * locked returns an empty list, cancel button included.
     */
    public final ArrayList buildSelectedShapeViews(Context context, Utilities.Getter getter) {
        ShapeIcon shape = activeShape;
        View view = null;

        if (shape != null) {
            AssistanceHudWidgets widgets = this.widgets;
            switch (shape) {
                case ALARM_CIRCLE_BOOTS:
                case ALARM_CIRCLE_EAR_PROTECTION:
                case ALARM_CIRCLE_EYE_PROTECTION:
                case ALARM_CIRCLE_GLOVES:
                    view = (ImageButton) widgets.getAlarmCirclesButton().obtain(context);
                    break;
                case ALARM_CIRCLES:
                case ALARM_RECTS:
                case ALARM_TRIANGLES:
                    view = (ImageButton) widgets.getAlarmsButton().obtain(context);
                    break;
                case ARROW_SPINNING_CLOCKWISE:
                case ARROW_SPINNING_COUNTERCLOCKWISE:
                case ARROW_STRAIGHT:
                    view = (ImageButton) widgets.getArrowsButton().obtain(context);
                    break;
                case SHAPES_OVAL:
                case SHAPES_QUESTION_MARK:
                case SHAPES_DIGIT_MARK:
                case SHAPES_RECT:
                case SHAPES_V:
                case SHAPES_X:
                    view = (ImageButton) widgets.getShapesButton().obtain(context);
                    break;
                case ALARM_RECT_HARMFUL:
                case ALARM_RECT_TOXIC:
                    view = (ImageButton) widgets.getAlarmRectsButton().obtain(context);
                    break;
                case ALARM_TRIANGLE_DANGER_1:
                case ALARM_TRIANGLE_DANGER_2:
                case ALARM_TRIANGLE_FALLING:
                case ALARM_TRIANGLE_FLAMMABLE:
                case ALARM_TRIANGLE_HIGH_VOLTAGE:
                case ALARM_TRIANGLE_HOT_SURFACE:
                case ALARM_TRIANGLE_TRIPPING:
                    view = (ImageButton) widgets.getAlarmTrianglesButton().obtain(context);
                    break;
                default:
                    break;
            }
        }

        if (view == null) {
            if (assistanceLocked) {
                return new ArrayList();
            }

            view = (View) getter.get();
        }

        view.setSelected(true);
        ArrayList views = new ArrayList();
        views.add(this.widgets.getCancelButton().obtain(context));
        views.add(view);
        return views;
    }

    /**
     * The disconnect button is always first. When DeviceModel.isWearmlReady is not set, a speech
     * button follows, but only when voice is enabled and voice activity detection is off.
     */
    public ArrayList buildTopViews(Context context) {
        AssistanceHudWidgets widgets = this.widgets;
        ArrayList views = new ArrayList();

        views.add(widgets.getDisconnectButton().obtain(context));

        if (!DeviceModel.isWearmlReady) {
            TranslationSettings settings = assistanceStatus.getTranslationSettings();
            if (settings.voiceEnabled && !settings.voiceActivityDetectionEnabled) {
                ImageButton speechButton = (ImageButton) widgets.getSpeechButton().obtain(context);
                WeakReference reference = new WeakReference(this);
                // The touch listener holds the fragment weakly, so the button never keeps a
                // destroyed fragment alive.
                speechButton.setOnTouchListener(new SpeechTouchListener(reference));
                updateSpeechButton(speechButton);
                views.add(speechButton);
            }
        }

        return views;
    }

    /**
     * In share modes this returns the tool buttons for the group of the active shape, which
     * defaults to PENCIL; touchless devices get none. With no share mode it returns the torch, aux
     * and take-picture buttons unless hidden, then the compose-chat button. It also writes
     * activeShape and toolViews as side effects.
     */
    public ArrayList buildToolViews(Context context) {
        ArrayList views = new ArrayList();
        ArrayList<View> groupViews = null;
        ShapeIcon shape = null;

        switch (getShareMode()) {
            case AUGMENTED_REALITY:
            case FREEZE:
            case PHOTO_SHARING: {
                shape = activeShape;
                ShapeIcon fallbackShape = ShapeIcon.PENCIL;
                if (shape == null) {
                    shape = fallbackShape;
                }

                if (!DeviceModel.isTouchless) {
                    AssistanceHudWidgets widgets = this.widgets;
                    groupViews = new ArrayList<>();

                    // Compact mode offers only blink (unless hidden) and pencil, and only when the
                    // shape is one of pencil, blink or meta zoom. Any other shape gives an empty
                    // group.
                    if (compactTools) {
                        switch (shape) {
                            case PENCIL:
                            case BLINK:
                            case META_ZOOM:
                                if (!hideSecondaryTool) {
                                    groupViews.add(widgets.getBlinkButton().obtain(context));
                                }

                                groupViews.add(widgets.getPencilButton().obtain(context));
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (shape) {
                            case ALARM_CIRCLE_BOOTS:
                            case ALARM_CIRCLE_EAR_PROTECTION:
                            case ALARM_CIRCLE_EYE_PROTECTION:
                            case ALARM_CIRCLE_GLOVES:
                                groupViews.add(widgets.getAlarmCircleEarProtectionButton().obtain(context));
                                groupViews.add(widgets.getAlarmCircleEyeProtectionButton().obtain(context));
                                groupViews.add(widgets.getAlarmCircleBootsButton().obtain(context));
                                groupViews.add(widgets.getAlarmCircleGlovesButton().obtain(context));
                                break;
                            case ALARM_CIRCLES:
                            case ALARM_RECTS:
                            case ALARM_TRIANGLES:
                                groupViews.add(widgets.getAlarmTrianglesButton().obtain(context));
                                groupViews.add(widgets.getAlarmCirclesButton().obtain(context));
                                groupViews.add(widgets.getAlarmRectsButton().obtain(context));
                                break;
                            case ARROW_SPINNING_CLOCKWISE:
                            case ARROW_SPINNING_COUNTERCLOCKWISE:
                            case ARROW_STRAIGHT:
                                groupViews.add(widgets.getArrowStraightButton().obtain(context));
                                groupViews.add(widgets.getArrowSpinningClockwiseButton().obtain(context));
                                groupViews.add(widgets.getArrowSpinningCounterclockwiseButton().obtain(context));
                                break;
                            case SHAPES_OVAL:
                            case SHAPES_QUESTION_MARK:
                            case SHAPES_DIGIT_MARK:
                            case SHAPES_RECT:
                            case SHAPES_V:
                            case SHAPES_X:
                                // In augmented reality with mirroring, rectangle and oval are left
                                // out; onClick's shapes default moves to SHAPES_V to match.
                                if (getShareMode() != ShareMode.AUGMENTED_REALITY || !mirrorShapes) {
                                    groupViews.add(widgets.getShapesRectButton().obtain(context));
                                    groupViews.add(widgets.getShapesOvalButton().obtain(context));
                                }

                                groupViews.add(widgets.getShapesVButton().obtain(context));
                                groupViews.add(widgets.getShapesXButton().obtain(context));
                                groupViews.add(widgets.getShapesQuestionMarkButton().obtain(context));
                                groupViews.add(widgets.getShapesDigitMarkButton().obtain(context));
                                break;
                            case ALARM_RECT_HARMFUL:
                            case ALARM_RECT_TOXIC:
                                groupViews.add(widgets.getAlarmRectToxicButton().obtain(context));
                                groupViews.add(widgets.getAlarmRectHarmfulButton().obtain(context));
                                break;
                            case ALARM_TRIANGLE_DANGER_1:
                            case ALARM_TRIANGLE_DANGER_2:
                            case ALARM_TRIANGLE_FALLING:
                            case ALARM_TRIANGLE_FLAMMABLE:
                            case ALARM_TRIANGLE_HIGH_VOLTAGE:
                            case ALARM_TRIANGLE_HOT_SURFACE:
                            case ALARM_TRIANGLE_TRIPPING:
                                groupViews.add(widgets.getAlarmTriangleDanger2Button().obtain(context));
                                groupViews.add(widgets.getAlarmTriangleDanger1Button().obtain(context));
                                groupViews.add(widgets.getAlarmTriangleTrippingButton().obtain(context));
                                groupViews.add(widgets.getAlarmTriangleFallingButton().obtain(context));
                                groupViews.add(widgets.getAlarmTriangleHotSurfaceButton().obtain(context));
                                groupViews.add(widgets.getAlarmTriangleFlammableButton().obtain(context));
                                groupViews.add(widgets.getAlarmTriangleHighVoltageButton().obtain(context));
                                break;
                            case PENCIL:
                            case TEXT:
                            case BLINK:
                            case META_ZOOM:
                                // The two meta zoom buttons appear in photo sharing, or in any
                                // share mode once enableExtraTools was called.
                                if (getShareMode() == ShareMode.PHOTO_SHARING || extraToolsEnabled) {
                                    groupViews.add(widgets.getMetaZoomButton().obtain(context));
                                    groupViews.add(widgets.getMetaZoomSecondaryButton().obtain(context));
                                }

                                if (!hideSecondaryTool) {
                                    groupViews.add(widgets.getBlinkButton().obtain(context));
                                }

                                groupViews.add(widgets.getPencilButton().obtain(context));
                                groupViews.add(widgets.getTextButton().obtain(context));
                                groupViews.add(widgets.getShapesButton().obtain(context));
                                groupViews.add(widgets.getArrowsButton().obtain(context));
                                groupViews.add(widgets.getAlarmsButton().obtain(context));
                                break;
                            default:
                                break;
                        }
                    }

                    views.addAll(groupViews);
                }
                break;
            }
            default: {
                AssistanceHudWidgets widgets = this.widgets;

                if (!hideTorchButton) {
                    views.add(widgets.getTorchButton().obtain(context));
                }

                if (!hideAuxButton) {
                    views.add(widgets.getAuxButton().obtain(context));
                }

                if (!hideTakePictureButton) {
                    views.add(widgets.getTakePictureButton().obtain(context));
                }

                views.add(widgets.getComposeChatButton().obtain(context));

                groupViews = null;
                break;
            }
        }

        // In share modes this stores the shape, keeping the active one or falling back to PENCIL.
        // With no share mode shape is still null, so the active shape is cleared. Passing false
        // avoids a further full toolbar refresh from inside a row build.
        setActiveShape(shape, false);
        // Stored after the call above, so the selection pass inside setActiveShape still sees the
        // old buttons; populateCenterRow repeats it on the new ones.
        toolViews = groupViews;
        return views;
    }

    /**
     * Setting the current shape again does nothing and sends no event. Otherwise the toolbars
     * rebuild (when asked and a view exists), the tool selection updates, and observers get the
     * new and previous shape, even without a view.
     */
    public final void setActiveShape(ShapeIcon shape, boolean refreshToolbars) {
        ShapeIcon previous = activeShape;
        if (previous == shape) {
            return;
        }

        activeShape = shape;

        if (hasView()) {
            if (refreshToolbars) {
                refreshRightViews();
            }

            updateToolSelection();
        }

        observers.e(new PaddingApplier(this, shape, previous), false);
    }

    /**
     * Steps back out of the current shape. Grouped shapes end on their group value, such as a
     * circle sign ending on ALARM_CIRCLES; group headers, arrows and shapes end on PENCIL. With no
     * share mode, no active shape, or an ungrouped shape, the host's onShareModeToggled receives
     * the current mode and false.
     */
    public final void clearShape() {
        ShareMode mode = getShareMode();
        boolean performDefaultAction = true;

        switch (mode) {
            case AUGMENTED_REALITY:
            case FREEZE:
            case PHOTO_SHARING: {
                // The group the active shape belongs to, if it belongs to one.
                ShapeIcon clearedShape = null;
                ShapeIcon shape = activeShape;
                if (shape != null) {
                    switch (shape) {
                        case ALARM_CIRCLE_BOOTS:
                        case ALARM_CIRCLE_EAR_PROTECTION:
                        case ALARM_CIRCLE_EYE_PROTECTION:
                        case ALARM_CIRCLE_GLOVES:
                            clearedShape = ShapeIcon.ALARM_CIRCLES;
                            break;
                        case ALARM_CIRCLES:
                        case ALARM_RECTS:
                        case ALARM_TRIANGLES:
                        case ARROW_SPINNING_CLOCKWISE:
                        case ARROW_SPINNING_COUNTERCLOCKWISE:
                        case ARROW_STRAIGHT:
                        case SHAPES_OVAL:
                        case SHAPES_QUESTION_MARK:
                        case SHAPES_DIGIT_MARK:
                        case SHAPES_RECT:
                        case SHAPES_V:
                        case SHAPES_X:
                            clearedShape = ShapeIcon.PENCIL;
                            break;
                        case ALARM_RECT_HARMFUL:
                        case ALARM_RECT_TOXIC:
                            clearedShape = ShapeIcon.ALARM_RECTS;
                            break;
                        case ALARM_TRIANGLE_DANGER_1:
                        case ALARM_TRIANGLE_DANGER_2:
                        case ALARM_TRIANGLE_FALLING:
                        case ALARM_TRIANGLE_FLAMMABLE:
                        case ALARM_TRIANGLE_HIGH_VOLTAGE:
                        case ALARM_TRIANGLE_HOT_SURFACE:
                        case ALARM_TRIANGLE_TRIPPING:
                            clearedShape = ShapeIcon.ALARM_TRIANGLES;
                            break;
                        default:
                            clearedShape = null;
                            break;
                    }
                }
                // The second switch may set PENCIL first for some groups, but the following
                // setActiveShape call leaves clearedShape as the active shape. For example,
                // ALARM_TRIANGLE_FALLING ends on ALARM_TRIANGLES.
                if (clearedShape != null) {
                    switch (clearedShape) {
                        case ALARM_CIRCLE_BOOTS:
                        case ALARM_CIRCLE_EAR_PROTECTION:
                        case ALARM_CIRCLE_EYE_PROTECTION:
                        case ALARM_CIRCLE_GLOVES:
                            setActiveShape(ShapeIcon.ALARM_CIRCLES, true);
                            performDefaultAction = false;
                            break;
                        case ALARM_CIRCLES:
                        case ALARM_RECTS:
                        case ALARM_TRIANGLES:
                        case ARROW_SPINNING_CLOCKWISE:
                        case ARROW_SPINNING_COUNTERCLOCKWISE:
                        case ARROW_STRAIGHT:
                        case SHAPES_OVAL:
                        case SHAPES_QUESTION_MARK:
                        case SHAPES_DIGIT_MARK:
                        case SHAPES_RECT:
                        case SHAPES_V:
                        case SHAPES_X:
                            setActiveShape(ShapeIcon.PENCIL, true);
                            performDefaultAction = false;
                            break;
                        case ALARM_RECT_HARMFUL:
                        case ALARM_RECT_TOXIC:
                            setActiveShape(ShapeIcon.ALARM_RECTS, true);
                            performDefaultAction = false;
                            break;
                        case ALARM_TRIANGLE_DANGER_1:
                        case ALARM_TRIANGLE_DANGER_2:
                        case ALARM_TRIANGLE_FALLING:
                        case ALARM_TRIANGLE_FLAMMABLE:
                        case ALARM_TRIANGLE_HIGH_VOLTAGE:
                        case ALARM_TRIANGLE_HOT_SURFACE:
                        case ALARM_TRIANGLE_TRIPPING:
                            setActiveShape(ShapeIcon.ALARM_TRIANGLES, true);
                            performDefaultAction = false;
                            break;
                        case PENCIL:
                            performDefaultAction = false;
                            break;
                        case TEXT:
                            setActiveShape(ShapeIcon.PENCIL, true);
                            performDefaultAction = false;
                            break;
                        default:
                            performDefaultAction = true;
                            break;
                    }

                    setActiveShape(clearedShape, true);
                }
                break;
            }
            default:
                break;
        }

        // Example: in FREEZE with TEXT active, TEXT has no group, so the host receives FREEZE and
        // false. Pressing cancel with no share mode sends NONE and false.
        if (performDefaultAction) {
            FragmentCallbacks callbacks = getCallbacks();
            if (callbacks != null) {
                callbacks.onShareModeToggled(this, mode, false);
            }
        }
    }

    /**
     * Deselects every tool in toolViews, then selects the button of the active shape. Buttons come
     * from get(), so a button not yet created is skipped.
     */
    public final void updateToolSelection() {
        List<View> views = this.toolViews;
        if (views != null) {
            for (View view : views) {
                view.setSelected(false);
            }
        }

        View button = null;
        ShapeIcon shape = this.activeShape;

        if (shape != null) {
            switch (shape) {
                case SHAPES_RECT:
                    button = (ImageButton) this.widgets.getShapesRectButton().get();
                    break;
                case PENCIL:
                    button = (ImageButton) this.widgets.getPencilButton().get();
                    break;
                case SHAPES_OVAL:
                    button = (ImageButton) this.widgets.getShapesOvalButton().get();
                    break;
                case SHAPES_DIGIT_MARK:
                    button = (ImageButton) this.widgets.getShapesDigitMarkButton().get();
                    break;
                case TEXT:
                    button = (ImageButton) this.widgets.getTextButton().get();
                    break;
                case SHAPES_V:
                    button = (ImageButton) this.widgets.getShapesVButton().get();
                    break;
                case SHAPES_QUESTION_MARK:
                    button = (ImageButton) this.widgets.getShapesQuestionMarkButton().get();
                    break;
                case BLINK:
                    button = (ImageButton) this.widgets.getBlinkButton().get();
                    break;
                case META_ZOOM:
                    button = (ImageButton) this.widgets.getMetaZoomButton().get();
                    break;
                case SHAPES_X:
                    button = (ImageButton) this.widgets.getShapesXButton().get();
                    break;
                // The three group headers have no button of their own in the tool row, so while
                // one is active nothing stays selected.
                case ALARM_CIRCLES:
                    button = null;
                    break;
                case ALARM_CIRCLE_BOOTS:
                    button = (ImageButton) this.widgets.getAlarmCircleBootsButton().get();
                    break;
                case ALARM_RECT_TOXIC:
                    button = (ImageButton) this.widgets.getAlarmRectToxicButton().get();
                    break;
                case ALARM_RECTS:
                    button = null;
                    break;
                case ALARM_RECT_HARMFUL:
                    button = (ImageButton) this.widgets.getAlarmRectHarmfulButton().get();
                    break;
                case ALARM_TRIANGLES:
                    button = null;
                    break;
                case ALARM_TRIANGLE_DANGER_1:
                    button = (ImageButton) this.widgets.getAlarmTriangleDanger1Button().get();
                    break;
                case ALARM_TRIANGLE_DANGER_2:
                    button = (ImageButton) this.widgets.getAlarmTriangleDanger2Button().get();
                    break;
                case ALARM_TRIANGLE_FALLING:
                    button = (ImageButton) this.widgets.getAlarmTriangleFallingButton().get();
                    break;
                case ALARM_TRIANGLE_FLAMMABLE:
                    button = (ImageButton) this.widgets.getAlarmTriangleFlammableButton().get();
                    break;
                case ALARM_TRIANGLE_HIGH_VOLTAGE:
                    button = (ImageButton) this.widgets.getAlarmTriangleHighVoltageButton().get();
                    break;
                case ALARM_TRIANGLE_HOT_SURFACE:
                    button = (ImageButton) this.widgets.getAlarmTriangleHotSurfaceButton().get();
                    break;
                case ALARM_TRIANGLE_TRIPPING:
                    button = (ImageButton) this.widgets.getAlarmTriangleTrippingButton().get();
                    break;
                case ALARM_CIRCLE_EYE_PROTECTION:
                    button = (ImageButton) this.widgets.getAlarmCircleEyeProtectionButton().get();
                    break;
                case ALARM_CIRCLE_GLOVES:
                    button = (ImageButton) this.widgets.getAlarmCircleGlovesButton().get();
                    break;
                case ALARM_CIRCLE_EAR_PROTECTION:
                    button = (ImageButton) this.widgets.getAlarmCircleEarProtectionButton().get();
                    break;
                case ARROW_STRAIGHT:
                    button = (ImageButton) this.widgets.getArrowStraightButton().get();
                    break;
                case ARROW_SPINNING_CLOCKWISE:
                    button = (ImageButton) this.widgets.getArrowSpinningClockwiseButton().get();
                    break;
                case ARROW_SPINNING_COUNTERCLOCKWISE:
                    button = (ImageButton) this.widgets.getArrowSpinningCounterclockwiseButton().get();
                    break;
            }
        }

        if (button != null) {
            button.setSelected(true);
        }
    }

    /**
     * Sets the filled area to the clamped percentage of the container width. For example, 37% of a
     * 200 px container gives 74 px, and 150% gives the full width. Before the container is laid
     * out its width is 0, so the fill is 0 wide.
     */
    public final void updateBandwidthBar() {
        ProgressPanelBaseBinding binding = this.binding;
        if (binding == null) return;

        int p = Math.min(bandwidthPercent, 100);
        p = Math.max(p, 0);

        float ratio = ((float) p) / 100.0F;
        View container = binding.bandwidthBar.getRoot();
        int containerWidth = container.getWidth();
        View bar = binding.bandwidthBar.filledArea;

        ViewGroup.LayoutParams params = bar.getLayoutParams();
        params.width = Math.round(containerWidth * ratio);
        bar.setLayoutParams(params);
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds, each shown with at least two
     * digits. For example, 3723000 ms gives "01 : 02 : 03". Hours are not capped, so 100 hours
     * shows as 100.
     */
    public final void updateElapsedText() {
        ProgressPanelBaseBinding binding = this.binding;

        if (binding != null) {
            TextView elapsedText = binding.fourthLabel;
            Object[] fields = new Object[3];

            long hours = elapsedMillis / 3600000L;
            long remainder = elapsedMillis % 3600000L;
            long minutes = remainder / 60000L;
            remainder = remainder % 60000L;
            long seconds = remainder / 1000L;

            fields[0] = hours;
            fields[1] = minutes;
            fields[2] = seconds;

            Locale locale = Locale.getDefault();
            String formatted = String.format(locale, "%02d : %02d : %02d", fields);
            elapsedText.setText(formatted);
        }
    }

    /**
     * The label is always made visible, even when the name is null and the text is empty.
     */
    public void updateSpeakerName() {
        ProgressPanelBaseBinding binding = this.binding;

        if (binding != null) {
            binding.thirdLabel.setText(speakerName);
            binding.thirdLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drives the status row from the recorder and call state, checked in priority order:
     * recording, converting or translating, other party speaking, idle, toast playback. Each case
     * sets the text, divider tint and visibility, and progress spinner. The divider pulses in
     * every case except idle.
     */
    public final void updateStatusViews() {
        ProgressPanelBaseBinding binding = this.binding;

        if (binding != null) {
            View statusLayout = binding.thirdRow;
            View bar = binding.divider;
            TextView statusText = binding.secondLabel;
            View progress = binding.progressBar;

            AssistanceStatus status = assistanceStatus;
            SpeechState recordingStatus = status.getRecordingStatus();

            int layoutVisibility = View.VISIBLE;
            int barVisibility = View.GONE;
            boolean blink = true;
            int color;
            int progressVisibility;

            // Recording wins over every other state: red divider, spinner hidden.
            if (recordingStatus == SpeechState.RECORDING_AUDIO) {
                statusText.setText(R.string.stt_recording);
                color = Color.RED;
                progressVisibility = View.GONE;
                barVisibility = View.VISIBLE;
            } else if (recordingStatus == SpeechState.CONVERTING_TO_TEXT || status.isTranslating()
                    || status.isSpeechSending()) {
                statusText.setText(R.string.stt_translating);
                progressVisibility = View.VISIBLE;
                color = Color.YELLOW;
            } else if (status.isSpeaking()) {
                Object[] names = new Object[1];
                names[0] = speakerName;

                statusText.setText(requireContext().getString(R.string.stt_other_speaking, names));
                progressVisibility = View.GONE;
                color = Color.YELLOW;
                barVisibility = View.VISIBLE;
            } else if (!status.isPlaybackActive()) {
                boolean vadEnabled = status.getTranslationSettings().voiceActivityDetectionEnabled;

                if (vadEnabled) {
                    String inputName;
                    String outputName;

                    TranslationLanguage inputLang = getSpeechLanguage();
                    inputName = inputLang != null ? inputLang.name : null;
                    TranslationLanguage outputLang = getTranslationLanguage();
                    outputName = outputLang != null ? outputLang.name : null;

                    Object[] languages = new Object[2];
                    languages[0] = inputName;
                    languages[1] = outputName;

                    statusText.setText(requireContext().getString(R.string.translator_ready, languages));
                    color = Color.GREEN;
                    blink = false;
                    progressVisibility = View.GONE;
                    barVisibility = View.VISIBLE;
                } else {
                    statusText.setText(null);
                    blink = false;
                    progressVisibility = View.GONE;
                    layoutVisibility = View.GONE;
                    color = Color.YELLOW;
                }
            } else {
                statusText.setText(R.string.translator_speaking);
                progressVisibility = View.GONE;
                color = Color.YELLOW;
                barVisibility = View.VISIBLE;
            }

            statusLayout.setVisibility(layoutVisibility);

            Drawable drawable = bar.getBackground();
            // The background is mutated before tinting so that the tint does not change other
            // views sharing the same drawable state.
            drawable = drawable.mutate();
            drawable.setTint(color);

            bar.setVisibility(barVisibility);
            progress.setVisibility(progressVisibility);

            if (blink) {
                if (blinkAnimator == null) {
                    // One pulse runs from full alpha to transparent and back in one second; a
                    // repeat count of -1 is ValueAnimator.INFINITE, so it runs until stopBlink.
                    ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F, 1.0F);
                    animator.setDuration(1000L);
                    animator.setRepeatCount(-1);
                    animator.addUpdateListener(animation -> updateBlinkAlpha(this, animation));
                    blinkAnimator = animator;
                    animator.start();
                }
            } else {
                ValueAnimator animator = blinkAnimator;
                if (animator != null) {
                    stopBlink(this, animator);
                }
            }
        }
    }

    public final void updateMicrophoneButton() {
        ImageButton button = (ImageButton) widgets.getMicrophoneButton().get();

        if (button != null) {
            AssistanceStatus status = assistanceStatus;
            boolean micActive = status.isMicrophoneActive();
            SpeechState recordingStatus = status.getRecordingStatus();
            boolean recordingActive = recordingStatus == SpeechState.RECORDING_AUDIO;

            // The button is disabled only during a recording started by the speech button; an
            // automatic recording leaves it enabled. It shows as selected when the microphone is
            // on or a recording runs. For example, a manual recording with the microphone off
            // gives disabled and selected.
            boolean enabled = !recordingActive || speechRequested;
            boolean selected = micActive || recordingActive;

            button.setEnabled(enabled);
            button.setSelected(selected);

            // The tooltip offers mute while selected and unmute otherwise; a disabled button loses
            // its content description.
            if (DeviceModel.isWearmlReady) {
                if (enabled) {
                    int sm = R.string.voice_command_assistance_microphone_mute_realware;
                    int um = R.string.voice_command_assistance_microphone_unmute_realware;
                    int targetString = selected ? sm : um;
                    String tooltip = this.getString(targetString);
                    ScreenEdge edge = ScreenEdge.LEFT;
                    AssistanceHudWidgets.setTooltip(button, tooltip, edge);
                } else {
                    button.setContentDescription(null);
                }
            }
        }
    }

    /**
     * The button is enabled only in READY or RECORDING_AUDIO, and selected only while recording.
     * Its tooltip offers the opposite action: speech off while recording, speech on otherwise.
     */
    public final void updateSpeechButton(ImageButton imageButton) {
        SpeechState state = assistanceStatus.getRecordingStatus();
        SpeechState recording = SpeechState.RECORDING_AUDIO;
        recording = state == recording ? recording : null;
        SpeechState ready = SpeechState.READY;
        boolean speechRequestedLocal = recording != null || state == ready;
        boolean isRecording = recording != null;

        imageButton.setEnabled(speechRequestedLocal);
        imageButton.setSelected(isRecording);

        if (DeviceModel.isWearmlReady) {
            int on = R.string.voice_command_assistance_speech_on;
            int off = R.string.voice_command_assistance_speech_off;
            int targetString = isRecording ? off : on;
            String tooltip = this.getString(targetString);
            ScreenEdge edge = ScreenEdge.LEFT;
            AssistanceHudWidgets.setTooltip(imageButton, tooltip, edge);
        }
    }

    public final void updateTorchButton() {
        ImageButton button = (ImageButton) widgets.getTorchButton().get();

        if (button != null) {
            boolean newTorchState = torchOn;

            if (DeviceModel.isWearmlReady) {
                int on = R.string.voice_command_assistance_torch_on;
                int off = R.string.voice_command_assistance_torch_off;
                // The tooltip names the opposite of the current torch state, and the selected
                // state mirrors torchOn.
                int targetString = newTorchState ? off : on;

                String tooltipMessage = this.getString(targetString);
                ScreenEdge edge = ScreenEdge.TOP;
                AssistanceHudWidgets.setTooltip(button, tooltipMessage, edge);
            }

            button.setSelected(newTorchState);
        }
    }

    /**
     * The flag is stored before the recorder is asked, so it holds even when starting fails and
     * only a warning is logged.
     */
    public final void startRecording(boolean automatic) {
        speechRequested = automatic;

        if (speechController.startRecording()) {
            AppLog.debugTagged(this, "Started speech recorder.");
            return;
        }

        AppLog.warnTagged(this, "Failed to start speech recorder.");
    }

    /**
     * The result arrives through a completion built from a PaddingApplier carrying the language
     * and a SpeechDialogCallbacks. Without a speech language nothing is stopped and a critical log
     * is written.
     */
    public final void stopSpeechRecording() {
        TranslationLanguage language = getSpeechLanguage();

        if (language != null) {
            speechController.stopRecording(language, new Blocks.Completion<>(new PaddingApplier(
                    this, language, 0), new SpeechDialogCallbacks(this)));
        } else {
            AppLog.criticalTagged(this, "Failed to stop speech recorder: missing language.");
        }
    }

    /**
     * Requests for NONE are ignored. Requesting the current mode clears the shape instead, which
     * can leave the mode through clearShape. From NONE the host is asked to enter the mode.
     * Switching straight between two share modes does nothing.
     */
    public final void switchMode(ShareMode mode) {
        ShareMode mode1 = ShareMode.NONE;
        if (mode == mode1) {
            return;
        }

        ShareMode current = getShareMode();

        if (current == mode) {
            clearShape();
            return;
        }

        if (current == mode1) {
            FragmentCallbacks callbacks = getCallbacks();

            if (callbacks != null) {
                callbacks.onShareModeToggled(this, mode, true);
            }
        }
    }

    /**
     * Picking the shape that is already active acts as cancel; any other shape becomes active with
     * a full toolbar refresh.
     */
    public final void toggleShape(ShapeIcon shape) {
        ShapeIcon activeShape = this.activeShape;

        if (activeShape == shape) {
            clearShape();
            return;
        }

        setActiveShape(shape, true);
    }

    /**
     * Appends the toast to the queue and tries to show it at once; it waits if three are on
     * screen, the fragment is not resumed, or recording or other activity holds the queue.
     */
    public final void enqueueToast(String message, TranslationLanguage primaryLanguage,
                                   TranslationLanguage secondaryLanguage, String tag, Runnable finishAction) {
        ButtonAction action = new ButtonAction(message, primaryLanguage, secondaryLanguage, tag, finishAction);
        pendingToasts.add(action);
        showNextToast();
    }

    /**
     * Shows at most one new toast per call, taken at index activeCount in pendingToasts. An empty
     * queue hides the toast row and clears playback on the status. Nothing is shown while other
     * activity runs or the recorder is recording or converting, and the playback flag is left as
     * it was.
     */
    public final void showNextToast() {
        int activeCount = activeToasts.size();

        // At most three toasts are shown at once.
        if (activeCount >= 3) {
            return;
        }

        List<ButtonAction> queue = pendingToasts;
        int queueCount = queue.size();

        if (queueCount == 0) {
            ProgressPanelBaseBinding binding = this.binding;
            if (binding != null) {
                int hide = View.GONE;
                binding.secondRow.setVisibility(hide);
            }

            assistanceStatus.setPlaybackActive(false);
        } else {
            // Every queued toast is already on screen, or the fragment is paused; onResume calls
            // this again.
            if (activeCount >= queueCount || !isResumed()) {
                return;
            }

            AssistanceStatus status = assistanceStatus;
            if (!status.isAnyActive()) {

                switch (status.getRecordingStatus()) {
                    case RECORDING_AUDIO:
                    case CONVERTING_TO_TEXT:
                        break;

                    default:
                        // Playback is marked active before the view is made, so isPlaybackActive
                        // blocks automatic recording while toasts play.
                        assistanceStatus.setPlaybackActive(true);

                        ProgressPanelBaseBinding binding = this.binding;
                        int visibility;

                        if (binding != null) {
                            visibility = View.VISIBLE;

                            binding.secondRow.setVisibility(visibility);
                        }

                        // Example: five queued and two shown gives index 2, the first toast not
                        // yet displayed.
                        ButtonAction action = queue.get(activeCount);

                        binding = this.binding;
                        if (binding != null) {
                            LinearLayout layout = binding.secondRow;

                            Context context = layout.getContext();
                            TextView textView = new TextView(context);
                            // The toast starts invisible and fades in over 300 ms. Padding and
                            // margin values are raw pixels, not density-scaled.
                            textView.setAlpha(0.0F);
                            textView.setGravity(Gravity.CENTER);

                            int horizontal = 10;
                            int vertical = 5;
                            textView.setPadding(horizontal, vertical, horizontal, vertical);

                            int backgroundResId = R.drawable.speech_playback_toast_background;
                            textView.setBackgroundResource(backgroundResId);

                            int textColor = Color.WHITE;
                            textView.setTextColor(textColor);

                            String tag = ButtonAction.getTag(action);

                            // A non-empty tag is shown as "tag: " in bold before the label; the
                            // span is set before the label is appended. Without a tag only the
                            // label is shown.
                            if (!TextUtils.isEmpty(tag)) {
                                SpannableStringBuilder builder = new SpannableStringBuilder(tag);
                                builder.append(": ");
                                StyleSpan span = new StyleSpan(Typeface.BOLD);
                                builder.setSpan(span, 0, builder.length(), 0);

                                String label = ButtonAction.getLabel(action);
                                builder.append(label);
                                textView.setText(builder);
                            } else {
                                String label = ButtonAction.getLabel(action);
                                textView.setText(label);
                            }

                            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                            vertical = 10;
                            params.setMargins(0, vertical, 0, 0);

                            // Inserted at index 0, so the newest toast appears at the top of the
                            // row.
                            layout.addView(textView, 0, params);

                            float fromAlpha = 0.0F;
                            float toAlpha = 1.0F;
                            Animation fadeIn = new AlphaAnimation(fromAlpha, toAlpha);
                            fadeIn.setDuration(300L);

                            WeakReference contextRef = new WeakReference(this);
                            // The listener receives the fragment twice, directly and through a
                            // weak reference, together with the action and the view it belongs to.
                            Animation.AnimationListener animationListener = new StartOperationAnimationListener(
                                    this, contextRef, action, textView
                            );
                            fadeIn.setAnimationListener(animationListener);

                            // Counted as active before the animation starts, so another call right
                            // away moves on to the next index instead of showing this action
                            // again.
                            activeToasts.add(textView);
                            textView.startAnimation(fadeIn);
                        }
                        break;
                }
            }
        }
    }
}
