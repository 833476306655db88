/*
 * Runs one of two unrelated jobs chosen by action, with first and second cast to the types that
 * job needs. Action 0 reads the provider's GPS flag into a one-element boolean array for a caller
 * that waits on it. Action 2 turns an incoming Firebase RemoteMessage into incoming-call data. A
 * payload with expert set to "true" yields customer call data, and any other payload yields expert
 * call data. A complete record leads to a ringing notification, unless on API 26 and later
 * VoIPService.handleIncomingExpertCall takes an expert call.
 */
package app.dispatch3;

import android.os.Build;
import android.text.TextUtils;

import app.callbacks.AppLog;

import app.calls.IncomingCustomerCallData;
import app.calls.IncomingExpertCallData;

import com.dorvano.core.notifications.RingingNotifications;
import com.dorvano.core.services.FirebaseMessagingService;
import com.dorvano.core.voip.VoIPService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class MultiTask implements Runnable {

    public final int action;
    /**
     * These are untyped so that one class can carry both payloads. A wrong type for the action
     * fails with ClassCastException in run.
     */
    public final Object first;
    public final Object second;

    public MultiTask(Object first, int action, Object second) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0: {
                LocationProvider provider = (LocationProvider) this.first;
                // The caller keeps this same array and reads index 0 after this finishes.
                boolean[] result = (boolean[]) this.second;
                LocationProvider.readGpsEnabled(provider, result);

                break;
            }

            case 2:
                FirebaseMessagingService service = (FirebaseMessagingService) this.first;
                RemoteMessage message = (RemoteMessage) this.second;
                RemoteMessage.Notification params = message.getNotification();

                // The notification part is only logged, and the handling below uses the data map
                // alone.
                if (params != null) {
                    AppLog.debugTagged(service, AppLog.format(
                            "New message notification received. [notification = '%s']", params
                    ));
                }

                // getData keeps only String values and drops the "google." and "gcm." prefixes,
                // "from", "message_type" and "collapse_key".
                Map<String, String> dataMap = message.getData();

                // A message with no data entries carries no call data, so nothing else happens.
                if (dataMap.isEmpty()) break;

                final String isExpert = "true";

                // This check is null-safe and case-sensitive: a missing key, or a value such as
                // "True", goes to the expert-call branch below.
                if (isExpert.equals(dataMap.get("expert"))) {
                    final String CUSTOMER_CODE_KEY = "customercode";
                    final String EMPTY_CODE_ERROR_FORMAT =
                            "Failed to read push data: missing customer code.";
                    final String CUSTOMER_EMAIL_KEY = "customeremail";
                    final String CUSTOMER_FIRST_NAME_KEY = "customerfirstname";
                    final String CUSTOMER_LAST_NAME_KEY = "customerlastname";
                    final IncomingCustomerCallData customerCall;

                    String tag = "IncomingCustomerCallData";
                    String customerCode = (String) dataMap.get(CUSTOMER_CODE_KEY);

                    // Only the customer code is required. TextUtils.isEmpty treats null and ""
                    // alike, and the email and names passed on may be null.
                    if (TextUtils.isEmpty(customerCode)) {
                        AppLog.error(tag, EMPTY_CODE_ERROR_FORMAT);
                        customerCall = null;
                    } else {
                        String customerEmail = (String) dataMap.get(CUSTOMER_EMAIL_KEY);
                        String customerFirstName = (String) dataMap.get(CUSTOMER_FIRST_NAME_KEY);
                        String customerLastName = (String) dataMap.get(CUSTOMER_LAST_NAME_KEY);

                        customerCall = new IncomingCustomerCallData(
                                customerCode, customerEmail, customerFirstName, customerLastName
                        );
                    }

                    // A missing customer code ends the handling after the error log, and no
                    // notification is shown.
                    if (customerCall != null) {
                        RingingNotifications.showIncomingCustomerCall(customerCall, service);
                    }
                } else {
                    final IncomingExpertCallData expertCall;

                    String tag = "IncomingExpertCallData";
                    String companyCode = (String) dataMap.get("companycode");
                    String companyName = (String) dataMap.get("companyname");

                    // Both company fields are required. For example, companycode "A1" with no
                    // companyname logs the error and builds nothing.
                    if (TextUtils.isEmpty(companyCode) || TextUtils.isEmpty(companyName)) {
                        final String EMPTY_COMPANY_DATA_ERROR_FORMAT =
                                "Failed to read push data: missing company data. [code = '%s'; name = '%s']";
                        AppLog.error(tag, AppLog.format(
                                EMPTY_COMPANY_DATA_ERROR_FORMAT, companyCode, companyName));

                        expertCall = null;
                    } else {
                        String email = (String) dataMap.get("expertemail");
                        String firstName = (String) dataMap.get("expertfirstname");
                        String lastName = (String) dataMap.get("expertlastname");

                        // All three expert fields are required as well, unlike the customer
                        // branch, where only the code is.
                        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
                            final String EMPTY_EXPERT_DATA_ERROR_FORMAT =
                                    "Failed to read push data: missing expert data. [email = '%s'; firstName = '%s'; lastName = '%s']";
                            AppLog.error(tag, AppLog.format(
                                    EMPTY_EXPERT_DATA_ERROR_FORMAT, email, firstName, lastName));

                            expertCall = null;
                        } else {
                            expertCall = new IncomingExpertCallData(companyCode, companyName, email, firstName, lastName);
                        }
                    }

                    if (expertCall != null) {
                        boolean showIncomingExpertCall = true;
                        // On API 26 and later, the ringing notification is skipped whenever
                        // VoIPService.handleIncomingExpertCall returns true. Below 26 it is not called.
                        if (Build.VERSION.SDK_INT >= 26 && VoIPService.handleIncomingExpertCall(expertCall)) {
                            showIncomingExpertCall = false;
                        }
                        if (showIncomingExpertCall)
                            RingingNotifications.showIncomingExpertCall(
                                    expertCall, service);
                    }
                }
                break;

            // Cases 1, 3 to 10 and the default were CameraX and Media3 code that the shrinker had
            // merged into this class; those libraries run it themselves.
        }
    }
}
