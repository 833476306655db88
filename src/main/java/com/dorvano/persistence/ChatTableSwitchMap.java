/*
 * Holds a lookup from each ChatTable ordinal to a case number from 1 to 6, in an order that
 * differs from the enum's own codes. For example, CHAT_CHANNEL_MESSAGE_MULTI_ROWS has ordinal 3
 * and code 4 but maps to 2. Each slot is filled in its own try, so a constant missing at run time
 * leaves only that slot at 0.
 */
package com.dorvano.persistence;

public abstract class ChatTableSwitchMap {
  static final int[] $SwitchMap$com$acty$persistence$ChatTable = new int[ChatTable.values().length];

  static {
    try {
      $SwitchMap$com$acty$persistence$ChatTable[ChatTable.CHAT_ROOM_MESSAGE_MULTI_ROWS.ordinal()] = 1;
    }
    catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$acty$persistence$ChatTable[ChatTable.CHAT_CHANNEL_MESSAGE_MULTI_ROWS.ordinal()] = 2;
    }
    catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$acty$persistence$ChatTable[ChatTable.CHAT_ROOM_MESSAGE_SINGLE_ROW.ordinal()] = 3;
    }
    catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$acty$persistence$ChatTable[ChatTable.CHAT_CHANNEL_MESSAGE_SINGLE_ROW.ordinal()] = 4;
    }
    catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$acty$persistence$ChatTable[ChatTable.CHAT_ROOM_MESSAGE_MULTI_ROWS_LIMITED.ordinal()] = 5;
    }
    catch (NoSuchFieldError noSuchFieldError) {}
    try {
      $SwitchMap$com$acty$persistence$ChatTable[ChatTable.CHAT_CHANNEL_MESSAGE_MULTI_ROWS_LIMITED.ordinal()] = 6;
    }
    catch (NoSuchFieldError noSuchFieldError) {}
  }
}
