/*
 * Carries either one chat-channel socket operation or one failure report, with the mode choosing
 * which. Run as an executor block, modes 3, 9 and 10 send a writing indicator or a quit request
 * and every other mode sends a join request; each send pairs a LogBlock for success with a new
 * ChannelOperationBlock in a matching failure mode. Run as a failure block, the mode picks a
 * message that is logged under logTag and passed to the shared completion. Some modes wrap the
 * error with ErrorFactory and others pass it unwrapped.
 */
package com.dorvano.core.managers;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.auth.LogBlock;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.ModeAction;
import errors.ErrorCode;
import errors.ErrorFactory;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Locale;

public final class ChannelOperationBlock
      implements Blocks.FailureBlock, Executor.ExecutorBlock {

  /**
   * Modes 0 to 2, 4 to 8, 11 and 13 are only handled on the failure path and 12 has no constant;
   * an unknown value reaches the quit-failure message in i and the join request in a_4.
   */
  static final int MODE_SIGN_OUT_CUSTOMER_FAILED = 0;

  static final int MODE_SIGN_OUT_USER_FAILED = 1;

  static final int MODE_QUEUE_PIN_REFUSED = 2;

  static final int MODE_SEND_COMPANY_WRITING_MESSAGE = 3;

  static final int MODE_SEND_COMPANY_WRITING_MESSAGE_FAILED = 4;

  static final int MODE_DELETE_CHAT_CHANNEL_FAILED = 5;

  static final int MODE_ENTER_CHAT_CHANNEL_FAILED = 6;

  static final int MODE_JOIN_CHAT_CHANNEL_FAILED = 7;

  static final int MODE_EXIT_CHAT_CHANNEL_FAILED = 8;

  static final int MODE_QUIT_CHAT_CHANNEL = 9;

  static final int MODE_SEND_RECEIVER_WRITING_MESSAGE = 10;

  static final int MODE_SEND_RECEIVER_WRITING_MESSAGE_FAILED = 11;

  static final int MODE_QUIT_CHAT_CHANNEL_FAILED = 13;

  /**
   * This identifier goes into requests and log messages; the sign-out messages label it a customer
   * code or user name, and the channel messages label it a channel ID.
   */
  public final String companyCode;

  public final LogTagSupplier logTag;

  public final Blocks.SimpleCompletion completion;

  public final int mode;

  public ChannelOperationBlock(
        final String companyCode, final LogTagSupplier logTag,
        final Blocks.SimpleCompletion completion, final int mode) {
    this.mode = mode;
    this.companyCode = companyCode;
    this.logTag = logTag;
    this.completion = completion;
  }

  /**
   * This constructor sets the same fields as the other one but takes the first two parameters in
   * swapped order; the send methods use both orders, so check the argument types when adding a
   * call.
   */
  public ChannelOperationBlock(
        final LogTagSupplier logTag, final String companyCode,
        final Blocks.SimpleCompletion completion, final int mode) {
    this.mode = mode;
    this.logTag = logTag;
    this.companyCode = companyCode;
    this.completion = completion;
  }

  @Override
  public void a_4(Object object) {
    // The default covers mode 7 and every mode without its own case, so a block built for a
    // failure mode and run as an executor block sends a join request.
    switch (mode) {
      case MODE_SEND_COMPANY_WRITING_MESSAGE:
        executeSendCompanyWritingMessage(object);
        break;
      case MODE_QUIT_CHAT_CHANNEL:
        executeQuitChatChannel(object);
        break;
      case MODE_SEND_RECEIVER_WRITING_MESSAGE:
        executeSendReceiverWritingMessage(object);
        break;
      default:
        executeJoinChatChannel(object);
        break;
    }
  }

  @Override
  public void i(Throwable error) {
    // The default covers mode 13 and any undefined value, and reports a quit-channel failure.
    switch (mode) {
      case MODE_SIGN_OUT_CUSTOMER_FAILED:
        errorReportedSignOutCustomer(error);
        break;
      case MODE_SIGN_OUT_USER_FAILED:
        errorReportedSignOutUser(error);
        break;
      case MODE_QUEUE_PIN_REFUSED:
        errorReportedQueuePinRefused(error);
        break;
      case MODE_SEND_COMPANY_WRITING_MESSAGE_FAILED:
        errorReportedSendCompanyWritingMessage(error);
        break;
      case MODE_DELETE_CHAT_CHANNEL_FAILED:
        errorReportedDeleteChatChannel(error);
        break;
      case MODE_ENTER_CHAT_CHANNEL_FAILED:
        errorReportedEnterChatChannel(error);
        break;
      case MODE_JOIN_CHAT_CHANNEL_FAILED:
        errorReportedJoinChatChannel(error);
        break;
      case MODE_EXIT_CHAT_CHANNEL_FAILED:
        errorReportedExitFromChatChannel(error);
        break;
      case MODE_SEND_RECEIVER_WRITING_MESSAGE_FAILED:
        errorReportedSendReceiverWritingMessage(error);
        break;
      default:
        errorReportedQuitChatChannel(error);
        break;
    }
  }

  private void executeSendCompanyWritingMessage(final Object object) {
    // This path casts to CustomerNetworkManager, while the quit, receiver and join paths cast to
    // ExpertNetworkManager.
    final CustomerNetworkManager networkManager = (CustomerNetworkManager) object;
    final SocketEmitter socketManager = networkManager.createSocketHandler();
    final LogTagSupplier logTag2 = logTag;
    // LogBlock mode 1 logs success; a failure comes back into this class in mode 4, which wraps
    // the error as REQUEST_FAILED.
    final LogBlock block = new LogBlock(logTag2, companyCode, completion, 1);
    final ChannelOperationBlock failureBlock =
          new ChannelOperationBlock(companyCode, logTag2, completion, MODE_SEND_COMPANY_WRITING_MESSAGE_FAILED);
    final Blocks.SimpleCompletion blocks = new Blocks.SimpleCompletion(block, failureBlock);
    // The indicator is keyed by "company_code" with companyCode as its value; the receiver path
    // uses the key "receiver" instead.
    socketManager.sendWritingIndicator("company_code", companyCode, blocks);
  }

  private void executeQuitChatChannel(final Object object) {
    final ExpertNetworkManager networkManager = (ExpertNetworkManager) object;
    final SocketEmitter eventEmitter = networkManager.createSocketHandler();
    final LogTagSupplier logTag2 = logTag;
    // LogBlock mode 8 handles success; a failure re-enters this class in mode 13, which logs the
    // channel ID and passes the error on unwrapped.
    final LogBlock block1 = new LogBlock(logTag2, companyCode, completion, 8);
    final ChannelOperationBlock block2 =
          new ChannelOperationBlock(logTag2, companyCode, completion, MODE_QUIT_CHAT_CHANNEL_FAILED);
    final Blocks.SimpleCompletion handler = new Blocks.SimpleCompletion(block1, block2);
    // The quit payload is companyCode wrapped in a ModeAction built with 12, which is the same
    // payload the join request uses.
    final ModeAction jsonBlock = new ModeAction(companyCode, 12);
    eventEmitter.sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_QUIT, jsonBlock, handler);
  }

  private void executeSendReceiverWritingMessage(final Object object) {
    final ExpertNetworkManager networkManager = (ExpertNetworkManager) object;
    final SocketEmitter eventEmitter = networkManager.createSocketHandler();
    final LogTagSupplier logTag2 = logTag;
    // LogBlock mode 7 handles success; failure mode 11 wraps the error as REQUEST_FAILED and
    // labels the value customerCode in its message.
    final LogBlock block1 = new LogBlock(logTag2, companyCode, completion, 7);
    final ChannelOperationBlock block2 =
          new ChannelOperationBlock(companyCode, logTag2, completion, MODE_SEND_RECEIVER_WRITING_MESSAGE_FAILED);
    final Blocks.SimpleCompletion handler = new Blocks.SimpleCompletion(block1, block2);
    eventEmitter.sendWritingIndicator("receiver", companyCode, handler);
  }

  private void executeJoinChatChannel(final Object object) {
    final ExpertNetworkManager networkManager = (ExpertNetworkManager) object;
    final SocketEmitter eventEmitter = networkManager.createSocketHandler();
    final LogTagSupplier logTag2 = logTag;
    // LogBlock mode 4 handles success; failure mode 7 logs the channel ID and forwards the error
    // without wrapping it.
    final LogBlock block1 = new LogBlock(logTag2, companyCode, completion, 4);
    final ChannelOperationBlock block2 =
          new ChannelOperationBlock(logTag2, companyCode, completion, MODE_JOIN_CHAT_CHANNEL_FAILED);
    final Blocks.SimpleCompletion handler = new Blocks.SimpleCompletion(block1, block2);
    final ModeAction jsonBlock = new ModeAction(companyCode, 12);
    eventEmitter.sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_JOIN, jsonBlock, handler);
  }

  private void errorReportedSignOutCustomer(final Throwable error) {
    // Locale.US keeps the formatted message the same whatever the device locale is.
    final Locale locale = Locale.US;
    // For example, companyCode "C42" gives "Failed to sign out. [customerCode = 'C42']", which is
    // both logged and used as the error message.
    final String message = String.format(locale, "Failed to sign out. [customerCode = '%s']", companyCode);
    AppLog.errorTagged(logTag, message);
    // The incoming Throwable is kept as the cause, and callers receive the SIGN_OUT_FAILED code;
    // the user sign-out mode uses the same code.
    final Error error2 =
          ErrorFactory
                .create(ErrorCode.SIGN_OUT_FAILED, message, error);
    // Every failure path ends this way, calling d with false on the shared completion after
    // logging.
    completion.d(error2, false);
  }

  private void errorReportedSignOutUser(final Throwable error) {
    final Locale locale = Locale.US;
    final String message = String.format(locale, "Failed to sign out. [userName = '%s']", companyCode);
    AppLog.errorTagged(logTag, message);
    final Error error2 =
          ErrorFactory
                .create(ErrorCode.SIGN_OUT_FAILED, message, error);
    completion.d(error2, false);
  }

  private void errorReportedQueuePinRefused(final Throwable error) {
    final Locale locale = Locale.US;
    final String message = String.format(locale, "Queue PIN refused. [companyCode = '%s']", companyCode);
    AppLog.errorTagged(logTag, message);
    final Error error2 =
          ErrorFactory
                .create(ErrorCode.REQUEST_FAILED, message, error);
    completion.d(error2, false);
  }

  private void errorReportedSendCompanyWritingMessage(final Throwable error) {
    final Locale locale = Locale.US;
    final String message =
          String.format(
                locale, "Failed to send chat room writing message notification. [companyCode = '%s']",
                companyCode
          );
    AppLog.errorTagged(logTag, message);
    final Error error2 =
          ErrorFactory
                .create(ErrorCode.REQUEST_FAILED, message, error);
    completion.d(error2, false);
  }

  private void errorReportedDeleteChatChannel(final Throwable error) {
    final Locale locale = Locale.US;
    // This message puts no label on the bracketed value, so "ch-7" gives "Failed to delete chat
    // channel. [ch-7]".
    final String message = String.format(locale, "Failed to delete chat channel. [%s]", companyCode);
    AppLog.errorTagged(logTag, message);
    // Unlike the sign-out, PIN and writing-indicator modes, the delete, enter, join, exit and quit
    // failures pass the incoming Throwable without an ErrorFactory wrapper.
    completion.d(error, false);
  }

  private void errorReportedEnterChatChannel(final Throwable error) {
    final Locale locale = Locale.US;
    final String message = String.format(locale, "Failed to enter in chat channel. [%s]", companyCode);
    AppLog.errorTagged(logTag, message);
    completion.d(error, false);
  }

  private void errorReportedJoinChatChannel(final Throwable error) {
    final Locale locale = Locale.US;
    final String message = String.format(locale, "Failed to join chat channel. [channelID = '%s']", companyCode);
    AppLog.errorTagged(logTag, message);
    completion.d(error, false);
  }

  private void errorReportedExitFromChatChannel(final Throwable error) {
    final Locale locale = Locale.US;
    final String message = String.format(locale, "Failed to exit from chat channel. [%s]", companyCode);
    AppLog.errorTagged(logTag, message);
    completion.d(error, false);
  }

  private void errorReportedSendReceiverWritingMessage(final Throwable error) {
    final Locale locale = Locale.US;
    final String message =
          String.format(locale, "Failed to send chat room writing message notification. [customerCode = '%s']", companyCode);
    AppLog.errorTagged(logTag, message);
    final Error error2 =
          ErrorFactory.create(ErrorCode.REQUEST_FAILED, message, error);
    completion.d(error2, false);
  }

  private void errorReportedQuitChatChannel(final Throwable error) {
    final Locale locale = Locale.US;
    final String message = String.format(locale, "Failed to quit chat channel. [channelID = '%s']", companyCode);
    AppLog.errorTagged(logTag, message);
    completion.d(error, false);
  }
}
