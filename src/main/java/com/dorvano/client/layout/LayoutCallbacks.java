/*
 * Defines a callback interface whose methods all default to doing nothing except onEvent, so
 * implementers override only the events they handle.
 */
package com.dorvano.client.layout;

import com.dorvano.data.ChatMessage;
import com.dorvano.data.Company;
import com.dorvano.data.ErrorInfo2;

public interface LayoutCallbacks {

    default void onDetach() {

    }

    default void onCancel() {

    }

    default void onError(final String error) {

    }

    default void onSelected(final Company company) {

    }

    default void onResult(final ErrorInfo2 errorInfo) {

    }

    default void onRefresh() {

    }

    default void onMessage(final String sender) {

    }

    default void onOpen() {

    }

    default void onClose() {

    }

    default void onTimeout() {

    }

    default void onAlert(final String message, final String link) {

    }

    default void onComplete() {

    }

    /**
     * This is the one abstract method, so implementers must supply it, and a lambda taking a
     * ChatMessage can implement the interface.
     */
    void onEvent(ChatMessage message);

    default void onResumed() {

    }

    default void onNotify(final String message, final String link) {

    }

    default void onShow() {

    }

    default void onHide() {

    }

    default void onDismiss() {

    }
}
