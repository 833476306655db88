/*
 * Packs three unrelated deferred actions into one block class, with the type fixed by whichever
 * constructor built it. The four generic argument fields change meaning with the type, and a_4
 * casts them back accordingly. For this reason the object given to a_4 must match the type: a
 * BoardView implementing BoardShapeTarget for type 0, a CustomerNetworkManager for type 1 and an
 * ExpertNetworkManager for type 2. Types 1 and 2 send a socket request and report through the
 * caller's completion.
 */
package app.selsano;

import models.LabelShape;
import commands.DrawingCommand;
import models.ShapeWithRef;
import com.dorvano.client.dependencies.webrtc.views.BoardActions;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.CompanyOperatorData;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Executor;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.dispatch.DeferredTask;

import java.util.ArrayList;
import java.util.Locale;

public final class Shape3DTextBlock implements Blocks.BlockWithObject, Executor.ExecutorBlock {
    // 0: draw 3D text, 1: enter the assistance queue, 2: create a chat channel.
    public final int type;
    /**
     * Holds the creator, the first request string or the chat channel, depending on type.
     */
    public final Object firstArgument;
    /**
     * Holds the posting tool, the second request string or the member list.
     */
    public final Object secondArgument;
    /**
     * Holds the drawing command to update, the third request string or the log tag supplier.
     */
    public final Object thirdArgument;
    public final String text;
    public final String id;
    /**
     * Holds the touch point for type 0 and the caller's completion for types 1 and 2.
     */
    public final Object lastArgument;

    /**
     * Builds a type 0 block; the given drawing command is the one whose text updateText replaces.
     */
    public Shape3DTextBlock(Shape3DCreatorV2 shape3DCreatorV2, SelsaNoTool selsaNoTool, DrawingCommand drawingCommand, String text, String id, Geometry.Point point) {
        this.type = 0;
        this.firstArgument = shape3DCreatorV2;
        this.secondArgument = selsaNoTool;
        this.thirdArgument = drawingCommand;
        this.text = text;
        this.id = id;
        this.lastArgument = point;
    }

    @Override
    public final void a_4(Object obj) {
        // Only the constructors set type, and only to 0, 1 or 2, so the default branch handles
        // type 2.
        switch (this.type) {
            case 0: {
                Shape3DCreatorV2 shape3DCreatorV2 = (Shape3DCreatorV2) this.firstArgument;
                SelsaNoTool selsaNoTool = (SelsaNoTool) this.secondArgument;
                DrawingCommand drawingCommand = (DrawingCommand) this.thirdArgument;
                Geometry.Point point = (Geometry.Point) this.lastArgument;
                BoardShapeTarget target = (BoardShapeTarget) obj;
                BoardView boardView = (BoardView) target;
                Integer shapePrimaryColor = boardView.getShapePrimaryColor();
                BoardActions delegate = boardView.getDelegate();
                DrawingCommand textCommand;
                if (delegate != null) {
                    // The new command is built from the old command, the text and the board's
                    // primary shape color.
                    textCommand = delegate.updateText(drawingCommand, this.text, shapePrimaryColor);
                } else {
                    textCommand = null;
                }
                // Nothing is logged or posted when there is no delegate or when updateText returns
                // null.
                if (textCommand != null) {
                    AppLog.debugTagged(shape3DCreatorV2,
                            String.format(Locale.US, "Drawn 3D text. [id = '%s'; position = '%s'; text = '%s']", this.id,
                                    point, this.text));
                    // The label uses the caller's id and is posted through selsaNoTool; the
                    // creator only supplies the log tag.
                    ShapeWithRef textShape = new LabelShape(this.id);
                    textShape.command = textCommand;
                    selsaNoTool.postAnnotation(textShape);
                }
                return;
            }
            case 1: {
                String firstValue = (String) this.firstArgument;
                String secondValue = (String) this.secondArgument;
                String thirdValue = (String) this.thirdArgument;
                Blocks.Completion completion = (Blocks.Completion) this.lastArgument;
                SocketEmitter socketHandler = ((CustomerNetworkManager) obj).createSocketHandler();
                // DeferredTask takes the strings in the order text, second, id, first, third,
                // which differs from the constructor order. The reply is read as
                // CompanyOperatorData and goes straight to the caller's completion.
                socketHandler.sendRequestWithOptions(SocketCommand.CUSTOMER_ASSISTANCE_ENTER_QUEUE,
                        new DeferredTask(this.text, secondValue, this.id, firstValue, thirdValue, 4),
                        CompanyOperatorData.class, null, completion);
                return;
            }
            default: {
                ChatChannel chatChannel = (ChatChannel) this.firstArgument;
                ArrayList arrayList = (ArrayList) this.secondArgument;
                LogTagSupplier logTagSupplier = (LogTagSupplier) this.thirdArgument;
                Blocks.Completion completion = (Blocks.Completion) this.lastArgument;
                SocketEmitter socketHandler = ((ExpertNetworkManager) obj).createSocketHandler();
                // Read once so the payload and the task get the same public flag.
                boolean isPublic = chatChannel.isPublic();
                // The caller's completion is wrapped in two ChatChannelBlock2 handlers, built with
                // 6 and 7, that share the log tag supplier and id.
                Blocks.Completion resultCompletion = new Blocks.Completion<>(
                        new ChatChannelBlock2(logTagSupplier, this.id, completion, 6),
                        new ChatChannelBlock2(logTagSupplier, this.id, completion, 7));
                // The reply is read as ChatChannelCreatedData and handed to the wrapped
                // completion, not to the caller's directly.
                socketHandler.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_CREATE,
                        new PayloadTask(this.text, arrayList, isPublic, 4), ChatChannelCreatedData.class,
                        null, resultCompletion);
                return;
            }
        }
    }

    /**
     * Builds a type 2 block; a_4 reads the channel only for its public flag.
     */
    public Shape3DTextBlock(String text, ChatChannel chatChannel, ArrayList arrayList, LogTagSupplier logTagSupplier, String id, Blocks.Completion completion) {
        this.type = 2;
        this.text = text;
        this.firstArgument = chatChannel;
        this.secondArgument = arrayList;
        this.thirdArgument = logTagSupplier;
        this.id = id;
        this.lastArgument = completion;
    }

    /**
     * Builds a type 1 block; see the DeferredTask call for how the three strings are reordered.
     */
    public Shape3DTextBlock(String text, String id, String str, String str2, String str3, Blocks.Completion completion) {
        this.type = 1;
        this.text = text;
        this.id = id;
        this.firstArgument = str;
        this.secondArgument = str2;
        this.thirdArgument = str3;
        this.lastArgument = completion;
    }
}
