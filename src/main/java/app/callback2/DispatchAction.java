/*
 * Packs two objects and an int into one callback object that several interfaces share, and the
 * meaning of those fields is fixed by which interface method the caller invokes. By kind, a_4
 * either fetches chat channel messages through the expert network manager or turns a converted
 * flat image into a layered 3D shape. build makes an alert dialog titled by the string resource in
 * index, and e wraps another view builder with a tooltip. a maps a board rectangle into video
 * frame coordinates before drawing it.
 */
package app.callback2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.dorvano.assistance.drawings.shapes.flat.FlatImage;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.application.ScreenEdge;
import com.dorvano.client.dependencies.webrtc.views.BoardActions;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.core.deeplinks.OperationRunnable;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.ChatChannel;
import com.dorvano.video.InputManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.layout.OptionalView;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import alerts.AlertDialogModel;
import alerts.DialogBuilderFactory;

import app.device.IsoDateConverter;

import app.dialogs.LabeledBlock;

import app.selsano.SelsaNoTool;
import app.selsano.Shape3DCreatorV2;

import errors.ErrorCode;
import errors.ErrorFactory;

import app.hud.AssistanceHudWidgets;

import commands.DrawingCommand;
import models.LayerShape;
import models.ShapeWithRef;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import app.auth.DeferredTask;
import app.auth.ExpertNetworkManager;

/**
 * Each instance serves one of several callback interfaces, and the meaning of first, second and
 * index depends on which method is called. Only a_4 reads kind, so the other methods ignore it.
 * The camera-capture, image-decode, message-queue and pager callbacks that the shrinker had merged
 * into this class belong to CameraX, Fresco and other libraries, which run them themselves.
 */
public final class DispatchAction
        implements Utilities.IfLetGetBlock,
        DialogBuilderFactory,
        Executor.ExecutorBlock,
        Utilities.IfLetBlock,
        OptionalView.Builder {

    public final int kind;
    public final int index;
    public final Object first, second;

    public DispatchAction(Object first, int index, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.index = index;
        this.second = second;
    }

    /**
     * The two constructors differ only in argument order, letting callers pass index before or
     * after second; both fill the same fields.
     */
    public DispatchAction(Object first, Object second, int index, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public void a_4(Object o) {
        switch (this.kind) {
            case 3: {
                ChatChannel channel = (ChatChannel) this.first;
                Blocks.SimpleCompletion simpleCompletion = (Blocks.SimpleCompletion) this.second;
                ExpertNetworkManager networkManager = (ExpertNetworkManager) ((ExpertCoreManager) o).getClient();
                Blocks.Completion completion = new Blocks.Completion<>(new SimpleCompletionHandler(simpleCompletion, 11),
                        new SimpleCompletionHandler(simpleCompletion, 12));

                String s = channel.getChannelId();
                // TextUtils.isEmpty treats null and the empty string alike, so a channel without
                // an id fails at once with a MISSING_DATA error and no network task is submitted.
                if (TextUtils.isEmpty(s)) {
                    completion.executeFailure(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                } else {
                    // The same details string goes to both the log line and the task, so the two
                    // always match. With id "abc" and index 20 it reads "channelID = 'abc';
                    // beforeDate = '...'; count = '20'".
                    // In this branch index is the number of messages to fetch.
                    int count = this.index;
                    String details = "channelID = '" + s + "'; beforeDate = '"
                            + IsoDateConverter.formatUtc(null, false) + "'; count = '" + count + "'";

                    LogTagSupplier logTag = networkManager.getLogTag();
                    AppLog.info(logTag, "Fetching chat channel messages. [" + details + "]");
                    // The same completion is handed to the task and, wrapped in a
                    // SpeechResponseBlock, to submit's second argument.
                    networkManager.getExecutor().submit(new DeferredTask(logTag, s, details, completion, count),
                            new SpeechResponseBlock(1, completion));
                }
                return;
            }

            default: {
                SelsaNoTool tool = (Shape3DCreatorV2) this.first;
                FlatImage flatImage = (FlatImage) this.second;
                DrawingCommand command = (DrawingCommand) o;
                // Only symbol images have their raw fill color copied onto the drawing command,
                // and this happens before the shape is built.
                if (flatImage.symbol) {
                    Shape3DCreatorV2.applyShapeColor(command, flatImage.getRawFillColor());
                }

                String id3 = flatImage.id;
                AppLog.debug(tool, "Converted flat symbol to 3D symbol. [id = '" + id3 + "']");

                // index becomes the layer shape's second argument, and the command is attached
                // before postAnnotation so the posted shape already carries it.
                ShapeWithRef shape = new LayerShape(id3, this.index);
                shape.command = command;
                tool.postAnnotation(shape);
                return;
            }
        }
    }

    @Override
    public AlertDialogModel build() {
        Context activity = (CustomerActivity) this.first;
        OperationRunnable operation = (OperationRunnable) this.second;

        AlertDialogModel model = new AlertDialogModel();

        // Here index is a string resource id resolved through the activity, not a count; the only
        // button is an OK button that runs the operation through DispatchBlock with code 1.
        model.title = activity.getString(this.index);
        model.positiveButton = new LabeledBlock(activity.getString(com.dorvano.client.glasses.R.string.general_ok),
                new DispatchBlock(1, operation));

        return model;
    }

    @Override
    public View e(Context context) {
        OptionalView.Builder builder = (OptionalView.Builder) this.first;
        ScreenEdge edge = (ScreenEdge) this.second;

        // The wrapped builder must produce an ImageButton or the cast fails; the tooltip text
        // again comes from the string resource in index and is attached on the given screen edge.
        ImageButton button = (ImageButton) builder.e(context);
        AssistanceHudWidgets.setTooltip(button, context.getString(this.index), edge);

        return button;
    }

    @Override
    public Object a(Object o) {
        BoardView boardView = (BoardView) this.first;
        Geometry.Rect frame = (Geometry.Rect) this.second;
        BoardActions element = (BoardActions) o;

        Geometry.Size size = boardView.getDrawingBounds().getSize();
        float width = size.getWidth();
        float height = size.getHeight();
        Geometry.Rect rect;
        // A zero drawing width or height would divide by zero below, so such a board draws
        // ZERO_RECT instead.
        if (width != 0.0 && height != 0.0) {
            // Map the frame from board coordinates to video frame coordinates
            Context context = boardView.getContext();
            float frameWidth = Utilities.scaleForDisplay(context, InputManager.getFrameWidth());
            float frameHeight = Utilities.scaleForDisplay(context, InputManager.getFrameHeight());
            Geometry.Point origin = frame.getOrigin();
            // Each axis is scaled independently: with drawing bounds 1000 by 500 and a scaled
            // frame of 2000 by 1000, an origin of (100, 50) maps to (200, 100) and a size of 10 by
            // 20 maps to 20 by 40.
            float x = origin.getX() * frameWidth / width;
            float y = origin.getY() * frameHeight / height;
            Geometry.Size frameSize = frame.getSize();
            float scaledWidth = frameSize.getWidth() * frameWidth / width;
            float scaledHeight = frameSize.getHeight() * frameHeight / height;
            rect = new Geometry.Rect(new Geometry.Point(x, y), new Geometry.Size(scaledWidth, scaledHeight));
        } else {
            rect = Geometry.ZERO_RECT;
        }
        // index is passed through to drawRect unchanged, and the mapped rect or ZERO_RECT is what
        // gets drawn.
        return element.drawRect(rect, this.index);
    }
}
