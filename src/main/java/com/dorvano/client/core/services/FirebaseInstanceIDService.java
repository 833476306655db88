/*
 * Re-registers the push token when the token refreshes, but only if the connection check for the
 * persisted mode reports connected: the operator check in expert mode, the customer check
 * otherwise.
 */
package com.dorvano.client.core.services;

import com.dorvano.client.application.AppGlobals;
import com.dorvano.persistence.PersistenceManager;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        boolean isConnected = false;
        boolean isExpertMode = PersistenceManager.getSharedInstance().isExpertModeActive();
        if (isExpertMode) {
            isConnected = AppGlobals.isOperatorConnected();
        } else {
            isConnected = AppGlobals.isCustomerConnected();
        }

        if (isConnected) {
            AppGlobals.registerPushToken();
        }
    }
}
