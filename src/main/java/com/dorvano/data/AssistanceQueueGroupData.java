/*
 * Describes one group of an assistance queue by id, name, description and PresenceStatus queue
 * type, with value equality over all four fields and a hash that sums their individual hashes.
 */
package com.dorvano.data;

import com.dorvano.roots.BaseLoggable;

import java.util.Objects;

public final class AssistanceQueueGroupData extends BaseLoggable {

  public final String groupId;
  public final String groupName;
  public final String description;
  public final PresenceStatus queueType;

  @Override
  public final boolean equals(Object obj) {
    if(obj instanceof AssistanceQueueGroupData == false) {
      return false;
    } else if(this == obj) {
      return true;
    } else {
      final AssistanceQueueGroupData other = (AssistanceQueueGroupData) obj;
      // queueType is compared by reference, and the string fields with null-tolerant
      // Objects.equals.
      if(queueType != other.queueType) {
        return false;
      }
      if(!Objects.equals(groupId, other.groupId)) {
        return false;
      }
      if(!Objects.equals(groupName, other.groupName)) {
        return false;
      }
      if(!Objects.equals(description, other.description)) {
        return false;
      }
      return true;
    }
  }

  @Override
  public final int hashCode() {
    int return_value = 0;
    return_value += Objects.hashCode(groupId);
    return_value += Objects.hashCode(groupName);
    return_value += Objects.hashCode(description);
    return_value += Objects.hashCode(queueType);
    return return_value;
  }

  /**
   * The parameter order is groupId, description, groupName, queueType, which differs from the
   * field order; swapping the two middle strings at a call site still compiles.
   */
  public AssistanceQueueGroupData(String groupId, final String description, final String groupName, PresenceStatus queueType) {
    this.groupId = groupId;
    this.groupName = groupName;
    this.description = description;
    this.queueType = queueType;
  }

  @Override
  public final String getLogTagPrefix() {
    return "AssistanceQueueListsData.Group";
  }
}
