/*
 * Mutable chat message model filled through setters, holding a channel, the sender profile, a
 * customer, a timestamp, a message id and an int type. Its getters reach into these nested objects
 * and return null when the object they need is missing, instead of throwing. Both name getters
 * trim the first and last names and join the parts that still have text with one space. They
 * differ only in what they return when neither part has text.
 */
package com.dorvano.data;

import android.text.TextUtils;

import java.util.Date;

public final class ChatMessage2 {

  private Channel channel;
  private UserProfile sender;
  private Customer customer;
  private Date timestamp;
  private String messageId;
  private int type;
  private TranslationSettings source;

  // Trimmed first and last name joined by a space; falls back to the customer id when both are empty.
  public final String getCustomerFullName() {
    final String first_name = customer == null ? null : customer.getFirstName();
    final String last_name = customer == null ? null : customer.getLastName();
    final String trimmed_first = first_name == null ? null : first_name.trim();
    final String trimmed_last = last_name == null ? null : last_name.trim();
    final boolean no_first = TextUtils.isEmpty(trimmed_first);
    final boolean no_last = TextUtils.isEmpty(trimmed_last);
    String full_name = null;
    if(!no_first || !no_last) {
      final StringBuilder builder = new StringBuilder();
      if(!no_first) {
        builder.append(trimmed_first);
        if(!no_last) {
          builder.append(" ");
        }
      }
      if(!no_last) {
        builder.append(trimmed_last);
      }
      full_name = builder.toString();
    }
    // Example: first name " A " and a null last name give "A"; with both names blank and customer
    // id "c1" the result is "c1", and with no customer set at all it is null.
    return TextUtils.isEmpty(full_name) ? getCustomerId() : full_name;
  }

  public final String getCustomerId() {
    return customer == null ? null : customer.getId();
  }

  public final String getChannelId() {
    return channel == null ? null : channel.getId();
  }

  public final Customer getCustomer() {
    return customer;
  }

  public final Date getTimestamp() {
    return timestamp;
  }

  public final String getMessageId() {
    return messageId;
  }

  public final UserProfile getSender() {
    return sender;
  }

  /**
   * Uses the same trimming and joining as getCustomerFullName, but returns null instead of an id
   * when neither name part has text; for example, first "A" and last " B " give "A B".
   */
  public final String getSenderFullName() {
    String return_value = null;

    final String first_name = sender == null ? null : sender.getFirstName();
    final String last_name = sender == null ? null : sender.getLastName();
    final String trimmed_first = first_name == null ? null : first_name.trim();
    final String trimmed_last = last_name == null ? null : last_name.trim();
    final boolean no_first = TextUtils.isEmpty(trimmed_first);
    final boolean no_last = TextUtils.isEmpty(trimmed_last);
    if(!no_first || !no_last) {
      final StringBuilder builder = new StringBuilder();
      if(!no_first) {
        builder.append(trimmed_first);
        // The space is added only when a last name follows, so a lone first name has no trailing
        // blank.
        if(!no_last) {
          builder.append(" ");
        }
      }
      if(!no_last) {
        builder.append(trimmed_last);
      }
      return_value = builder.toString();
    }

    return TextUtils.isEmpty(return_value) ? null : return_value;
  }

  public final String getSenderEmail() {
    return sender == null ? null : sender.getEmail();
  }

  public final int getType() {
    return type;
  }

  public final void setChannel(Channel channel) {
    this.channel = channel;
  }

  public final void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public final void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public final void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  public final void setSender(UserProfile sender) {
    this.sender = sender;
  }

  public final void setSource(TranslationSettings source) {
    this.source = source;
  }

  public final void setType(int type) {
    this.type = type;
  }
}
