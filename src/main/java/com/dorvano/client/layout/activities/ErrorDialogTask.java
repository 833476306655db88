/*
 * Runs one of eight error or follow-up actions, chosen by kind, using three untyped slots whose
 * types depend on that kind. Kinds 0 and 1 turn a failed expert sign-in into a dialog whose
 * message is picked from the error code. Kinds 2, 3 and 5 hand off to static CustomerActivity
 * handlers. Kind 4 refreshes the skin state and schedules a UI action. Kind 6 and the default
 * branch pass ActionBlock and DispatchBlock pairs to an IdentityHostObserver. The field names fit
 * only kinds 0 and 1; for other kinds the slots hold a customer, an interval, a block or a
 * DelayedRunnable.
 */
package com.dorvano.client.layout.activities;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.application.AppSkin;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.fragments.customer.DelayedRunnable;
import com.dorvano.data.Customer2;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import errors.ErrorCode;

public final class ErrorDialogTask implements Runnable {
    /**
     * Selects the branch; any value outside 0 to 6 reaches the default branch, which builds
     * ActionBlock kind 8 and DispatchBlock kind 4.
     */
    public final int kind;
    public final Object activity;
    /**
     * Second slot: a Throwable for kinds 0 to 2, a Customer2 for 3, 6 and default, a TimeInterval
     * for 4, and an untyped value for 5.
     */
    public final Object throwable;
    /**
     * Third slot: a jfkit Error for 0, 1 and 3, a Customer2 for 2, an optional Block for 4, an
     * untyped value for 5, and a DelayedRunnable for 6 and default.
     */
    public final Object error;
    @Override public final void run() {
        switch (kind) {
            case 0:
                {
                    ExpertActivity activity = (ExpertActivity) this.activity;
                    Throwable th = (Throwable) throwable;
                    com.syvonia.jfkit.data.Error error = (com.syvonia.jfkit.data.Error) this.error;
                    int i = ExpertActivity.UNSET_STATE;
                    String str = null;
                    // The code is looked up only when th is a jfkit Error, but it is read from the
                    // separate error field, not from th.
                    if (th instanceof com.syvonia.jfkit.data.Error) {
                        ErrorCode codeFrom = ErrorCode.fromCode(error.b());
                        // An unknown code (null from fromCode) or an enum value not listed below
                        // leaves str null, and the dialog is then enqueued with a null message.
                        if (codeFrom != null) {
                            switch (codeFrom) {
                                case ALREADY_SIGNED_IN:
                                    str = activity.getString(R.string.error_login_operator_failure_reason_already_logged);
                                    break;
                                case LICENSE_EXPIRED:
                                    str = activity.getString(R.string.error_login_operator_failure_reason_license_expired);
                                    break;
                                case INVALID_LICENSE:
                                    str = activity.getString(R.string.error_login_operator_failure_reason_no_license);
                                    break;
                                case WAITING_VALIDATION:
                                    str = activity.getString(R.string.error_login_operator_failure_reason_waiting_validation);
                                    break;
                                case WRONG_DEVICE_LICENSE:
                                    str = activity.getString(R.string.error_login_operator_failure_reason_wrong_pc_license);
                                    break;
                                case WRONG_PASSWORD:
                                    str = activity.getString(R.string.error_login_operator_failure_reason_wrong_password);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // The OK button runs ExpertActivityClickTask kind 0, which sets result -1
                    // (Activity.RESULT_OK) and finishes the activity.
                    LabeledBlock labeledBlock = new LabeledBlock(activity.getString(R.string.general_ok), new ExpertActivityClickTask(activity, 0));
                    // Kind 0 goes through DialogManager's queue at HIGH_PRIORITY, unlike kind 1,
                    // which shows its dialog directly.
                    DialogManager.enqueueDialog(activity.getString(R.string.error_login_operator_description), str, null, labeledBlock, null, 0, DialogManager.HIGH_PRIORITY);
                    return;
                }
            case 1:
                {
                    ExpertSignInActivity expertSignInActivity = (ExpertSignInActivity) activity;
                    Throwable th = (Throwable) throwable;
                    com.syvonia.jfkit.data.Error error = (com.syvonia.jfkit.data.Error) this.error;
                    String str = ExpertSignInActivity.PUSH_EXTRA_OPERATOR;
                    // The error is shown only while the activity is resumed; otherwise this branch
                    // returns without showing anything.
                    if (expertSignInActivity.isResumed()) {
                        String str2 = null;
                        if (th instanceof com.syvonia.jfkit.data.Error) {
                            ErrorCode codeFrom = ErrorCode.fromCode(error.b());
                            if (codeFrom != null) {
                                switch (codeFrom) {
                                    case ALREADY_SIGNED_IN:
                                        str2 = expertSignInActivity.getString(R.string.error_login_operator_failure_reason_already_logged);
                                        break;
                                    case LICENSE_EXPIRED:
                                        str2 = expertSignInActivity.getString(R.string.error_login_operator_failure_reason_license_expired);
                                        break;
                                    case INVALID_LICENSE:
                                        str2 = expertSignInActivity.getString(R.string.error_login_operator_failure_reason_no_license);
                                        break;
                                    case WAITING_VALIDATION:
                                        str2 = expertSignInActivity.getString(R.string.error_login_operator_failure_reason_waiting_validation);
                                        break;
                                    case WRONG_DEVICE_LICENSE:
                                        str2 = expertSignInActivity.getString(R.string.error_login_operator_failure_reason_wrong_pc_license);
                                        break;
                                    case WRONG_PASSWORD:
                                        str2 = expertSignInActivity.getString(R.string.error_login_operator_failure_reason_wrong_password);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Built and shown at once; the positive button has a null listener, so
                        // tapping OK only dismisses the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(expertSignInActivity);
                        builder.setTitle(R.string.error_login_operator_description);
                        builder.setMessage(str2);
                        builder.setPositiveButton(R.string.general_ok, null);
                        builder.create().show();
                        return;
                    }
                    return;
                }
            case 2:
                // The Customer2 from the error slot is passed before the Throwable from the
                // throwable slot.
                CustomerActivity.handleLoginError((CustomerActivity) activity, (Customer2) error, (Throwable) throwable);
                return;
            case 3:
                // The three-argument constructor builds this kind, storing the Error in error and
                // the Customer2 in throwable.
                CustomerActivity.handleCustomerError((CustomerActivity) activity, (com.syvonia.jfkit.data.Error) error, (Customer2) throwable);
                return;
            case 4:
                {
                    CustomerActivity customerActivity = (CustomerActivity) activity;
                    com.syvonia.jfkit.utilities.TimeInterval timeInterval = (com.syvonia.jfkit.utilities.TimeInterval) throwable;
                    Blocks.Block block = (Blocks.Block) error;
                    int i2 = CustomerActivity.UNSET_CODE;
                    LayoutResources instance = LayoutResources.getInstance();
                    // The skinned flag follows whether AppSkin currently reports a company code;
                    // observers are notified after it is set, so they see the new value.
                    instance.setSkinned(AppSkin.getCompanyCode() != null);
                    instance.notifyObservers();
                    // CustomerUiAction kind 22 is handed to postDelayed with timeInterval.a(); the
                    // optional block, when non-null, then runs right away within this call.
                    customerActivity.postDelayed(new CustomerUiAction(customerActivity, 22), timeInterval.a());
                    if (block != null) {
                        block.b();
                        return;
                    }
                    return;
                }
            case 5:
                CustomerActivity.onQueueJoined((CustomerActivity) activity, throwable, error);
                return;
            case 6:
                {
                    BaseObserver observer = (IdentityHostObserver) activity;
                    Customer2 customer2 = (Customer2) throwable;
                    DelayedRunnable delayedRunnable = (DelayedRunnable) error;
                    // Kind 6 pairs ActionBlock kind 9 with DispatchBlock kind 5, and the default
                    // branch uses kinds 8 and 4, each around the same customer and
                    // DelayedRunnable.
                    observer.v(new ActionBlock(customer2, delayedRunnable, 9), new DispatchBlock(5, delayedRunnable));
                    return;
                }
            default:
                {
                    BaseObserver observer = (IdentityHostObserver) activity;
                    Customer2 customer2 = (Customer2) throwable;
                    DelayedRunnable delayedRunnable = (DelayedRunnable) error;
                    observer.v(new ActionBlock(customer2, delayedRunnable, 8), new DispatchBlock(4, delayedRunnable));
                    return;
                }
        }
    }

    /**
     * General constructor: kind first, then the slots in the order activity, throwable, error.
     */
    public ErrorDialogTask(int i2, Object obj, Object obj2, Object obj3) {
        this.kind = i2;
        this.activity = obj;
        this.throwable = obj2;
        this.error = obj3;
    }

    /**
     * Fixes kind 3 and puts the Error in error and the Customer2 in throwable, matching the casts
     * of the kind 3 branch.
     */
    public ErrorDialogTask(final CustomerActivity customerActivity, final com.syvonia.jfkit.data.Error error, final Customer2 customer2) {
        this.kind = 3;
        this.activity = customerActivity;
        this.error = error;
        this.throwable = customer2;
    }
}
