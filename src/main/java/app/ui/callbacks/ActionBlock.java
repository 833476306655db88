/*
 * Multipurpose callback object: one class implements several callback interfaces, and each
 * instance carries a target, a payload and an integer kind. a_4 switches on kind to run one of
 * many bodies: projecting shapes, converting flat lines and arrows into drawing commands through
 * the board delegate, adding temporary shapes, opening the text input dialog, sending socket
 * requests, or passing on incoming assistance data. e also picks a HUD view by kind, while the
 * other methods ignore kind and read target and payload with fixed types. Instances chain, as some
 * a_4 branches build further ActionBlocks of other kinds that hold creators through weak
 * references.
 */
package app.ui.callbacks;

import app.dispatch.CallbackDispatcher;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.AppLog;
import app.callbacks.ModeAction;

import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatArrow;
import com.dorvano.assistance.drawings.shapes.flat.FlatLine;
import com.dorvano.assistance.drawings.shapes.flat.OvalShape;
import com.dorvano.assistance.drawings.shapes.flat.RectShape2;
import com.dorvano.assistance.drawings.shapes.flat.TextShape;
import com.dorvano.client.application.DisconnectCallback;
import com.dorvano.client.core.CompositeCallback;
import com.dorvano.client.dependencies.webrtc.views.BoardActions;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.EmptyTextListener;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.AssistanceIncomingMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageState2;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.layout.OptionalView;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import app.selsano.SelsaNoTool;
import app.selsano.Point3DHandler;
import app.selsano.Shape2DCreator;
import app.selsano.Shape3DCreatorV1;
import app.selsano.Shape3DCreatorV2;
import app.selsano.ShapeCreatorListener;
import app.selsano.ShapeRenderListener;
import app.selsano.BoardShapeTarget;
import app.selsano.BoardShapeTargetV2;

import app.auth.ExpertNetworkListener;
import app.auth.NetworkManager;

import app.hud.AssistanceHudWidgets;

import app.dialogs.DialogManager;
import app.dialogs.LabeledTextBlock;

import shapes.ElementIds;

import commands.DrawingCommand;
import models.ToolShape;
import models.ShapeWithRef;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shared callback implementation; {@code kind} selects which callback body runs
 * against the captured {@code target} and {@code payload}. The CameraX callbacks that the shrinker
 * had merged into this class (camera start, surface requests, capture results, insets) are run by
 * CameraX itself.
 */
