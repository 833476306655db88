/*
 * Logs a fixed error line under logTag when a request fails, with the mode choosing the text. The
 * Throwable passed to i is not included in the log, so the cause of the failure is not recorded
 * here.
 */
package com.dorvano.core.managers;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.syvonia.jfkit.data.Blocks;

public final class LogFailureBlock
      implements Blocks.FailureBlock {

  /**
   * Mode 0 handles failure of the expert session request that is sent when entering a chat
   * channel.
   */
  static final int MODE_ACCEPT_ASSISTANCE_FAILED = 0;

  static final int MODE_DENY_ASSISTANCE_FAILED = 1;

  static final int MODE_SIGN_OUT_ON_KICKED_FAILED = 2;

  static final int MODE_SEND_CUSTOMER_LOG_ON_KICKED_FAILED = 3;

  static final int MODE_LOG_OUT_ON_CUSTOMER_KICKED_FAILED = 4;

  public final LogTagSupplier logTag;

  public final int mode;

  public LogFailureBlock(final LogTagSupplier logTag, final int mode) {
    this.mode = mode;
    this.logTag = logTag;
  }

  @Override
  public void i(final Throwable error) {
    // Mode 5 and any other unlisted value log the failure to fetch chat channel messages.
    switch (mode) {
      case MODE_ACCEPT_ASSISTANCE_FAILED:
        acceptAssistanceFailed();
        break;
      case MODE_DENY_ASSISTANCE_FAILED:
        denyAssistanceFailed();
        break;
      case MODE_SIGN_OUT_ON_KICKED_FAILED:
        failedToSignOutOnKicked();
        break;
      case MODE_SEND_CUSTOMER_LOG_ON_KICKED_FAILED:
        failedToSendCustomerLogOnKicked();
        break;
      case MODE_LOG_OUT_ON_CUSTOMER_KICKED_FAILED:
        failedToLogOutOnCustomerKicked();
        break;
      default:
        failedToFetchChatChannelMessages();
        break;
    }
  }

  private void acceptAssistanceFailed() {
    AppLog.errorTagged(logTag, "Failed to accept the assistance.");
  }

  private void denyAssistanceFailed() {
    AppLog.errorTagged(logTag, "Failed to deny the assistance.");
  }

  private void failedToSignOutOnKicked() {
    AppLog.errorTagged(logTag, "Failed to sign out on kicked.");
  }

  private void failedToSendCustomerLogOnKicked() {
    AppLog.errorTagged(logTag, "Failed to send logs on kicked.");
  }

  /**
   * Modes 2 and 4 log the same text, so the log alone does not tell them apart.
   */
  private void failedToLogOutOnCustomerKicked() {
    AppLog.errorTagged(logTag, "Failed to sign out on kicked.");
  }

  private void failedToFetchChatChannelMessages() {
    AppLog.errorTagged(logTag, "Failed to fetch chat channel messages initial batch.");
  }
}
