/*
 * Packs three objects, a boolean and an integer kind into one immutable callback, so a single
 * class can stand in for several unrelated handlers. When a_4 receives its argument, kind picks
 * the body that casts the stored values and that argument to concrete types. The bodies record or
 * dispatch a customer's saved assistance request, post an admin-toggle task to a channel info
 * fragment, forward a received chat message to a manager observer, or send one of three socket
 * requests through the argument's socket handler. visit reads the same fields as a drawing
 * context, canvas and rectangle to draw shape annotations. The stored objects must match the types
 * the chosen kind casts to, or a ClassCastException is thrown when the callback runs.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import agreement.CompanyAgreement;

import annotations.Annotation;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.auth.NetworkManager;
import app.auth.SignInBlock;

import app.callbacks.LogTagSupplier;


import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.client.layout.activities.ActivityDispatchRunnable;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.client.layout.activities.QueueOwner;
import com.dorvano.client.layout.activities.SignInRequest;
import com.dorvano.client.layout.fragments.expert.AdminToggleTask;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.adapters.RefreshBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.core.managers.ManagerObserver;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.AssistanceQueueExpertData;
import com.dorvano.data.AssistanceQueueGroupData;
import com.dorvano.data.Channel;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.PresenceStatus;
import com.dorvano.data.StreamQualityPreset;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import shapes.ShapeVisitor;




public final class CallbackDispatcher implements ShapeVisitor, BaseObserver.ExecutionBlock, Blocks.SuccessBlock, Observers.NotificationBlock,
        Executor.ExecutorBlock
{

    // Selects which callback body runs in a_4.
    public final int kind;
    /**
     * What these hold depends on kind: for kind 3 they are the connection manager, the chat
     * message and a string, and in visit they are a Context, a Canvas and a Geometry.Rect.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Forwarded unchanged into the selected body of a_4; in visit, a true value suppresses drawing
     * whenever the visitor is called with false.
     */
    public final boolean flag;

    /**
     * Fixes kind at 3, so the resulting callback always forwards a received message to a
     * ManagerObserver.
     */
    public CallbackDispatcher(ServerConnectionManager authManager, ChatRoomMessage chatRoomMessage, String str, boolean z)
    {
        this.kind = 3;
        first = authManager;
        second = chatRoomMessage;
        third = str;
        this.flag = z;
    }
    /**
     * The three generic constructors differ only in where the boolean sits among the arguments. In
     * each one the Object arguments fill first, second and third in the order given, and the last
     * int becomes kind.
     */
    public CallbackDispatcher(Object obj, Object obj2, boolean z, Object obj3, int i2) {
        this.kind = i2;
        this.first = obj;
        this.second = obj2;
        this.flag = z;
        this.third = obj3;
    }

    public CallbackDispatcher(Object obj, boolean z, Object obj2, Object obj3, int i2) {
        this.kind = i2;
        this.first = obj;
        this.flag = z;
        this.second = obj2;
        this.third = obj3;
    }

    public CallbackDispatcher(boolean z, Object obj, Object obj2, Object obj3, int i2) {
        this.kind = i2;
        this.flag = z;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public void a_4(Object obj) {
        // Any kind other than 1, 2, 3, 5 and 6 runs the default body, which sends the
        // start-accepted notification.
        switch (this.kind) {
            case 1:
                String str2 = (String) this.first;
                String str3 = (String) this.second;
                String str4 = (String) this.third;
                boolean z2 = this.flag;
                CustomerActivity customerActivity = (CustomerActivity) obj;
                // Both values are set on the activity before the company check, so they stay set
                // even when no default company exists and the method returns early.
                CustomerActivity.setSavedAssistancePending(customerActivity);
                CustomerActivity.setFinishOnDisconnect(customerActivity, z2);
                Company defaultCompany = PersistenceHelper.getDefaultCompany();
                if (defaultCompany == null) {
                    return;
                }
                AssistanceQueueGroupData assistanceQueueGroupData = null;
                // A group target wins over an expert target: with non-empty str2 and str3 only the
                // group is built, with empty str2 and non-empty str3 only the expert is built, and
                // with both empty the QueueOwner gets neither.
                if (!TextUtils.isEmpty(str2)) {
                    assistanceQueueGroupData = new AssistanceQueueGroupData(str2, "", null, PresenceStatus.ONLINE);
                }
                AssistanceQueueExpertData assistanceQueueExpertData = (assistanceQueueGroupData != null || TextUtils.isEmpty(str3)) ? null : new AssistanceQueueExpertData(str3, "", "", PresenceStatus.ONLINE);
                // An empty or null str4 is stored as null rather than as an empty string.
                QueueOwner savedAssistance = new QueueOwner(defaultCompany, assistanceQueueGroupData, assistanceQueueExpertData, null, TextUtils.isEmpty(str4) ? null : str4);
                // When connected, the request is handed straight to the activity on its UI thread;
                // otherwise it is kept on the activity as saved assistance.
                if (UserStatus.isCustomerConnected()) {
                    customerActivity.runOnUiThread(new ActivityDispatchRunnable(customerActivity, 6, savedAssistance));
                    return;
                } else {
                    CustomerActivity.setSavedAssistance(customerActivity, savedAssistance);
                    return;
                }
            case 2:
                ChannelInfoFragment channelInfoFragment = (ChannelInfoFragment) this.first;
                ContactEntry expertChannelOwner = (ContactEntry) this.second;
                RefreshBlock refreshBlock = (RefreshBlock) this.third;
                boolean z3 = this.flag;
                ChatChannelInvitedOrKickedOrUpdatedData chatChannelInvitedOrKickedOrUpdatedData = (ChatChannelInvitedOrKickedOrUpdatedData) obj;
                // The update data arrives as the argument and is posted through the fragment, so
                // the toggle task runs on its UI thread with the captured owner, flag and refresh
                // block.
                channelInfoFragment.runOnUiThread(new AdminToggleTask(channelInfoFragment, chatChannelInvitedOrKickedOrUpdatedData, expertChannelOwner, z3, refreshBlock));
                return;
            case 3:
                ServerConnectionManager authManager3 = (ServerConnectionManager) this.first;
                ChatRoomMessage chatRoomMessage = (ChatRoomMessage) this.second;
                String str8 = (String) this.third;
                // The observer is the argument, so one dispatcher can be applied to each
                // registered observer with the same message data.
                boolean z = this.flag;
                ((ManagerObserver) obj).onMessageReceived(authManager3, chatRoomMessage, str8, z);
                return;
            case 5:
                String str6 = (String) this.first;
                LogTagSupplier logTagSupplier = (LogTagSupplier) this.second;
                Blocks.Completion completion3 = (Blocks.Completion) this.third;
                boolean z5 = this.flag;
                // Each socket body obtains a fresh handler from the network manager passed as the
                // argument.
                SocketEmitter createSocketHandler3 = ((CustomerNetworkManager) obj).createSocketHandler();
                // Both inner blocks capture the same tag supplier and the caller's completion, so
                // the caller learns the outcome through completion3 whichever block runs.
                Blocks.Completion signUpCompletion = new Blocks.Completion<>(new SignInBlock(logTagSupplier, completion3, 4), new ChatChannelBlock2(str6, logTagSupplier, completion3, 3));
                // Sends the social sign-up command with flag and str6 wrapped in a SignInRequest,
                // reading the response as Customer2.
                createSocketHandler3.sendRequestWithOptions(SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SOCIAL, new SignInRequest(z5, str6, 1), Customer2.class, null, signUpCompletion);
                return;
            case 6:
                String str7 = (String) this.first;
                StreamQualityPreset streamQualityPreset = (StreamQualityPreset) this.second;
                Blocks.Completion completion4 = (Blocks.Completion) this.third;
                boolean z6 = this.flag;
                SocketEmitter createSocketHandler4 = ((ExpertNetworkManager) obj).createSocketHandler();
                // Unlike kind 5, the caller's completion is passed through directly and the
                // response is read as ErrorInfo.
                createSocketHandler4.sendRequestWithOptions(SocketCommand.EXPERT_ASSISTANCE_START, new PayloadTask(z6, str7, streamQualityPreset, 5), ErrorInfo.class, null, completion4);
                return;
            default:
                String str = (String) this.first;
                CompanyAgreement companyAgreement = (CompanyAgreement) this.second;
                Blocks.SimpleCompletion simpleCompletion = (Blocks.SimpleCompletion) this.third;
                boolean z0 = this.flag;
                SocketEmitter createSocketHandler = ((NetworkManager) obj).createSocketHandler();
                // This body uses sendRequest without a response type and wraps the caller's
                // SimpleCompletion in a DispatchBlock of kind 6.
                DispatchBlock dispatchBlock = new DispatchBlock(6, simpleCompletion);
                createSocketHandler.sendRequest(SocketCommand.ASSISTANCE_NOTIFY_START_ACCEPTED, new PayloadTask(z0, str, companyAgreement, 6), dispatchBlock);
                return;
        }
    }

    @Override
    public void visit(Annotation annotation, boolean z)
    {
        // Skips only when the visitor's boolean is false and flag is true; every other combination
        // goes on to drawing.
        if (!z && flag)
        {
            return;
        }
        // Annotations for which this lookup yields null are skipped without drawing.
        BaseShape baseShape = (BaseShape) Utilities.b(BaseShape.class, annotation);
        if (baseShape != null)
        {
            // Casts first, second and third, so a dispatcher used as a ShapeVisitor must be built
            // with a Context, a Canvas and a Rect in that order.
            baseShape.drawIfVisible((Context) first, (Canvas) second, (Geometry.Rect) third);
        }
    }

    // The task-continuation and track-ranking callbacks were Play services and Media3 code that the
    // shrinker had merged into this class; those libraries run it themselves.
}
