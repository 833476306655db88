/*
 * Handles the result of a scanner activity for a CustomerActivity, choosing by mode between a
 * company code scan and a customer identity scan. Both branches answer result code 1 with a
 * high-priority camera-not-available dialog and act on RESULT_OK (-1) only when data is present;
 * other codes do nothing. Mode 0 passes the company and QR codes to the home fragment's lookup,
 * while any other mode reads a Customer2 parcel and either runs a task directly or resets the
 * session first.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.text.TextUtils;

import alerts.AlertDialogModel;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.utilities.Utilities;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.dialogs.DialogTask;
import app.callbacks.AppLog;
import androidx.activity.result.ActivityResult;

import java.util.Objects;

public final class ScanResultHandler implements Utilities.IfLetBlock
{
    /**
     * 0 selects the company code branch; every other value falls through to the customer branch.
     */
    public final int mode;

    public final ActivityResult result;

    public ScanResultHandler(ActivityResult outcome, int mode)
    {
        this.mode = mode;
        this.result = outcome;
    }

    @Override
    public final void a_4(Object input)
    {
        int mode = this.mode;
        ActivityResult result = this.result;
        // The input must be a CustomerActivity; any other object fails this cast.
        CustomerActivity instance = (CustomerActivity) input;

        switch (mode)
        {
            case 0:
            {
                int resultCode = result.getResultCode();

                if (resultCode == 1)
                {
                    AlertDialogModel model = new AlertDialogModel();
                    model.title = instance.getString(R.string.general_error);
                    model.message = instance.getString(R.string.barcode_scanner_error_camera_not_available);
                    // The dialog's only button is given no block, so it runs nothing beyond
                    // dismissing.
                    model.positiveButton = new LabeledBlock(instance.getString(R.string.general_ok), null);

                    Operation.QueuePriority priority = DialogManager.HIGH_PRIORITY;
                    DialogManager.enqueue(new DialogTask(model, 1), priority);
                }
                else if (resultCode == -1)
                {
                    Intent data = result.getData();

                    if (data != null)
                    {
                        String companyCode = data.getStringExtra("company");
                        String qrCode = data.getStringExtra("qrcode");

                        // Both extras must be non-empty; if either is null or empty, both values
                        // are logged and nothing else happens.
                        if (!TextUtils.isEmpty(companyCode) && !TextUtils.isEmpty(qrCode))
                        {
                            CustomerHomeFragment fragment = (CustomerHomeFragment) instance.getFragments().homeFragment.get();

                            // If the home fragment is gone, the scan is dropped without a log.
                            if (fragment != null) {fragment.queueCompanyLookup(companyCode, qrCode);}
                        }
                        else
                        {
                            Object[] args = new Object[] {companyCode, qrCode};
                            String format = "Barcode scanner returned unacceptable values. [companyCode = '%s'; qrCode = '%s']";

                            AppLog.errorFormatted(instance, format, args);
                        }
                    }
                }
                return;
            }
            default:
            {
                int resultCode = result.getResultCode();

                if (resultCode == 1)
                {
                    AlertDialogModel model = new AlertDialogModel();
                    model.title = instance.getString(R.string.general_error);
                    model.message = instance.getString(R.string.barcode_scanner_error_camera_not_available);
                    model.positiveButton = new LabeledBlock(instance.getString(R.string.general_ok), null);

                    Operation.QueuePriority priority = DialogManager.HIGH_PRIORITY;
                    DialogManager.enqueue(new DialogTask(model, 1), priority);
                }
                else if (resultCode == -1)
                {
                    Intent data = result.getData();

                    if (data != null)
                    {
                        Customer2 customer = (Customer2) data.getParcelableExtra("customer");

                        // A missing customer extra is only logged.
                        if (customer == null)
                        {
                            String message = "Customer identity scanner returned an unacceptable value.";
                            AppLog.errorTagged(instance, message);
                        }
                        else
                        {
                            EmptyTask controller = new EmptyTask();
                            String identifier = customer.code;

                            // Running directly for the default customer, otherwise switching the session first.
                            if (Objects.equals(identifier, StorageManager.getString("default_customer")))
                            {
                                // Reached when the scanned code equals the stored
                                // default_customer, including when both are null, since
                                // Objects.equals accepts nulls.
                                controller.run();
                            }
                            else
                            {
                                // For any other customer the session is reset first, and
                                // CustomerSwitchBlock receives the customer together with the same
                                // EmptyTask.
                                instance.resetSessionAndRun(new CustomerSwitchBlock(instance, customer, controller, 2));
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
