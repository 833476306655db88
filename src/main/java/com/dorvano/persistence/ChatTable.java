/*
 * Lists the chat tables, each with a unique integer code and a path suffix for the all-rows,
 * limited-rows or single-row shape. fromCode maps a code back to its constant, and getTablePath
 * joins the table name and suffix.
 */
package com.dorvano.persistence;

public enum ChatTable
{
  CHAT_ROOM_MESSAGE_MULTI_ROWS("chat_message", 1, ""),
  CHAT_ROOM_MESSAGE_MULTI_ROWS_LIMITED("chat_message", 2, "/limit/#"),
  CHAT_ROOM_MESSAGE_SINGLE_ROW("chat_message", 3, "/#"),
  
  CHAT_CHANNEL_MESSAGE_MULTI_ROWS("chat_o2o_message", 4, ""),
  CHAT_CHANNEL_MESSAGE_MULTI_ROWS_LIMITED("chat_o2o_message", 5, "/limit/#"),
  CHAT_CHANNEL_MESSAGE_SINGLE_ROW("chat_o2o_message", 6, "/#");
  
  private final int code;
  private final String pathSuffix;
  private final String tableName;
  
  private ChatTable(final String tableName, final int code, final String pathSuffix) {
    this.tableName = tableName;
    this.pathSuffix = pathSuffix;
    this.code = code;
  }
  
  public static ChatTable fromCode(final int code) {
    final ChatTable[] values = values();
    for (int length = values.length, i = 0; i < length; ++i) {
      final ChatTable chatTable = values[i];
      if (chatTable.code == code) {
        return chatTable;
      }
    }
    // Codes run from 1 to 6 without repeats, so any other code, such as 0 or 7, yields null.
    return null;
  }
  
  public final int getCode() {
    return this.code;
  }
  
  public final String getTableName() {
    return this.tableName;
  }
  
  public final String getTablePath() {
    // For example, CHAT_CHANNEL_MESSAGE_MULTI_ROWS_LIMITED gives chat_o2o_message/limit/#.
    return new StringBuilder().append(this.tableName).append(this.pathSuffix).toString();
  }
}
