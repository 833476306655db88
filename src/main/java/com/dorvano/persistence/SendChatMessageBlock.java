/*
 * Sends one stored chat message to the server as a Blocks.Block run by an operation. Mode 0 checks
 * the current expert or customer session and the message content, then hands a type-specific
 * upload block to the network client's executor. Any other mode passes the message to the customer
 * client's sendWithCompletion. Both paths wrap the shared pending flag and the operation's hook in
 * an OperationFinisher that the completion callbacks receive. When no ChatRoomsService is
 * available, the finisher runs through a CaseBlock instead of any network call.
 */
package com.dorvano.persistence;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.auth.CompanyCodeBlock;
import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.auth.ImageMessageUpload;
import app.auth.ImageUploadBlock;
import app.auth.MessageSendBlock;
import app.auth.NetworkManager;
import app.callbacks.LogTagSupplier;
import app.dispatch.InvitationCallback;
import errors.ErrorCode;
import errors.ErrorFactory;
import errors.Errors;
import api.ApiProvider;
import app.services.ServiceProvider;

import com.dorvano.assistance.CaseBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.data.ItemType;
import com.dorvano.data.WorkflowExecution;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SendChatMessageBlock implements Blocks.Block {
    /**
     * 0 selects the checking send path; every other value falls to the default branch.
     */
    public final int mode;
    public final LogTagSupplier stringSupplier;
    public final ChatRoomMessage message;
    /**
     * The same instance is shared by all blocks created in one ChatRoomsSyncer.sendPendingMessages
     * call, which reads it after the send queue runs.
     */
    public final AtomicBoolean pending;
    /**
     * Bound to the operation that runs this block; it reaches the callbacks only through the
     * OperationFinisher.
     */
    public final Hook completionHook;

    public SendChatMessageBlock(final LogTagSupplier stringSupplier, final ChatRoomMessage message, final AtomicBoolean pending, final Hook completionHook, final int mode) {
        this.mode = mode;
        this.stringSupplier = stringSupplier;
        this.message = message;
        this.pending = pending;
        this.completionHook = completionHook;
    }

    @Override
    public final void b() {
        // Session state and the service are read when b() runs, not when ChatRoomsSyncer creates
        // the block, so a session that changes in between is seen as it stands at run time.
        switch (mode) {
            case 0: {
                final String logTag = stringSupplier.get();
                // The numeric arguments to OperationFinisher and CaseBlock differ between the
                // branches: 0 and 12 here, 1 and 13 in the default branch.
                final OperationFinisher finisher = new OperationFinisher(pending, completionHook, 0);

                final ChatRoomsService service = ChatRoomsSyncer.getService();
                // The service is only tested for presence; without it, the finisher is handed to
                // OperationQueue.h().e() inside a CaseBlock and no message data is read.
                if (service == null) {
                    OperationQueue.h().e(new CaseBlock(12, finisher));
                } else {
                    final ChatRoomMessage chatMessage = message;
                    // The id is read once for the callbacks, and each upload block below reads it
                    // again from the message.
                    final String id = chatMessage.getMessageId();

                    // Both callbacks get the message id, message, log tag and finisher through two
                    // different constructors, told apart by argument order. Every early error
                    // below is reported through completion.b(), and the same completion is handed
                    // to each upload block and to its SpeechResponseBlock.
                    Blocks.Completion completion = new Blocks.Completion<>(new
                            ChatMessageSyncCallback(id, chatMessage, logTag, finisher),
                            new ChatMessageSyncCallback(logTag, id, chatMessage, finisher));

                    // Expert mode reads the session from ExpertCoreManager and accepts images and
                    // text; customer mode reads it from CustomerCoreManager and also accepts
                    // workflow executions.
                    if (PersistenceHelper.isExpertModeActive()) {
                        final Expert expert = ExpertCoreManager.getInstance().getCurrentExpert();
                        if (expert == null) {
                            completion.b(Errors.create(ErrorCode.MISSING_DATA, "Missing expert."), true);
                        } else {
                            final String customerCode = expert.customerCode;
                            // TextUtils.isEmpty treats null and an empty string alike, so a
                            // customer code or webToken that is null or has length 0 ends the run
                            // with MISSING_DATA and no network call.
                            if (TextUtils.isEmpty(customerCode)) {
                                completion.b(Errors.create(ErrorCode.MISSING_DATA, "Missing customer code."), true);
                            } else {
                                final String webToken = expert.webToken;
                                if (TextUtils.isEmpty(webToken)) {
                                    completion.b(Errors.create(ErrorCode.MISSING_DATA, "Missing customer webToken."), true);
                                } else {
                                    // Any client that is not an ExpertNetworkManager throws
                                    // ClassCastException here, before the completion is called.
                                    final ExpertNetworkManager client = (ExpertNetworkManager) (ApiProvider) ExpertCoreManager.getInstance().getClient();
                                    final ItemType type = chatMessage.getContentType();
                                    // The content type decides the upload block: IMAGE goes to
                                    // ImageMessageUpload, TEXT to CompanyCodeBlock.
                                    if (type == ItemType.IMAGE) {
                                        if (chatMessage.getContentType() != ItemType.IMAGE) {
                                            completion.b(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                                        } else {
                                            // The company code is the first field of the message's
                                            // getSenderInfo(), not the session's customer code.
                                            final String companyCode = chatMessage.getSenderInfo().first;
                                            if (TextUtils.isEmpty(companyCode)) {
                                                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                                            } else {
                                                final Bitmap image = chatMessage.getBitmap();
                                                // Expert image messages need a bitmap at this point
                                                // because ImageMessageUpload receives the Bitmap
                                                // itself along with the message.
                                                if (image == null) {
                                                    completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing image.", null), true);
                                                } else {
                                                    // Date, sender and message id are read from the
                                                    // message just before the call, and the log tag
                                                    // comes from the client rather than from this
                                                    // block's stringSupplier.
                                                    final Date date = chatMessage.getDate();
                                                    final LogTagSupplier logTagSupplier = client.getLogTag();
                                                    final String messageId = chatMessage.getMessageId();
                                                    final String sender = chatMessage.getSender();
                                                    client.getExecutor().execute(new ImageMessageUpload(customerCode, webToken, companyCode, image, date, sender, logTagSupplier, messageId, chatMessage, completion, 1), new SpeechResponseBlock(1, completion));
                                                }
                                            }
                                        }
                                    } else if (type == ItemType.TEXT) {
                                        if (chatMessage.getContentType() != ItemType.TEXT) {
                                            completion.b(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                                        } else {
                                            final String companyCode = chatMessage.getSenderInfo().first;
                                            if (TextUtils.isEmpty(companyCode)) {
                                                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                                            } else {
                                                final String text = chatMessage.getText();
                                                if (TextUtils.isEmpty(text)) {
                                                    completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing text.", null), true);
                                                } else {
                                                    final Date date = chatMessage.getDate();
                                                    final LogTagSupplier logTagSupplier = client.getLogTag();
                                                    final String messageId = chatMessage.getMessageId();
                                                    final String sender = chatMessage.getSender();
                                                    // Expert text sends pass 1 as the last
                                                    // CompanyCodeBlock argument, whereas the customer
                                                    // path passes 0.
                                                    client.getExecutor().execute(new CompanyCodeBlock(companyCode, text, date, sender, logTagSupplier, messageId, chatMessage, completion, 1), new SpeechResponseBlock(1, completion));
                                                }
                                            }
                                        }
                                    } else {
                                        // Any other content type, workflow executions included, is
                                        // rejected in expert mode with WRONG_TYPE.
                                        completion.b(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Unsupported chat room message type.", null), true);
                                    }
                                }
                            }
                        }
                    } else {
                        final Customer2 customer = CustomerCoreManager.getInstance().getCustomerData();
                        if (customer == null) {
                            // These checks mirror the expert branch but read the code and webToken
                            // from the customer data.
                            completion.b(Errors.create(ErrorCode.MISSING_DATA, "Missing customer."), true);
                        } else {
                            final String customerCode = customer.code;
                            if (TextUtils.isEmpty(customerCode)) {
                                completion.b(Errors.create(ErrorCode.MISSING_DATA, "Missing customer code."), true);
                            } else {
                                final String webToken = customer.webToken;
                                if (TextUtils.isEmpty(webToken)) {
                                    completion.b(Errors.create(ErrorCode.MISSING_DATA, "Missing webToken."), true);
                                } else {
                                    // Any client that is not a CustomerNetworkManager throws
                                    // ClassCastException here, before the completion is called.
                                    final CustomerNetworkManager client = (CustomerNetworkManager) (ServiceProvider) CustomerCoreManager.getInstance().getClient();
                                    final ItemType type = chatMessage.getContentType();
                                    if (type == ItemType.IMAGE) {
                                        if (chatMessage.getContentType() != ItemType.IMAGE) {
                                            completion.b(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                                        } else {
                                            final String companyCode = chatMessage.getSenderInfo().first;
                                            if (TextUtils.isEmpty(companyCode)) {
                                                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                                            } else {
                                                final Date date = chatMessage.getDate();
                                                final LogTagSupplier logTagSupplier = client.getLogTag();
                                                final String messageId = chatMessage.getMessageId();
                                                final String sender = chatMessage.getSender();
                                                // Unlike the expert path, no bitmap is read here;
                                                // ImageUploadBlock receives the message itself along
                                                // with its id, sender and session values.
                                                client.getExecutor().execute(new ImageUploadBlock(messageId, completion, customerCode, webToken, companyCode, date, sender, logTagSupplier, chatMessage), new SpeechResponseBlock(1, completion));
                                            }
                                        }
                                    } else if (type == ItemType.TEXT) {
                                        if (chatMessage.getContentType() != ItemType.TEXT) {
                                            completion.b(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                                        } else {
                                            final String companyCode = chatMessage.getSenderInfo().first;
                                            if (TextUtils.isEmpty(companyCode)) {
                                                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                                            } else {
                                                final String text = chatMessage.getText();
                                                if (TextUtils.isEmpty(text)) {
                                                    completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing text.", null), true);
                                                } else {
                                                    final Date date = chatMessage.getDate();
                                                    final LogTagSupplier logTagSupplier = client.getLogTag();
                                                    final String messageId = chatMessage.getMessageId();
                                                    final String sender = chatMessage.getSender();
                                                    // CompanyCodeBlock receives neither the customer
                                                    // code nor the web token, in this branch or the
                                                    // expert one, though both were checked above.
                                                    client.getExecutor().execute(new CompanyCodeBlock(companyCode, text, date, sender, logTagSupplier, messageId, chatMessage, completion, 0), new SpeechResponseBlock(1, completion));
                                                }
                                            }
                                        }
                                    } else if (type == ItemType.WORKFLOW_EXECUTION) {
                                        if (chatMessage.getContentType() != ItemType.WORKFLOW_EXECUTION) {
                                            completion.b(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                                        } else {
                                            final String companyCode = chatMessage.getSenderInfo().first;
                                            if (TextUtils.isEmpty(companyCode)) {
                                                completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                                            } else {
                                                // Workflow executions are sent only in customer mode
                                                // and need a non-null WorkflowExecution besides the
                                                // company code.
                                                final WorkflowExecution workflowExecution = chatMessage.getWorkflowExecution();
                                                if (workflowExecution == null) {
                                                    completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing workflow execution.", null), true);
                                                } else {
                                                    final Date date = chatMessage.getDate();
                                                    final LogTagSupplier logTagSupplier = client.getLogTag();
                                                    final String messageId = chatMessage.getMessageId();
                                                    final String sender = chatMessage.getSender();
                                                    // MessageSendBlock likewise receives neither the
                                                    // customer code nor the web token.
                                                    client.getExecutor().execute(new MessageSendBlock(companyCode, workflowExecution, date, sender, logTagSupplier, messageId, chatMessage, completion), new SpeechResponseBlock(1, completion));
                                                }
                                            }
                                        }
                                    } else {
                                        // For example, a message whose type is neither image, text
                                        // nor workflow execution ends here with WRONG_TYPE and no
                                        // network call.
                                        completion.b(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Unsupported chat room message type.", null), true);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: {
                // This branch is taken for mode 1, which ChatRoomsSyncer gives to messages from
                // its second query.
                final String logTag = stringSupplier.get();
                final OperationFinisher finisher = new OperationFinisher(pending, completionHook, 1);

                final ChatRoomsService service = ChatRoomsSyncer.getService();
                if (service == null) {
                    OperationQueue.h().e(new CaseBlock(13, finisher));
                } else {
                    // This local shadows the field of the same name but refers to the same
                    // message.
                    final ChatRoomMessage message = this.message;
                    // Results go to a SimpleCompletion built from a ChatMessageSyncTask and an
                    // InvitationCallback, both carrying the message, log tag and finisher.
                    Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new ChatMessageSyncTask(message, logTag, finisher),
                            new InvitationCallback(29, logTag, message, finisher));

                    ((NetworkManager) (ServiceProvider) CustomerCoreManager.getInstance().getClient()).sendWithCompletion(message, completion);
                }
                break;
            }
        }
    }
}
