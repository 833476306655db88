/*
 * Form for inviting a customer, with two request paths: onSubmitClicked, which needs a phone
 * number, and onSendClicked, which does not. Both are built from the current expert's name and web
 * token plus three spinner choices held in fields. The constructor restores those choices from
 * StorageManager, and afterwards they change only through the apply methods, which hand on the new
 * value and move the matching spinner. Listeners set in onViewCreated get weak references, so the
 * static handlers that take a WeakReference first check it for null. Focus tracking records the
 * focused edit, starts a timer when an edit loses focus, and stores the phone prefix when its
 * field loses focus.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import api.ApiProvider;
import app.auth.ExpertNetworkManager;
import app.auth.MessagesFetchBlock;
import app.auth.SignUpBlock;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.ModeAction;
import app.chat.IndicatorFragment;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.dispatch.CallbackDispatcher;
import app.dispatch.HashUtils;
import com.dorvano.assistance.CaseBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.databinding.FormBindingBase;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.Expert;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class ExpertCustomerInvitationFragment extends IndicatorFragment {
    /**
     * Passed to the timer factory together with the edit that lost focus; a later focus gain
     * cancels that timer.
     */
    private static final int TIMER_DELAY_MS = 300;

    /**
     * onFocusChanged updates this on every real focus change; it is read by clearFocusedEdit and
     * compared against the newly focused edit.
     */
    private WeakReference<EditText> focusedEdit;
    /**
     * Set in onCreateView and cleared in onDestroyView, so code that runs after the view is gone
     * sees null and must check for it.
     */
    private FormBindingBase binding;
    /**
     * Pending timer from the last focus loss; cancelTimer stops it and resets this field to null.
     */
    private CountDownTimer clearTimer;
    /**
     * After construction these change only in the apply methods, which also hand the new value to
     * storage and move the spinner.
     */
    private TimeRange expiration;
    private InvitationPlatform platform;
    private InvitationVisibility visibility;

    public ExpertCustomerInvitationFragment() {
        // All three choices are restored the same way. The stored string is matched against the
        // constants in declaration order and the first match wins. A missing or unmatched string
        // falls back to Utilities.d over all the constants.
        String storeCode = StorageManager.getString("expert.customer_invitation.expiration");
        TimeRange expiration = null;
        if (storeCode != null) {
            for (TimeRange possibility : TimeRange.values()) {
                if (TimeRange.matchesCode(storeCode, possibility)) {
                    expiration = possibility;
                    break;
                }
            }
        }

        if (expiration == null) {
            expiration = Utilities.d(TimeRange.values());
            // A null fallback throws NullPointerException here, so construction fails rather than
            // leaving the choice unset.
            Objects.requireNonNull(expiration);
        }

        this.expiration = expiration;

        storeCode = StorageManager.getString("expert.customer_invitation.platform");
        InvitationPlatform platform = null;
        if (storeCode != null) {
            for (InvitationPlatform possibility : InvitationPlatform.values()) {
                if (InvitationPlatform.matchesCode(storeCode, possibility)) {
                    platform = possibility;
                    break;
                }
            }
        }

        if (platform == null) {
            platform = Utilities.d(InvitationPlatform.values());
            Objects.requireNonNull(platform);
        }

        this.platform = platform;

        storeCode = StorageManager.getString("expert.customer_invitation.visibility");
        InvitationVisibility visibility = null;
        if (storeCode != null) {
            for (InvitationVisibility possibility : InvitationVisibility.values()) {
                // Matched with matchesKey rather than matchesCode, mirroring applyVisibility,
                // which passes getKey instead of getCode.
                if (InvitationVisibility.matchesKey(storeCode, possibility)) {
                    visibility = possibility;
                    break;
                }
            }
        }

        if (visibility == null) {
            visibility = Utilities.d(InvitationVisibility.values());
            Objects.requireNonNull(visibility);
        }

        this.visibility = visibility;
    }

    @Override
    public final String getLogTagPrefix() {
        return "ExpertCustomerInvitationFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FormBindingBase binding = DataBindingUtil .inflate(inflater,
                                                           R.layout.expert_customer_invitation_fragment,
                                                           container,
                                                           false);

        // Kept for the static handlers, which reach the views only through this field.
        this.binding = binding;
        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Dropping the binding tells later handler calls that the view is gone; each handler that
        // touches views checks it for null.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Clearing focus fires the edits' focus listener, so a prefix typed into the second edit
        // is stored before the fragment pauses.
        clearFocusedEdit();
        super.onPause();
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        FormBindingBase binding = this.binding;
        if (binding == null) {
            return;
        }

        // The number field always starts empty, while the prefix field is refilled from the stored
        // prefix, so only the prefix is kept across a view rebuild.
        binding.firstEdit.setText(null);

        TextView secondEdit = binding.secondEdit;
        secondEdit.setText(StorageManager.getString("expert.customer_invitation.phone_prefix"));

        WeakReference<ExpertCustomerInvitationFragment> fragRef = new WeakReference<>(this);
        // Only a weak reference and a kind number are handed over; 27 and 28 tell the two buttons
        // apart.
        ClickListener clickListener = new ClickListener(fragRef, 27);
        binding.firstButton.setOnClickListener(clickListener);

        clickListener = new ClickListener(fragRef, 28);
        binding.secondButton.setOnClickListener(clickListener);

        Context context = getContext();
        // Each spinner is filled only when a context is available; without one it gets no adapter
        // or listener, yet its touch handler is still set.
        if (context != null) {
            // Labels are added in enum order, so a spinner position equals the constant's ordinal,
            // and setSelection here and in the apply methods relies on this. For example, an
            // expiration with ordinal 2 selects the third label.
            TimeRange[] values = TimeRange.values();
            ArrayList<String> labels = new ArrayList<>(values.length);
            for (TimeRange value : values) {
                labels.add(value.getLocalizedName(context));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner expirationSpinner = binding.firstSpinner;

            expirationSpinner.setAdapter(adapter);
            expirationSpinner.setSelection(expiration.ordinal());

            fragRef = new WeakReference<>(this);
            // The listener receives the same values array the labels were built from, whose order
            // matches the spinner positions.
            expirationSpinner .setOnItemSelectedListener(new ExpirationSelectionListener(this,
                                                                                         values,
                                                                                         fragRef));
        }

        fragRef = new WeakReference<>(this);
        // A single router with kind 1 is shared by both edits, so focus moving between them passes
        // through the same handler.
        FocusChangeRouter focusChangedHandler = new FocusChangeRouter(1, fragRef);
        binding.firstEdit.setOnFocusChangeListener(focusChangedHandler);
        binding.secondEdit.setOnFocusChangeListener(focusChangedHandler);

        fragRef = new WeakReference<>(this);
        final WeakReference<ExpertCustomerInvitationFragment> touchRef = fragRef;
        // Touching a spinner takes the focus off the text fields; the touch itself goes on.
        View.OnTouchListener touchHandler = (touched, event) -> {
            // The lambda captures only the weak reference, so a spinner holding it does not keep
            // the fragment reachable through it.
            Utilities.i(touchRef.get(), ExpertCustomerInvitationFragment::clearFocusedEdit, null);
            return false;
        };
        // One handler instance serves all three spinners.
        binding.firstSpinner.setOnTouchListener(touchHandler);
        binding.secondSpinner.setOnTouchListener(touchHandler);
        binding.thirdSpinner.setOnTouchListener(touchHandler);

        context = getContext();
        if (context != null) {
            InvitationPlatform[] values = InvitationPlatform.values();
            ArrayList<String> labels = new ArrayList<>(values.length);
            for (InvitationPlatform value : values) {
                labels.add(context.getString(value.getLabelResId()));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner platformSpinner = binding.secondSpinner;

            platformSpinner.setAdapter(adapter);
            platformSpinner.setSelection(platform.ordinal());

            WeakReference<ExpertCustomerInvitationFragment> w = new WeakReference<>(this);
            platformSpinner.setOnItemSelectedListener(new PlatformSelectionListener(this, values, w));
        }

        fragRef = new WeakReference<>(this);
        binding.formRoot.setOnClickListener(new ClickListener(fragRef, 26));

        context = getContext();
        if (context != null) {
            InvitationVisibility[] values = InvitationVisibility.values();
            ArrayList<String> labels = new ArrayList<>(values.length);
            for (InvitationVisibility value : values) {
                labels.add(context.getString(value.getLabelResId()));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner visibilitySpinner = binding.thirdSpinner;

            visibilitySpinner.setAdapter(adapter);
            visibilitySpinner.setSelection(visibility.ordinal());

            WeakReference<ExpertCustomerInvitationFragment> fragReference = new WeakReference<>(this);
            visibilitySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this,
                                                                                     values,
                                                                                     fragReference));
        }

        // APP hides the separator and the first and third rows, and every other platform shows
        // them; applyPlatform repeats this rule, so change both together.
        int visibility = platform == InvitationPlatform.APP
                         ? View.GONE
                         : View.VISIBLE;
        binding.topSeparator.setVisibility(visibility);
        binding.firstRow.setVisibility(visibility);
        binding.thirdRow.setVisibility(visibility);
    }

    @Override
    public final void setNavigationVisible(boolean visible) {
        // The argument is ignored, and navigation is always requested hidden for this screen.
        super.setNavigationVisible(false);
    }

    public final void clearFocusedEdit() {
        // Nothing happens when no edit is recorded or the recorded one is gone; clearing focus
        // fires onFocusChanged through the edit's listener.
        EditText edit = Utilities.p(focusedEdit);
        if (edit != null) {
            edit.clearFocus();
        }
    }

    public final void cancelTimer() {
        CountDownTimer timer = clearTimer;
        if (timer == null) {
            return;
        }
        timer.cancel();
        // Reset to null so that a second call returns early instead of cancelling again.
        clearTimer = null;
    }

    /**
     * Builds a plain-text ACTION_SEND carrying the URI string and shows the system chooser with no
     * title.
     */
    public final void shareText(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, uri.toString());
        intent.setType("text/plain");

        Intent chooserIntent = Intent.createChooser(intent, null);
        startActivity(chooserIntent);
    }

    /**
     * Handler for the request that needs no phone number. After the view and fragment checks it
     * clears focus, then requires an expert whose name and web token are non-empty, logging and
     * stopping at the first one missing.
     */
    public static void onSendClicked(WeakReference fref, View view) {
        Button button = Utilities.b(Button.class, view);
        if (button == null) {
            return;
        }

        ExpertCustomerInvitationFragment frag = (ExpertCustomerInvitationFragment) fref.get();
        if (frag == null) {
            return;
        }

        // Clearing focus first fires the focus listener, so a prefix being edited is stored before
        // the request is built.
        frag.clearFocusedEdit();

        ExpertCoreManager manager = ExpertCoreManager.getInstance();
        LogTagSupplier logTag = frag.getLogTag();

        Expert operator = manager.getCurrentExpert();
        if (operator == null) {
            AppLog.errorTagged(logTag, "Missing operator.");
            return;
        }

        String operatorName = operator.name;
        if (TextUtils.isEmpty(operatorName)) {
            AppLog.errorTagged(logTag, "Missing operator name.");
            return;
        }

        String xWebToken = operator.webToken;
        if (TextUtils.isEmpty(xWebToken)) {
            AppLog.errorTagged(logTag, "Missing webToken.");
            return;
        }

        // The request carries the expiration label, the platform value and the visibility's
        // isOperatorOnly flag, all read from the current fields at click time.
        String expiration = frag.expiration.getLabel();
        String platform = frag.platform.getValue();
        boolean sendViaAdversim = frag.visibility.isOperatorOnly();
        // Failure handling uses kind 1 here and kind 0 in onSubmitClicked.
        InviteFailureBlock failureBlock = new InviteFailureBlock(frag, logTag, 1);

        // The client is cast to ApiProvider and then to ExpertNetworkManager, and a client of
        // another type throws ClassCastException.
        ApiProvider apiProvider = (ApiProvider) manager.getClient();
        Blocks.Completion completion = new Blocks.Completion<>(new CallbackDispatcher(27, frag), failureBlock);
        ExpertNetworkManager networkManager = (ExpertNetworkManager) apiProvider;

        // Same argument order as SignUpBlock minus the phone: name, token, platform, expiration
        // label, flag, completion, then kind 2.
        networkManager.getExecutor().b(new MessagesFetchBlock(operatorName,
                                                                  xWebToken,
                                                                  platform,
                                                                  expiration,
                                                                  sendViaAdversim,
                                                                  completion,
                                                                  2),
                                           new SpeechResponseBlock(1, completion));
    }

    /**
     * Handler for the phone-number request. The form is checked before the expert, so an empty
     * field shows a dialog even when the expert checks would fail.
     */
    public static void onSubmitClicked(WeakReference fref, View v) {
        Button button = Utilities.b(Button.class, v);
        if (button == null) {
            return;
        }

        ExpertCustomerInvitationFragment frag = (ExpertCustomerInvitationFragment) fref.get();
        if (frag == null) {
            return;
        }

        // As in onSendClicked, clearing focus stores a prefix that is still being edited, and the
        // edits are read only afterwards.
        frag.clearFocusedEdit();

        FormBindingBase binding = frag.binding;
        if (binding == null) {
            return;
        }

        String phoneNumber = HashUtils.getText(binding.firstEdit);
        String prefix = HashUtils.getText(binding.secondEdit);

        // Both the number and the prefix must be non-empty; otherwise a dialog shows the
        // placeholder text with a single OK action, and no request is made.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(prefix)) {
            String okString = frag.getString(R.string.general_ok);
            LabeledBlock action = new LabeledBlock(okString, null);
            DialogManager .enqueueDialog(frag.getString(R.string.operator_customer_invitation_phone_number_placeholder),
                                         null,
                                         null,
                                         action,
                                         null,
                                         4000,
                                         DialogManager.HIGH_PRIORITY);
            return;
        }

        ExpertCoreManager manager = ExpertCoreManager.getInstance();
        LogTagSupplier logTag = frag.getLogTag();

        Expert expert = manager.getCurrentExpert();
        if (expert == null) {
            AppLog.errorTagged(logTag, "Missing operator.");
            return;
        }

        String operatorName = expert.name;
        if (TextUtils.isEmpty(operatorName)) {
            AppLog.errorTagged(logTag, "Missing operator name.");
            return;
        }

        String xWebToken = expert.webToken;
        if (TextUtils.isEmpty(xWebToken)) {
            AppLog.errorTagged(logTag, "Missing webToken.");
            return;
        }

        String label = frag.expiration.getLabel();
        String platform = frag.platform.getValue();
        boolean sendViaAdversim = frag.visibility.isOperatorOnly();
        InviteFailureBlock failureBlock = new InviteFailureBlock(frag, logTag, 0);

        ApiProvider apiProvider = (ApiProvider) manager.getClient();

        // The prefix goes first with no separator: prefix "+44" and number "7000" give "+447000".
        String phone = prefix.concat(phoneNumber);
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new CaseBlock(8,
                                                                                       frag), failureBlock);

        ExpertNetworkManager networkManager = (ExpertNetworkManager) apiProvider;

        networkManager.getExecutor().b(new SignUpBlock(operatorName,
                                                           xWebToken,
                                                           phone,
                                                           platform,
                                                           label,
                                                           sendViaAdversim,
                                                           completion,
                                                           1),
                                           new SimpleCompletionHandler(completion, 1));
    }

    /**
     * Called for both edits on each gain and loss; hasFocus picks the edit that now has focus, or
     * null on a loss.
     */
    public static void onFocusChanged(WeakReference fref, View view, boolean hasFocus) {
        ExpertCustomerInvitationFragment frag = (ExpertCustomerInvitationFragment) fref.get();
        if (frag == null) {
            return;
        }

        EditText edit = hasFocus ? ((EditText) Utilities.b(EditText.class, view)) : null;
        EditText oldFocus = Utilities.p(frag.focusedEdit);

        // A repeated report for the edit already recorded, or a loss when nothing is recorded,
        // changes nothing.
        if (oldFocus == edit) {
            return;
        }

        // On a loss a timer starts for the edit that lost focus, and on a gain any pending timer
        // is cancelled. Android reports the old edit's loss before the new edit's gain, so moving
        // from the number field to the prefix field starts a timer and then cancels it.
        if (edit == null) {
            if (oldFocus != null) {
                WeakReference<ExpertCustomerInvitationFragment> fREf = new WeakReference<>(frag);
                // The timer is kept on the fragment so that a later gain or cancelTimer can stop
                // it.
                CountDownTimer clearTimer = Timers.b(TIMER_DELAY_MS, new ExpertCallbacks(fREf, oldFocus));
                frag.clearTimer = clearTimer;

                clearTimer.start();
            }
        } else {
            frag.cancelTimer();
        }

        // Recorded only after the timer logic, because the comparisons above need the previous
        // edit.
        frag.focusedEdit = Utilities.r(edit);
        if (edit != null) {
            // The keyboard is shown only on a gain and only while the fragment has an activity.
            Context context = frag.getActivity();
            if (context != null) {
                Object systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE);

                InputMethodManager inputMgr = Utilities.b(InputMethodManager.class, systemService);

                if (inputMgr != null) {
                    inputMgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }

        FormBindingBase binding = frag.binding;
        if (binding != null) {
            EditText secondEdit = binding.secondEdit;
            // Leaving the prefix field stores its text with kind 24, whether focus went to the
            // number field or nowhere; the number itself is never stored.
            if (oldFocus == secondEdit) {
                String prefix = HashUtils.getText(oldFocus);
                StorageManager.applyMode(new ModeAction(prefix, 24));
            }
        }
    }

    /**
     * An unchanged value returns early, so the initial spinner callback does not reach storage.
     * Otherwise the new code is passed to applyMode. The spinner is moved to match only when hasView()
     * holds and the binding exists.
     */
    public static void applyExpiration(ExpertCustomerInvitationFragment frag, TimeRange expiration) {
        if (frag.expiration == expiration) {
            return;
        }

        frag.expiration = expiration;
        StorageManager.applyMode(new ModeAction(expiration.getCode(), 23));

        if (frag.hasView()) {
            FormBindingBase binding = frag.binding;

            if (binding != null) {
                Spinner firstSpinner = binding.firstSpinner;
                firstSpinner.setSelection(expiration.ordinal());
            }
        }
    }

    /**
     * Besides storing the choice and moving the spinner, this re-applies the APP row rule from
     * onViewCreated; the rows are left alone while there is no view.
     */
    public static void applyPlatform(ExpertCustomerInvitationFragment frag, InvitationPlatform platform) {
        if (frag.platform == platform) {
            return;
        }

        frag.platform = platform;
        StorageManager.applyMode(new ModeAction(platform.getCode(), 22));

        if (frag.hasView()) {
            FormBindingBase binding = frag.binding;
            if (binding != null) {
                binding.secondSpinner.setSelection(platform.ordinal());

                int visibility = frag.platform == InvitationPlatform.APP
                                 ? View.GONE
                                 : View.VISIBLE;
                binding.topSeparator.setVisibility(visibility);
                binding.firstRow.setVisibility(visibility);
                binding.thirdRow.setVisibility(visibility);
            }
        }
    }

    /**
     * Stores the constant's key rather than its code, matching how the constructor restores
     * visibility; the view is updated only while it exists.
     */
    public static void applyVisibility(ExpertCustomerInvitationFragment frag, InvitationVisibility visibility) {
        if (frag.visibility == visibility) {
            return;
        }

        frag.visibility = visibility;
        StorageManager.applyMode(new ModeAction(visibility.getKey(), 25));

        if (frag.hasView()) {
            FormBindingBase binding = frag.binding;
            if (binding != null) {
                Spinner thirdSpinner = binding.thirdSpinner;
                thirdSpinner.setSelection(visibility.ordinal());
            }
        }
    }
}
