/*
 * Drives the expert's screens under Robolectric: each test resets the app, signs in through
 * ExpertTests.signedInExpert, puts customers in queues through queued, then taps views and polls
 * with waitFor until the expected fragment, list row or dialog appears. Every customer made is
 * kept in one list, so the @After closes each of them whatever the test's outcome. Dialog checks
 * read the latest ShadowDialog through text(), and ShadowDialog.reset before a tap makes sure the
 * dialog read came from that tap. Results between activities are handed back by the test itself
 * with receiveResult.
 */
package com.dorvano.client.layout;

import static com.dorvano.testing.AppTests.waitFor;
import static com.dorvano.testing.AppTests.withText;
import static com.dorvano.testing.ExpertTests.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.dependencies.webrtc.activities.ExpertAssistanceActivity;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivityTest;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.client.layout.fragments.expert.ExpertHomeHistoryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeKeyboardFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSignInPasswordRecoveryFragment;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Customer2;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.ExpertTests;
import com.dorvano.testing.ExpertTests.Customer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/**
 * The expert's screens against the backend stand-in: password recovery from the sign-in screen, and,
 * behind the licence check (ExpertTests), the home with the company's queue, an assistance started with
 * a queued customer from its row or by its session code on the keypad (or refused once the expert's licence
 * lapsed), the history of those assistances, and the Options, read back as saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExpertScreensTest {

    /**
     * Holds every customer made by queued, in creation order; its size also numbers the next
     * customer's name, so names stay distinct within a test.
     */
    private final List<Customer> customers = new ArrayList<>();

    /**
     * Runs before each test, so no test sees the app state, sign-in or settings left by another.
     */
    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
        // What a call asks of the user, granted (PermissionsHelper).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void customersLeave() {
        // Runs even when a test fails, so no customer's connection outlives its test.
        customers.forEach(Customer::close);
    }

    private Customer queued(String group) throws Exception {
        // The name joins the group and the current list size; for example, the first customer for
        // "g-washers" is "pw-g-washers0", and a second one for "g-ovens" is "pw-g-ovens1".
        Customer customer = new Customer("pw-" + group + customers.size());
        // Added before entering the queue, so the @After still closes it if enterQueue throws.
        customers.add(customer);
        customer.enterQueue(group);
        return customer;
    }

    /**
     * Returns null when there is no dialog yet or no view with that id, so waitFor predicates can
     * poll before any dialog shows without throwing; String.valueOf turns the CharSequence into a
     * String for equals.
     */
    private static String text(Dialog dialog, int id) {
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    @Test
    public void passwordRecoverySendsTheResetMail() throws Exception {
        ExpertSignInActivity signIn = Robolectric.buildActivity(ExpertSignInActivity.class).setup().get();
        waitFor("the sign-in form", () -> signIn.backStack.getTop() instanceof ExpertSignInFragment);
        withText(signIn.getWindow().getDecorView(), signIn.getString(R.string.operator_sign_in_forgot_password)).performClick();
        waitFor("the recovery form", () -> signIn.backStack.getTop() instanceof ExpertSignInPasswordRecoveryFragment);
        View form = signIn.backStack.getTop().requireView();

        // First submission with the e-mail field still empty, which must be refused with the
        // missing-data message.
        form.findViewById(R.id.password_recovery_submit_button).performClick();
        String missing = signIn.getString(R.string.error_general_failure_reason_missing_data);
        waitFor("the missing e-mail", () -> missing.equals(text(ShadowDialog.getLatestDialog(), android.R.id.message)));
        // Dismissed as a user would before filling in the field and submitting again.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) form.findViewById(R.id.password_recovery_email_field)).setText(ExpertTests.EMAIL);
        form.findViewById(R.id.password_recovery_submit_button).performClick();
        String sent = signIn.getString(R.string.email_alert_title);
        // The success dialog is recognised by its AppCompat alert title, not by a message view as
        // the error was.
        waitFor("the mail sent", () -> sent.equals(text(ShadowDialog.getLatestDialog(), androidx.appcompat.R.id.alertTitle)));
    }

    @Test
    public void homeListsTheQueuedCustomersWhileConnected() throws Exception {
        ExpertActivity expert = ExpertTests.signedInExpert();
        Customer ann = queued("g-washers");
        Customer bob = queued("g-ovens");

        // rowOf returns null until a customer's row is shown, so this waits until both codes have
        // rows.
        waitFor("both customers listed", () -> rowOf(expert, ann.code) != null && rowOf(expert, bob.code) != null);
        View startTab = expert.findViewById(R.id.start_tab_button);
        // The start tab's badge counts the two queued customers.
        assertTrue(withText(startTab, "2").isShown());
        // The action bar alert stays hidden while the expert is connected.
        assertFalse(expert.findViewById(R.id.action_bar_alert).isShown());
    }

    @Test
    public void theDrawersLogOutSignsTheExpertOutAndClosesTheSignInScreen() throws Exception {
        ExpertActivity expert = ExpertTests.signedInExpert();
        ExpertSignInActivity signIn = ExpertTests.signInScreen;

        CustomerActivityTest.clickDrawerEntry(expert, R.string.menu_button_operator_logout);
        // The logout entry finishes the home at once; signing out only happens in the sign-in
        // screen once it gets the result.
        assertTrue(expert.isFinishing());
        // The result goes back to the sign-in screen that opened the home, which signs out (logoff) and then closes.
        shadowOf(signIn).receiveResult(expert.getIntent(), shadowOf(expert).getResultCode(), shadowOf(expert).getResultIntent());
        waitFor("the sign-in screen closed", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Checked last, after the sign-in screen has finished, because that is where the logoff
        // happens.
        assertFalse(UserStatus.isExpertConnected());
    }

    @Test
    public void theOptionsComeBackAsSaved() throws Exception {
        ExpertActivity expert = ExpertTests.signedInExpert();
        CustomerActivityTest.clickDrawerEntry(expert, R.string.menu_button_options);
        View settings = expert.backStack.getTop().requireView();
        // Both taps go through AppTests.click; the selection only counts once Save is pressed.
        AppTests.click(settings.findViewById(R.id.privacy_allowed_button));
        AppTests.click(settings.findViewById(R.id.save_button));

        // Opening Options again builds a new fragment, so a checked button here comes from the
        // saved setting, not from the view tapped before.
        CustomerActivityTest.clickDrawerEntry(expert, R.string.menu_button_options);
        assertTrue(((RadioButton) expert.backStack.getTop().requireView().findViewById(R.id.privacy_allowed_button)).isChecked());
    }

    @Test
    public void anAssistanceTheCustomerDeclinesShowsWhy() throws Exception {
        ExpertActivity expert = ExpertTests.signedInExpert();
        Customer ann = queued("g-washers");
        waitFor("the customer listed", () -> rowOf(expert, ann.code) != null);
        // Cleared so the awaited dialog can only be one shown after this tap.
        ShadowDialog.reset();

        rowOf(expert, ann.code).findViewById(R.id.connect_button).performClick();
        // await blocks until the customer hears the event and returns its payload, whose
        // operatorName is the signed-in expert's name.
        assertEquals("Erin Expert", ann.await("assistance_start_requested").getString("operatorName"));
        // The customer declines, which the expert's screen must show as the denied reason.
        ann.emit("ackdenysession", new JSONObject().put("operatorName", "Erin Expert"));
        String denied = expert.getString(R.string.error_acd_start_session_failure_reason_denied);
        waitFor("the refusal", () -> denied.equals(text(ShadowDialog.getLatestDialog(), android.R.id.message)));
    }

    @Test
    public void anAssistanceStartedAfterTheLicenceLapsedShowsTheRefusal() throws Exception {
        ExpertActivity expert = ExpertTests.signedInExpert();
        Customer ann = queued("g-washers");
        waitFor("the customer listed", () -> rowOf(expert, ann.code) != null);
        // The licence is withdrawn only after the row is listed, so the home already offers the
        // connect button.
        BackendServer.withdrawLicence(ExpertTests.EMAIL);
        ShadowDialog.reset();

        rowOf(expert, ann.code).findViewById(R.id.connect_button).performClick();
        String refused = expert.getString(R.string.error_acd_start_session_failure_reason_nolicense);
        waitFor("the refusal", () -> refused.equals(text(ShadowDialog.getLatestDialog(), android.R.id.message)));
        // The refusal comes before any start request reaches the customer.
        assertFalse(ann.heard.containsKey("assistance_start_requested"));
        // Closed as a user does: the app shows one dialog at a time.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void historyListsTheCustomerOfAnAcceptedAssistance() throws Exception {
        ExpertActivity expert = ExpertTests.signedInExpert();
        Customer bob = queued("g-ovens");
        waitFor("the customer listed", () -> rowOf(expert, bob.code) != null);

        rowOf(expert, bob.code).findViewById(R.id.connect_button).performClick();
        bob.await("assistance_start_requested");
        // The customer accepts, which makes the expert's app start the call screen.
        bob.emit("ackstartsession", new JSONObject().put("arcoresupported", false).put("operatorName", "Erin Expert"));
        Intent[] call = new Intent[1];
        // The one-slot array lets the lambda keep the intent it took, because
        // getNextStartedActivity removes it from the queue.
        waitFor("the call screen", () -> (call[0] = shadowOf(expert).getNextStartedActivity()) != null);
        assertEquals(ExpertAssistanceActivity.class.getName(), call[0].getComponent().getClassName());

        ShadowDialog.reset();
        // The other actions menu opens as an AlertDialog whose list holds the home's extra
        // entries.
        expert.findViewById(R.id.other_actions).performClick();
        waitFor("the other actions", () -> ShadowDialog.getLatestDialog() != null);
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 1 of that list opens the history, as the next wait confirms.
        shadowOf(actions).performItemClick(1);
        waitFor("the history", () -> expert.backStack.getTop() instanceof ExpertHomeHistoryFragment);
        // The history shows a session code in the form that Customer2.formatCode gives it, so the
        // search uses that form.
        String code = Customer2.formatCode(bob.code);
        waitFor("the customer's code", () -> withText(expert.findViewById(R.id.list_recent_session_codes), code) != null);
    }

    @Test
    public void aSessionCodeTypedOnTheKeypadStartsTheAssistance() throws Exception {
        ExpertActivity expert = ExpertTests.signedInExpert();
        Customer ann = queued("g-washers");
        View keypadImage = expert.findViewById(R.id.expert_home_fragment_binding_1);
        // The keypad image must be laid out with a non-zero size before the tap is meaningful.
        assertTrue(keypadImage.getWidth() > 0 && keypadImage.getHeight() > 0);

        keypadImage.performClick();
        waitFor("the keypad", () -> expert.backStack.getTop() instanceof ExpertHomeKeyboardFragment);
        View keypad = expert.backStack.getTop().requireView();
        // Each digit of the customer's code is typed by tapping the keypad button whose text is
        // that digit.
        for (char digit : ann.code.toCharArray()) {
            withText(keypad, String.valueOf(digit)).performClick();
        }
        // The start button is found by the same text as the voice command that starts an
        // assistance.
        withText(keypad, expert.getString(R.string.voice_command_assistance_start)).performClick();
        assertEquals("Erin Expert", ann.await("assistance_start_requested").getString("operatorName"));
    }
}
