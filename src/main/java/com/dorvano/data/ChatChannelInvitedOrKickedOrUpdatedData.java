package com.dorvano.data;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Error;

import java.util.Map;

/**
 * Encapsulates invite or kicked or updated channel information.
 */
public final class ChatChannelInvitedOrKickedOrUpdatedData extends BaseLoggable
{
  /**
   * The unique identifier of the channel being processed.
   */
  private final String channelId;

  /**
   * The errors, mapped by identifier.
   */
  private final Map<String, Error> errors;

  /**
   * Creates a new instance.
   *
   * @param channelId Unique identifier of the channel being processed.
   * @param errors    The errors, mapped by identifier.
   */
  public ChatChannelInvitedOrKickedOrUpdatedData(String channelId, Map errors)
  {
    this.channelId = channelId;
    // The map is stored as given, so later changes by the caller show through getErrors.
    this.errors = errors;
  }

  // <editor-fold desc="BaseLoggable">
  @Override
  public final String getLogTagPrefix()
  {
    // Fixed tag prefix. It matches the class name and is the same for every instance.
    return "ChatChannelInvitedOrKickedOrUpdatedData";
  }
  // </editor-fold>

  // <editor-fold desc="Public Interface">
  /**
   * Gets unique identifier of the channel being processed.
   *
   * @return The unique identifier.
   */
  public final String getChannelId()
  {
    return channelId;
  }

  /**
   * Gets the errors.
   *
   * @return The errors.
   */
  public final Map getErrors()
  {
    // Returned as a raw Map, although the field holds String keys to Error values.
    return errors;
  }
  // </editor-fold>
}
