/*
 * Final EntryKey subclass with no members of its own, so it keeps EntryKey's equality and hashing.
 */
package com.dorvano.client.application;

public final class SimpleEntryKey
    extends EntryKey {

}