public final class ActionBlock implements ShapeCreatorListener,
                                          Blocks.BlockWithObject,
                                          Blocks.SuccessBlock,
                                          Blocks.FailureBlock,
                                          Executor.ExecutorBlock,
                                          OptionalView.Builder,
                                          Blocks.BlockWithArray,
                                          Timers.OnFinishBlock {
    /**
     * Selects the branch in a_4 and e; i, onCreatorChanged, f and g ignore it. Kinds not listed in
     * a_4's switch, such as 0, 1 or 14, fall through to its default branch.
     */
    public final int kind;
    /**
     * The types of target and payload depend on kind or on the method called, and every branch
     * casts them, so a mismatched pair fails with ClassCastException at the cast.
     */
    public final Object target;
    public final Object payload;

    /**
     * The arguments come in the order target, kind, payload, which differs from the field order;
     * for example new ActionBlock(creator3, 13, callback) targets creator3 with kind 13.
     */
    public ActionBlock(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The argument's type also depends on kind: a BoardView for the shape cases, a Point3D, a
     * DrawingCommand, a String, or a NetworkManager for the network cases. The local maybeCommand
     * is assigned only in cases 4 and 5 and stays null in every other case.
     */
    @Override
    public void a_4(Object value) {
        Object value2 = payload;
        Object value3 = target;
        DrawingCommand maybeCommand = null;
        switch (kind) {
            // Copies the board view's AR projection matrix onto the shape, so the argument must be
            // a BoardView as well as a BoardShapeTargetV2; the getClass call only dereferences the
            // target, which throws NullPointerException if it is null.
            case 2:
                ((Shape3DCreatorV1) value3).getClass();
                BaseShape shape3D = (BaseShape) value2;
                shape3D.setProjectionMatrix(((BoardView) ((BoardShapeTargetV2) value)).getARViewProjectionMatrix());
                return;
            // The target is a weak reference to the creator; the point is handled only when
            // Utilities.p on that reference yields non-null, and otherwise it is dropped without
            // any log.
            case 3:
                WeakReference weakCreator = (WeakReference) value3;
                Point3DHandler point3DHandler = (Point3DHandler) value2;
                Geometry.Point3D point3D = (Geometry.Point3D) value;
                Object aliveCreator = Utilities.p(weakCreator);
                if (aliveCreator != null) {
                    point3DHandler.handlePoint3D((Shape3DCreatorV1) aliveCreator, point3D);
                    return;
                }
                return;
            // Builds a command from the flat line's anchor points, each mapped through
            // toFramePoint into frame coordinates; a line with three anchors gives a three-point
            // list passed to addShapes.
            case 4:
                Shape3DCreatorV2 creator = (Shape3DCreatorV2) value3;
                FlatLine shape2D = (FlatLine) value2;
                BoardShapeTarget boardShapeTarget = (BoardShapeTarget) value;
                List path = shape2D.getAnchorPoints();
                BoardView boardView = (BoardView) boardShapeTarget;
                BoardActions listener = boardView.getDelegate();
                // With no delegate, or when the delegate returns null, no command exists, so
                // nothing is colored, logged or posted.
                if (listener != null) {
                    ArrayList convertedPath = new ArrayList<>(path.size());
                    for (Geometry.Point pathPoint : (List<Geometry.Point>) path) {
                        convertedPath.add(boardView.toFramePoint(pathPoint));
                    }
                    maybeCommand = listener.addShapes(convertedPath);
                }
                // The command takes the flat shape's raw fill color and is posted wrapped in a
                // ToolShape under the flat line's id, so the posted wrapper shares that id.
                if (maybeCommand != null) {
                    Shape3DCreatorV2.applyShapeColor(maybeCommand, shape2D.getRawFillColor());
                    String shapeId = shape2D.id;
                    AppLog.debugTagged(creator, String.format(Locale.US, "Converted flat line to 3D line. [id = '%s']", shapeId));
                    ShapeWithRef wrapper = new ToolShape(shapeId, 1);
                    wrapper.command = maybeCommand;
                    creator.postAnnotation(wrapper);
                    return;
                }
                return;
            // Same flow as the line case but with exactly two points: the arrow's anchor and tip
            // are each converted to frame coordinates and passed to drawLine, and the ToolShape
            // gets 0 where the line case passes 1.
            case 5:
                Shape3DCreatorV2 creator2 = (Shape3DCreatorV2) value3;
                FlatArrow shape2D2 = (FlatArrow) value2;
                BoardShapeTarget boardShapeTarget2 = (BoardShapeTarget) value;
                Geometry.Point start = shape2D2.getAnchorPoint();
                Geometry.Point end = shape2D2.getTipPoint();
                BoardView boardView2 = (BoardView) boardShapeTarget2;
                BoardActions listener2 = boardView2.getDelegate();
                if (listener2 != null) {
                    maybeCommand = listener2.drawLine(boardView2.toFramePoint(start), boardView2.toFramePoint(end));
                }
                if (maybeCommand != null) {
                    Shape3DCreatorV2.applyShapeColor(maybeCommand, shape2D2.getRawFillColor());
                    String shapeId2 = shape2D2.id;
                    AppLog.debugTagged(creator2, String.format(Locale.US, "Converted flat arrow to 3D arrow. [id = '%s']", shapeId2));
                    ShapeWithRef wrapper2 = new ToolShape(shapeId2, 0);
                    wrapper2.command = maybeCommand;
                    creator2.postAnnotation(wrapper2);
                    return;
                }
                return;
            // Runs only while the weakly held creator is alive. The placement request's fields and
            // the command are bundled into a CompositeCallback, which is posted to that creator
            // inside a new ActionBlock of kind 13, the kind whose a_4 branch opens the text
            // dialog.
            case 6:
                WeakReference weakCreator2 = (WeakReference) value3;
                com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher placementRequest = (com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher) value2;
                DrawingCommand command = (DrawingCommand) value;
                Object aliveCreator2 = Utilities.p(weakCreator2);
                if (aliveCreator2 != null) {
                    Shape3DCreatorV2 creator3 = (Shape3DCreatorV2) aliveCreator2;
                    Shape3DCreatorV2 shape3DCreatorV2 = (Shape3DCreatorV2) placementRequest.first;
                    boolean newShape = placementRequest.flag;
                    Geometry.Point point2 = (Geometry.Point) placementRequest.second;
                    String str2 = (String) placementRequest.third;
                    CompositeCallback callback = new CompositeCallback(shape3DCreatorV2, newShape, point2, str2, command);
                    creator3.getClass();
                    creator3.postBlock(new ActionBlock(creator3, 13, callback));
                    return;
                }
                return;
            // Styles the shape from the board view: its drawing bounds, the primary color as fill
            // and the secondary color as stroke.
            case 7:
                ((SelsaNoTool) value3).getClass();
                BaseShape baseShape = (BaseShape) value2;
                BoardView boardView3 = (BoardView) ((ShapeRenderListener) value);
                baseShape.setBounds(boardView3.getDrawingBounds());
                baseShape.setFillColor(boardView3.getShapePrimaryColor());
                baseShape.setStrokeColor(boardView3.getShapeSecondaryColor());
                return;
            case 8:
                WeakReference weakCreator3 = (WeakReference) value3;
                ShapeCreatorListener shapeListener = (ShapeCreatorListener) value2;
                String text = (String) value;
                Object aliveTool = Utilities.p(weakCreator3);
                if (aliveTool != null) {
                    shapeListener.onCreatorChanged((SelsaNoTool) aliveTool, text);
                    return;
                }
                return;
            // Kinds 9 to 12 differ only in the shape type handed to addTemporaryShape: line, oval,
            // rectangle and arrow.
            case 9:
                ((SelsaNoTool) value3).getClass();
                ((BoardView) value).addTemporaryShape((FlatLine) value2);
                return;
            case 10:
                ((SelsaNoTool) value3).getClass();
                ((BoardView) value).addTemporaryShape((OvalShape) value2);
                return;
            case 11:
                ((SelsaNoTool) value3).getClass();
                ((BoardView) value).addTemporaryShape((RectShape2) value2);
                return;
            case 12:
                ((SelsaNoTool) value3).getClass();
                ((BoardView) value).addTemporaryShape((FlatArrow) value2);
                return;
            // Opens a text input dialog carrying an EmptyTextListener. The OK button gets a
            // CallbackDispatcher around a kind-8 ActionBlock holding the tool only weakly, so the
            // open dialog does not keep the tool reachable and kind 8 reaches the listener's
            // onCreatorChanged only while the tool is alive; cancel has no action.
            case 13:
                SelsaNoTool selsaNoTool = (SelsaNoTool) value3;
                ShapeCreatorListener textCreatorListener = (ShapeCreatorListener) value2;
                ShapeRenderListener shapeRenderListener = (ShapeRenderListener) value;
                selsaNoTool.getClass();
                ActionBlock textCreatorRef = new ActionBlock(new WeakReference<>(selsaNoTool), 8, textCreatorListener);
                Context context = ((BoardView) shapeRenderListener).getContext();
                DialogManager.enqueueInputDialog(context.getString(R.string.assistance_drawing_tool_text_dialog_title), null, Collections.singletonList(new EmptyTextListener()), new LabeledTextBlock(context.getString(R.string.general_ok), new CallbackDispatcher(16, textCreatorRef)), new LabeledTextBlock(context.getString(R.string.general_cancel), null));
                return;
            // Cases 15 to 17 each create a fresh socket handler from the NetworkManager argument
            // and send one request: password recovery with dispatchBlock receiving the result,
            // push-token registration, and a chat message update carrying the message id and the
            // state from getPriority.
            case 15:
                String str3 = (String) value3;
                DispatchBlock dispatchBlock = (DispatchBlock) value2;
                NetworkManager manager = (NetworkManager) value;
                SocketEmitter socketEmitter = manager.createSocketHandler();
                socketEmitter.getClass();
                socketEmitter.sendRequest(com.dorvano.network.socket.SocketCommand.RECOVER_PASSWORD, new ModeAction(str3, 18), dispatchBlock);
                return;
            case 16:
                String tokenData = (String) value3;
                Blocks.Block resultBlock2 = (Blocks.Block) value2;
                NetworkManager net = (NetworkManager) value;
                SocketEmitter emitter = net.createSocketHandler();
                emitter.getClass();
                emitter.sendRequest(com.dorvano.network.socket.SocketCommand.REGISTER_PUSH_TOKEN, new ModeAction(tokenData, 19), resultBlock2);
                return;
            case 17:
                ChatRoomMessage message = (ChatRoomMessage) value3;
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) value2;
                NetworkManager net2 = (NetworkManager) value;
                SocketEmitter socketHandler = net2.createSocketHandler();
                String messageId = message.getMessageId();
                MessageState2 messageState = message.getPriority();
                socketHandler.getClass();
                socketHandler.sendRequestSimple(com.dorvano.network.socket.SocketCommand.CHAT_ROOM_UPDATE_MESSAGE, new CompositeBlock(messageId, 10, messageState), completion);
                return;
            // Reached for every kind not matched above. A null or empty string is not submitted,
            // but the incoming message still goes to the owner whenever one is set.
            default:
                String str = (String) value3;
                AssistanceIncomingMessage assistanceIncomingMessage = (AssistanceIncomingMessage) value2;
                NetworkManager networkManager = (NetworkManager) value;
                if (!TextUtils.isEmpty(str)) {
                    networkManager.submitString(str);
                }
                ExpertNetworkListener expertNetworkListener = networkManager.getOwner();
                if (expertNetworkListener != null) {
                    expertNetworkListener.onData(networkManager, assistanceIncomingMessage);
                    return;
                }
                return;
        }
    }

    /**
     * Runs when a disconnect fails; the Throwable is not read. The error is logged against the
     * connection and the disconnect callback still runs, so the steps after disconnect go on
     * despite the failure.
     */
    @Override
    public void i(Throwable th) {
        Object connection = target;
        DisconnectCallback disconnectCallback = (DisconnectCallback) payload;
        AppLog.errorTagged(connection, "Failed to disconnect properly from the server.");
        disconnectCallback.run();
    }

    /**
     * The target is a Shape2DCreator used only as the log tag, and the payload is the anchor
     * point. The tool adds a new TextShape under a fresh id, and the shape returned by addShape is
     * the one styled and posted.
     */
    @Override
    public void onCreatorChanged(SelsaNoTool tool, String text) {
        Shape2DCreator creator = (Shape2DCreator) target;
        Geometry.Point point = (Geometry.Point) payload;
        tool.getClass();
        String shapeId = ElementIds.newId();
        TextShape textShape = (TextShape) tool.addShape(new TextShape(shapeId));
        textShape.setAnchor(point, true);
        // Order matters here: the fill color is read into the stroke before the fill is cleared.
        textShape.setStrokeColor(textShape.getRawFillColor());
        textShape.setFillColor(null);
        // The text is logged before setText, and the shape is posted only after its text is set.
        AppLog.debugTagged(creator, String.format(Locale.US, "Drawn flat text. [id = '%s'; position = '%s'; text = '%s']", textShape.id, point, text));
        textShape.setText(text);
        tool.postAnnotation(textShape);
    }

    /**
     * Kind 24 builds a preview view and every other kind builds a button, with target and payload
     * passed straight through along with the context.
     */
    @Override
    public View e(Context context) {
        switch (kind) {
            case 24:
                return AssistanceHudWidgets.createPreview((app.auth.DispatchBlock) target, (WeakReference) payload, context);
            default:
                return AssistanceHudWidgets.createButton((OptionalView.Builder) target, (WeakReference) payload, context);
        }
    }

    /**
     * When the timer finishes, dismisses the dialog obtained from the hook, passes null to the
     * hook's b, then runs the optional action; if the hook yields no dialog, none of these steps
     * run.
     */
    @Override
    public void f(CountDownTimer countDownTimer) {
        Hook hook = (Hook) target;
        Blocks.Block action = (Blocks.Block) payload;
        AlertDialog alertDialog = (AlertDialog) hook.a();
        if (alertDialog != null) {
            // i2 acts as a flag: the dialog is dismissed only when it is showing and its decor
            // view is attached, because dismissing a dialog whose window is detached can make
            // Android's window manager throw.
            boolean isShowing = alertDialog.isShowing();
            int i2 = 0;
            if (isShowing) {
                Window window = alertDialog.getWindow();
                if (window != null && window.getDecorView().isAttachedToWindow()) {
                    i2 = 1;
                }
            }
            if (i2 != 0) {
                alertDialog.dismiss();
            }
            hook.b(null);
            if (action != null) {
                action.b();
            }
        }
    }

    /**
     * Hands the dialog's EditText fields to the button's own array block when it has one, then
     * always runs the dialog callback, which must therefore be non-null.
     */
    @Override
    public void g(Object[] objArr) {
        LabeledTextBlock labeledTextBlock = (LabeledTextBlock) target;
        Blocks.Block dialogCallback = (Blocks.Block) payload;
        EditText[] fields = (EditText[]) objArr;
        Blocks.BlockWithArray<EditText> action = labeledTextBlock.blocks;
        if (action != null) {
            action.g(fields);
        }
        dialogCallback.run();
    }
}
