/*
 * Drives the expert sign-in screen and the customer's settings screen under Robolectric against
 * the backend server, with each test starting from AppTests' fresh app state. The sign-in test
 * fills the form, clicks, then polls until the latest dialog's message equals the licence refusal.
 * The settings test opens settings through the drawer twice: first it saves an unreachable host
 * and checks that nothing else changed, then it saves a reachable one and checks that a new
 * session begins. dialogText is how both tests read whatever dialog Robolectric showed last.
 */
package com.dorvano.client.layout;

import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.CustomerActivityTest;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.testing.AppTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The common screens against the backend stand-in: expert sign-in (refused for its licence) and the
 * settings screen (server host).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CommonScreensTest {

    @Before
    public void freshApp() throws Exception {
        // Runs before each test, so no test sees the stored settings, signed-in user or dialogs
        // left by another.
        AppTests.freshApp();
    }

    /**
     * Returns null when no dialog has been shown yet or the dialog has no android.R.id.message
     * view, so the polling lambdas can call equals on the expected string without throwing before
     * the dialog appears.
     */
    private static String dialogText(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    @Test
    public void expertSignInShowsTheLicenceRefusal() throws Exception {
        // setup() takes the activity through create, start and resume, so its first fragment
        // transaction is already under way.
        ExpertSignInActivity activity = Robolectric.buildActivity(ExpertSignInActivity.class).setup().get();
        // The form fragment reaches the back stack's top only after queued work runs, so the test
        // polls before reading its fields.
        waitFor("the sign-in form", () -> activity.backStack.getTop() instanceof ExpertSignInFragment);
        Fragment form = activity.backStack.getTop();
        ((EditText) form.requireView().findViewById(R.id.email_field)).setText("expert@demo.example");
        ((EditText) form.requireView().findViewById(R.id.password_field)).setText("expert-pass");
        // performClick returns true only when a click listener is attached, so this also checks
        // that the button is wired.
        assertTrue(form.requireView().findViewById(R.id.sign_in_button).performClick());

        String refusal = activity.getString(R.string.error_login_operator_failure_reason_no_license);
        // Only an exact match ends the wait, so any other dialog text, such as a connection error,
        // leaves it waiting until it fails.
        waitFor("the licence refusal", () -> refusal.equals(dialogText(ShadowDialog.getLatestDialog())));
        // The refusal is not a connection problem: no banner says so.
        ShadowDialog.getLatestDialog().dismiss();
        // Lets the work queued by the dismissal run first, so a banner shown in reaction would
        // already be visible when checked.
        AppTests.runTasks();
        assertFalse(activity.findViewById(R.id.action_bar_alert).isShown());
    }

    /** The drawer's options entry: the settings screen. */
    private static SettingsFragment openSettings(CustomerActivity activity) throws InterruptedException {
        // The cast in the next line expects the drawer click to leave a SettingsFragment on top;
        // any other fragment there throws ClassCastException.
        CustomerActivityTest.clickDrawerEntry(activity, R.string.menu_button_options);
        return (SettingsFragment) activity.backStack.getTop();
    }

    @Test
    public void settingsStoreTheOptionsAndAHostThatAnswers() throws Exception {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        waitFor("the customer home", () -> activity.backStack.getTop() instanceof CustomerHomeFragment);
        // The guest's code is kept so that, after the refused host, the test can show that the
        // same guest session survived.
        String guest = PersistenceHelper.getDefaultCustomer().code;

        // Privacy denied with a mistyped host: the host is refused, the option kept, the guest still signed in.
        SettingsFragment settings = openSettings(activity);
        // The save button shows its own background, with no theme tint over it.
        assertEquals(null, settings.requireView().findViewById(R.id.save_button).getBackgroundTintList());
        // Privacy-denied is chosen in the same save as the bad host, which shows below that the
        // option is stored even though the host is refused.
        AppTests.click(settings.requireView().findViewById(R.id.privacy_denied_button));
        ((EditText) settings.requireView().findViewById(R.id.server_host_field)).setText("nowhere.invalid");
        AppTests.click(settings.requireView().findViewById(R.id.save_button));
        String refusal = activity.getString(R.string.error_network_server_host_failure_reason_not_validated);
        waitFor("the host refused", () -> refusal.equals(dialogText(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().dismiss();
        // A refused host must not end the session: the customer is still connected and the default
        // customer is unchanged.
        assertTrue(UserStatus.isCustomerConnected());
        assertEquals(guest, PersistenceHelper.getDefaultCustomer().code);
        // Back leaves settings, and opening them again builds a new SettingsFragment, so the
        // checked button must come from stored state, not the old view.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settings = openSettings(activity);
        assertTrue(((RadioButton) settings.requireView().findViewById(R.id.privacy_denied_button)).isChecked());

        // The configured host (the stand-in) validates the new one, its loopback address a second name for
        // it: stored, and a new session starts at the sign-in choice.
        ((EditText) settings.requireView().findViewById(R.id.server_host_field)).setText("127.0.0.1");
        AppTests.click(settings.requireView().findViewById(R.id.save_button));
        // Both conditions are needed: the sign-in choice on top and no default customer together
        // show that the guest session was dropped.
        waitFor("the new session", () -> activity.backStack.getTop() instanceof CustomerSignInModeFragment
                && PersistenceHelper.getDefaultCustomer() == null);
        // The stored value is the string exactly as typed, under the key settings.server_host.
        assertEquals("127.0.0.1", StorageManager.getString("settings.server_host"));
    }
}
