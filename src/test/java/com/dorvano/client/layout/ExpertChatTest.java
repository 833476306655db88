/*
 * Exercises the expert's chat screens end to end. Before each test, the app is reset, storage
 * reading is granted and an expert is signed in; each test then drives ExpertActivity through
 * clicks while customers and a second expert act through their own sockets on the backend server.
 * The Steps helpers find shown views by exact text, click the nearest clickable ancestor and then
 * run queued tasks, capture the dialog a click opens, and bring a message list's newest rows into
 * layout. The other-side helpers open sockets, register them in others and wait on every request
 * through an Outcome. Only sockets registered in others are closed after a test.
 */
package com.dorvano.client.layout;

import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.responses.SignInResult;

import com.dorvano.client.core.CompositeCallback;
import com.dorvano.client.dependencies.webrtc.RequestPayload;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivityTest;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.client.layout.fragments.ExpertChatRoomTranslationSettingsActivity;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.network.Outcome;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.CustomerSocketController;
import com.dorvano.network.socket.ExpertSocketController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.ExpertTests;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * The expert's chats from ExpertActivity, entered behind the licence check: the customers' chat
 * rooms, their translation settings, the experts' channels and the customer invitation, against
 * the backend stand-in. Customers and other experts are sockets of the test, made with the app's
 * own socket classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExpertChatTest {

    /**
     * The signed-in activity the tests drive; a test that signs out and back in replaces it with
     * the new instance.
     */
    private ExpertActivity expert;
    /** The sockets of the customers and experts of a test, closed after it. */
    private final List<AbstractSocketController> others = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        AppTests.freshApp();
        // Granted before, as a user does on the first chat room opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        expert = ExpertTests.signedInExpert();
    }

    @After
    public void closeOthers() {
        // Each socket is closed with a null callback, so how the close ends is not checked.
        for (AbstractSocketController socket : others) {
            socket.close(null);
        }
    }

    @Test
    public void chatRoomShowsTheCustomersMessagesAndSendsTheExpertsReplies() throws Exception {
        // Each call signs up a new account, because customer() builds its email from the name plus
        // System.nanoTime(), so repeated names never collide.
        SocketEmitter ann = customer("Ann");
        // The message is acknowledged before the expert opens the tab, so Ann's room already
        // exists when the list loads.
        say(ann, "My washer leaks");

        click(expert.findViewById(R.id.users_tab_button));
        View rooms = expert.findViewById(R.id.fragment_container);
        // The white screen covers the list while the rooms load, then goes.
        assertEquals(View.VISIBLE, expert.findViewById(R.id.white_screen_operator).getVisibility());
        // Both conditions are waited for, because isShown only checks the visibility of the view
        // and its ancestors: text covered by the white screen still counts as shown.
        waitFor("Ann's room", () -> shows(rooms, "Ann Test") && !expert.findViewById(R.id.white_screen_operator).isShown());
        assertTrue(shows(rooms, "My washer leaks"));

        click(withText(rooms, "Ann Test"));
        // The room has opened once its composer (text_field) exists and the list, scrolled to its
        // end, shows Ann's message.
        waitFor("the room's messages", () -> expert.findViewById(R.id.text_field) != null && shows(latest(), "My washer leaks"));
        EditText composer = expert.findViewById(R.id.text_field);
        // A line typed with its return is sent.
        composer.setText("Which model is it?\n");
        // The trailing newline in setText is what sends the line; nothing else is clicked.
        waitFor("the first reply", () -> shows(latest(), "Which model is it?"));
        composer.setText("Is the door closed?\n");
        waitFor("the second reply", () -> shows(latest(), "Is the door closed?"));
        say(ann, "A W-200, door closed");
        waitFor("Ann's answer", () -> shows(latest(), "A W-200, door closed"));

        // Each message shows its time once (author_label, the row binding's subtitle); the room's own buttons (start an
        // assistance, translation) show.
        View row = withText(latest(), "A W-200, door closed");
        // Climbs from the text view to the RecyclerView's direct child, the whole message row, so
        // the count below covers every view of that row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // One shown author_label in the row means the time appears once, not also in a second
        // label.
        assertEquals(1, shown(row, author -> author.getId() == R.id.author_label));
        for (int button : new int[] {R.id.start_assistance_button, R.id.translation_settings_button}) {
            // Each button must be shown and have a drawable; a shown button with no icon fails.
            assertTrue(expert.findViewById(button).isShown() && ((ImageView) expert.findViewById(button)).getDrawable() != null);
        }
    }

    @Test
    public void translationSettingsAreLoadedAndSaved() throws Exception {
        say(customer("Bea"), "Bonjour");
        // Bea's message makes sure her room exists before openTranslationSettings looks for it by
        // name.
        ExpertChatRoomTranslationSettingsActivity settings = openTranslationSettings("Bea Test");
        View screen = settings.getWindow().getDecorView();
        // Translation is off: the languages wait for the switch.
        assertTrue(shows(screen, "Translate messages"));
        // Turns on the switch row; pick would then open the language lists.
        click(withText(screen, "Translate messages"));
        pick(screen, "Company language", "English");
        pick(screen, "Customer language", "French");
        click(settings.findViewById(R.id.action_save_translation));
        // The settings screen finishes once the save is done, so isFinishing marks the end of the
        // save.
        waitFor("the saved settings", settings::isFinishing);

        // Opened again, the screen loads what was saved.
        settings = openTranslationSettings("Bea Test");
        // A new activity instance is built from a new intent, so the languages shown can only come
        // from what that instance loaded.
        View reopened = settings.getWindow().getDecorView();
        assertTrue(shows(reopened, "English"));
        assertTrue(shows(reopened, "French"));
    }

    /**
     * The taller screen gives the lists room for more rows, which the position checks below rely
     * on.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void privateChannelsAreCreatedAndHoldMessagesAPictureAndInvitedExperts() throws Exception {
        click(expert.findViewById(R.id.operators_tab_button));
        waitFor("the channels", () -> shows(content(), "Private channels"));
        // Each section offers its own kind of channel.
        assertTrue(shows(content(), "New public channel"));
        // Sam Second is selected while the channel is created, so Sam is already a member when he
        // writes in it.
        createPrivateChannel("Washers team", "Sam Second");

        // Channels use text_view as their composer and a send button, unlike the rooms' text_field
        // sent on return.
        EditText message = expert.findViewById(R.id.text_view);
        message.setText("Parts arrive Monday");
        click(expert.findViewById(R.id.send_button));
        waitFor("the first message", () -> shows(latest(), "Parts arrive Monday"));
        message.setText("Who takes the call?");
        click(expert.findViewById(R.id.send_button));
        waitFor("the second message", () -> shows(latest(), "Who takes the call?"));
        // Two more one right after the other, Sam writing meanwhile: all show once, in order, and stay.
        SocketEmitter sam = otherExpert("second@demo.example", "second-pass");
        Outcome joined = new Outcome();
        // The lambda fills the request with its msgid; the first joined channel is taken as the
        // one just created for Sam.
        sam.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS, (messageId, json) -> json.put("msgid", messageId),
                ChatChannel[].class, null, joined.completion());
        joined.await();
        message.setText("Seals are short");
        click(expert.findViewById(R.id.send_button));
        // Sam's post goes out between the expert's two sends, so the check covers messages from
        // both sides interleaving.
        post(sam, ((ChatChannel[]) joined.result)[0].getChannelId(), "I bring mine", null);
        message.setText("Bring them along");
        click(expert.findViewById(R.id.send_button));
        String[] texts = {"Seals are short", "I bring mine", "Bring them along"};
        waitFor("the texts and Sam's", () -> shows(latest(), texts[0]) && shows(latest(), texts[1]) && shows(latest(), texts[2]));
        // After all three texts show, tasks keep running for about two seconds (40 rounds of 50
        // ms), so a late duplicate or reordering would appear before the checks.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            runTasks();
        }
        // above starts at {0, 0}; each text's y must exceed the previous one's, e.g. 120, 180, 240
        // passes, while a duplicate makes times return 2.
        int[] above = new int[2];
        for (String text : texts) {
            assertEquals(text, 1, times(latest(), text));
            int[] at = new int[2];
            withText(latest(), text).getLocationOnScreen(at);
            assertTrue(text, above[1] < at[1]);
            above = at;
        }

        // A picture picked in the gallery is sent as an image message.
        click(expert.findViewById(R.id.upload_button));
        // Robolectric records the picker instead of opening it; the test answers it with a file
        // URI, as the gallery would.
        ShadowActivity.IntentForResult picker = shadowOf(expert).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(expert).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Waits until the newest image cell shows a drawable, meaning the picture was sent and
        // shown.
        waitFor("the picture sent", () -> {
            ImageView picture = latest().findViewById(R.id.cell_image_view);
            return picture != null && picture.isShown() && picture.getDrawable() != null;
        });

        // A second channel, then an expert invited from its info screen.
        expert.onBackPressed();
        // Back from the channel returns to the list, where Washers team must still be listed.
        waitFor("the channels", () -> shows(content(), "Washers team"));
        createPrivateChannel("Ovens team");
        // Opens the new channel's info screen, which has the Add expert entry.
        click(expert.findViewById(R.id.info_top_right_button));
        waitFor("the channel's info", () -> shows(content(), "Add expert"));
        click(withText(content(), "Add expert"));
        waitFor("the company's experts", () -> shows(content(), "Sam Second"));
        click(withText(content(), "Sam Second"));
        // tvNext confirms the chosen experts and sends the invitation.
        click(expert.findViewById(R.id.tvNext));
        // Back in the channel once invited; its info lists Sam.
        waitFor("the channel", () -> expert.findViewById(R.id.send_button) != null);
        click(expert.findViewById(R.id.info_top_right_button));
        waitFor("Sam in the channel", () -> shows(content(), "Sam Second") && shows(content(), "Add expert"));

        // Sam invites the expert to a channel of his own: the expert's channel list shows it as it comes.
        expert.onBackPressed();
        // Two backs are needed: one leaves the info screen, the other the channel.
        expert.onBackPressed();
        waitFor("the channels", () -> shows(content(), "Ovens team"));
        Outcome created = new Outcome();
        // Sam creates the channel on his own socket; the reply is kept in created for its id.
        sam.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_CREATE, new PayloadTask("Dryers team", new ArrayList<>(), false, 4),
                Object.class, null, created.completion());
        created.await();
        Outcome invited = new Outcome();
        // The invitation names the channel from the creation reply and lists the signed-in
        // expert's email as the one operator.
        sam.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_INVITE, (messageId, json) -> json.put("msgid", messageId)
                .put("channelid", ((ChatChannelCreatedData) created.result).getChannel().getChannelId())
                .put("operators", new org.json.JSONArray().put(ExpertTests.EMAIL)), Object.class, null, invited.completion());
        invited.await();
        // The expert does nothing here, so the list can only change through a message from the
        // server.
        waitFor("the channel Sam invited to", () -> shows(content(), "Dryers team"));
    }

    @Test
    public void aPublicChannelIsJoinedAndItsMessagesArrive() throws Exception {
        // Sam signs in on the test's own socket and is registered for closing.
        SocketEmitter sam = otherExpert("second@demo.example", "second-pass");
        Outcome created = new Outcome();
        sam.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_CREATE, new PayloadTask("Spare parts", new ArrayList<>(), true, 4),
                Object.class, null, created.completion());
        created.await();
        // The id from the creation reply is used by the posts and the server-side membership
        // checks.
        String channelId = ((ChatChannelCreatedData) created.result).getChannel().getChannelId();
        // Written before the expert joins: the phone does not hold it, the channel's screen fetches it.
        post(sam, channelId, "Use the 40 degree program", "2026-12-15T08:00:00+0000");

        click(expert.findViewById(R.id.operators_tab_button));
        waitFor("the channels", () -> shows(content(), "New public channel"));
        click(withText(content(), "New public channel"));
        waitFor("the public channels", () -> shows(content(), "Spare parts"));
        // The dialog's positive button joins the channel.
        dialogOf(withText(content(), "Spare parts")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Private channels header together with the channel shows that the list screen is back
        // with the channel joined.
        waitFor("the joined channel listed", () -> shows(content(), "Spare parts") && shows(content(), "Private channels"));

        click(withText(content(), "Spare parts"));
        // The earlier message was written before the join, so seeing it shows that the channel's
        // screen fetched history.
        waitFor("the earlier message", () -> expert.findViewById(R.id.send_button) != null && shows(latest(), "Use the 40 degree program"));
        post(sam, channelId, "Gaskets are in stock", "2026-12-16T09:00:00+0000");
        waitFor("Sam's message", () -> shows(latest(), "Gaskets are in stock"));
        // Checks membership on the server itself, not just on screen.
        assertTrue(BackendServer.expertsInChannel(channelId).contains(ExpertTests.EMAIL));

        // Back exits the channel on the server; opened again, it is entered again and shows each message once.
        expert.onBackPressed();
        // Back must also remove the expert from the channel on the server, not only close the
        // screen.
        waitFor("the channel exited", () -> shows(content(), "Private channels")
                && !BackendServer.expertsInChannel(channelId).contains(ExpertTests.EMAIL));
        click(withText(content(), "Spare parts"));
        waitFor("the channel again", () -> expert.findViewById(R.id.send_button) != null && shows(latest(), "Gaskets are in stock"));
        // Queued tasks run before counting, so a repeated delivery would be visible.
        runTasks();
        assertEquals(1, times(latest(), "Use the 40 degree program"));
        assertEquals(1, times(latest(), "Gaskets are in stock"));

        // Written while the expert is signed out: signed in again, the list counts it; opened, it shows once after the others.
        CustomerActivityTest.clickDrawerEntry(expert, R.string.menu_button_operator_logout);
        // The logout finishes ExpertActivity with a result; the test hands that result to the
        // sign-in screen itself, since Robolectric does not deliver it.
        shadowOf(ExpertTests.signInScreen).receiveResult(expert.getIntent(), shadowOf(expert).getResultCode(),
                shadowOf(expert).getResultIntent());
        waitFor("the expert signed out", ExpertTests.signInScreen::isFinishing);
        // Posted while no expert is signed in, so only fetching on the next sign-in can show it.
        post(sam, channelId, "Seals come Friday", "2026-12-17T10:00:00+0000");
        // A new activity instance replaces the old one for the rest of the test.
        expert = ExpertTests.signedInExpert();
        click(expert.findViewById(R.id.operators_tab_button));
        // The unread count is looked for among the shown texts of the row that holds the channel's
        // name label.
        waitFor("the count in the list",
                () -> shows(content(), "Spare parts") && shows((View) withText(content(), "Spare parts").getParent(), "1"));
        click(withText(content(), "Spare parts"));
        waitFor("the message written while away",
                () -> expert.findViewById(R.id.send_button) != null && shows(latest(), "Seals come Friday"));
        // Queued tasks run before counting, so a message delivered twice would show.
        runTasks();
        assertEquals(1, times(latest(), "Gaskets are in stock"));
        assertEquals(1, times(latest(), "Seals come Friday"));
        int[] earlier = new int[2];
        int[] later = new int[2];
        withText(latest(), "Gaskets are in stock").getLocationOnScreen(earlier);
        withText(latest(), "Seals come Friday").getLocationOnScreen(later);
        // The message written while away must sit below the earlier one on screen.
        assertTrue(earlier[1] < later[1]);
        expert.onBackPressed();
        waitFor("the channels", () -> shows(content(), "Spare parts"));
        // Once the channel is read, the row no longer shows the count.
        assertFalse(shows((View) withText(content(), "Spare parts").getParent(), "1"));
    }

    @Test
    public void aChannelDeletedByItsAdminLeavesTheList() throws Exception {
        click(expert.findViewById(R.id.operators_tab_button));
        waitFor("the channels", () -> shows(content(), "Private channels"));
        createPrivateChannel("Old team");
        click(expert.findViewById(R.id.info_top_right_button));
        // The info screen has loaded once its delete entry exists.
        waitFor("the channel's info", () -> expert.findViewById(R.id.tvDelete) != null);

        // Delete, then the dialog's OK: the channel's info and the channel close, back on the list without it.
        click(withText(dialogOf(expert.findViewById(R.id.tvDelete)).getWindow().getDecorView(), "OK"));
        // The channel's name must be gone while the list header shows.
        waitFor("the channels without the deleted one", () -> shows(content(), "Private channels") && !shows(content(), "Old team"));
        // A null send button means the channel screen closed along with the info screen.
        assertNull(expert.findViewById(R.id.send_button));
        // Deleting must not show a toast with the text Error.
        assertFalse(ShadowToast.showedToast("Error"));
    }

    @Test
    public void customerInvitationIsSentBySmsAndSharedAsALink() throws Exception {
        // other_actions opens a list dialog; its first item is the customer invitation.
        shadowOf(dialogOf(expert.findViewById(R.id.other_actions)).getListView()).performItemClick(0);
        waitFor("the invitation form", () -> expert.findViewById(R.id.sms_button) != null);
        View form = content();
        assertTrue(shows(form, "Send SMS"));

        // Without the country code nothing is sent; the form asks for the phone number.
        ((EditText) expert.findViewById(R.id.phone_number_field)).setText("5550101");
        // Without a country code, the Send SMS click opens a dialog asking for the phone number
        // instead of sending.
        Dialog missing = dialogOf(withText(form, "Send SMS"));
        assertTrue(shows(missing.getWindow().getDecorView(), "Phone number"));
        // The dialog is closed so the next click's dialog is the one captured.
        click(withText(missing.getWindow().getDecorView(), "OK"));

        ((EditText) expert.findViewById(R.id.phone_prefix_field)).setText("+1");
        // With the prefix set, the same click sends and confirms.
        Dialog sent = dialogOf(withText(form, "Send SMS"));
        assertTrue(shows(sent.getWindow().getDecorView(), "The invitation was sent."));
        click(withText(sent.getWindow().getDecorView(), "OK"));

        click(withText(form, "Share link"));
        Intent[] shared = new Intent[1];
        // The lambda writes into a one-element array because it cannot assign a local variable.
        waitFor("the link shared", () -> (shared[0] = shadowOf(expert).getNextStartedActivity()) != null);
        // The share goes through a chooser, which carries the actual share intent in EXTRA_INTENT.
        Intent link = shared[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the link's prefix is fixed; whatever follows p= is not checked.
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://localhost/invite?c=DEMO&p="));
    }

    // region Steps

    private View content() {
        // The container holds whichever fragment is current, so every lookup through it sees the
        // screen now shown.
        return expert.findViewById(R.id.fragment_container);
    }

    /** The screen, with its message list scrolled to the newest rows as a user swipes there. */
    private View latest() {
        // Tries both ids the chat screens use for their message list; a list that is absent,
        // unattached or empty is left alone.
        for (int list : new int[] {R.id.recycler_view, R.id.list_view}) {
            RecyclerView messages = expert.findViewById(list);
            if (messages != null && messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0) {
                // Scrolls to the last item, then measures and lays out at the current size, so the
                // newest rows are bound now rather than on a later layout pass.
                messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
                messages.measure(View.MeasureSpec.makeMeasureSpec(messages.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(messages.getHeight(), View.MeasureSpec.EXACTLY));
                messages.layout(messages.getLeft(), messages.getTop(), messages.getRight(), messages.getBottom());
            }
        }
        // Returns the container, so callers search the refreshed list through it.
        return content();
    }

    /**
     * Waits for Sam Second even with no members given, since the picker is ready only when the
     * company's experts have loaded.
     */
    private void createPrivateChannel(String name, String... members) throws InterruptedException {
        click(withText(content(), "New private channel"));
        waitFor("the company's experts", () -> shows(content(), "Sam Second"));
        for (String member : members) {
            click(withText(content(), member));
        }
        // tvNext moves from choosing members to the name form.
        click(expert.findViewById(R.id.tvNext));
        waitFor("the new channel form", () -> expert.findViewById(R.id.et_my_channel) != null);
        ((EditText) expert.findViewById(R.id.et_my_channel)).setText(name);
        // The channel is created once its screen with the send button exists.
        click(expert.findViewById(R.id.tvCreate));
        waitFor("the new channel", () -> expert.findViewById(R.id.send_button) != null);
    }

    private ExpertChatRoomTranslationSettingsActivity openTranslationSettings(String customer) throws InterruptedException {
        // Enters the customer's room only if its translation button is missing, so a second call
        // from inside the room skips straight to the button.
        if (expert.findViewById(R.id.translation_settings_button) == null) {
            click(expert.findViewById(R.id.users_tab_button));
            waitFor("the room", () -> shows(content(), customer));
            click(withText(content(), customer));
            waitFor("the room's composer", () -> expert.findViewById(R.id.translation_settings_button) != null);
        }
        click(expert.findViewById(R.id.translation_settings_button));
        // Robolectric records the started activity instead of launching it, so the test builds it
        // from the recorded intent.
        Intent next = shadowOf(expert).getNextStartedActivity();
        assertEquals(ExpertChatRoomTranslationSettingsActivity.class.getName(), next.getComponent().getClassName());
        ExpertChatRoomTranslationSettingsActivity settings =
                Robolectric.buildActivity(ExpertChatRoomTranslationSettingsActivity.class, next).setup().get();
        // The switch's presence shows that the screen has loaded its settings.
        waitFor("the loaded settings", () -> settings.findViewById(R.id.switchWidget) != null);
        return settings;
    }

    /** Clicks the view and returns the dialog that it shows. */
    private static AlertDialog dialogOf(View view) throws InterruptedException {
        // Clears the latest dialog first, so a dialog from an earlier step cannot satisfy the
        // wait.
        ShadowDialog.reset();
        click(view);
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The cast expects an androidx AlertDialog; a dialog of another class throws
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens a list preference and picks one of its entries in the dialog. */
    private static void pick(View screen, String preference, String entry) throws InterruptedException {
        // Entries are compared by their String.valueOf text, and every matching row is clicked;
        // with no match nothing is clicked and the wait below fails.
        ListView list = dialogOf(withText(screen, preference)).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(String.valueOf(list.getItemAtPosition(i)))) {
                shadowOf(list).performItemClick(i);
            }
        }
        waitFor(entry + " chosen", () -> shows(screen, entry));
    }

    /** Clicks the view, or the row or item around it that takes the click. */
    private static void click(View view) throws InterruptedException {
        // A missing view fails as an assertion rather than as a NullPointerException further down.
        assertNotNull(view);
        View target = view;
        // Climbs to the first ancestor with a listener or that is clickable, e.g. from a name
        // label to its list row; if none is found it stops at the root.
        while (!target.hasOnClickListeners() && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Queued tasks run before returning, so each click's direct effects are visible to the
        // next step.
        runTasks();
    }

    /** The first shown text view under the view that shows the text, or null. */
    private static View withText(View view, String text) {
        // The match is on the whole text, so a partial match such as a substring does not count,
        // and the first match found wins.
        return AppTests.find(view,
                shown -> shown instanceof TextView && shown.isShown() && ((TextView) shown).getText().toString().equals(text));
    }

    /** How many shown views under the view (itself included) are the ones looked for. */
    private static int shown(View view, Predicate<View> wanted) {
        // Counts the view itself if it is shown and wanted, then adds the counts of its children
        // recursively, so a hidden parent still lets shown children count only if they are
        // themselves shown.
        int count = view.isShown() && wanted.test(view) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shown(((ViewGroup) view).getChildAt(i), wanted);
        }
        return count;
    }

    private static boolean shows(View view, String text) {
        return withText(view, text) != null;
    }

    /** How many shown text views under the view show the text. */
    private static int times(View view, String text) {
        // shown() applies the isShown check itself, so the predicate only tests type and exact
        // text.
        return shown(view, shown -> shown instanceof TextView && ((TextView) shown).getText().toString().equals(text));
    }

    private static File picture() throws Exception {
        // Written to the app's cache directory, which the app reads after the picker returns the
        // URI.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "washer.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A plain 64 by 48 image filled with one colour, enough to give the cell a drawable.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // endregion

    // region The other side

    /** The socket connected, its receiver listening as the network managers set it up, closed after the test. */
    private SocketEmitter connected(AbstractSocketController socket) throws InterruptedException {
        // Registered before connecting, so the socket is closed after the test even if the connect
        // fails.
        others.add(socket);
        // Called before connect for its effect; its result is unused.
        socket.getStateHandler();
        Outcome opened = new Outcome();
        socket.connect(opened.simpleCompletion());
        // Blocks until the connection completes, so requests are sent only on an open socket.
        opened.await();
        return socket.getHandler();
    }

    /** A customer on a socket of its own, signed up and in. */
    private SocketEmitter customer(String name) throws Exception {
        SocketEmitter emitter = connected(new CustomerSocketController(Uri.parse("https://localhost/fecliio")));
        // Lower-casing the name and adding nanoTime gives each customer a new, distinct email.
        String email = name.toLowerCase() + System.nanoTime() + "@test.example";
        Outcome signUp = new Outcome();
        // Sign-up is awaited before sign-in, so the account exists when sign-in is sent.
        emitter.sendRequestWithOptions(SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL, new CompositeCallback(false, name, email, "Test", "pw"),
                Boolean.class, null, signUp.completion());
        signUp.await();
        Outcome signedIn = new Outcome();
        emitter.sendRequestWithOptions(SocketCommand.CUSTOMER_MEMBER_SIGN_IN, new RequestPayload(3, "pw", email), SignInResult.class,
                new RequestPayload(4, "pw", email), signedIn.completion());
        signedIn.await();
        // Marked connected only after sign-in has completed.
        emitter.setConnected(true);
        return emitter;
    }

    /** The customer writes to DEMO's experts. */
    private static void say(SocketEmitter customer, String text) throws Exception {
        Outcome sent = new Outcome();
        // Addressed by company code, so the message goes to that company's experts rather than to
        // one expert.
        customer.sendTextMessage("company_code", "DEMO", text, new Date(), null, sent.completion());
        sent.await();
        // The send must end without an error, not merely end.
        assertNull(sent.error);
    }

    /** The other expert writes in the channel, at the date given. */
    private static void post(SocketEmitter expert, String channelId, String text, String date) throws Exception {
        Outcome sent = new Outcome();
        // The message object carries the room id, the text, type Text and the date as given; the
        // date may be null, as for the private channel.
        expert.sendRequestWithOptions(SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE, (messageId, json) -> json.put("msgid", messageId)
                .put("msg", new JSONObject().put("roomid", channelId).put("text", text).put("type", "Text").put("date", date)),
                Object.class, null, sent.completion());
        // Waits for the server's reply before the test goes on.
        sent.await();
    }

    /** Another expert of DEMO, signed in by the test's own call as the stand-in refuses every licence. */
    private SocketEmitter otherExpert(String email, String password) throws Exception {
        // ExpertTests signs this expert in on a socket of its own; adding it to others closes it
        // after the test.
        ExpertSocketController socket = ExpertTests.expertSocket(email, password);
        others.add(socket);
        return socket.getHandler();
    }

    // endregion
}
