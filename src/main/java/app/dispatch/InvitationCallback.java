package app.dispatch;

import app.auth.NetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.CallListener;
import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.client.application.AppSkinUninstaller;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.core.deeplinks.CustomerInvitationDeepLink;
import com.dorvano.core.managers.ChatChannelBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.CustomerFilter;
import com.dorvano.core.managers.ManagerListener;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.data.AssistanceIncomingMessage;
import com.dorvano.data.AssistanceStartSessionData;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatSummary;
import com.dorvano.data.CompanyOperatorData;
import com.dorvano.data.Customer2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.network.http.HttpController;
import com.dorvano.persistence.OperationFinisher;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

import app.auth.CustomerNetworkManager;

import errors.ErrorCode;
import errors.ErrorFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for several unrelated steps, selected by {@code kind}; first, second and third are cast
 * per kind, so a kind paired with other types throws ClassCastException.
 */
public final class InvitationCallback implements Observers.NotificationBlock, Executor.ExecutorBlock,
        Blocks.SuccessBlock, Blocks.FailureBlock {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public InvitationCallback(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void a_4(Object object) {
        switch (this.kind) {
            case 2: {
                // Observers get the previous recording state before the new one.
                AssistanceStatus source = (AssistanceStatus) this.first;
                ((CallListener) object).onSpeechResult(source, (SpeechState) this.third, (SpeechState) this.second);
                return;
            }
            case 12: {
                ChannelInfoFragment fragment = (ChannelInfoFragment) this.first;
                Blocks.Block refresh = (Blocks.Block) this.third;
                AppLog.infoTagged(fragment, "Chat channel operator kicked.");
                MainThreadHandlers.runOnMainThread(refresh::b);
                return;
            }
            case 15: {
                // No agreement to show: the assistance is accepted at once, whoever listens.
                ((ChatChannelBlock) this.second).a_4(null);
                return;
            }
            case 18: {
                NetworkManager client = (NetworkManager) this.first;
                ServerConnectionManager.openSession(client, (String) this.second,
                        (AssistanceStartSessionData) this.third, (ServerConnectionManager) object);
                return;
            }
            case 20: {
                CustomerCoreManager.answerReconnect((AssistanceIncomingMessage) this.first,
                        (CustomerNetworkManager) this.second, (JSONObject) this.third, (CustomerCoreManager) object);
                return;
            }
            case 22: {
                // The queue entered becomes the manager's company before the caller completes.
                CustomerCoreManager.applyCompany((CustomerFilter) this.first, (Blocks.Completion) this.second,
                        (CompanyOperatorData) this.third, (CustomerCoreManager) object);
                return;
            }
            case 28: {
                // The expert's chat rooms (wsope/messages): one row for each summary the body lists,
                // built as UserListAdapter.updateUser builds a new row.
                JSONArray summaries = JsonUtils.toJsonArray(HttpController.readBody((ResponseBody) object));
                Blocks.Completion completion = (Blocks.Completion) this.first;
                if (summaries == null) {
                    completion.b(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Fetched chat rooms are corrupted.", null), false);
                    return;
                }
                ArrayList<ChatMessage2> rooms = new ArrayList<>(summaries.length());
                for (int i = 0; i < summaries.length(); i++) {
                    ChatSummary summary = ChatSummary.fromJson(JsonUtils.getObjectAtOrNull(summaries, i));
                    if (summary != null && summary.getCustomer() != null) {
                        ChatMessage2 room = new ChatMessage2();
                        room.setChannel(summary.getCustomerCompany());
                        room.setCustomer(summary.getCustomer());
                        room.setTimestamp(summary.getLastMessageDate());
                        room.setMessageId(summary.getLastMessageText());
                        room.setSender(summary.getOperator());
                        room.setType(summary.getUnreadMessages());
                        rooms.add(room);
                    }
                }
                new ActionBlock(completion, 18, rooms).b();
                return;
            }
            default: {
                // Kind 23: listeners hear the new customer, then the old one.
                ((ManagerListener) object).onCustomerChanged((Customer2) this.second, (Customer2) this.third);
                return;
            }
        }
    }

    @Override
    public void i(Throwable error) {
        switch (this.kind) {
            case 3: {
                // Kind 3: the skin download failed; the error is kept for the fetch's report and the
                // download step ends. A company without a skin (the server's 404) has the app's own
                // look, as no company has: the skin of the company before is uninstalled.
                Throwable cause = error;
                while (cause != null && !(cause instanceof com.syvonia.jfkit.data.Error && ((com.syvonia.jfkit.data.Error) cause).a(404, "Server"))) {
                    cause = cause.getCause();
                }
                if (cause != null) {
                    new AppSkinUninstaller().b();
                } else {
                    AppLog.error("AppSkin", String.format(Locale.US,
                            "Failed to download app skin updates. [companyCode = '%s'; error = '%s']", this.first, error));
                    ((Hook) this.second).b(error);
                }
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) ((Hook) this.third).a());
                return;
            }
            case 14: {
                // The invitation is dropped and the deep-link operation goes on without it.
                CustomerInvitationDeepLink link = (CustomerInvitationDeepLink) this.first;
                Hook operationHook = (Hook) this.third;
                AppLog.error("AppLinks", String.format(Locale.US,
                        "Failed to fetch invitation parameters. [deepLink = '%s'; error = '%s']", link, error));
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) operationHook.a());
                return;
            }
            case 11: {
                // The channel shown could not be entered: logged, and the screen says so.
                ChatChannel channel = (ChatChannel) this.third;
                ExpertChatChannelFragment fragment = ((WeakReference<ExpertChatChannelFragment>) this.second).get();
                AppLog.errorTagged((LogTagSupplier) this.first, "Failed to enter chat channel. [channelID = '" + channel.getChannelId() + "']");
                if (fragment != null) {
                    fragment.runOnUiThread(() -> fragment.showChannelError(R.string.channel_enter_failed, channel.getChannelId()));
                }
                return;
            }
            default: {
                // Kind 29: the message keeps its unsynced state and the operation ends as failed.
                String logTag = (String) this.first;
                ChatRoomMessage message = (ChatRoomMessage) this.second;
                AppLog.error(logTag, String.format(Locale.US,
                        "Failed to sync chat message state. [identifier = '%s']", message.getMessageId()));
                ((OperationFinisher) this.third).e(false);
                return;
            }
        }
    }
}
