/*
 * Holds one expert entry of an assistance queue: expert id and name, the queue id and a
 * PresenceStatus queue type. Equality and hashing cover those four public fields only and leave
 * out the two ParameterizedLazy holders, so objects built from the same arguments compare equal.
 * Display name and title are not stored as fields; each getter fetches its value through its
 * holder and passes this instance in.
 */
package com.dorvano.data;

import com.dorvano.core.managers.ActionBlock;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.ParameterizedLazy;

import java.util.Objects;

public final class AssistanceQueueExpertData extends BaseLoggable {

  /**
   * Built in the constructor from ActionBlock 18 for the display name and ActionBlock 19 for the
   * title; the getters cast what the holders return to String.
   */
  private final ParameterizedLazy<String, AssistanceQueueExpertData> lazyDisplayName;
  private final ParameterizedLazy<String, AssistanceQueueExpertData> lazyTitle;

  public final String expertId;
  public final String expertName;
  public final String queueId;
  public final PresenceStatus queueType;

  @Override
  public final boolean equals(Object obj) {
    if(obj instanceof AssistanceQueueExpertData == false) {
      return false;
    } else if(this == obj) {
      return true;
    } else {
      final AssistanceQueueExpertData other = (AssistanceQueueExpertData) obj;
      // queueType is compared by reference with != rather than with equals.
      if(queueType != other.queueType) {
        return false;
      }
      if(!Objects.equals(expertId, other.expertId)) {
        return false;
      }
      if(!Objects.equals(expertName, other.expertName)) {
        return false;
      }
      if(!Objects.equals(queueId, other.queueId)) {
        return false;
      }
      return true;
    }
  }

  @Override
  public final int hashCode() {
    int return_value = 0;
    return_value += Objects.hashCode(expertId);
    return_value += Objects.hashCode(expertName);
    return_value += Objects.hashCode(queueId);
    return_value += Objects.hashCode(queueType);
    return return_value;
  }

  public AssistanceQueueExpertData(final String expertId, final String expertName, final String queueId, PresenceStatus queueType) {
    this.expertId = expertId;
    this.expertName = expertName;
    lazyDisplayName = ParameterizedLazy.b(new ActionBlock(18));
    lazyTitle = ParameterizedLazy.b(new ActionBlock(19));
    this.queueId = queueId;
    this.queueType = queueType;
  }

  @Override
  public final String getLogTagPrefix() {
    return "AssistanceQueueListsData.Expert";
  }

  public final String getDisplayName() {
    return (String) lazyDisplayName.a(this);
  }

  public final String getTitle() {
    return (String) lazyTitle.a(this);
  }
}
