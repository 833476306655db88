/*
 * Holds six static connection flags, connecting, reconnecting and connected for both the customer
 * and the expert, and announces changes to UserStatusListener observers. Each setter is
 * synchronized on the class and returns early when the value is unchanged. Otherwise it stores the
 * value, writes a debug log and hands one block to the listener set: a FlagCallback for connected
 * changes, or an ActionBlock of its own kind for the others. The getters read under the same class
 * lock.
 */
package com.dorvano.core.utilities;

import androidx.annotation.NonNull;

import app.callback2.FlagCallback;

import com.dorvano.core.managers.ActionBlock;
import com.syvonia.jfkit.utilities.Observers;

import app.callbacks.AppLog;

import java.util.Locale;

/**
 * The user status module is a static class coordinating connection status events for customers and experts.
 */
public abstract class UserStatus {

    private static final String TAG = "UserStatus";

    /**
     * Static and shared by customer and expert events alike; addListener and removeListener pass
     * straight through to it.
     */
    private static final Observers<UserStatusListener> listeners =
        new Observers<>();

    /**
     * Customer flags are all false until their setters run, and each is set on its own, so
     * connecting and connected can both be true at once.
     */
    private static boolean customerConnecting;
    private static boolean customerReconnecting;
    private static boolean customerConnected;

    /**
     * Expert flags are kept apart from the customer's, so both sides can be tracked at the same
     * time.
     */
    private static boolean expertConnecting;
    private static boolean expertReconnecting;
    private static boolean expertConnected;

    /* Public Static Methods */

    public static void addListener(@NonNull final UserStatusListener listener) {
        listeners.g(listener);
    }

    public static synchronized boolean isCustomerConnected() {
        return customerConnected;
    }

    public static synchronized boolean isCustomerConnecting() {
        return customerConnecting;
    }

    public static synchronized boolean isCustomerReconnecting() {
        return customerReconnecting;
    }

    public static synchronized boolean isExpertConnected() {
        return expertConnected;
    }

    public static synchronized boolean isExpertConnecting() {
        return expertConnecting;
    }

    public static synchronized boolean isExpertReconnecting() {
        return expertReconnecting;
    }

    public static void removeListener(@NonNull final UserStatusListener listener) {
        listeners.h(listener);
    }

    public static synchronized void setCustomerConnected(final boolean connected) {
        // Equal values return early, so listeners hear only real changes; for example, two calls
        // to setCustomerConnected(true) in a row notify once.
        if (customerConnected == connected) { return; }
        customerConnected = connected;
        AppLog.debug(TAG, String.format(Locale.US, "Customer state changed. [connected = '%s']", connected));
        // Connected changes pass the new value along; the connecting and reconnecting changes pass
        // none, so listeners read those through the getters. The customer's connection reaches
        // onConnectionChanged (FlagCallback 9: the customer's chat message handler follows it),
        // the expert's reaches onReconnectingChanged (8: the expert's chat screens re-enter).
        listeners.e(new FlagCallback(connected, 9), true);
    }

    public static synchronized void setCustomerConnecting(final boolean connecting) {
        if (customerConnecting == connecting) { return; }
        customerConnecting = connecting;
        AppLog.debug(TAG, String.format(Locale.US, "Customer state changed. [connecting = '%s']", connecting));
        // The block is handed to the listeners while the class lock is still held, as in every
        // setter here.
        listeners.e(new ActionBlock(13), true);
    }

    public static synchronized void setCustomerReconnecting(final boolean reconnecting) {
        if (customerReconnecting == reconnecting) {return;}
        customerReconnecting = reconnecting;
        AppLog.debug(TAG, String.format(Locale.US, "Customer state changed. [reconnecting = '%s']", reconnecting));
        // Kind 12 marks customer reconnecting, and 13 marks customer connecting; the expert
        // setters use 11 for connecting and 14 for reconnecting.
        listeners.e(new ActionBlock(12), true);
    }

    public static synchronized void setExpertConnected(final boolean connected) {
        // Same guard, log and dispatch flow as setCustomerConnected, but with FlagCallback kind 8
        // instead of 9.
        if (expertConnected == connected) { return; }
        expertConnected = connected;
        AppLog.debug(TAG, String.format(Locale.US, "Expert state changed. [connected = '%s']", connected));
        listeners.e(new FlagCallback(connected, 8), true);
    }

    public static synchronized void setExpertConnecting(final boolean connecting) {
        if (expertConnecting == connecting) { return; }
        expertConnecting = connecting;
        AppLog.debug(TAG, String.format(Locale.US, "Expert state changed. [connecting = '%s']", connecting));
        // Kind 11 is the expert's counterpart of the customer's kind 13.
        listeners.e(new ActionBlock(11), true);
    }

    public static synchronized void setExpertReconnecting(final boolean reconnecting) {
        if (expertReconnecting == reconnecting) { return; }
        expertReconnecting = reconnecting;
        AppLog.debug(TAG, String.format(Locale.US, "Expert state changed. [reconnecting = '%s']", reconnecting));
        // Kind 14 is the expert's counterpart of the customer's kind 12.
        listeners.e(new ActionBlock(14), true);
    }
}
