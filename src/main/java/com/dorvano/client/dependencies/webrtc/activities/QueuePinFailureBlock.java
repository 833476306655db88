/*
 * Bundles several unrelated callbacks in one class: the constructor used and the kind number
 * decide which role an instance plays, and four untyped fields carry that role's inputs. Each
 * callback method casts the fields back to the types its role expects, so an instance must be
 * built with its arguments in the order that method reads them, or a ClassCastException follows.
 * a_4 switches on kind to copy picked content, react to chat-room results, build invitations,
 * request board text, or send HTTP and socket requests. The other methods log failures, finish a
 * flat text shape, or launch the camera.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.camera2.CameraDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;


import com.dorvano.assistance.CompletionBlock;
import com.dorvano.assistance.drawings.shapes.flat.TextShape;
import com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.ActivityBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.QueueOwner;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.core.deeplinks.CustomerInvitationDeepLink;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.client.layout.fragments.expert.ChannelTask;
import com.dorvano.client.layout.fragments.expert.ChatTaskRunnable;
import com.dorvano.data.Company;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.FrontEndController;
import com.dorvano.network.http.HttpController;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseFragment;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;




import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.selsano.BoardShapeTarget;
import app.selsano.BoardShapeTargetV2;
import app.selsano.SelsaNoTool;
import app.selsano.Point3DHandler;
import app.selsano.Shape3DCreatorV1;
import app.selsano.Shape3DCreatorV2;
import app.selsano.ShapeCreatorListener;
import app.dispatch.ConnectTask;
import errors.ErrorCode;
import errors.Errors;
import app.calls.CustomerInvitation;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.ModeAction;
import invitation.CustomerInvitationParams;
import app.device.FileUtils;
import app.device.JsonUtils;

/**
 * Implements many block interfaces so that one instance can be handed to whichever API needs that
 * shape. Which method will actually be called depends on where the instance is passed, not on
 * kind.
 */
