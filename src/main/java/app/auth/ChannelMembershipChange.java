/*
 * Sends a chat channel membership request over the socket when an executor runs it. Mode 0 invites
 * and any other mode kicks, each for the stored channel and member ids. The owner passed to a_4 is
 * cast to ExpertNetworkManager, which supplies the socket emitter. Both branches build two
 * ChatChannelBlock2 handlers over the same log tag, channel id and caller completion, pair them in
 * one Blocks.Completion, and send a ChannelOperatorsPayload expecting a
 * ChatChannelInvitedOrKickedOrUpdatedData reply.
 */
package app.auth;

import app.callbacks.LogTagSupplier;
import app.callbacks.ModeAction;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.network.socket.ChannelOperatorsPayload;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.util.HashSet;

public final class ChannelMembershipChange implements Executor.ExecutorBlock {
    public final String channelId;
    /**
     * Raw set, handed unchanged to the ChannelOperatorsPayload of whichever command is sent.
     */
    public final HashSet memberIds;
    public final LogTagSupplier logTag;
    public final Blocks.Completion completion;
    /**
     * 0 selects the invite branch; every other value, negative included, selects the kick branch.
     */
    public final int mode;

    public ChannelMembershipChange(String channelId, HashSet memberIds, LogTagSupplier logTag, Blocks.Completion completion, int mode) {
        this.mode = mode;
        this.channelId = channelId;
        this.memberIds = memberIds;
        this.logTag = logTag;
        this.completion = completion;
    }

    @Override  // com.syvonia.jfkit.utilities.Executor$ExecutorBlock
    public final void a_4(Object owner) {
        // The owner must be an ExpertNetworkManager; any other owner throws ClassCastException
        // before anything is sent.
        switch(this.mode) {
            case 0: {
                ExpertNetworkManager networkManager = (ExpertNetworkManager)owner;
                ModeAction modeAction = new ModeAction(this.channelId, 14);
                // The two handlers differ only in their last argument, so the same caller
                // completion is reached on either outcome.
                ChatChannelBlock2 successBlock = new ChatChannelBlock2(this.logTag, this.channelId, this.completion, 27);
                ChatChannelBlock2 failureBlock = new ChatChannelBlock2(this.logTag, this.channelId, this.completion, 28);
                Blocks.Completion requestCompletion = new Blocks.Completion<>(successBlock, failureBlock);
                SocketEmitter socketHandler = networkManager.createSocketHandler();
                SocketCommand socketCommand = SocketCommand.EXPERT_CHAT_CHANNEL_INVITE;
                // The payload's last argument follows the command: 0 here with
                // EXPERT_CHAT_CHANNEL_INVITE, 1 below with EXPERT_CHAT_CHANNEL_KICK.
                ChannelOperatorsPayload payloads = new ChannelOperatorsPayload(this.channelId, this.memberIds, 0);
                socketHandler.sendRequestWithOptions(socketCommand, payloads, ChatChannelInvitedOrKickedOrUpdatedData.class, modeAction, requestCompletion);
                return;
            }
            default: {
                ExpertNetworkManager networkManager = (ExpertNetworkManager)owner;
                ModeAction modeAction = new ModeAction(this.channelId, 16);
                ChatChannelBlock2 successBlock = new ChatChannelBlock2(this.logTag, this.channelId, this.completion, 8);
                ChatChannelBlock2 failureBlock = new ChatChannelBlock2(this.logTag, this.channelId, this.completion, 9);
                Blocks.Completion requestCompletion = new Blocks.Completion<>(successBlock, failureBlock);
                SocketEmitter socketHandler = networkManager.createSocketHandler();
                SocketCommand socketCommand = SocketCommand.EXPERT_CHAT_CHANNEL_KICK;
                ChannelOperatorsPayload payloads = new ChannelOperatorsPayload(this.channelId, this.memberIds, 1);
                socketHandler.sendRequestWithOptions(socketCommand, payloads, ChatChannelInvitedOrKickedOrUpdatedData.class, modeAction, requestCompletion);
            }
        }
    }
}
