/*
 * Passes the title, body and url entries of an incoming push message's data payload to the
 * application's AppDelegate.
 */
package com.dorvano.client.core.services;

import com.dorvano.client.application.AppDelegate;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // A message with no data entries is dropped; a missing key reaches the delegate as null.
        if (data.size() == 0) {
            return;
        }

        String messageBody = data.get("body");
        String messageTitle = data.get("title");
        String messageLink = data.get("url");

        // The cast requires the running Application to be an AppDelegate.
        AppDelegate appDelegate = (AppDelegate) this.getApplication();
        appDelegate.handlePushNotification(messageTitle, messageBody, messageLink);
    }
}
