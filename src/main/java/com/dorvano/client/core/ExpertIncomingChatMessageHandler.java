/*
 * Sends text typed by an expert to the customer of the current expert chat. displayText trims the
 * text and resolves the customer from expertChat and the company from the default expert. It then
 * builds a text message and passes it to the expert client's sendChatRoomMessage. The
 * SimpleCompletion used for the send has ChatSendFailureBlock as its failure block, which logs the
 * text and offers a retry dialog that calls displayText again with the same text.
 */
package com.dorvano.client.core;

import android.text.TextUtils;

import com.dorvano.client.application.UiActionDispatcher;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.AssistanceData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.AgreementData;
import com.dorvano.data.StringPair;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Lazy;

import app.auth.ExpertNetworkManager;
import api.ApiProvider;

import java.util.Date;

public final class ExpertIncomingChatMessageHandler extends MessageNotifier {
    private static final Lazy<ExpertIncomingChatMessageHandler> instance;
    /**
     * Set through setExpertChat and read under the same monitor in displayText. While it is null,
     * displayText sends nothing.
     */
    private AssistanceData expertChat;

    static {
        instance = Lazy.c(new UiActionDispatcher(3));
    }

    @Override
    public final String getLogTagPrefix() {
        return "ExpertIncomingChatMessageHandler";
    }

    public static ExpertIncomingChatMessageHandler getInstance() {
        return (ExpertIncomingChatMessageHandler) instance.a();
    }

    public final synchronized void setExpertChat(AssistanceData expertChat) {
        this.expertChat = expertChat;
    }

    @Override
    public final void displayText(String text) {
        // text must be non-null. Text that is blank after trimming is ignored.
        String trimmedText = text.trim();
        if (!TextUtils.isEmpty(trimmedText)) {
            AssistanceData expertChat;
            synchronized (this) {
                expertChat = this.expertChat;
            }
            // A missing chat, customer code, default expert or expert company each ends the method
            // silently, before any completion exists, so none of these cases reaches the retry
            // dialog.
            if (expertChat != null) {
                String customerId = expertChat.customerCode;
                if (customerId != null) {
                    Expert expert = PersistenceHelper.getDefaultExpert();
                    if (expert != null) {
                        Company company = expert.company;
                        if (company != null) {
                            String companyCode = company.code;
                            Date date = new Date();
                            AgreementData message = AgreementData.textMessage(trimmedText);
                            message.setDate(date);
                            message.setRecipient(customerId);
                            // The sender pair is (company code, customer code), the same shape the
                            // customer handler builds, and the recipient is the customer. The
                            // message id is derived from the same Date as its timestamp.
                            message.setSenderInfo(new StringPair(companyCode, customerId));
                            message.setMessageId(ChatRoomMessage.buildMessageId(date));
                            BaseApplication.getAppContext();
                            // Only a failure block is supplied. ChatSendFailureBlock logs the text
                            // and schedules the retry dialog.
                            Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(null, new ChatSendFailureBlock(this, message));
                            Expert currentExpert = ExpertCoreManager.getInstance().getCurrentExpert();
                            // Each of the three checks below passes an Error with code
                            // Integer.MAX_VALUE and this class's name to completion.d with true,
                            // then returns without sending.
                            if (currentExpert == null) {
                                completion.d(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE,
                                        "ExpertIncomingChatMessageHandler", null, null), true);
                                return;
                            }
                            // The current expert's name field is passed as the access token and
                            // webToken as the session id. Both must be non-empty before anything
                            // is sent.
                            String accessToken = currentExpert.name;
                            if (TextUtils.isEmpty(accessToken)) {
                                completion.d(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE,
                                        "ExpertIncomingChatMessageHandler", null, null), true);
                                return;
                            }
                            String sessionId = currentExpert.webToken;
                            if (TextUtils.isEmpty(sessionId)) {
                                completion.d(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE,
                                        "ExpertIncomingChatMessageHandler", null, null), true);
                                return;
                            }
                            ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getClient();
                            // The same adapter type serves as both success and failure callback,
                            // so both outcomes reach the one SimpleCompletion and pass false. The
                            // early exits above pass true instead.
                            Blocks.Completion sendCompletion = new Blocks.Completion<>(new CompletionAdapter(completion),
                                    new CompletionAdapter(completion));
                            ((ExpertNetworkManager) provider).sendChatRoomMessage(accessToken, sessionId, message, sendCompletion);
                        }
                    }
                }
            }
        }
    }
}
