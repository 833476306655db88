/*
 * Drives entering and joining chat channels as a chain of blocks whose four Object fields change
 * meaning with the mode, so each branch casts them back to the types it needs. Mode 1 receives a
 * CompanyAgreement and schedules a mode 0 block on the executor. Mode 0 records on the
 * ServerConnectionManager whether multimedia was accepted and then requests an expert session.
 * Mode 2 forwards a connect result to a ManagerListener2 and mode 3 sends a customer queue join
 * built from a CustomerFilter. Mode 4 and any other value create a chat channel after checking its
 * topic.
 */
package com.dorvano.core.managers;

import app.device.DeviceModel;
import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.auth.NetworkManager;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;
import app.dispatch.DeferredTask;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.selsano.Shape3DTextBlock;
import agreement.AgreementEntry;
import agreement.CompanyAgreement;
import agreement.EntryType;
import agreement.PrivacyEntry;
import android.text.TextUtils;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.layout.fragments.customer.SuccessMessageBlock;
import com.dorvano.data.ChatChannel;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class ChatChannelBlock
      implements Executor.ExecutorBlock, Blocks.BlockWithOptionalObject, Observers.NotificationBlock {

  static final int MODE_ENTER_CHAT_CHANNEL = 0;

  static final int MODE_CHAT_CHANNEL_ENTERED = 1;

  static final int MODE_CHAT_CHANNEL_ENTER_FAILED = 2;

  static final int MODE_JOIN_CHAT_CHANNEL = 3;

  static final int MODE_CHAT_CHANNEL_JOINED = 4;

  /**
   * This field holds a LogTagSupplier in modes 0 and 1, a ServerHostBlock2 in mode 2 and a
   * Blocks.Completion in modes 3 and 4; the other fields are reused the same way.
   */
  public final Object completion;

  public final Object queue;

  public final Object session;

  public final Object name;

  public final int mode;

  /**
   * This constructor always sets mode 2, the connect-result branch.
   */
  public ChatChannelBlock(
        final ServerConnectionManager session, final CompanyAgreement queue,
        final ChatChannelBlock name, final ServerHostBlock2 completion) {
    this.mode = MODE_CHAT_CHANNEL_ENTER_FAILED;
    this.session = session;
    this.queue = queue;
    this.name = name;
    this.completion = completion;
  }

  /**
   * This constructor always sets mode 3, the queue join branch; session is an Executor here, and
   * name is the last value given to the join request.
   */
  public ChatChannelBlock(
        final CustomerFilter queue, final String name, final Executor session,
        final Blocks.Completion completion) {
    this.mode = MODE_JOIN_CHAT_CHANNEL;
    this.queue = queue;
    this.name = name;
    this.session = session;
    this.completion = completion;
  }

  /**
   * The argument order is queue, session, name and completion, so a mode 0 block holds the
   * agreement, the network manager, the company code and the log tag in that order.
   */
  public ChatChannelBlock(
        final Object queue, final Object session, final Object name, final Object completion,
        final int mode) {
    this.mode = mode;
    this.queue = queue;
    this.session = session;
    this.name = name;
    this.completion = completion;
  }

  @Override
  public void a_4(final Object object) {
    switch (mode) {
      case MODE_ENTER_CHAT_CHANNEL:
        executeEnterChatChannel(object);
        break;
      case MODE_CHAT_CHANNEL_ENTERED:
        executeChatChannelEntered(object);
        break;
      case MODE_CHAT_CHANNEL_ENTER_FAILED:
        executeChatChannelEnterFailed(object);
        break;
      case MODE_JOIN_CHAT_CHANNEL:
        executeJoinChatChannel(object);
        break;
      default:
        executeChatChannelJoined(object);
        break;
    }
  }

  private void executeEnterChatChannel(final Object object) {
    final CompanyAgreement agreement = (CompanyAgreement) queue;
    final NetworkManager networkManager = (NetworkManager) session;
    final String companyCode = (String) name;
    final LogTagSupplier logTag = (LogTagSupplier) completion;
    final ServerConnectionManager connectionManager = (ServerConnectionManager) object;
    // Stays true unless the agreement has a multimedia entry that is not accepted.
    boolean multimediaAccepted = true;
    // A null agreement leaves the flag true.
    if (agreement != null) {
      final Iterator<AgreementEntry> iterator = agreement.entries.iterator();
      while (iterator.hasNext()) {
        // Entries for which Utilities.b returns null are skipped.
        final PrivacyEntry entry =
              (PrivacyEntry) Utilities.b(PrivacyEntry.class, (AgreementEntry) iterator.next());
        if (entry != null && entry.type == EntryType.MULTIMEDIA && !agreement.isAccepted(entry)) {
          multimediaAccepted = false;
          // The first unaccepted multimedia entry decides the result, so later entries are not
          // checked.
          break;
        }
      }
    }
    // The flag is stored on the connection manager before requestExpertSession is called.
    connectionManager.multimediaAccepted = multimediaAccepted;
    // On failure, LogFailureBlock mode 0 logs "Failed to accept the assistance."; on success,
    // SuccessMessageBlock mode 3 is called with the same tag and company code.
    networkManager.requestExpertSession(
          companyCode, agreement, DeviceModel.hasArReady,
          new Blocks.SimpleCompletion(
                new SuccessMessageBlock(logTag, companyCode, 3),
                new LogFailureBlock(logTag, 0)
          )
    );
  }

  private void executeChatChannelEntered(final Object object) {
    final Executor executor = (Executor) queue;
    final NetworkManager networkManager = (NetworkManager) session;
    final String companyCode = (String) name;
    final LogTagSupplier logTag = (LogTagSupplier) completion;
    final CompanyAgreement agreement = (CompanyAgreement) object;
    final ChatChannelBlock channelBlock =
          new ChatChannelBlock(agreement, networkManager, companyCode, logTag, MODE_ENTER_CHAT_CHANNEL);
    // The mode 0 step is scheduled with null as the executor's second argument.
    executor.b(channelBlock, null);
  }

  private void executeChatChannelEnterFailed(final Object object) {
    final ServerConnectionManager session = (ServerConnectionManager) this.session;
    final CompanyAgreement queue = (CompanyAgreement) this.queue;
    final ChatChannelBlock name = (ChatChannelBlock) this.name;
    final ServerHostBlock2 completion = (ServerHostBlock2) this.completion;
    final ManagerListener2 listener = (ManagerListener2) object;
    // The block held in name is wrapped in a ResultHandlerBlock with mode 1 before it is handed to
    // the listener.
    final ResultHandlerBlock block = new ResultHandlerBlock(1, name);
    listener.onConnectResult(session, queue, block, completion);
  }

  private void executeJoinChatChannel(final Object object) {
    final CustomerFilter queue = (CustomerFilter) this.queue;
    final String name = (String) this.name;
    final Executor session = (Executor) this.session;
    final Blocks.Completion callback = (Blocks.Completion) this.completion;
    final CustomerCoreManager manager = (CustomerCoreManager) object;
    // The filter key is written into the log line and is also passed to the DeferredTask and
    // ChatChannelBlock2 callbacks.
    final String filterKey = queue.buildFilter();
    final LogTagSupplier logTag = manager.getLogTag();
    final Locale locale = Locale.US;
    final String message = String.format(locale, "Entering company queue. [%s]", filterKey);
    AppLog.infoTagged(logTag, message);
    final CustomerNetworkManager networkManager = (CustomerNetworkManager) manager.getClient();
    final String companyCode = queue.getCompanyCode();
    final String groupId = queue.getGroupId();
    final String expertEmail = queue.getExpertEmail();
    final String externalId = queue.getExternalId();
    // Success goes to DeferredTask mode 3 together with the executor held in session, and failure
    // goes to ChatChannelBlock2 mode 0; both are given the caller's completion.
    final Blocks.Completion completion =
          new Blocks.Completion<>(
                new DeferredTask(logTag, filterKey, session, queue, callback, 3),
                new ChatChannelBlock2(filterKey, logTag, callback, 0)
          );
    final Shape3DTextBlock requestSender =
          new Shape3DTextBlock(companyCode, groupId, expertEmail, externalId, name, completion);
    final SpeechResponseBlock delegate = new SpeechResponseBlock(1, completion);
    networkManager.getExecutor().b(requestSender, delegate);
  }

  private void executeChatChannelJoined(final Object object) {
    final ChatChannel channel = (ChatChannel) queue;
    final ArrayList members = (ArrayList) session;
    final Executor executor = (Executor) name;
    final Blocks.Completion callback = (Blocks.Completion) completion;
    final ExpertCoreManager manager = (ExpertCoreManager) object;
    final ExpertNetworkManager networkManager = (ExpertNetworkManager) manager.getClient();
    // Results are dispatched through BlockDispatcher mode 29 on the held executor; failures go to
    // ChatChannelCompletion mode 4, which wraps them as CHAT_CHANNEL_ERROR and passes false.
    final BlockDispatcher resultDispatcher = new BlockDispatcher(executor, 29, callback);
    final ChatChannelCompletion errorDispatcher = new ChatChannelCompletion(4, callback);
    final Blocks.Completion completion = new Blocks.Completion<>(resultDispatcher, errorDispatcher);
    final String channelName = channel.getTopic();
    // TextUtils.isEmpty treats both null and "" as empty, so a missing topic reports MISSING_DATA
    // with true and no request is sent.
    if (TextUtils.isEmpty(channelName)) {
      final Error error = ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing name.", null);
      completion.b(error, true);
    } else {
      final boolean isPublic = channel.isPublic();
      final Locale locale = Locale.US;
      // For the topic "Support" on a public channel this gives "name = 'Support'; isPublic =
      // 'true'", which is logged and also passed to the request sender.
      final String description = String.format(locale, "name = '%s'; isPublic = '%s'", channelName, isPublic);
      final LogTagSupplier logTag = networkManager.getLogTag();
      AppLog.infoTagged(logTag, "Creating chat channel. [" + description + "]");
      final Shape3DTextBlock requestSender =
            new Shape3DTextBlock(channelName, channel, members, logTag, description, completion);
      final SpeechResponseBlock delegate = new SpeechResponseBlock(1, completion);
      networkManager.getExecutor().b(requestSender, delegate);
    }
  }
}
