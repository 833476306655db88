/*
 * Routes the results of customer connection, location and workflow requests to a CustomerActivity,
 * with caseId choosing the action. a_4 handles successes, h completion failures and i errors, and
 * each method has its own set of case numbers. Several branches only log. Others update the shared
 * UserStatus connection flags and the default customer kept by PersistenceHelper, or post UI work
 * with runOnUiThread. ActivityBlock case 3 uses case 13 as the failure side of its workflow fetch.
 */
package com.dorvano.client.layout.activities;

import android.location.Location;

import errors.ErrorFactory;
import com.dorvano.client.glasses.R;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import errors.ErrorCode;

import app.callbacks.AppLog;

public final class CustomerCallback implements Blocks.SuccessBlock, Blocks.FailureBlock, Blocks.SimpleCompletionBlock
{
    public final int caseId;
    /**
     * Held strongly, so a pending request keeps the activity reachable for as long as this
     * callback is referenced.
     */
    public final CustomerActivity activity;

    public CustomerCallback(CustomerActivity activity, int caseId)
    {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public void a_4(Object result)
    {
        CustomerActivity activity = this.activity;

        // Only cases 0, 2, 4 and 6 have their own branch; any other caseId takes the default path
        // and casts result to Customer2.
        switch (caseId)
        {
            case 0:
            {
                Customer2 customer2 = (Customer2) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                activity.startConnection(customer2);
                return;
            }

            case 2:
            {
                Customer2 customer2 = (Customer2) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                activity.saveCustomerSession(customer2);
                return;
            }

            case 4:
            {
                Customer2 customer2 = (Customer2) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                // A customer that is still validating only has its session saved. Otherwise it
                // becomes the default customer, the flags are set to connected and neither
                // connecting nor reconnecting, push notifications are enabled, and
                // CustomerActivityRunnable kind 2 is posted to the UI thread.
                if (customer2.validating)
                {
                    activity.saveCustomerSession(customer2);
                }
                else
                {
                    PersistenceHelper.notifyDefaultCustomer(customer2);

                    boolean connected = true;
                    UserStatus.setCustomerConnected(connected);

                    connected = false;
                    UserStatus.setCustomerConnecting(connected);

                    boolean reconnecting = false;
                    UserStatus.setCustomerReconnecting(reconnecting);

                    CustomerCoreManager manager = CustomerCoreManager.getInstance();
                    manager.enablePushNotifications(activity, null);

                    CustomerActivityRunnable runnable = new CustomerActivityRunnable(activity, customer2, 2);
                    activity.runOnUiThread(runnable);
                }
                return;
            }

            case 6:
            {
                Location location = (Location) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                // result must be a Location. The null text marks success, the reverse of i case 7,
                // which passes a null location with a message.
                activity.showLocation(location, null);
                return;
            }

            default:
            {
                Customer2 customer2 = (Customer2) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                // Unlike case 4, this sets no status flags and posts CustomerActivityRunnable kind
                // 7.
                PersistenceHelper.notifyDefaultCustomer(customer2);

                CustomerActivityRunnable runnable = new CustomerActivityRunnable(activity, customer2, 7);
                activity.runOnUiThread(runnable);
                return;
            }
        }
    }

    @Override
    public void h(Throwable error, boolean clientOnly)
    {
        CustomerActivity activity = this.activity;

        // Both branches run the same reset: all three status flags go false, the default customer
        // is cleared with null and the start screen is shown. error and clientOnly are never read.
        switch (caseId)
        {
            case 14:
            {
                int message = CustomerActivity.UNSET_CODE;

                UserStatus.setCustomerConnected(false);
                UserStatus.setCustomerConnecting(false);
                UserStatus.setCustomerReconnecting(false);

                PersistenceHelper.notifyDefaultCustomer(null);

                activity.showStartScreen();
                return;
            }

            default:
            {
                int message = CustomerActivity.UNSET_CODE;

                UserStatus.setCustomerConnected(false);
                UserStatus.setCustomerConnecting(false);
                UserStatus.setCustomerReconnecting(false);

                PersistenceHelper.notifyDefaultCustomer(null);

                activity.showStartScreen();
                return;
            }
        }
    }

    @Override
    public void i(Throwable error)
    {
        CustomerActivity activity = this.activity;

        // error is read only by cases 3, 7 and 9. The other branches post a fixed
        // CustomerUiAction, log, or call runDelayed with a string resource.
        switch (caseId)
        {
            case 1:
            {
                int message = CustomerActivity.UNSET_CODE;

                activity.runOnUiThread(new CustomerUiAction(activity, 0));
                return;
            }

            case 3:
            {
                int message = CustomerActivity.UNSET_CODE;

                activity.handleConnectionFailure(error, null);
                return;
            }

            case 5:
            {
                int message = CustomerActivity.UNSET_CODE;

                activity.runOnUiThread(new CustomerUiAction(activity, 7));
                return;
            }

            case 7:
            {
                int message = CustomerActivity.UNSET_CODE;

                AppLog.errorTagged(activity, "Failed to update location.");

                String text;

                // The message depends on the error's domain and code. ErrorFactory.DOMAIN with the
                // FEATURE_UNSUPPORTED code gives "Feature not supported.", domain "location" with
                // code 2 gives "Request not authorized.", and every other Error or non-Error
                // throwable gives "Request failed."
                if (error instanceof com.syvonia.jfkit.data.Error)
                {
                    com.syvonia.jfkit.data.Error locationError = (com.syvonia.jfkit.data.Error) error;
                    int code = locationError.b();
                    String domain = locationError.d();

                    if (domain.equals(ErrorFactory.DOMAIN)
                            && code == ErrorCode.FEATURE_UNSUPPORTED.getCode())
                    {
                        text = "Feature not supported.";
                    }
                    else if (domain.equals("location") && code == 2)
                    {
                        text = "Request not authorized.";
                    }
                    else
                    {
                        text = "Request failed.";
                    }
                }
                else
                {
                    text = "Request failed.";
                }

                activity.showLocation(null, text);
                return;
            }

            case 9:
            {
                int message = CustomerActivity.UNSET_CODE;

                // The relevant error code sits three causes deep.
                Throwable error2 = (com.syvonia.jfkit.data.Error) Utilities.b(com.syvonia.jfkit.data.Error.class,
                        error.getCause());

                // Each level is checked for null, so if any step yields null the branch ends
                // without any UI action.
                if (error2 != null)
                {
                    Throwable error3 = (com.syvonia.jfkit.data.Error) Utilities.b(com.syvonia.jfkit.data.Error.class,
                            error2.getCause());

                    if (error3 != null)
                    {
                        com.syvonia.jfkit.data.Error error4 = (com.syvonia.jfkit.data.Error) Utilities.b(
                                com.syvonia.jfkit.data.Error.class, error3.getCause());

                        if (error4 != null)
                        {
                            // Only MISSING_DATA (CustomerUiAction 11) and REQUEST_FAILED
                            // (CustomerUiAction 12) lead to an action; any other code is ignored.
                            int code = error4.b();

                            if (code == ErrorCode.MISSING_DATA.getCode())
                            {
                                activity.runOnUiThread(new CustomerUiAction(activity, 11));
                            }
                            else if (code == ErrorCode.REQUEST_FAILED.getCode())
                            {
                                activity.runOnUiThread(new CustomerUiAction(activity, 12));
                            }
                        }
                    }
                }
                return;
            }

            case 10:
            {
                int message = CustomerActivity.UNSET_CODE;

                // Cases 10 and 13 both show the resume-failed message and case 11 the start-failed
                // message; runDelayed receives only the string resource.
                AppLog.errorTagged(activity, "Failed to check workflow execution existence.");
                activity.runDelayed(R.string.chat_message_error_workflow_execution_resume_failed);
                return;
            }

            case 11:
            {
                int message = CustomerActivity.UNSET_CODE;

                AppLog.errorTagged(activity, "Failed to check workflow existence.");
                activity.runDelayed(R.string.chat_message_error_workflow_start_failed);
                return;
            }

            case 12:
            {
                int message = CustomerActivity.UNSET_CODE;

                // Cases 12 and 15 and the default only log and leave the UI as it is.
                AppLog.warnTagged(activity, "Failed to fetch push notifications token for embedded WebExpert.");
                return;
            }

            case 13:
            {
                int message = CustomerActivity.UNSET_CODE;

                AppLog.errorTagged(activity, "Failed to fetch workflow execution.");
                activity.runDelayed(R.string.chat_message_error_workflow_execution_resume_failed);
                return;
            }

            case 15:
            {
                int message = CustomerActivity.UNSET_CODE;

                AppLog.errorTagged(activity, "Failed to get JWT token.");
                return;
            }

            default:
            {
                int message = CustomerActivity.UNSET_CODE;

                AppLog.warnTagged(activity, "Failed to sign out properly.");
                return;
            }
        }
    }
}
