package com.dorvano.roots;

import app.callbacks.AppLog;
import androidx.activity.OnBackPressedCallback;

public class BackPressCallback extends OnBackPressedCallback
{
    final BaseActivity activity;

    public BackPressCallback(BaseActivity activity)
    {
        // Enabled from the start.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed()
    {
        AppLog.debugTagged(activity, "Back button pressed.");
        // A VoIP call activity ignores the back button.
        if (!activity.isVoipCallActivity())
        {
            navigateBack();
        }
    }

    /**
     * Skips the VoIP check, so the call screen can still be left programmatically.
     */
    public void goBack()
    {
        navigateBack();
    }

    // Disables this callback while the activity handles the back press, so it is not invoked again.
    public final void navigateBack()
    {
        setEnabled(false);
        activity.simulateBackPress(true);
        setEnabled(true);
    }
}
