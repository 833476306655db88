/*
 * Routes the outcomes of chat channel, sign-in and sign-up requests to one shared
 * Blocks.Completion, with caseId choosing the behaviour. On failure, i logs a message built around
 * identifier and passes an error to completion.b(..., false). On success, a_4 casts the result to
 * the type its case expects, logs it and passes it to completion.c. Cases 12, 21 and 22 in a_4 get
 * an ExpertNetworkManager instead and send a socket request. That request is wired to two new
 * instances of this class with caseIds 18/19, 25/26 or 23/24, so the original caller's completion
 * receives the fetched result or the error.
 */
package com.dorvano.core.managers;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.ModeAction;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.dispatch.HashUtils;
import app.auth.ExpertNetworkManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ContactEntry;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Locale;

/**
 * One instance serves one operation. identifier is whichever string that case puts in its log
 * text: a channel ID, email, user name, customer code or search pattern. completion is the
 * caller's callback, and every branch finishes through it.
 */
public final class ChatChannelBlock2 implements Blocks.FailureBlock,
        Blocks.SuccessBlock,
        Executor.ExecutorBlock {

    // Selects which operation this block performs.
    public final int caseId;

    public final Blocks.Completion completion;
    /**
     * Passed to every log call and carried into the chained instances that cases 12, 21 and 22
     * create.
     */
    public final LogTagSupplier logTag;
    public final String identifier;

    public ChatChannelBlock2(LogTagSupplier logTag, String channelID, Blocks.Completion completion, int caseId) {
        this.caseId = caseId;

        this.logTag = logTag;
        this.identifier = channelID;
        this.completion = completion;
    }

    /**
     * Sets the same fields as the other constructor, with the first two parameters in the opposite
     * order; both store channelID in identifier.
     */
    public ChatChannelBlock2(String channelID, LogTagSupplier logTag, Blocks.Completion completion, int caseId) {
        this.caseId = caseId;

        this.identifier = channelID;
        this.logTag = logTag;
        this.completion = completion;
    }

    /**
     * Cases 0 to 5 and the default wrap e with ErrorFactory into an Error that carries an
     * ErrorCode and the formatted message. The remaining cases log through HashUtils.logError,
     * which takes the message as prefix, identifier and suffix, and then forward e unchanged.
     */
    @Override
    public void i(Throwable e) {
        switch (caseId) {
            case 0: {
                // Locale.US keeps the formatted text the same whatever the device locale is.
                String errorMessage = String.format(Locale.US, "Failed to enter company queue. [%s]", identifier);
                AppLog.errorTagged(logTag, errorMessage);
                Error error = ErrorFactory.create(ErrorCode.ENTER_QUEUE_FAILED, errorMessage, e);
                completion.b(error, false);
                break;
            }
            case 1: {
                String errorMessage = String.format(Locale.US, "Failed to sign up. [email = '%s']", identifier);
                AppLog.errorTagged(logTag, errorMessage);
                Error error = ErrorFactory.create(ErrorCode.SIGN_UP_FAILED, errorMessage, e);
                completion.b(error, false);
                break;
            }
            case 2: {
                // Cases 2 and 3 log a fixed masked text, and identifier is not put into the
                // message at all.
                String errorMessage = "Failed to sign up. [smsCode = '***']";
                AppLog.errorTagged(logTag, errorMessage);
                Error error = ErrorFactory.create(ErrorCode.SIGN_UP_FAILED, errorMessage, e);
                completion.b(error, false);
                break;
            }
            case 3: {
                String errorMessage = "Failed to sign up. [token = '***']";
                AppLog.errorTagged(logTag, errorMessage);
                Error error = ErrorFactory.create(ErrorCode.SIGN_UP_FAILED, errorMessage, e);
                completion.b(error, false);
                break;
            }
            case 4: {
                String errorMessage = String.format(Locale.US, "Failed to sign in. [userName = '%s']", identifier);
                AppLog.errorTagged(logTag, errorMessage);
                Error error = ErrorFactory.create(ErrorCode.SIGN_IN_FAILED, errorMessage, e);
                completion.b(error, false);
                break;
            }
            case 5: {
                String errorMessage = String.format(Locale.US, "Failed to sign in as guest. [customerCode = '%s']", identifier);
                AppLog.errorTagged(logTag, errorMessage);
                Error error = ErrorFactory.create(ErrorCode.SIGN_IN_FAILED, errorMessage, e);
                completion.b(error, false);
                break;
            }
            // From here on, completion receives the thrown value itself rather than an Error built
            // by ErrorFactory.
            case 7:
                HashUtils.logError("Failed to create chat channel. [", identifier, "]", logTag);
                completion.b(e, false);
                break;
            case 9:
                HashUtils.logError("Failed to kick chat channel operators. [channelID = '", identifier, "']", logTag);
                completion.b(e, false);
                break;
            case 11:
                HashUtils.logError("Failed to update chat channel operators. [channelID = '", identifier, "']", logTag);
                completion.b(e, false);
                break;
            case 15:
                HashUtils.logError("Failed to save chat room translation settings. [customerCode = '", identifier, "']", logTag);
                completion.b(e, false);
                break;
            case 17:
                HashUtils.logError("Failed to enter in chat room. [", identifier, "]", logTag);
                completion.b(e, false);
                break;
            // Failure half of the info fetch that case 12 in a_4 starts.
            case 19:
                HashUtils.logError("Failed to fetch chat channel info. [channelID = '", identifier, "']", logTag);
                completion.b(e, false);
                break;
            case 20:
                HashUtils.logError("Failed to fetch chat channel messages. [", identifier, "]", logTag);
                completion.b(e, false);
                break;
            // Failure half of the operator fetch that case 22 in a_4 starts.
            case 24:
                HashUtils.logError("Failed to fetch chat channel operators. [pattern = '", identifier, "']", logTag);
                completion.b(e, false);
                break;
            // Failure half of the channel search that case 21 in a_4 starts.
            case 26:
                HashUtils.logError("Failed to fetch chat channels. [pattern = '", identifier, "']", logTag);
                completion.b(e, false);
                break;
            case 28:
                HashUtils.logError("Failed to invite chat channel operators. [channelID = '", identifier, "']", logTag);
                completion.b(e, false);
                break;
            default: {
                String errorMessage = String.format(Locale.US, "Failed to sign in. [userName = '%s']", identifier);
                AppLog.errorTagged(logTag, errorMessage);
                Error error = ErrorFactory.create(ErrorCode.SIGN_IN_FAILED, errorMessage, e);
                completion.b(error, false);
                break;
            }
        }
    }

    /**
     * The cast in each case fixes the result type that case accepts. A value of another type
     * throws ClassCastException before completion is called.
     */
    @Override
    public void a_4(Object o) {
        switch (caseId) {
            case 6: {
                ChatChannelCreatedData channelCreatedData = (ChatChannelCreatedData) o;
                // Logs the channel ID read from the returned data next to identifier.
                String logMessage = String.format(Locale.US, "Chat channel created. [identifier = '%s'; %s]", channelCreatedData.getChannel().getChannelId(), identifier);
                AppLog.infoTagged(logTag, logMessage);
                completion.c(channelCreatedData);
                break;
            }
            case 8: {
                ChatChannelInvitedOrKickedOrUpdatedData data = (ChatChannelInvitedOrKickedOrUpdatedData) o;
                HashUtils.logInfo("Chat channel operators kicked. [channelID = '", identifier, "']", logTag);
                completion.c(data);
                break;
            }
            case 10: {
                ChatChannelInvitedOrKickedOrUpdatedData data = (ChatChannelInvitedOrKickedOrUpdatedData) o;
                HashUtils.logInfo("Chat channel operators updated. [channelID = '", identifier, "']", logTag);
                completion.c(data);
                break;
            }
            case 12: {
                ExpertNetworkManager expertNetwork = (ExpertNetworkManager) o;
                // The emitter is created from the manager passed in as the result; this block does
                // not keep it.
                SocketEmitter socketEmitter = expertNetwork.createSocketHandler();

                // Both handlers share the caller's completion. Whichever runs ends the request:
                // case 18 on success with a ChatChannel, or case 19 on failure.
                Blocks.Completion fetchCompletion = new Blocks.Completion<>(
                        new ChatChannelBlock2(logTag, identifier, completion, 18),
                        new ChatChannelBlock2(logTag, identifier, completion, 19)
                );
                // ChatChannel.class sets the type the emitter delivers, which case 18 then casts
                // to.
                socketEmitter.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_INFO, new ModeAction(identifier, 10), ChatChannel.class, null, fetchCompletion);
                break;
            }
            case 13: {
                TranslationSettings translationSettings = (TranslationSettings) o;
                HashUtils.logInfo("Chat room translation settings saved. [customerCode = '", identifier, "']", logTag);
                completion.c(translationSettings);
                break;
            }
            case 14: {
                ChatMessage[] messages = (ChatMessage[]) o;
                // %d reports the array length, e.g. fetched = '20' when twenty messages come back.
                String logMessage = String.format(Locale.US, "Chat channel messages fetched. [%s; fetched = '%d']", identifier, messages.length);
                AppLog.infoTagged(logTag, logMessage);
                completion.c(messages);
                break;
            }
            case 16: {
                ChatRoomCustomerUpdate customerUpdate = (ChatRoomCustomerUpdate) o;
                HashUtils.logInfo("Entered in chat room. [", identifier, "]", logTag);
                completion.c(customerUpdate);
                break;
            }
            case 18: {
                ChatChannel channel = (ChatChannel) o;
                HashUtils.logInfo("Chat channel info fetched. [channelID = '", identifier, "']", logTag);
                completion.c(channel);
                break;
            }
            case 21: {
                ExpertNetworkManager expertNetwork = (ExpertNetworkManager) o;
                SocketEmitter socketEmitter = expertNetwork.createSocketHandler();

                Blocks.Completion fetchCompletion = new Blocks.Completion<>(
                        new ChatChannelBlock2(logTag, identifier, completion, 25),
                        new ChatChannelBlock2(logTag, identifier, completion, 26)
                );
                // Search results arrive as ChatChannel[] and go to case 25, which logs their count
                // with identifier as the pattern.
                socketEmitter.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_SEARCH, new ModeAction(identifier, 13), ChatChannel[].class, null, fetchCompletion);
                break;
            }
            case 22: {
                ExpertNetworkManager expertNetwork = (ExpertNetworkManager) o;
                SocketEmitter socketEmitter = expertNetwork.createSocketHandler();

                Blocks.Completion fetchCompletion = new Blocks.Completion<>(
                        new ChatChannelBlock2(logTag, identifier, completion, 23),
                        new ChatChannelBlock2(logTag, identifier, completion, 24)
                );
                // Operator results arrive as ContactEntry[] and go to case 23; failures go to case
                // 24.
                socketEmitter.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS, new ModeAction(identifier, 11), ContactEntry[].class, null, fetchCompletion);
                break;
            }
            case 23: {
                ContactEntry[] entries = (ContactEntry[]) o;
                String logMessage = String.format(Locale.US, "Chat channel operators fetched. [pattern = '%s'; fetched = '%d']", identifier, entries.length);
                AppLog.infoTagged(logTag, logMessage);
                completion.c(entries);
                break;
            }
            case 25: {
                ChatChannel[] channels = (ChatChannel[]) o;
                String logMessage = String.format(Locale.US, "Chat channels fetched. [pattern = '%s'; fetched = '%d']", identifier, channels.length);
                AppLog.infoTagged(logTag, logMessage);
                completion.c(channels);
                break;
            }
            // Reached for every caseId that has no case of its own; it treats the result as invite
            // data.
            default: {
                ChatChannelInvitedOrKickedOrUpdatedData data = (ChatChannelInvitedOrKickedOrUpdatedData) o;
                HashUtils.logInfo("Chat channel operators invited. [channelID = '", identifier, "']", logTag);
                completion.c(data);
                break;
            }
        }
    }
}