public final class QueuePinFailureBlock implements Blocks.CompletionBlock, Blocks.FailureBlock, Utilities.IfLetBlock,
        Blocks.BlockWithBoolean, Blocks.SuccessBlock, Blocks.BlockWithObject, ShapeCreatorListener, Executor.ExecutorBlock {
    // Selects which of the merged blocks this instance runs.
    public final int kind;
    /**
     * The meaning of subject, key, owner and extra changes per role. For example, subject is a log
     * tag in kinds 4, 5 and 12, a Hook in kind 6, and a Point in kinds 7 and 9.
     */
    public final Object subject;
    public final Object key;
    public final Object owner;
    public final Object extra;

    /**
     * Fixes kind at 1 and lays the fields out as i() reads them: log tag, weak activity, company,
     * the queue asked for.
     */
    public QueuePinFailureBlock(LogTagSupplier logTag, WeakReference<CustomerActivity> weakActivity, Company company, QueueOwner queue) {
        this.kind = 1;
        this.subject = logTag;
        this.owner = weakActivity;
        this.extra = company;
        this.key = queue;
    }

    /**
     * A String first argument selects this overload. Here the order is key, owner, subject, extra,
     * which differs from the next two constructors, so swapping overloads silently reassigns the
     * fields.
     */
    public QueuePinFailureBlock(String key, Object owner, Object subject, Object extra, int kind) {
        this.kind = kind;
        this.key = key;
        this.owner = owner;
        this.subject = subject;
        this.extra = extra;
    }

    /**
     * The order is owner, subject, key, extra. This is the layout c() expects: a String[] holder,
     * the log tag, the session request ID, and an operation array.
     */
    public QueuePinFailureBlock(Object owner, Object subject, Object key, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.subject = subject;
        this.key = key;
        this.extra = extra;
    }

    /**
     * Chosen when the third argument is statically a Cloneable. The order is owner, key, subject.
     */
    public QueuePinFailureBlock(Object owner, String key, Cloneable subject, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.subject = subject;
        this.extra = extra;
    }

    /**
     * The code becomes kind, so kinds 4 and 5 are built here, each reading the log tag, the ID,
     * the weak fragment reference and the extra value from these slots.
     */
    public QueuePinFailureBlock(LogTagSupplier logTag, String reportId, WeakReference<ExpertChatRoomFragment> reference, Object title, int code) {
        this.kind = code;
        this.subject = logTag;
        this.key = reportId;
        this.owner = reference;
        this.extra = title;
    }

    @Override
    public void c(boolean success, Object item, Throwable error) {
        // owner must be an array of at least one element, and extra must hold a non-null operation
        // at index 0, or the casts and indexing below throw.
        String[] idHolder = (String[]) this.owner;
        LogTagSupplier logTag = (LogTagSupplier) this.subject;
        String sessionRequestID = (String) this.key;
        AsynchronousBlockOperation[] continuation = (AsynchronousBlockOperation[]) this.extra;
        String id = (String) item;
        // On success the returned ID replaces idHolder[0]. On failure the slot keeps its previous
        // value and only a log line naming the session request ID is written.
        if (success) {
            idHolder[0] = id;
        } else {
            Locale locale = Locale.US;
            AppLog.error(logTag, "Failed to upload the taken picture failed. [" + sessionRequestID + "]");
        }
        // Reached on both paths, after any write to idHolder[0], so code that continues from this
        // operation can read the stored ID.
        continuation[0].f();
    }

    @Override
    public void i(Throwable throwable) {
        LogTagSupplier logTag = (LogTagSupplier) this.subject;
        // The activity is held weakly and may already be collected when the PIN is refused. In
        // that case null is what reaches Utilities.i.
        Reference activityHolder = (WeakReference) this.owner;
        Company company = (Company) this.extra;
        QueueOwner queue = (QueueOwner) this.key;
        int code = CustomerActivity.UNSET_CODE;
        AppLog.error(logTag, "Company queue PIN refused.");
        // Passes an ActivityBlock of kind 5 that carries the company, the requested queue and the
        // refusal error, together with the activity.
        Utilities.i((CustomerActivity) activityHolder.get(), new ActivityBlock(5, company, queue, throwable), null);
    }

    // The capture-session, processing-session and track-selection callbacks were CameraX and Media3
    // code that the shrinker had merged into this class; those libraries run it themselves.

    @Override
    public void a_4(Object item) {
        // Any kind without its own case, including 1, 3 and 8, runs the chat-channel update at the
        // bottom.
        int kind = this.kind;
        InputStream stream = null;
        Object extra = this.extra;
        Object subject = this.subject;
        Object owner = this.owner;
        Object key = this.key;
        switch (kind) {
            case 2:
                {
                    // Kind 2: owner is the source Uri and item is the destination File. hook
                    // receives the file only after a successful copy.
                    Uri uri = (Uri) owner;
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    ChatRoomMessage message = (ChatRoomMessage) key;
                    Hook hook = (Hook) extra;
                    File file = (File) item;
                    Context context = BaseApplication.getContext();
                    ConnectTask task = new ConnectTask(10, logTag, message, uri);
                    // The handler is built before the stream is opened, so an open failure and a
                    // write failure both reach the same handler.
                    com.google.firebase.messaging.o_2 failureHandler = new com.google.firebase.messaging.o_2(12, uri, file, task);
                    try {
                        // If opening throws, stream stays null, copied becomes false, and the
                        // target file is deleted if it exists.
                        stream = context.getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException exception) {
                        failureHandler.i(exception);
                    }
                    // Copies the picked content into the target file.
                    boolean copied;
                    if (stream == null) {
                        copied = false;
                    } else {
                        // Copies through an 8192-byte buffer. The result is whatever writeStream
                        // reports.
                        copied = FileUtils.writeStream(stream, file, new byte[8192], failureHandler);
                        // Closing happens only for a stream that was opened. A close failure is
                        // logged but does not change copied.
                        try {
                            stream.close();
                        } catch (IOException exception) {
                            AppLog.errorWithTag("Files", "Failed to close input stream.");
                        }
                    }
                    // On failure, any file at the target path is removed, whether it was written
                    // here or already existed. hook.b is called only when writeStream returned
                    // true.
                    if (copied) {
                        hook.b(file);
                    } else if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
            case 4:
                {
                    // Kind 4: item is the room update returned on entering, and key is the room ID
                    // used for the log line.
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    String roomId = (String) key;
                    Reference reference = (WeakReference) owner;
                    String text = (String) extra;
                    ChatRoomCustomerUpdate room = (ChatRoomCustomerUpdate) item;
                    Locale locale = Locale.US;
                    AppLog.info(logTag, "Entered in chat room. [" + roomId + "]");
                    // If the fragment is gone, only the log line is written and neither task is
                    // posted.
                    ExpertChatRoomFragment fragment = (ExpertChatRoomFragment) reference.get();
                    if (fragment != null) {
                        // The room update task is posted before the message-loading task, keeping
                        // that order on the UI thread.
                        fragment.runOnUiThread(new ChannelTask(fragment, room, 5));
                        // The room's messages are loaded once it is entered.
                        fragment.runOnUiThread(new ChatTaskRunnable(fragment, 0));
                    }
                    return;
                }
            case 5:
                {
                    // Kind 5: item is the quoted message itself. The fragment instead receives
                    // extra, the list of surrounding messages.
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    String quoteId = (String) key;
                    Reference reference = (WeakReference) owner;
                    List messages = (List) extra;
                    ChatRoomMessage quoteMessage = (ChatRoomMessage) item;
                    Locale locale = Locale.US;
                    AppLog.info(logTag, "Quote context fetched. [quoteID = '" + quoteId + "']");
                    ExpertChatRoomFragment fragment = (ExpertChatRoomFragment) reference.get();
                    if (fragment != null) {
                        // Messages are set before their ID set. Duplicate IDs collapse, so three
                        // messages with IDs a, b, a give the set {a, b}.
                        fragment.setContextMessages(messages);
                        HashSet ids = new HashSet<>(messages.size());
                        for (ChatRoomMessage message : (List<ChatRoomMessage>) messages) {
                            ids.add(message.getMessageId());
                        }
                        fragment.setContextMessageIds(ids);
                    }
                    return;
                }
            case 6:
                {
                    // Kind 6: the two-element array feeds the format string, with the invitation
                    // code from key first and the fetched parameters second.
                    Object[] arguments = new Object[2];
                    arguments[0] = (String) key;
                    CustomerInvitationDeepLink link = (CustomerInvitationDeepLink) owner;
                    Hook hook = (Hook) subject;
                    Hook operationHook = (Hook) extra;
                    CustomerInvitationParams parameters = (CustomerInvitationParams) item;
                    arguments[1] = parameters;
                    Locale locale = Locale.US;
                    AppLog.infoWithTag("AppLinks",
                            String.format(locale, "Fetched invitation parameters. [code = '%s'; parameters = '%s']", arguments));
                    CustomerInvitation invitation = new CustomerInvitation(link, parameters);
                    AppLog.infoWithTag("AppLinks",
                            String.format(locale,
                            "Customer invitation generated from fetched parameters. [invitation = '%s']", invitation));
                    // The invitation is given to hook before the operation held by operationHook
                    // is passed to AsynchronousBlockOperation.w.
                    hook.b(invitation);
                    AsynchronousBlockOperation.w((AsynchronousBlockOperation) operationHook.a());
                    return;
                }
            case 7:
                {
                    // Kind 7: item must actually be a BoardView even though it is read as a
                    // BoardShapeTarget. The creator is kept only weakly by the callback, so a
                    // pending text request does not keep it alive.
                    Shape3DCreatorV1 creator = (Shape3DCreatorV1) owner;
                    String text = (String) key;
                    Geometry.Point point = (Geometry.Point) subject;
                    Point3DHandler handler = (Point3DHandler) extra;
                    BoardShapeTarget target = (BoardShapeTarget) item;
                    WeakReference reference = new WeakReference<>(creator);
                    app.ui.callbacks.ActionBlock callback = new app.ui.callbacks.ActionBlock(reference, 3, handler);
                    ((BoardView) target).requestFlatText(text, point, callback);
                    return;
                }
            case 9:
                {
                    // Kind 9 mirrors kind 7 for the second creator version. It uses requestText
                    // and an ActionBlock of kind 6 around the dispatcher.
                    Shape3DCreatorV2 creator = (Shape3DCreatorV2) owner;
                    String text = (String) key;
                    Geometry.Point point = (Geometry.Point) subject;
                    CallbackDispatcher handler = (CallbackDispatcher) extra;
                    BoardShapeTargetV2 target = (BoardShapeTargetV2) item;
                    WeakReference reference = new WeakReference<>(creator);
                    app.ui.callbacks.ActionBlock callback = new app.ui.callbacks.ActionBlock(reference, 6, handler);
                    ((BoardView) target).requestText(text, point, callback);
                    return;
                }
            case 10:
                {
                    // Kind 10: with companyId "c1", the request path becomes "company/c1/skinapp".
                    // The success block and the failure block both wrap the same completion.
                    String userId = (String) key;
                    String token = (String) owner;
                    String companyId = (String) subject;
                    Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) extra;
                    FrontEndController client = ((CustomerNetworkManager) item).getHttpClient();
                    AuthInfo credentials = new AuthInfo(userId, token);
                    CompletionBlock successBlock = new CompletionBlock(completion, 1);
                    SimpleCompletionHandler failureBlock = new SimpleCompletionHandler(completion, 1);
                    Locale locale = Locale.US;
                    client.get("company/" + companyId + "/skinapp", credentials.toHeaders(),
                            new Blocks.Completion<>(successBlock, failureBlock));
                    return;
                }
            case 11:
                {
                    // Kind 11: owner holds the token and subject the list of file entries. item
                    // supplies the HTTP client.
                    String userId = (String) key;
                    String token = (String) owner;
                    List files = (List) subject;
                    Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) extra;
                    FrontEndController client = ((CustomerNetworkManager) item).getHttpClient();
                    AuthInfo credentials = new AuthInfo(userId, token);
                    // An empty list ends with MISSING_DATA and sends no request.
                    if (files.size() == 0) {
                        completion.d(Errors.make(ErrorCode.MISSING_DATA, "The list of files is empty.", null), true);
                    } else {
                        // For files ["a.log"], the body is {"files":["a.log"]}. A null or empty
                        // object is reported as JSON_CONVERSION_ERROR instead of being posted.
                        JSONObject object = JsonUtils.buildObject(json -> json.put("files", new org.json.JSONArray(files)));
                        if (object != null && object.length() != 0) {
                            client.post("report/bug", credentials.toHeaders(), HttpController.jsonBody(object),
                                    new Blocks.Completion<>(new CompletionBlock(completion, 3),
                                    new SimpleCompletionHandler(completion, 1)));
                        } else {
                            completion.d(Errors.make(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.", null),
                                    true);
                        }
                    }
                    return;
                }
            case 12:
                {
                    // Kind 12: saves the room's translation settings over the socket. The reply is
                    // parsed as TranslationSettings, with ChatChannelBlock2 kind 13 on success and
                    // kind 15 on failure, both tied to the room ID.
                    String roomId = (String) key;
                    TranslationSettings settings = (TranslationSettings) owner;
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    Blocks.Completion completion = (Blocks.Completion) extra;
                    SocketEmitter emitter = ((ExpertNetworkManager) item).createSocketHandler();
                    Blocks.Completion socketCompletion = new Blocks.Completion<>(new ChatChannelBlock2(logTag, roomId,
                            completion, 13), new ChatChannelBlock2(logTag, roomId, completion, 15));
                    emitter.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS,
                            new CompositeBlock(settings, 7, roomId), TranslationSettings.class, null, socketCompletion);
                    return;
                }
            default:
                {
                    // Sends the channel update with the entries list, expecting a ChatChannel
                    // back. Kind 10 handles success and kind 11 handles failure, and a ModeAction
                    // keyed by the channel ID is passed alongside.
                    String channelId = (String) key;
                    List entries = (List) owner;
                    LogTagSupplier logTag = (LogTagSupplier) subject;
                    Blocks.Completion completion = (Blocks.Completion) extra;
                    SocketEmitter emitter = ((ExpertNetworkManager) item).createSocketHandler();
                    Blocks.Completion socketCompletion = new Blocks.Completion<>(new ChatChannelBlock2(logTag, channelId,
                            completion, 10), new ChatChannelBlock2(logTag, channelId, completion, 11));
                    emitter.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_UPDATE,
                            new CompositeBlock(channelId, 8, entries), ChatChannel.class, new ModeAction(channelId, 15),
                            socketCompletion);
                    return;
                }
        }
    }

    @Override
    public void onCreatorChanged(SelsaNoTool shapeTool, String input) {
        // Reads owner as the logging backend, subject as the shape, key as the 2D sketch center
        // and extra as the 3D position. Only the 3D position is stored on the shape; the sketch
        // center appears only in the log line.
        Shape3DCreatorV1 backend = (Shape3DCreatorV1) this.owner;
        Object[] arguments = new Object[3];
        TextShape shape = (TextShape) this.subject;
        Geometry.Point sketchCenter = (Geometry.Point) this.key;
        Geometry.Point3D position = (Geometry.Point3D) this.extra;
        Locale locale = Locale.US;
        arguments[0] = shape.id;
        arguments[1] = sketchCenter;
        arguments[2] = input;
        AppLog.debug(backend, String.format(locale, "Drawn flat text. [id = '%s'; position = '%s'; text = '%s']", arguments));
        // Position and text are set before the shape is handed to onShapeFinished, so the tool
        // receives a completed shape.
        shape.setPosition3D(position);
        shape.setText(input);
        shapeTool.onShapeFinished(shape);
    }

    @Override
    public void e(boolean succeeded) {
        // Forwards the fields unchanged in the order fragment, activity, intent, file, followed by
        // the received flag.
        ExpertChatChannelFragment.launchCamera((ExpertChatChannelFragment) owner,
                (androidx.fragment.app.FragmentActivity) subject, (Intent) key, (File) extra, succeeded);
    }
}
