package com.dorvano.network.data.customer;

import app.callbacks.AppLog;

import com.syvonia.jfkit.data.Error;

import models.QueueItem;

import java.util.List;
import java.util.Locale;

/**
 * A network error exclusive to assistance PIN validation.
 */
public class AssistanceValidateQueuePINError extends Error
{
  /**
   * The Logger tag identifier.
   */
  private static final String TAG = "AssistanceValidateQueuePINError";

  /**
   * Default code value.
   */
  public static final int DEFAULT_CODE = 0;

  /**
   * Information about all possible options to enter the previously given assistance queue.
   */
  public final List<QueueItem> details;

  /**
   * The issued assistance queue PIN.
   */
  public final String pin;

  /**
   * The unique ID of the assistance queue.
   */
  public final String queueId;

  /**
   * Creates a new instance.
   *
   * @param code    The HTTP error code.
   * @param message The messages associated with this error.
   * @param details Information about all possible options to enter the previously given assistance queue.
   * @param pin     The previously entered PIN.
   * @param queueId The unique ID of the assistance queue.
   */
  public AssistanceValidateQueuePINError(int code, String message, String queueId, String pin,
    List details)
  {
    // The domain is always "Server" and no cause is attached. The argument order is queueId, pin,
    // details, which differs from the javadoc order.
    super(code, "Server", message, null);
    this.details = details;
    this.pin = pin;
    this.queueId = queueId;
  }

  /**
   * Logs decode failure error.
   *
   * @param action    The requested action.
   * @param errorText The received error text that can't be mapped to data object.
   */
  public static void logDecodeFailure(String action, String errorText)
  {
    String reason = "Failed to decode network data action: " + action + ".";
    // errorText must not be null, since isEmpty is called on it directly. Empty text logs only the
    // reason.
    if (errorText.isEmpty())
    {
      AppLog.error(TAG, reason);
    }
    else
    {
      // Locale.US keeps the output independent of the device locale. For example, action
      // "validate" with text "bad" logs "Failed to decode network data action: validate. [bad]".
      AppLog.error(TAG, String.format(Locale.US, "%s [%s]", reason, errorText));
    }
  }

  /**
   * Searches for the first instance of {@link AssistanceValidateQueuePINError} in the causal chain of {@code cause}.
   *
   * @return The instance found or null.
   */
  public static AssistanceValidateQueuePINError findInChain(Throwable cause)
  {
    // Follows getCause links until a match or a null cause. Subclasses also match through
    // instanceof.
    if (cause == null)
    {
      return null;
    }
    else if (cause instanceof AssistanceValidateQueuePINError)
    {
      return (AssistanceValidateQueuePINError)cause;
    }
    else
    {
      //noinspection ThrowableResultOfMethodCallIgnored
      return findInChain(cause.getCause());
    }
  }
}
