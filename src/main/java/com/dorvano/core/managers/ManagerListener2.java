/*
 * Callbacks a ServerConnectionManager sends to its one weakly held listener, set with setListener
 * and reached through notifyDelegate: connect results, status changes, disconnection and errors.
 */
package com.dorvano.core.managers;

import agreement.CompanyAgreement;
import app.callbacks.BlockDispatcher;
import com.dorvano.data.ErrorInfo;

public interface ManagerListener2
{
    void onConnectResult(ServerConnectionManager manager, CompanyAgreement session,
                         ResultHandlerBlock result, ServerHostBlock2 hostBlock2);

    void onStatusChanged(ServerConnectionManager manager,
                         BlockDispatcher dispatcher);

    void onDisconnected(ServerConnectionManager manager);

    void onErrorReceived(ServerConnectionManager manager, ErrorInfo error);
}
