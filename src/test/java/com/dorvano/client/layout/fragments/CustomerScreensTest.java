package com.dorvano.client.layout.fragments;

import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.FileProvider;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.customer.AssistanceFeedbackFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailCheckFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailValidationFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpFragment;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageState2;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.PersistentStorage;
import com.dorvano.testing.AppTests;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The customer's screens, driven through their own views from the launcher activity, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {

    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
    }

    /** A member signed in here is not kept for the next test (a member's restart is not a guest's). */
    @After
    public void forgetTheCustomer() {
        PersistentStorage.putValue(null, "default_customer");
    }

    private static CustomerActivity launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
        waitFor("the customer home", () -> top(activity) instanceof CustomerHomeFragment);
        return activity;
    }

    private static Fragment top(CustomerActivity activity) {
        runTasks();
        return activity.backStack.getTop();
    }

    private static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        runTasks();
    }

    /** Lays the list out and gives its first row that reacts to a click, if any. */
    private static View firstClickableRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).hasOnClickListeners()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the company screen and searches the company by name; gives the result list. */
    private static RecyclerView searchDemoCompany(CustomerActivity activity) throws InterruptedException {
        click(activity.findViewById(R.id.company_selection_button));
        Fragment selection = top(activity);
        assertTrue(selection instanceof CustomerCompanySelectionFragment);

        EditText field = selection.requireView().findViewById(R.id.search_field);
        field.setText("demo");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = selection.requireView().findViewById(R.id.list_view);
        waitFor("the search result", () -> firstClickableRow(list) != null);
        return list;
    }

    /** Searches the company by name on its screen and picks it, as a customer does. */
    private static void selectDemoCompany(CustomerActivity activity) throws InterruptedException {
        RecyclerView list = searchDemoCompany(activity);
        click(firstClickableRow(list));
        waitFor("the home of the picked company", () -> top(activity) instanceof CustomerHomeFragment);
        assertEquals("DEMO", PersistenceHelper.getDefaultCompanyCode());
    }

    /** On a phone's screen, where the home's areas have room for their texts. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aCompanyFoundByNameBecomesTheCustomersCompany() throws Exception {
        CustomerActivity activity = launch();
        selectDemoCompany(activity);
        // The home's texts show the lines that fit the room they are given.
        View home = top(activity).requireView();
        waitFor("the home's texts", () -> home.findViewById(R.id.row_include).findViewById(R.id.text).getHeight() > 0
                && home.findViewById(R.id.fields_include).findViewById(R.id.text).getHeight() > 0);
    }

    @Test
    public void aStarredCompanyIsListedInTheFavourites() throws Exception {
        CustomerActivity activity = launch();
        RecyclerView list = searchDemoCompany(activity);
        ImageView star = firstClickableRow(list).findViewById(R.id.favorite_button);
        assertNotNull(star.getDrawable());
        assertNotNull(star.getBackground());
        click(star);
        // The bar's menu offers the favourites, in a light text on the dark bar.
        TextView menuItem = (TextView) ((ActionMenuView) find(activity.findViewById(R.id.topBar), ActionMenuView.class)).getChildAt(0);
        assertTrue(Color.luminance(menuItem.getCurrentTextColor()) > 0.5f);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favourite_off));
        waitFor("the company among the favourites", () -> {
            View row = firstClickableRow(list);
            return row != null && ((TextView) row.findViewById(R.id.name_label)).getText().toString().startsWith("Demo");
        });
    }

    @Test
    public void pickingAQueueGroupEntersTheQueue() throws Exception {
        CustomerActivity activity = launch();
        selectDemoCompany(activity);

        click(activity.findViewById(R.id.queue_button));
        Fragment queues = top(activity);
        assertTrue(queues instanceof CustomerQueueSelectionFragment);
        RecyclerView list = queues.requireView().findViewById(R.id.list_view);
        // The screen fetches the company's queue lists on its refresh timer.
        waitFor("the queue groups", () -> firstClickableRow(list) != null);

        // Several groups fit the screen: a row is as high as its content.
        assertTrue(firstClickableRow(list).getHeight() < 300);
        click(firstClickableRow(list));
        waitFor("the waiting screen", () -> top(activity) instanceof CustomerAssistanceQueueFragment);
    }

    /** The room's stored message of the given text, or null. */
    private static ChatRoomMessage listed(CustomerChatRoomFragment room, String text) {
        ChatRoomMessage[] found = {null};
        room.withMessages(messages -> {
            for (Object message : (List) messages) {
                if (text.equals(((ChatRoomMessage) message).getText())) {
                    found[0] = (ChatRoomMessage) message;
                }
            }
        });
        return found[0];
    }

    @Test
    public void aTypedChatMessageIsSentAndListed() throws Exception {
        CustomerActivity activity = launch();
        selectDemoCompany(activity);

        click(activity.findViewById(R.id.chat_button));
        CustomerChatRoomFragment room = (CustomerChatRoomFragment) top(activity);
        // The composer's buttons and the top bar show something.
        for (int id : new int[] {R.id.send_file_button, R.id.send_image_button, R.id.send_text_button, R.id.top_bar_left, R.id.top_bar_right}) {
            assertNotNull(((ImageButton) activity.findViewById(id)).getDrawable());
        }
        assertTrue(((TextView) activity.findViewById(R.id.top_bar_title)).getText().length() > 0);
        String text = "Hello " + System.nanoTime();
        EditText field = room.requireView().findViewById(R.id.text_field);
        field.setText(text);
        click(room.requireView().findViewById(R.id.send_text_button));
        assertEquals("", field.getText().toString());

        // The app keeps the message in its store until the server has taken it (state SERVER).
        waitFor("the message taken by the server", () -> {
            for (ChatRoomMessage stored : ChatRoomsStore.queryMessages(null, 0, false, false, false)) {
                if (text.equals(stored.getText())) {
                    return stored.getPriority() == MessageState2.SERVER;
                }
            }
            return false;
        });
        // The open room lists it.
        waitFor("the sent message in the room", () -> listed(room, text) != null);
        assertTrue(((RecyclerView) room.requireView().findViewById(R.id.recycler_view)).getHeight() > 0);
    }

    @Test
    public void aPickedFileIsSentInTheChat() throws Exception {
        CustomerActivity activity = launch();
        selectDemoCompany(activity);
        click(activity.findViewById(R.id.chat_button));
        CustomerChatRoomFragment room = (CustomerChatRoomFragment) top(activity);

        click(room.requireView().findViewById(R.id.send_file_button));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The customer picks a document (the picker hands back a content URI).
        String name = "report-" + System.nanoTime() + ".txt";
        File file = new File(activity.getExternalFilesDir("Pictures"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("the report".getBytes());
        }
        Uri uri = FileProvider.getUriForFile(activity, "com.dorvano.client.glasses.providers.fileprovider", file);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The server keeps the upload and the room lists its message.
        waitFor("the file message in the room", () -> {
            ChatRoomMessage[] found = {null};
            room.withMessages(messages -> {
                for (Object message : (List) messages) {
                    String listedText = ((ChatRoomMessage) message).getText();
                    if (listedText != null && listedText.startsWith(name)) {
                        found[0] = (ChatRoomMessage) message;
                    }
                }
            });
            return found[0] != null;
        });
    }

    @Test
    public void theHomeShowsTheCustomersCodeAndSharesIt() throws Exception {
        CustomerActivity activity = launch();
        waitFor("the customer's account", () -> PersistenceHelper.getDefaultCustomer() != null);
        String code = Customer2.formatCode(PersistenceHelper.getDefaultCustomer().code);
        View home = top(activity).requireView();
        waitFor("the code on the home", () -> code.equals(((TextView) home.findViewById(R.id.code)).getText().toString()));

        click(home.findViewById(R.id.code_container));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void aFeedbackRatingIsSentAndTheFeedbackScreenLeft() throws Exception {
        CustomerActivity activity = launch();
        Fragment feedback = (Fragment) activity.getFragments().backFragment.get();
        assertTrue(feedback instanceof AssistanceFeedbackFragment);
        activity.backStack.push(feedback);
        assertTrue(top(activity) instanceof AssistanceFeedbackFragment);

        click(feedback.requireView().findViewById(R.id.good_button));
        waitFor("the screen before the feedback", () -> top(activity) instanceof CustomerHomeFragment);
    }

    /** The first view of the class under root (depth-first), or null. */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog on screen, if any. */
    private static Dialog shownDialog() {
        runTasks();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** From the home: the account row, a new account in its list, then the e-mail choice. */
    private static Fragment openEmailSignIn(CustomerActivity activity) {
        click(activity.findViewById(R.id.list_item));
        assertTrue(top(activity) instanceof CustomerIdentitySelectionFragment);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_account));
        runTasks();
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);
        click(activity.findViewById(R.id.email_button));
        Fragment signIn = top(activity);
        assertTrue(signIn instanceof CustomerSignInEmailFragment);
        return signIn;
    }

    private static void signIn(CustomerActivity activity, Fragment signIn, String email, String password) {
        ((EditText) signIn.requireView().findViewById(R.id.email_field)).setText(email);
        ((EditText) signIn.requireView().findViewById(R.id.password_field)).setText(password);
        click(signIn.requireView().findViewById(R.id.sign_in_button));
    }

    @Test
    public void aWrongPasswordShowsTheWrongCredentialsError() throws Exception {
        CustomerActivity activity = launch();
        Fragment signIn = openEmailSignIn(activity);
        View view = signIn.requireView();
        assertTrue(((TextView) view.findViewById(R.id.title_label)).getText().length() > 0);
        assertTrue(((TextView) view.findViewById(R.id.retrieve_password_button)).getText().length() > 0);
        // The button shows its own background, with no theme tint over it.
        assertEquals(null, view.findViewById(R.id.sign_in_button).getBackgroundTintList());

        signIn(activity, signIn, "nobody" + System.nanoTime() + "@test.example", "wrong");
        waitFor("the sign-in error", () -> shownDialog() != null);
        TextView message = shownDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_login_operator_failure_reason_wrong_password), message.getText().toString());
    }

    @Test
    public void anAccountSignedUpByEmailSignsIn() throws Exception {
        CustomerActivity activity = launch();
        click(openEmailSignIn(activity).requireView().findViewById(R.id.retrieve_password_button));
        Fragment check = top(activity);
        assertTrue(check instanceof CustomerSignUpEmailCheckFragment);

        // Without an e-mail the check stops with the missing-data alert.
        click(check.requireView().findViewById(R.id.check_button));
        assertTrue(top(activity) instanceof CustomerSignUpEmailCheckFragment);
        shownDialog().dismiss();

        String email = "erin" + System.nanoTime() + "@test.example";
        ((EditText) check.requireView().findViewById(R.id.email_field)).setText(email);
        click(check.requireView().findViewById(R.id.check_button));
        Fragment form = top(activity);
        assertTrue(form instanceof CustomerSignUpFragment);
        ((EditText) form.requireView().findViewById(R.id.first_name_field)).setText("Erin");
        ((EditText) form.requireView().findViewById(R.id.last_name_field)).setText("Secret-7");
        click(form.requireView().findViewById(R.id.forward_button));
        waitFor("the e-mail validation screen", () -> top(activity) instanceof CustomerSignUpEmailValidationFragment);

        // Back to the sign-in choice, and in with the new account.
        waitFor("the sign-in choice", () -> {
            activity.onBackPressed();
            return top(activity) instanceof CustomerSignInModeFragment || top(activity) instanceof CustomerHomeFragment;
        });
        Fragment signIn;
        if (top(activity) instanceof CustomerHomeFragment) {
            signIn = openEmailSignIn(activity);
        } else {
            click(activity.findViewById(R.id.email_button));
            signIn = top(activity);
        }
        signIn(activity, signIn, email, "Secret-7");
        waitFor("the signed-in home", () -> !activity.isGuestMode() && top(activity) instanceof CustomerHomeFragment);

        // The account row lists the identity.
        click(activity.findViewById(R.id.list_item));
        RecyclerView identities = top(activity).requireView().findViewById(R.id.list_view);
        waitFor("the identity in the list", () -> identities.getAdapter() != null && identities.getAdapter().getItemCount() > 0);
    }
}
