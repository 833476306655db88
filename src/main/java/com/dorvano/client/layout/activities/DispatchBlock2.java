/*
 * Holds a kind and up to five untyped values, and on b() casts them back and runs the matching
 * deferred step. The steps are: loading a stored chat image for the image editor; sending a chat
 * action for an image message through a network executor; creating a temporary file for a picked
 * file; storing an upload reply as a chat room message; validating a server host over HTTP;
 * logging after sign-out or queue exit and chaining the next block; requesting an operator record;
 * and saving chat messages. Each constructor fixes which slot each argument lands in, and b()
 * reads the same slots for that kind. Slot names say nothing about content. Results move on
 * through Blocks.Completion objects built from two or three blocks.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.dependencies.webrtc.fragments.MultiTaskBlock;
import com.dorvano.client.layout.fragments.customer.FailureLogger;
import com.dorvano.client.layout.fragments.customer.HookBlock;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.core.managers.ChannelOperationBlock;
import com.dorvano.core.managers.ChatActionBlock;
import com.dorvano.core.managers.ClientTaskBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.HookCompletionBlock;
import com.dorvano.core.managers.ResultHandlerBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.ServerHostBlock;
import com.dorvano.core.managers.ServerHostValidationBlock;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomUploadAttachmentResult;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.data.MessageState2;
import com.dorvano.data.StringPair;
import com.dorvano.network.http.AuthInfo;
import com.dorvano.network.http.ExpertWebServiceController;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.http.HttpMethod;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.persistence.ChatChannelsStore;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.OperationFinisher;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import errors.ErrorCode;
import errors.ErrorFactory;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.auth.PersistTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

// Runs one of several deferred actions, selected by kind.
public final class DispatchBlock2 implements Blocks.Block {

    /**
     * Selects the branch of b(): 0 to 14, with any other value taking the default branch, which
     * updates a ChatRoomMessage.
     */
    public final int kind;

    /**
     * Its type depends on kind: a LogTagSupplier for kinds 0, 5 and 7 to 12, an Operation[] for 1
     * and 2, a Hook for 3, 4, 6 and 13, and the message for 14 and the default.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public final Object fifth;

    /**
     * Values go to the slots in order. This is the layout kinds 0 and 8 to 12 read: a tag supplier
     * in first, a string in second, and three kind-specific objects after it.
     */
    public DispatchBlock2(final LogTagSupplier tagSupplier, final String username, final Object o, final Object o2, final Object o3, final int kind) {
        this.kind = kind;
        this.first = tagSupplier;
        this.second = username;
        this.third = o;
        this.fourth = o2;
        this.fifth = o3;
    }

    /**
     * Always kind 13. The weak reference goes to third, the hook to first, the AuthInfo to fourth,
     * the operator id to second and the map to fifth.
     */
    public DispatchBlock2(WeakReference activity, Hook redirect, AuthInfo authInfo, String username, HashMap customerOwnChannels) {
        this.kind = 13;
        this.third = activity;
        this.first = redirect;
        this.fourth = authInfo;
        this.second = username;
        this.fifth = customerOwnChannels;
    }

    /**
     * Arguments land in first, third, fourth, second and fifth, in parameter order. This crossed
     * layout is the one kinds 1 to 4 read, whatever the parameter names say.
     */
    public DispatchBlock2(Object activity, Object redirect, Object message, Object roomMessage, Object data, int kind) {
        this.kind = kind;
        this.first = activity;
        this.third = redirect;
        this.fourth = message;
        this.second = roomMessage;
        this.fifth = data;
    }

    /**
     * Arguments land in first, second, fifth, third and fourth. Kind 14 and the default read the
     * message from first and a task from fourth, so secondText becomes their timeZone and
     * thirdText their localeIdentifier.
     */
    public DispatchBlock2(Object message, String firstText, String secondText, String thirdText, Blocks.BlockWithBoolean completion, int kind) {
        this.kind = kind;
        this.first = message;
        this.second = firstText;
        this.fifth = secondText;
        this.third = thirdText;
        this.fourth = completion;
    }

    /**
     * Always kind 6. The Date goes to third, the alias to second, the address to fifth and the
     * StringPair to fourth.
     */
    public DispatchBlock2(final Hook redirect, final Date time, final String alias, final String address, final StringPair code) {
        this.kind = 6;
        this.first = redirect;
        this.third = time;
        this.second = alias;
        this.fifth = address;
        this.fourth = code;
    }

    /**
     * Always kind 5. The hook yielding the room message goes to third, the file name to second,
     * the Uri to fourth, the tag supplier to first and the follow-up hook to fifth.
     */
    public DispatchBlock2(Hook redirect, String queues, Uri message, LogTagSupplier files, Hook activity) {
        this.kind = 5;
        this.third = redirect;
        this.second = queues;
        this.fourth = message;
        this.first = files;
        this.fifth = activity;
    }

    /**
     * Always kind 7. The fragment goes to third, the camera file to fourth, the tag supplier to
     * first, and the two holder arrays to second and fifth.
     */
    public DispatchBlock2(ExpertChatChannelFragment fragment, File file, LogTagSupplier tagSupplier, Bitmap[] bitmapHolder, int[] intHolder) {
        this.kind = 7;
        this.third = fragment;
        this.fourth = file;
        this.first = tagSupplier;
        this.second = bitmapHolder;
        this.fifth = intHolder;
    }

    /**
     * Runs the branch for kind on the calling thread. A slot whose object does not fit the cast
     * for that kind throws ClassCastException.
     */
    @Override
    public final void b() {

        switch (this.kind) {

            case 0: {

                final LogTagSupplier tagSupplier = (LogTagSupplier) this.first;

                final WeakReference<CustomerActivity> ref = (WeakReference<CustomerActivity>) this.third;

                final Company company = (Company) this.fourth;

                final String channelInfo = (String) this.second;

                final String message = (String) this.fifth;

                AppLog.debugTagged(tagSupplier, "Company queue PIN validated.");

                // The log line is written first. The route to the company customer is then skipped
                // if the activity has been collected.
                final CustomerActivity activity = ref.get();

                if (activity != null) {

                    CustomerActivity.routeToCompanyCustomer(company, channelInfo, message, activity);
                }

                break;
            }

            case 1: {

                final Operation[] operations = (Operation[]) this.first;

                final Bitmap[] bitmapHolder = (Bitmap[]) this.third;

                final BaseDrawerActivity activity = (BaseDrawerActivity) this.fourth;

                final ChatRoomMessage message2 = (ChatRoomMessage) this.second;

                final Operation[] operations2 = (Operation[]) this.fifth;

                // The image is loaded only while operations[0].l() is false.
                if (!operations[0].l()) {

                    // Images for room messages are read under the "chat" store name; one-to-one
                    // messages in kind 2 use "chatO2O".
                    bitmapHolder[0] = ImageStore.loadImage(activity, message2.getMessageId(), "chat");

                    // A null image is only logged, and operations2[0] is left untouched.
                    if (bitmapHolder[0] == null) {

                        AppLog.error("ImageEditorActivity", "Failed to load image from store.");

                    } else {

                        // Only a loaded image triggers operations2[0].d(). The bitmap reaches
                        // other code through the one-element holder array.
                        operations2[0].d();
                    }
                }

                break;
            }

            case 2: {

                final Operation[] operations3 = (Operation[]) this.first;

                final Bitmap[] bitmapHolder2 = (Bitmap[]) this.third;

                final Activity activity5 = (Activity) this.fourth;

                final ChatMessage message3 = (ChatMessage) this.second;

                final Operation[] operations4 = (Operation[]) this.fifth;

                // Same steps as kind 1, for a ChatMessage under the "chatO2O" store name.
                if (!operations3[0].l()) {

                    bitmapHolder2[0] = ImageStore.loadImage(activity5, message3.getMessageId(), "chatO2O");

                    if (bitmapHolder2[0] == null) {

                        AppLog.error("ImageEditorActivity", "Failed to load image from store.");

                    } else {

                        operations4[0].d();
                    }
                }

                break;
            }

            case 3: {

                final Hook hook3 = (Hook) this.first;

                final Operation[] completeOperation3 = (Operation[]) this.third;

                final ChatMessage message5 = (ChatMessage) this.fourth;

                final Bitmap[] bitmapHolder = (Bitmap[]) this.second;

                final Activity activity = (Activity) this.fifth;

                // This single HookOperationBlock (mode 0) is run at every early exit and also
                // passed to the Completion, so the hook is reached on each path.
                final HookOperationBlock hookOperationBlock = new HookOperationBlock(hook3, 0);

                // When completeOperation3[0].l() is true, no request is sent.
                if (completeOperation3[0].l()) {

                    hookOperationBlock.b();

                } else {

                    // Message id, expert, operator name, web token and room id are checked in
                    // turn. The first missing or empty one is logged and ends the branch.
                    final String messageID = message5.getMessageId();

                    if (TextUtils.isEmpty(messageID)) {

                        AppLog.error("ImageEditorActivity", "Missing chatMessageID.");

                        hookOperationBlock.b();

                    } else {

                        final ExpertCoreManager expertCoreManager = ExpertCoreManager.getInstance();

                        final Expert expert = expertCoreManager.getCurrentExpert();

                        if (expert == null) {

                            AppLog.error("ImageEditorActivity", "Missing operator.");

                            hookOperationBlock.b();

                        } else {

                            final String operatorName = expert.name;

                            if (TextUtils.isEmpty(operatorName)) {

                                AppLog.error("ImageEditorActivity", "Missing operator name.");

                                hookOperationBlock.b();

                            } else {

                                final String webToken = expert.webToken;

                                if (TextUtils.isEmpty(webToken)) {

                                    AppLog.error("ImageEditorActivity", "Missing webToken.");

                                    hookOperationBlock.b();

                                } else {

                                    final String roomId = message5.getRoomId();

                                    if (TextUtils.isEmpty(roomId)) {

                                        AppLog.error("ImageEditorActivity", "Missing roomID.");

                                        hookOperationBlock.b();

                                    } else {

                                        // On success the Completion uses ActivityBlock mode 10
                                        // with the bitmap holder, activity and message id. It also
                                        // holds FragmentFactory mode 4 and the hook block. The
                                        // executor gets ChatActionBlock mode 4 plus
                                        // SpeechResponseBlock mode 1 over the same completion.
                                        final Blocks.Completion completion = new Blocks.Completion<>(new ActivityBlock(10, bitmapHolder, activity, messageID), new FragmentFactory(4), hookOperationBlock);

                                        ((ExpertNetworkManager) expertCoreManager.getClient()).getExecutor().b(new ChatActionBlock(operatorName, webToken, roomId, messageID, completion, 4), new SpeechResponseBlock(1, completion));
                                    }
                                }
                            }
                        }
                    }
                }

                break;
            }

            case 4: {

                final Hook hook = (Hook) this.first;

                final Operation[] completeOperation4 = (Operation[]) this.third;

                final ChatRoomMessage message4 = (ChatRoomMessage) this.fourth;

                final Bitmap[] bitmapHolder = (Bitmap[]) this.second;

                final BaseDrawerActivity activity = (BaseDrawerActivity) this.fifth;

                // Mode 1 here versus mode 0 in kind 3 lets the hook side tell the two image
                // sources apart.
                final HookOperationBlock hookOperationBlock2 = new HookOperationBlock(hook, 1);

                if (completeOperation4[0].l()) {

                    hookOperationBlock2.b();

                } else {

                    final String messageID2 = message4.getMessageId();

                    if (TextUtils.isEmpty(messageID2)) {

                        AppLog.error("ImageEditorActivity", "Missing chatMessageID.");

                        hookOperationBlock2.b();

                    } else {

                        // Built before the expert-mode check so that the expert path and the
                        // customer path share one completion.
                        final Blocks.Completion completeOperationBlock = new Blocks.Completion<>(new ActivityBlock(11, bitmapHolder, activity, messageID2), new FragmentFactory(5), hookOperationBlock2);

                        // The expert path sends the expert's name and web token with
                        // getSenderInfo().second as room id, using ChatActionBlock mode 3. The
                        // customer path sends the customer's code and web token with
                        // getSenderInfo().first as company code, using mode 2.
                        if (PersistenceHelper.isExpertModeActive()) {

                            final ExpertCoreManager expertCoreManager = ExpertCoreManager.getInstance();

                            final Expert expert = expertCoreManager.getCurrentExpert();

                            if (expert == null) {

                                AppLog.error("ImageEditorActivity", "Missing operator.");

                                hookOperationBlock2.b();

                            } else {

                                final String operatorName = expert.name;

                                if (TextUtils.isEmpty(operatorName)) {

                                    AppLog.error("ImageEditorActivity", "Missing operator name.");

                                    hookOperationBlock2.b();

                                } else {

                                    final String webToken = expert.webToken;

                                    if (TextUtils.isEmpty(webToken)) {

                                        AppLog.error("ImageEditorActivity", "Missing webToken.");

                                        hookOperationBlock2.b();

                                    } else {

                                        final String roomId = message4.getSenderInfo().second;

                                        if (TextUtils.isEmpty(roomId)) {

                                            AppLog.error("ImageEditorActivity", "Missing roomID.");

                                            hookOperationBlock2.b();

                                        } else {

                                            ((ExpertNetworkManager) expertCoreManager.getClient()).getExecutor().b(new ChatActionBlock(operatorName, webToken, roomId, messageID2, completeOperationBlock, 3), new SpeechResponseBlock(1, completeOperationBlock));
                                        }
                                    }
                                }
                            }

                        } else {

                            // Customer, customer code, web token and company code are checked in
                            // that order. Each missing value is logged and ends the branch through
                            // hookOperationBlock2.
                            final CustomerCoreManager customerCoreManager = CustomerCoreManager.getInstance();

                            final Customer2 customer = customerCoreManager.getCustomerData();

                            if (customer == null) {

                                AppLog.error("ImageEditorActivity", "Missing customer.");

                                hookOperationBlock2.b();

                            } else {

                                final String customerCode = customer.code;

                                if (TextUtils.isEmpty(customerCode)) {

                                    AppLog.error("ImageEditorActivity", "Missing customer code.");

                                    hookOperationBlock2.b();

                                } else {

                                    final String webToken = customer.webToken;

                                    if (TextUtils.isEmpty(webToken)) {

                                        AppLog.error("ImageEditorActivity", "Missing webToken.");

                                        hookOperationBlock2.b();

                                    } else {

                                        final String companyCode = message4.getSenderInfo().first;

                                        if (TextUtils.isEmpty(companyCode)) {

                                            AppLog.error("ImageEditorActivity", "Missing company code.");

                                            hookOperationBlock2.b();

                                        } else {

                                            ((CustomerNetworkManager) customerCoreManager.getClient()).getExecutor().b(new ChatActionBlock(customerCode, webToken, companyCode, messageID2, completeOperationBlock, 2), new SpeechResponseBlock(1, completeOperationBlock));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                break;
            }

            case 5: {

                final Hook hook2 = (Hook) this.third;

                final String fileName = (String) this.second;

                final Uri uri = (Uri) this.fourth;

                final LogTagSupplier tagSupplier = (LogTagSupplier) this.first;

                final Hook hook4 = (Hook) this.fifth;

                // If the hook yields no room message, no temporary file is made.
                final ChatRoomMessage message6 = (ChatRoomMessage) hook2.a();

                if (message6 != null) {

                    // The name is split at the last dot. "photo.v1.jpg" gives prefix "photo.v1"
                    // and suffix ".jpg" (the temporary file's name ends as the picked one's).
                    final int delimiterPosition = fileName.lastIndexOf(".");

                    // Stays null when createTempFile throws, and that null is still passed on to
                    // Utilities.i.
                    File file;

                    // With no dot, the whole name is the prefix, and a null suffix makes
                    // File.createTempFile use ".tmp". The prefix is padded, as
                    // File.createTempFile refuses one shorter than three characters.
                    if (delimiterPosition == -1) {

                        try {

                            // Example: "notes" becomes prefix "notes___", with the generated part
                            // and ".tmp" after it.
                            file = File.createTempFile(fileName + "___", null);

                        } catch (IOException ex) {

                            AppLog.error("Files", "Failed to create temporary file. [prefix = '" + fileName + "'; suffix = 'null']");

                            file = null;
                        }

                    } else {

                        // A name that starts with its only dot, such as ".png", gives an empty
                        // prefix, padded to "___", and the suffix ".png".
                        final String prefix = fileName.substring(0, delimiterPosition);

                        final String suffix = fileName.substring(delimiterPosition);

                        try {

                            file = File.createTempFile(prefix + "___", suffix);

                        } catch (IOException ex) {

                            AppLog.error("Files", "Failed to create temporary file. [prefix = '" + prefix + "'; suffix = '" + suffix + "']");

                            file = null;
                        }
                    }

                    // Utilities.i receives the possibly null file and a QueuePinFailureBlock (mode
                    // 2) holding the Uri, tag supplier, message and follow-up hook. The third
                    // argument is null.
                    Utilities.i(file, new QueuePinFailureBlock(uri, tagSupplier, message6, hook4, 2), null);
                }

                break;
            }

            case 6: {

                final Hook hook5 = (Hook) this.first;

                final Date billingAddressTime = (Date) this.third;

                final String billingContact = (String) this.second;

                final String billingAddress = (String) this.fifth;

                final StringPair country = (StringPair) this.fourth;

                // An absent upload result ends the branch without storing anything.
                final ChatRoomUploadAttachmentResult result = (ChatRoomUploadAttachmentResult) hook5.a();

                if (result != null) {

                    // The stored message is a text message of the upload reply's text (getFileName), with
                    // the reply's message id (below), and is marked SERVER.
                    final AgreementData message8 = AgreementData.create(result.getFileName());

                    // The date, sender and sender name come from the constructor's time, alias and
                    // address. The StringPair becomes the sender info.
                    message8.setDate(billingAddressTime);

                    message8.setSender(billingContact);

                    message8.setSenderName(billingAddress);

                    message8.setSenderInfo(country);

                    message8.setState(MessageState2.SERVER);

                    // The result's first value (getUrl) is the server's id of the message, its text the second.
                    message8.setMessageId(result.getUrl());

                    // Written back through the single-argument update, so no callback follows
                    // here.
                    ChatRoomsStore.updateMessageAsync(message8);
                }

                break;
            }

            case 7: {

                final File file = (File) this.fourth;

                final LogTagSupplier tagSupplier = (LogTagSupplier) this.first;

                final Bitmap[] bitmapHolder = (Bitmap[]) this.second;

                final int[] intHolder5 = (int[]) this.fifth;

                // Delegates to the fragment's static helper with the camera file, passing the
                // bitmap and int holder arrays along.
                ExpertChatChannelFragment.readCameraImageOrientation((ExpertChatChannelFragment) this.third, file, tagSupplier, bitmapHolder, intHolder5);

                break;
            }

            case 8: {

                final LogTagSupplier tagSupplier = (LogTagSupplier) this.first;

                final String serverHost = (String) this.second;

                final Hook successHook = (Hook) this.third;

                final Hook failureHook = (Hook) this.fourth;

                final Hook completionHook = (Hook) this.fifth;

                AppLog.infoTagged(tagSupplier, "Validating server host. [serverHost = '" + serverHost + "']");

                // ServerHostValidationBlock mode 0 wraps successHook and mode 1 wraps failureHook,
                // with HookCompletionBlock mode 4 on completionHook. The empty-host path and the
                // HTTP path both finish through this completion.
                final Blocks.Completion completion = new Blocks.Completion<>(new ServerHostValidationBlock(tagSupplier, serverHost, successHook, 0), new ServerHostValidationBlock(tagSupplier, serverHost, failureHook, 1), new HookCompletionBlock(completionHook, 4));

                // A null or empty host fails at once with MISSING_DATA and sends no request.
                if (TextUtils.isEmpty(serverHost)) {

                    completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing server host.", null), true);

                } else {

                    AppLog.info("NetworkManager", String.format(Locale.US, "Validating server host. [serverHost = '%s']", serverHost));

                    // ServerHostBlock modes 8 and 9 wrap the outer completion, and
                    // SpeechResponseBlock modes 24 and 25 wrap that in turn. The HTTP reply
                    // therefore passes two layers before reaching the validation blocks.
                    final Blocks.Completion hostCompletion = new Blocks.Completion<>(new ServerHostBlock(serverHost, completion, 8), new ServerHostBlock(serverHost, completion, 9));

                    // The path ends in "server/" plus the host. Example: host "eu1" gives
                    // "server/eu1" under the "fecli" segment of the default server URI.
                    final Uri uri = ApiEndpoints.buildUrl(ServerConnectionManager.getDefaultServerUri(), "fecli", "server/" + serverHost);

                    final Blocks.Completion requestCompletion = new Blocks.Completion<>(new SpeechResponseBlock(24, hostCompletion), new SpeechResponseBlock(25, hostCompletion));

                    // Sent as a GET with the two middle arguments null.
                    HttpController.execute(HttpMethod.GET, uri, null, null, requestCompletion);
                }
                break;
            }

            case 9: {

                final LogTagSupplier tagSupplier2 = (LogTagSupplier) this.first;

                final String channelId3 = (String) this.second;

                final MessageState2 status = (MessageState2) this.third;

                final PersistTask task2 = (PersistTask) this.fourth;

                final HookCompletionBlock completionBlock = (HookCompletionBlock) this.fifth;

                // status.code is read for the log line, so the status must be non-null before
                // task2 can run.
                AppLog.infoTagged(tagSupplier2, "Chat message status updated. [identifier = '" + channelId3 + "'; status = '" + status.code + "']");

                // The PersistTask runs before the completion block.
                task2.b();

                completionBlock.b();

                break;
            }

            case 10: {

                final LogTagSupplier tagSupplier3 = (LogTagSupplier) this.first;

                final String customerCode = (String) this.second;

                final Executor executor = (Executor) this.third;

                final Blocks.SimpleCompletion completeOperation2 = (Blocks.SimpleCompletion) this.fourth;

                final ChannelOperationBlock parseOperationBlock = (ChannelOperationBlock) this.fifth;

                AppLog.infoTagged(tagSupplier3, "Signed out. [customerCode = '" + customerCode + "']");

                // The executor gets a SimpleCompletionHandler (mode 3) over the completion, with
                // the parse block as its second argument.
                executor.b(new SimpleCompletionHandler(completeOperation2, 3), parseOperationBlock);

                break;
            }

            case 11: {

                final LogTagSupplier tagSupplier5 = (LogTagSupplier) this.first;

                final String queueInfo = (String) this.second;

                final Executor executor4 = (Executor) this.third;

                final ClientTaskBlock task = (ClientTaskBlock) this.fourth;

                final Blocks.FailureBlock completeOperation7 = (Blocks.FailureBlock) this.fifth;

                AppLog.infoTagged(tagSupplier5, "Exited company queue. [" + queueInfo + "]");

                // ResultHandlerBlock mode 6 wraps the task, and the failure block goes to the
                // executor unchanged.
                executor4.b(new ResultHandlerBlock(6, task), completeOperation7);

                break;
            }

            case 12: {

                final LogTagSupplier tagSupplier4 = (LogTagSupplier) this.first;

                final String alias = (String) this.second;

                final Executor executor3 = (Executor) this.third;

                final Blocks.SimpleCompletion completeOperation = (Blocks.SimpleCompletion) this.fourth;

                final Blocks.FailureBlock reference = (Blocks.FailureBlock) this.fifth;

                AppLog.infoTagged(tagSupplier4, "Signed out. [userName = '" + alias + "']");

                // Same shape as kind 10, with SimpleCompletionHandler mode 8 and a failure block
                // in place of the parse block.
                executor3.b(new SimpleCompletionHandler(completeOperation, 8), reference);

                break;
            }

            case 13: {

                final Hook redirect4 = (Hook) this.first;

                final AuthInfo authInfo4 = (AuthInfo) this.fourth;

                final String operatorId = (String) this.second;

                final HashMap data7 = (HashMap) this.fifth;

                // Third holds a WeakReference to the web service controller. If it has been
                // collected, the operation from redirect4 goes to AsynchronousBlockOperation.w and
                // no request is made.
                final ExpertWebServiceController service = (ExpertWebServiceController) ((WeakReference) this.third).get();

                if (service == null) {

                    AsynchronousBlockOperation.w((AsynchronousBlockOperation) redirect4.a());

                } else {

                    final LogTagSupplier tagSupplier6 = service.getLogTag();

                    // A CompositeBlock (mode 4) with the data map and operator id takes the
                    // success case. A FailureLogger takes the failure case, and HookBlock mode 12
                    // on the redirect hook is the third block.
                    final Blocks.Completion completion = new Blocks.Completion<>(new CompositeBlock(data7, 4, operatorId), new FailureLogger(tagSupplier6, operatorId, 4), new HookBlock(redirect4, 12));

                    // Example: operator id "42" requests "operators/42" with the AuthInfo turned
                    // into headers. SpeechResponseBlock modes 15 and 17 wrap the completion.
                    service.get("operators/" + operatorId, authInfo4.toHeaders(), new Blocks.Completion<>(new SpeechResponseBlock(15, completion), new SpeechResponseBlock(17, completion)));
                }
                break;
            }

            case 14: {

                final ChatMessage message11 = (ChatMessage) this.first;

                final String queueTagposition2 = (String) this.second;

                final String timeZone = (String) this.fifth;

                final String localeIdentifier = (String) this.third;

                final CompositeBlock task = (CompositeBlock) this.fourth;

                // The MultiTaskBlock (mode 5) given to the save carries the three strings and the
                // CompositeBlock.
                ChatChannelsStore.saveMessageAsync(message11, new MultiTaskBlock(queueTagposition2, timeZone, localeIdentifier, task, 5));

                break;
            }

            default: {

                final ChatRoomMessage message12 = (ChatRoomMessage) this.first;

                final String queueTagposition3 = (String) this.second;

                final String timeZone2 = (String) this.fifth;

                final String localeIdentifier2 = (String) this.third;

                final OperationFinisher operationFinisher = (OperationFinisher) this.fourth;

                // Any kind outside 0 to 14 lands here and updates a ChatRoomMessage with
                // MultiTaskBlock mode 7 and an OperationFinisher.
                ChatRoomsStore.updateMessageAsync(message12, new MultiTaskBlock(queueTagposition3, timeZone2, localeIdentifier2, operationFinisher, 7));
            }
        }

    }
}
