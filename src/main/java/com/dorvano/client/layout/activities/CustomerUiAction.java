/*
 * Runs one of 25 UI branches on a CustomerActivity, chosen by the caseId given with the activity
 * at construction. Instances are Runnables so callers can post them with runOnUiThread, as
 * ActivityActionBlock does. The branches show dialogs or toasts, toggle highlights, reset the back
 * stack, or reset connection state and reconnect. Several ids share an identical action, and any
 * id outside 0 to 23 updates the drawer items.
 */
package com.dorvano.client.layout.activities;

import android.widget.Toast;

import com.dorvano.client.glasses.R;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import app.callback2.Transformer;
import app.callbacks.ModeAction;

public final class CustomerUiAction implements Runnable {
    // Selects which of the bundled UI actions this instance runs.
    public final int caseId;
    public final CustomerActivity activity;

    public CustomerUiAction(CustomerActivity customerActivity, int caseId) {
        this.caseId = caseId;
        this.activity = customerActivity;
    }

    @Override
    public final void run() {
        int caseId = this.caseId;
        CustomerActivity customerActivity = this.activity;
        switch (caseId) {
            case 0: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Ids 0, 7, 11 and 12 each build a modal alert with a title, a message and an OK
                // button whose null listener just dismisses it; ids 0 and 12 show the same texts.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(customerActivity);
                builder.setTitle(R.string.error_network_register_description);
                builder.setMessage(R.string.error_network_register_failure_reason);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                return;
            }
            case 1: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                // The permission outcome goes to an ActionBlock built with mode 4 around
                // CustomerActivityEventBlock event 0.
                PermissionsHelper.requestPermission(customerActivity, "android.permission.ACCESS_FINE_LOCATION", new ActionBlock(customerActivity, new CustomerActivityEventBlock(customerActivity, 0), 4));
                return;
            }
            case 2:
                CustomerActivity.onConnectionSuccess(customerActivity);
                return;
            case 3:
                CustomerActivity.resumeAfterConnectFailure(customerActivity);
                return;
            case 4: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Drops the company context in this order: clears the saved company, queues two
                // storage updates, sets the workflow count to 0, fetches configuration with null
                // and false arguments, marks the customer disconnected, and only then shows the
                // start screen.
                PersistenceHelper.saveDefaultCompany(null);
                StorageManager.checkCondition(new ModeAction(null, 29));
                StorageManager.checkCondition(new Transformer(0, 4));
                CustomerCoreManager.getInstance().setWorkflowsCount(0);
                customerActivity.fetchConfiguration(null, false, null);
                UserStatus.setCustomerConnected(false);
                customerActivity.showStartScreen();
                return;
            }
            case 5: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Ids 5, 8 and 9 pass null to notifyDefaultCustomer before connecting as a guest;
                // id 10 connects as a guest without that call.
                PersistenceHelper.notifyDefaultCustomer(null);
                customerActivity.connectAsGuest();
                return;
            }
            case 6:
                CustomerActivity.resumeAfterConnect(customerActivity);
                return;
            case 7: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(customerActivity);
                builder.setTitle(R.string.general_error);
                builder.setMessage(R.string.error_network_server_host_failure_reason_not_validated);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                return;
            }
            case 8: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                PersistenceHelper.notifyDefaultCustomer(null);
                customerActivity.connectAsGuest();
                return;
            }
            case 9: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                PersistenceHelper.notifyDefaultCustomer(null);
                customerActivity.connectAsGuest();
                return;
            }
            case 10: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                customerActivity.connectAsGuest();
                return;
            }
            case 11: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(customerActivity);
                builder.setTitle(R.string.error_network_register_description);
                builder.setMessage(R.string.error_network_register_failure_reason_missing_data);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                return;
            }
            case 12: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(customerActivity);
                builder.setTitle(R.string.error_network_register_description);
                builder.setMessage(R.string.error_network_register_failure_reason);
                builder.setPositiveButton(R.string.general_ok, null);
                builder.create().show();
                return;
            }
            case 13: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Highlight toggles come in pairs: ids 13 and 22 turn the toolbar highlight on and
                // off, and ids 20 and 19 do the same for the drawer.
                customerActivity.setToolbarHighlighted(true);
                return;
            }
            case 14: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                customerActivity.refreshCustomerFragment();
                return;
            }
            case 15: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Toast duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(customerActivity, R.string.connection_in_progress, 1).show();
                return;
            }
            case 16: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                // Replaces the back stack with a one-element array holding the registry's default
                // fragment.
                customerActivity.backStack.setStack(new androidx.fragment.app.Fragment[]{customerActivity.getFragments().defaultFragment.get()});
                return;
            }
            case 17:
                CustomerActivity.launchIdentityScanner(customerActivity);
                return;
            case 18:
                CustomerActivity.launchCompanyQrScanner(customerActivity);
                return;
            case 19: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                customerActivity.setDrawerHighlighted(false);
                return;
            }
            case 20: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                customerActivity.setDrawerHighlighted(true);
                return;
            }
            case 21:
                CustomerActivity.clearGoogleApiClient(customerActivity);
                return;
            case 22: {
                int unsetCode = CustomerActivity.UNSET_CODE;
                customerActivity.setToolbarHighlighted(false);
                return;
            }
            case 23:
                customerActivity.onDismiss();
                return;
            default:
                // Reached by id 24, which ActivityActionBlock case 15 posts, and by any other
                // unlisted id, including negative values.
                customerActivity.updateDrawerItems();
                return;
        }
    }
}
