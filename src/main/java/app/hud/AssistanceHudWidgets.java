/*
 * Holds the assistance HUD widgets as OptionalView fields and hands them out through getters. Each
 * field pairs a builder chain with an id from View.generateViewId(). The constructor builds most
 * chains through wrapView, which wraps each builder in an ActionBlock carrying Utilities.r(this).
 * wrapPositionedView first adds a voice-command DispatchAction layer when the device reports
 * support. The static createButton and createPreview resolve the owning instance from a
 * WeakReference and copy shared state into the new view: the click listener stored by setFragment,
 * or the surface stored by setPreview.
 */
package app.hud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.callback2.DispatchAction;

import app.ui.callbacks.ActionBlock;

import app.device.DeviceModel;

import tooltips.TooltipHelper;

import app.auth.DispatchBlock;

import com.dorvano.client.application.ScreenEdge;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.views.PreviewContainerView;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.layout.OptionalView;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class AssistanceHudWidgets extends BaseLoggable {

    /**
     * Built straight from its DispatchBlock, without the ActionBlock layer that wrapView adds.
     */
    private final OptionalView<PreviewContainerView> previewContainer;
    /**
     * Wrapped by hand with ActionBlock code 24 rather than through wrapView, which passes 25;
     * setPreview reaches the built container through this field's b().
     */
    private final OptionalView<PreviewContainerView> previewWidget;
    /**
     * Last view passed to setPreview, and null until then; createPreview reads it when it fills a
     * new container.
     */
    private View previewSurface;

    /**
     * The getter names do not follow the letter order of the slot fields, for example
     * getAlarmRectsButton returns slotZ and getAlarmTrianglesButton returns slotI, so check the
     * getter before moving or renumbering a slot.
     */
    private final OptionalView<ImageButton> microphoneMuteButton;
    private final OptionalView<ImageButton> audioToggleButton;
    private final OptionalView<ImageButton> speechOnButton;
    private final OptionalView<ImageButton> stopButton;
    private final OptionalView<ImageButton> hudButtonG;
    private final OptionalView<ImageButton> hudButtonH;
    private final OptionalView<ImageButton> cancelButton;
    private final OptionalView<ImageButton> composeChatButton;
    private final OptionalView<ImageButton> hudButtonK;
    private final OptionalView<ImageButton> hudButtonL;
    private final OptionalView<ImageButton> hudButtonM;
    private final OptionalView<ImageButton> hudButtonN;
    private final OptionalView<ImageButton> takePictureButton;
    private final OptionalView<ImageButton> torchOnButton;
    private final OptionalView<ImageButton> hudButtonQ;
    private final OptionalView<ImageButton> hudButtonR;
    private final OptionalView<ImageButton> hudButtonS;
    private final OptionalView<ImageButton> slotT;
    private final OptionalView<ImageButton> slotU;
    private final OptionalView<ImageButton> slotV;
    private final OptionalView<ImageButton> slotW;
    private final OptionalView<ImageButton> slotX;
    private final OptionalView<ImageButton> slotY;
    private final OptionalView<ImageButton> slotZ;
    private final OptionalView<ImageButton> slotA;
    private final OptionalView<ImageButton> slotB;
    private final OptionalView<ImageButton> slotC;
    private final OptionalView<ImageButton> slotD;
    private final OptionalView<ImageButton> slotE;
    private final OptionalView<ImageButton> slotF;
    private final OptionalView<ImageButton> slotG;
    private final OptionalView<ImageButton> slotH;
    private final OptionalView<ImageButton> slotI;
    private final OptionalView<ImageButton> slotJ;
    private final OptionalView<ImageButton> slotK;
    private final OptionalView<ImageButton> slotL;
    private final OptionalView<ImageButton> slotM;
    private final OptionalView<ImageButton> slotN;
    private final OptionalView<ImageButton> slotO;
    private final OptionalView<ImageButton> slotP;
    private final OptionalView<ImageButton> slotQ;
    private final OptionalView<ImageButton> slotR;
    private final OptionalView<ImageButton> slotS;
    private final OptionalView<ImageButton> slotTail;
    private final OptionalView<ImageButton> slotX2;
    private final OptionalView<ImageButton> slotY2;
    private final OptionalView<ImageButton> slotZ2;
    private final OptionalView<ImageButton> slotF1;
    private final OptionalView<ImageButton> auxButton;

    /**
     * Set by setFragment and read by createButton when a button is built; it is null until
     * setFragment runs. Holding it weakly keeps this object from keeping the fragment reachable.
     */
    private WeakReference<View.OnClickListener> clickListenerRef;

    /**
     * Creates every wrapper up front, each with its own generated id, so no two fields share an
     * id. Seven buttons go through wrapPositionedView, three on the LEFT edge (microphone, speech,
     * stop) and four on TOP (cancel, compose, take picture, torch); the rest go straight to
     * wrapView.
     */
    public AssistanceHudWidgets() {
        this.previewContainer = new OptionalView<>(new DispatchBlock(27), View.generateViewId());
        this.previewWidget = new OptionalView<>(new ActionBlock(new DispatchBlock(29), 24, Utilities.r(this)), View.generateViewId());
        // The only AssistanceButtonFactory button that goes through wrapPositionedView, so it is
        // the only one of those that can get a voice-command label.
        this.microphoneMuteButton = wrapPositionedView(new AssistanceButtonFactory(11), R.string.voice_command_assistance_microphone_mute_realware, ScreenEdge.LEFT);
        this.audioToggleButton = wrapView(new AssistanceButtonFactory(23));
        this.speechOnButton = wrapPositionedView(new AssistanceViewFactory(5), R.string.voice_command_assistance_speech_on, ScreenEdge.LEFT);
        this.stopButton = wrapPositionedView(new AssistanceViewFactory(6), R.string.voice_command_assistance_stop, ScreenEdge.LEFT);
        this.hudButtonG = wrapView(new AssistanceViewFactory(7));
        // Code 8 is also passed for auxButton; the two fields get separate factory objects,
        // wrappers and ids.
        this.hudButtonH = wrapView(new AssistanceViewFactory(8));
        this.cancelButton = wrapPositionedView(new AssistanceViewFactory(9), R.string.voice_command_assistance_cancel_feature, ScreenEdge.TOP);
        this.composeChatButton = wrapPositionedView(new AssistanceViewFactory(10), R.string.voice_command_assistance_compose_chat_message, ScreenEdge.TOP);
        this.hudButtonK = wrapView(new AssistanceButtonFactory(8));
        this.hudButtonL = wrapView(new AssistanceButtonFactory(19));
        this.hudButtonM = wrapView(new AssistanceViewFactory(0));
        this.hudButtonN = wrapView(new AssistanceViewFactory(11));
        this.takePictureButton = wrapPositionedView(new AssistanceViewFactory(12), R.string.voice_command_assistance_take_picture, ScreenEdge.TOP);
        this.torchOnButton = wrapPositionedView(new AssistanceViewFactory(13), R.string.voice_command_assistance_torch_on, ScreenEdge.TOP);
        this.hudButtonQ = wrapView(new AssistanceViewFactory(14));
        this.hudButtonR = wrapView(new AssistanceViewFactory(15));
        this.hudButtonS = wrapView(new AssistanceViewFactory(16));
        // The only button field built from a DispatchBlock rather than from one of the two
        // factories.
        this.slotT = wrapView(new DispatchBlock(28));
        // Across this constructor the AssistanceButtonFactory codes 0 to 29 each appear exactly
        // once, while AssistanceViewFactory codes run 0 to 16 with 8 used twice.
        this.slotU = wrapView(new AssistanceButtonFactory(0));
        this.slotV = wrapView(new AssistanceButtonFactory(1));
        this.slotW = wrapView(new AssistanceButtonFactory(2));
        this.slotX = wrapView(new AssistanceButtonFactory(3));
        this.slotY = wrapView(new AssistanceButtonFactory(4));
        this.slotZ = wrapView(new AssistanceButtonFactory(5));
        this.slotA = wrapView(new AssistanceButtonFactory(6));
        this.slotB = wrapView(new AssistanceButtonFactory(7));
        this.slotC = wrapView(new AssistanceButtonFactory(9));
        this.slotD = wrapView(new AssistanceButtonFactory(10));
        this.slotE = wrapView(new AssistanceButtonFactory(12));
        this.slotF = wrapView(new AssistanceButtonFactory(13));
        this.slotG = wrapView(new AssistanceButtonFactory(14));
        this.slotH = wrapView(new AssistanceButtonFactory(15));
        this.slotI = wrapView(new AssistanceButtonFactory(16));
        this.slotJ = wrapView(new AssistanceButtonFactory(17));
        this.slotK = wrapView(new AssistanceButtonFactory(18));
        this.slotL = wrapView(new AssistanceButtonFactory(20));
        this.slotM = wrapView(new AssistanceButtonFactory(21));
        this.slotN = wrapView(new AssistanceButtonFactory(22));
        this.slotO = wrapView(new AssistanceButtonFactory(24));
        this.slotP = wrapView(new AssistanceButtonFactory(25));
        this.slotQ = wrapView(new AssistanceButtonFactory(26));
        this.slotR = wrapView(new AssistanceButtonFactory(27));
        this.slotS = wrapView(new AssistanceButtonFactory(28));
        this.slotTail = wrapView(new AssistanceButtonFactory(29));
        this.slotX2 = wrapView(new AssistanceViewFactory(1));
        this.slotY2 = wrapView(new AssistanceViewFactory(2));
        this.slotZ2 = wrapView(new AssistanceViewFactory(3));
        this.slotF1 = wrapView(new AssistanceViewFactory(4));
        // The host's own extra action in the default row; it shows the camera icon.
        this.auxButton = wrapView(new AssistanceViewFactory(8));
    }

    // Builds the button and hooks up the owner's click listener while the owner is still alive.
    public static ImageButton createButton(OptionalView.Builder builder, WeakReference weakRef, Context context) {
        // The builder's result is cast to ImageButton, so a builder that produces another View
        // type throws ClassCastException here.
        ImageButton btn = (ImageButton) builder.e(context);

        // If the owner has been garbage collected, the button comes back with no click listener.
        // This class sets the listener only here, at build time, so setFragment has to run before
        // buttons are built for them to get it.
        AssistanceHudWidgets owner = (AssistanceHudWidgets) weakRef.get();

        if (owner != null) {
            btn.setOnClickListener((View.OnClickListener) Utilities.p(owner.clickListenerRef));
        }

        return btn;
    }

    /**
     * Builds a transparent, unpadded PreviewContainerView sized WRAP_CONTENT wide (-2) and
     * MATCH_PARENT tall (-1), then gives it the owner's current preview surface.
     */
    public static PreviewContainerView createPreview(DispatchBlock block, WeakReference weakRef, Context ctx) {
        PreviewContainerView container = new PreviewContainerView(ctx);

        container.setBackgroundColor(0);
        container.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
        container.setPadding(0, 0, 0, 0);
        // Not focusable, so focus navigation passes over the preview container.
        container.setFocusable(false);

        AssistanceHudWidgets owner = (AssistanceHudWidgets) weakRef.get();

        // previewSurface can still be null here if setPreview has not run yet; the container then
        // starts with a null preview.
        if (owner != null) {
            container.setPreview(owner.previewSurface);
        }

        return container;
    }

    /**
     * Prefixes the label before attaching it, so a label of "Stop" is attached as "Assistant Stop"
     * at the given screen edge.
     */
    public static void setTooltip(ImageButton button, String label, ScreenEdge edge) {
        Locale.getDefault();
        TooltipHelper.attach(button, "Assistant " + label, edge);
    }

    /**
     * The getters return the raw OptionalView type, so callers work with it unparameterised or
     * cast the built view themselves.
     */
    public final OptionalView getAlarmCircleBootsButton() {
        return this.slotT;
    }

    /**
     * The identity check makes a repeat call with the same view a no-op. A different view, null
     * included, replaces the stored one and is pushed to the container that previewWidget.b()
     * returns.
     */
    public final void setPreview(View view) {
        if (this.previewSurface != view) {
            this.previewSurface = view;

            PreviewContainerView container =
                    (PreviewContainerView) this.previewWidget.b();

            // When b() returns null the push is skipped, but the stored surface remains in
            // previewSurface, which createPreview reads for any container it builds later.
            if (container != null) {
                container.setPreview(view);
            }
        }
    }

    public final OptionalView getAlarmCircleEarProtectionButton() {
        return this.slotU;
    }

    public final OptionalView getAlarmCircleEyeProtectionButton() {
        return this.slotV;
    }

    public final OptionalView getAlarmCircleGlovesButton() {
        return this.slotW;
    }

    public final OptionalView getAlarmCirclesButton() {
        return this.slotX;
    }

    public final OptionalView getAlarmRectHarmfulButton() {
        return this.slotY;
    }

    public final OptionalView getAlarmRectToxicButton() {
        // Returns slotA even though getAlarmRectsButton, declared later, returns slotZ; the slot
        // letters are not in getter order here.
        return this.slotA;
    }

    public final OptionalView getAlarmRectsButton() {
        return this.slotZ;
    }

    public final OptionalView getAlarmTriangleDanger1Button() {
        return this.slotC;
    }

    public final OptionalView getAlarmTriangleDanger2Button() {
        return this.slotD;
    }

    public final OptionalView getAlarmTriangleFallingButton() {
        return this.slotE;
    }

    public final OptionalView getAlarmTriangleFlammableButton() {
        return this.slotF;
    }

    public final OptionalView getAlarmTriangleHighVoltageButton() {
        return this.slotG;
    }

    public final OptionalView getAlarmTriangleHotSurfaceButton() {
        return this.slotH;
    }

    /**
     * Returns slotJ while getAlarmTrianglesButton returns slotI, the reverse of how the two are
     * declared.
     */
    public final OptionalView getAlarmTriangleTrippingButton() {
        return this.slotJ;
    }

    public final OptionalView getAlarmTrianglesButton() {
        return this.slotI;
    }

    public final OptionalView getAlarmsButton() {
        return this.slotB;
    }

    public final OptionalView getArrowSpinningClockwiseButton() {
        return this.slotL;
    }

    public final OptionalView getArrowSpinningCounterclockwiseButton() {
        return this.slotM;
    }

    public final OptionalView getArrowStraightButton() {
        return this.slotN;
    }

    public final OptionalView getArrowsButton() {
        return this.slotK;
    }

    public final OptionalView getBlinkButton() {
        return this.slotO;
    }

    public final OptionalView getPencilButton() {
        return this.slotP;
    }

    public final OptionalView getShapesDigitMarkButton() {
        return this.slotQ;
    }

    public final OptionalView getShapesOvalButton() {
        return this.slotR;
    }

    public final OptionalView getShapesQuestionMarkButton() {
        return this.slotS;
    }

    /**
     * slotTail is the last AssistanceButtonFactory slot, built with code 29.
     */
    public final OptionalView getShapesRectButton() {
        return this.slotTail;
    }

    public final OptionalView getShapesVButton() {
        return this.slotY2;
    }

    public final OptionalView getShapesXButton() {
        return this.slotZ2;
    }

    /**
     * The group getter returns slotX2, while the V and X shape getters return slotY2 and slotZ2.
     */
    public final OptionalView getShapesButton() {
        return this.slotX2;
    }

    public final OptionalView getAuxButton() {
        return this.auxButton;
    }

    public final OptionalView getTextButton() {
        return this.slotF1;
    }

    public final OptionalView getFreezeButton() {
        return this.hudButtonK;
    }

    public final OptionalView getMeetingButton() {
        return this.hudButtonL;
    }

    public final OptionalView getMicrophoneButton() {
        return this.microphoneMuteButton;
    }

    public final OptionalView getAudioToggleButton() {
        return this.audioToggleButton;
    }

    public final OptionalView getPhotoSharingButton() {
        return this.hudButtonM;
    }

    public final OptionalView getShareSecondaryActionButton() {
        return this.hudButtonN;
    }

    public final OptionalView getSpeechButton() {
        return this.speechOnButton;
    }

    /**
     * Returns stopButton, whose voice-command label resource is voice_command_assistance_stop.
     */
    public final OptionalView getDisconnectButton() {
        return this.stopButton;
    }

    public final OptionalView getPreviewWidget() {
        return this.previewWidget;
    }

    public final OptionalView getTakePictureButton() {
        return this.takePictureButton;
    }

    @Override
    public final String getLogTagPrefix() {
        return "AssistanceHUDWidgets";
    }

    public final OptionalView getTorchButton() {
        return this.torchOnButton;
    }

    public final OptionalView getShareActionButton() {
        return this.hudButtonQ;
    }

    public final OptionalView getMetaZoomButton() {
        return this.hudButtonR;
    }

    public final OptionalView getAugmentedRealityButton() {
        return this.hudButtonG;
    }

    public final OptionalView getMetaZoomSecondaryButton() {
        return this.hudButtonS;
    }

    public final OptionalView getVideoButton() {
        return this.hudButtonH;
    }

    /**
     * Each call makes a new ActionBlock and a new id, so wrapping the same builder twice gives two
     * independent OptionalViews. The reference passed in comes from Utilities.r(this), the same
     * helper setFragment uses to store clickListenerRef.
     */
    public final OptionalView wrapView(OptionalView.Builder builder) {

        return new OptionalView(
                new ActionBlock(builder, 25, Utilities.r(this)),
                View.generateViewId()
        );
    }

    public final OptionalView getCancelButton() {
        return this.cancelButton;
    }

    // On devices with voice command support the builder is wrapped to register the command label.
    public final OptionalView wrapPositionedView(OptionalView.Builder builder, int titleResId, ScreenEdge edge) {
        // titleResId and edge are used only on this branch; otherwise the plain builder goes to
        // wrapView and both arguments are ignored.
        if (DeviceModel.isWearmlReady) {
            builder = new DispatchAction(
                    builder,
                    titleResId,
                    edge,
                    6
            );
        }

        // Either way the result gets the same ActionBlock wrapping, so the DispatchAction, when
        // present, sits inside it.
        return wrapView(builder);
    }

    public final OptionalView getComposeChatButton() {
        return this.composeChatButton;
    }

    /**
     * Replaces the stored listener reference. Buttons already built keep the listener they got in
     * createButton; only buttons built afterwards pick up the new one.
     */
    public final void setFragment(AssistanceHudFragment fragment) {
        this.clickListenerRef = Utilities.r(fragment);
    }
}
