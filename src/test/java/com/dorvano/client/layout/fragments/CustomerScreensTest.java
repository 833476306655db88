package com.dorvano.client.layout.fragments;

import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.CustomerNetworkManager;

import com.dorvano.client.core.CompositeCallback;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.customer.AssistanceFeedbackFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageState2;
import com.dorvano.data.Customer2;
import com.dorvano.network.Outcome;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.PersistentStorage;
import com.dorvano.testing.AppTests;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Searches the company by name on its screen and picks it, as a customer does. */
    private static void selectDemoCompany(CustomerActivity activity) throws InterruptedException {
        click(activity.findViewById(R.id.company_selection_button));
        Fragment selection = top(activity);
        assertTrue(selection instanceof CustomerCompanySelectionFragment);

        EditText field = selection.requireView().findViewById(R.id.search_field);
        field.setText("demo");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = selection.requireView().findViewById(R.id.list_view);
        waitFor("the search result", () -> firstClickableRow(list) != null);

        click(firstClickableRow(list));
        waitFor("the home of the picked company", () -> top(activity) instanceof CustomerHomeFragment);
        assertEquals("DEMO", PersistenceHelper.getDefaultCompanyCode());
    }

    @Test
    public void aCompanyFoundByNameBecomesTheCustomersCompany() throws Exception {
        selectDemoCompany(launch());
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
        // The room lists its stored messages when it is opened again.
        activity.simulateBackPress(false);
        assertTrue(top(activity) instanceof CustomerHomeFragment);
        click(activity.findViewById(R.id.chat_button));
        waitFor("the sent message in the room", () -> listed((CustomerChatRoomFragment) top(activity), text) != null);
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

    @Test
    public void signingInByEmailLeavesTheGuestMode() throws Exception {
        CustomerActivity activity = launch();
        assertTrue(activity.isGuestMode());
        // The account exists on the server, made by the app's own sign-up request.
        String email = "dana" + System.nanoTime() + "@test.example";
        CustomerNetworkManager manager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
        Outcome signUp = new Outcome();
        manager.createSocketHandler().sendRequestWithOptions(SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL,
                new CompositeCallback(false, "Dana", email, "Test", "pw-9"), Boolean.class, null, signUp.completion());
        waitFor("the sign-up", () -> signUp.done);
        assertEquals(Boolean.TRUE, signUp.result);

        activity.showSignInMode();
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);
        click(activity.findViewById(R.id.email_button));
        Fragment signIn = top(activity);
        assertTrue(signIn instanceof CustomerSignInEmailFragment);
        ((EditText) signIn.requireView().findViewById(R.id.email_field)).setText(email);
        ((EditText) signIn.requireView().findViewById(R.id.password_field)).setText("pw-9");
        click(signIn.requireView().findViewById(R.id.sign_in_button));

        waitFor("the signed-in home", () -> !activity.isGuestMode() && top(activity) instanceof CustomerHomeFragment);
    }
}
