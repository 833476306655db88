package com.dorvano.client.layout.fragments;

import static com.dorvano.testing.AppTests.click;
import static com.dorvano.testing.AppTests.find;
import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.FileProvider;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.dependencies.webrtc.activities.CustomerAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.ImageEditorActivity;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.customer.AssistanceFeedbackFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailPasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailCheckFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailValidationFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpFragment;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.ItemType;
import com.dorvano.data.MessageState2;
import com.dorvano.data.Customer2;
import com.dorvano.data.StreamQualityPreset;
import com.dorvano.network.Outcome;
import com.dorvano.network.socket.ExpertSocketController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.PersistentStorage;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.CallTests;
import com.dorvano.testing.ExpertTests;
import com.syvonia.jfkit.data.Blocks;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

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

    /** Lays the list out where it stands and gives its first row that reacts to a click, if any. */
    private static View firstClickableRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 1080, list.getTop() + 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).hasOnClickListeners()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the company screen and searches the company by name; gives the result list. */
    private static RecyclerView searchCompany(CustomerActivity activity, String name) throws InterruptedException {
        click(activity.findViewById(R.id.company_selection_button));
        Fragment selection = top(activity);
        assertTrue(selection instanceof CustomerCompanySelectionFragment);

        EditText field = selection.requireView().findViewById(R.id.search_field);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = selection.requireView().findViewById(R.id.list_view);
        // The screen may still list the last search's result until this one's comes.
        waitFor("the search result", () -> firstName(list).toLowerCase().contains(name));
        return list;
    }

    /** Searches the company by name on its screen and picks it, as a customer does. */
    public static void selectCompany(CustomerActivity activity, String name, String code) throws InterruptedException {
        RecyclerView list = searchCompany(activity, name);
        click(firstClickableRow(list));
        waitFor("the home of the picked company", () -> top(activity) instanceof CustomerHomeFragment);
        assertEquals(code, PersistenceHelper.getDefaultCompanyCode());
    }

    private static void selectDemoCompany(CustomerActivity activity) throws InterruptedException {
        selectCompany(activity, "demo", "DEMO");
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
        // The company's skin (seed.json: titleTextColor) colours the home's titles.
        waitFor("the company's skin", () -> ((TextView) top(activity).requireView().findViewById(R.id.row_include)
                .findViewById(R.id.title)).getCurrentTextColor() == Color.parseColor("#0D47A1"));
        // The top bar takes the skin's colour while it shows.
        waitFor("the skinned top bar", () -> ((ColorDrawable) activity.findViewById(R.id.topBar).getBackground()).getColor()
                == Color.parseColor("#1565C0"));
        // The skin's mandatoryRegistration (seed.json) is stored as the sign-up flag; the app stays a customer's.
        assertTrue(PersistenceHelper.isCustomerSignUpMandatory());
        assertFalse(PersistenceHelper.isExpertModeActive());
        // A company without a skin (PINCO) has the app's own look.
        selectCompany(activity, "pin", "PINCO");
        waitFor("the app's own look", () -> ((TextView) top(activity).requireView().findViewById(R.id.row_include)
                .findViewById(R.id.title)).getCurrentTextColor() != Color.parseColor("#0D47A1"));
    }

    @Test
    public void aStarredCompanyIsListedInTheFavourites() throws Exception {
        CustomerActivity activity = launch();
        RecyclerView list = searchCompany(activity, "demo");
        ImageView star = firstClickableRow(list).findViewById(R.id.favorite_button);
        assertNotNull(star.getDrawable());
        assertNotNull(star.getBackground());
        click(star);
        // A new search draws the rows anew.
        EditText field = top(activity).requireView().findViewById(R.id.search_field);
        field.setText("pin");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the other company", () -> firstName(list).startsWith("Pin"));
        // The bar's menu offers the favourites, in a light text on the dark bar.
        TextView menuItem = (TextView) ((ActionMenuView) find(activity.findViewById(R.id.topBar), ActionMenuView.class::isInstance)).getChildAt(0);
        assertTrue(Color.luminance(menuItem.getCurrentTextColor()) > 0.5f);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favourite_off));
        waitFor("the company among the favourites", () -> firstName(list).startsWith("Demo"));
        // Its row, drawn anew, shows the full star, and a tap on it takes the company off the favourites.
        ImageView favourite = firstClickableRow(list).findViewById(R.id.favorite_button);
        assertEquals(R.drawable.general_star_full_yellow, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        click(favourite);
        waitFor("the company off the favourites", () -> firstClickableRow(list) == null);
        // All companies lists the last search's result again.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favourite_on));
        waitFor("the search result again", () -> firstName(list).startsWith("Pin"));
    }

    /** The name on the list's first row that reacts to a click, or "" when it has none. */
    private static String firstName(RecyclerView list) {
        View row = firstClickableRow(list);
        return row == null ? "" : ((TextView) row.findViewById(R.id.name_label)).getText().toString();
    }

    /** From DEMO's home: the queue button, then the first group (the screen fetches the lists as it opens). */
    public static void enterFirstQueueGroup(CustomerActivity activity) throws InterruptedException {
        click(activity.findViewById(R.id.queue_button));
        pickFirstQueueGroup(activity);
    }

    /** The view's bounds on the screen. */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** On the company's queue screen: the first group. */
    public static void pickFirstQueueGroup(CustomerActivity activity) throws InterruptedException {
        Fragment queues = top(activity);
        assertTrue(queues instanceof CustomerQueueSelectionFragment);
        RecyclerView list = queues.requireView().findViewById(R.id.list_view);
        // The groups show with the stand-in's answer, not with the screen's refresh 10 s later.
        long opened = System.nanoTime();
        waitFor("the queue groups laid out", () -> list.getChildCount() > 2);
        assertTrue(System.nanoTime() - opened < TimeUnit.SECONDS.toNanos(5));
        // The search field is above the header and the first rows, not over them.
        Rect field = onScreen(queues.requireView().findViewById(R.id.search_field));
        for (int i = 0; i < 3; i++) {
            Rect row = onScreen(list.getChildAt(i));
            assertTrue(field.height() > 0 && row.height() > 0 && field.bottom <= row.top);
        }
        waitFor("the queue groups", () -> firstClickableRow(list) != null);

        // Several groups fit the screen: a row is as high as its content.
        assertTrue(firstClickableRow(list).getHeight() < 300);
        click(firstClickableRow(list));
        waitFor("the waiting screen", () -> top(activity) instanceof CustomerAssistanceQueueFragment);
    }

    /** Types the PIN into the PIN dialog on screen and confirms it. */
    private static void enterPin(String pin) {
        Dialog dialog = shownDialog();
        assertNotNull("no PIN dialog", dialog);
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class::isInstance)).setText(pin);
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * PINCO's queue is behind a PIN (seed.json: 4321): a wrong PIN is refused, the right one enters the queue of the expert
     * picked before the PIN (its one expert, Pat Pin), not the company's.
     */
    @Test
    public void aQueueBehindAPinIsEnteredWithItsPinOnly() throws Exception {
        CustomerActivity activity = launch();
        selectCompany(activity, "pin", "PINCO");
        click(activity.findViewById(R.id.queue_button));
        // Once the queue screen has fetched the company's lists, the PIN is asked.
        waitFor("the PIN dialog", () -> shownDialog() != null);
        enterPin("0000");
        // The refusal (the server's reason) offers to try again.
        waitFor("the wrong PIN error", () -> shownDialog() != null && ((AlertDialog) shownDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals(activity.getString(R.string.general_retry)));
        assertTrue(top(activity) instanceof CustomerQueueSelectionFragment);

        // Retry asks the PIN again.
        Dialog refusal = shownDialog();
        click(((AlertDialog) refusal).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the PIN dialog again", () -> shownDialog() != null && shownDialog() != refusal);
        enterPin("4321");
        waitFor("the waiting screen", () -> top(activity) instanceof CustomerAssistanceQueueFragment);
        // The waiting screen names the expert whose queue was entered.
        assertNotNull(find(top(activity).requireView(),
                view -> view instanceof TextView && ((TextView) view).getText().toString().contains("PAT PIN")));
    }

    /** The room's listed message that the test looks for, or null. */
    private static ChatRoomMessage listed(CustomerChatRoomFragment room, java.util.function.Predicate<ChatRoomMessage> wanted) {
        ChatRoomMessage[] found = {null};
        room.withMessages(messages -> {
            for (Object message : (List) messages) {
                if (wanted.test((ChatRoomMessage) message)) {
                    found[0] = (ChatRoomMessage) message;
                }
            }
        });
        return found[0];
    }

    /** The room's rows, listed or still being sent, that name the file. */
    private static int rows(CustomerChatRoomFragment room, String name) {
        int[] count = {0};
        Blocks.BlockWithObject counter = messages -> ((List<ChatRoomMessage>) messages).forEach(message ->
                count[0] += message.getText() != null && message.getText().contains(name) ? 1 : 0);
        room.withMessages(counter);
        room.enumerateTemporaryMessages(counter);
        return count[0];
    }

    /** DEMO picked, then its chat room from the home's chat button. */
    private static CustomerChatRoomFragment openDemoChatRoom(CustomerActivity activity) throws InterruptedException {
        selectDemoCompany(activity);
        click(activity.findViewById(R.id.chat_button));
        return (CustomerChatRoomFragment) top(activity);
    }

    @Test
    public void aTypedChatMessageIsSentAndListed() throws Exception {
        CustomerActivity activity = launch();
        CustomerChatRoomFragment room = openDemoChatRoom(activity);
        // The composer's buttons show something, the top bar its title and no key of its own at either end.
        for (int id : new int[] {R.id.send_file_button, R.id.send_image_button, R.id.send_text_button}) {
            assertNotNull(((ImageButton) activity.findViewById(id)).getDrawable());
        }
        assertTrue(((TextView) activity.findViewById(R.id.top_bar_title)).getText().length() > 0);
        assertFalse(activity.findViewById(R.id.top_bar_left).isShown() || activity.findViewById(R.id.top_bar_right).isShown());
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
        waitFor("the sent message in the room", () -> listed(room, message -> text.equals(message.getText())) != null);
        assertTrue(((RecyclerView) room.requireView().findViewById(R.id.recycler_view)).getHeight() > 0);
    }

    @Test
    public void pickedFilesAreSentInTheChat() throws Exception {
        CustomerActivity activity = launch();
        CustomerChatRoomFragment room = openDemoChatRoom(activity);

        // A name of one character before its dot is sent too.
        for (String name : new String[] {"notes-" + System.nanoTime() + ".txt", "log-" + System.nanoTime() + ".csv", "a.txt"}) {
            click(room.requireView().findViewById(R.id.send_file_button));
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            // The customer picks a document (the picker hands back a content URI).
            File file = new File(activity.getExternalFilesDir("Pictures"), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("the report".getBytes());
            }
            Uri uri = FileProvider.getUriForFile(activity, "com.dorvano.client.glasses.providers.fileprovider", file);
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

            // The server keeps the upload under the picked name, and the room lists it once: that name and the server's link.
            waitFor("the file's one row in the room", () -> listed(room, message -> message.getText() != null
                    && message.getText().startsWith(name + ": https://localhost/fecli/chatphoto/download/")) != null
                    && rows(room, name) == 1);
        }
    }

    /** The chat's picture button: a picture from the library, edited, then sent from the editor. */
    @Test
    public void anEditedPictureIsSentInTheChat() throws Exception {
        CustomerActivity activity = launch();
        CustomerChatRoomFragment room = openDemoChatRoom(activity);

        click(room.requireView().findViewById(R.id.send_image_button));
        waitFor("the picture choices", () -> shownDialog() != null);
        ListView choices = ((AlertDialog) shownDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, choices.getItemIdAtPosition(1));
        runTasks();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File file = new File(activity.getExternalFilesDir("Pictures"), "picture-" + System.nanoTime() + ".png");
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The picture opens in the editor, whose Send button hands it back.
        ShadowActivity.IntentForResult[] editing = new ShadowActivity.IntentForResult[1];
        waitFor("the image editor", () -> (editing[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(ImageEditorActivity.class.getName(), editing[0].intent.getComponent().getClassName());
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, editing[0].intent).setup().get();
        ImageView shown = (ImageView) ((ZoomableLayout) editor.findViewById(R.id.zoomable_view_container)).getZoomedView();
        // The editor shows the picked picture.
        assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        click(editor.findViewById(R.id.top_bar_secondary_button));
        assertTrue(editor.isFinishing());
        shadowOf(activity).receiveResult(editing[0].intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        waitFor("the picture in the chat", () -> listed(room, message -> message.getType() == ItemType.IMAGE) != null);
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

    /** A call that the expert ends is rated on the feedback screen, which then leaves for the home. */
    @Test
    public void aRatingIsSentAfterACall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        CustomerActivity activity = launch();
        selectDemoCompany(activity);
        enterFirstQueueGroup(activity);

        ExpertSocketController expert = ExpertTests.expertSocket(ExpertTests.EMAIL, ExpertTests.PASSWORD);
        try {
            String code = CustomerCoreManager.getInstance().getCustomerData().code;
            expert.getHandler().sendRequestWithOptions(SocketCommand.EXPERT_ASSISTANCE_START,
                    new PayloadTask(false, code, StreamQualityPreset.createMedium(), 5), ErrorInfo.class, null, new Outcome().completion());
            waitFor("the privacy agreement", () -> top(activity) instanceof CompanyAgreementFragment);
            // The company's skin colours the agreement's buttons (seed.json: buttonBackgroundColor; half opaque while disabled).
            View cancel = top(activity).requireView().findViewById(R.id.refuse_button);
            assertEquals(0x1E88E5, ((GradientDrawable) cancel.getBackground().getCurrent()).getColor().getDefaultColor() & 0xFFFFFF);
            CallTests.acceptAgreement(top(activity).requireView());
            ShadowActivity.IntentForResult[] call = new ShadowActivity.IntentForResult[1];
            waitFor("the assistance screen", () -> (call[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                    && call[0].intent.getComponent() != null);
            // Created and started only: the rating needs no call on screen.
            ActivityController<CustomerAssistanceActivity> controller =
                    Robolectric.buildActivity(CustomerAssistanceActivity.class, call[0].intent).create().start();
            CustomerAssistanceActivity screen = controller.get();
            expert.getHandler().sendRequestSimple(SocketCommand.ASSISTANCE_STOP, (id, json) -> json.put("msgid", id), new Outcome().simpleCompletion());
            waitFor("the end of the call", screen::isFinishing);
            shadowOf(activity).receiveResult(call[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            controller.stop().destroy();
        } finally {
            expert.close(null);
        }

        waitFor("the feedback screen", () -> top(activity) instanceof AssistanceFeedbackFragment);
        int logged = ShadowLog.getLogs().size();
        click(top(activity).requireView().findViewById(R.id.good_button));
        waitFor("the home", () -> top(activity) instanceof CustomerHomeFragment);
        waitFor("the rating sent", () -> ShadowLog.getLogs().stream().skip(logged)
                .anyMatch(log -> log.msg.contains("Event sent. [event = 'sendavfeedback'")));
    }

    /** The dialog on screen, if any. */
    private static Dialog shownDialog() {
        runTasks();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** From the home: the account row, a new account in its list, then the e-mail choice: the sign-up's e-mail check. */
    private static Fragment openEmailChoice(CustomerActivity activity) {
        click(activity.findViewById(R.id.list_item));
        assertTrue(top(activity) instanceof CustomerIdentitySelectionFragment);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_account));
        runTasks();
        assertTrue(top(activity) instanceof CustomerSignInModeFragment);
        click(activity.findViewById(R.id.email_button));
        Fragment check = top(activity);
        assertTrue(check instanceof CustomerSignUpEmailCheckFragment);
        return check;
    }

    /**
     * Signs a new account up by e-mail: the check, the form, the validation screen, whose button
     * leaves for the e-mail sign-in screen, filled with the account; gives that screen.
     */
    private static Fragment signUp(CustomerActivity activity, Fragment check, String email, String password) throws InterruptedException {
        sendSignUp(activity, check, email, password);
        waitFor("the e-mail validation screen", () -> top(activity) instanceof CustomerSignUpEmailValidationFragment);

        click(top(activity).requireView().findViewById(R.id.validate_button));
        Fragment signIn = top(activity);
        assertTrue(signIn instanceof CustomerSignInEmailFragment);
        assertEquals(email, ((EditText) signIn.requireView().findViewById(R.id.email_field)).getText().toString());
        return signIn;
    }

    /** The sign-up form, filled and sent for the e-mail. */
    private static void sendSignUp(CustomerActivity activity, Fragment check, String email, String password) {
        ((EditText) check.requireView().findViewById(R.id.email_field)).setText(email);
        click(check.requireView().findViewById(R.id.check_button));
        Fragment form = top(activity);
        assertTrue(form instanceof CustomerSignUpFragment);
        ((EditText) form.requireView().findViewById(R.id.first_name_field)).setText("Erin");
        ((EditText) form.requireView().findViewById(R.id.last_name_field)).setText(password);
        click(form.requireView().findViewById(R.id.forward_button));
    }

    private static void signIn(CustomerActivity activity, Fragment signIn, String password) {
        ((EditText) signIn.requireView().findViewById(R.id.password_field)).setText(password);
        click(signIn.requireView().findViewById(R.id.sign_in_button));
    }

    private static String newEmail() {
        return "erin" + System.nanoTime() + "@test.example";
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        CustomerActivity activity = launch();
        Fragment signIn = signUp(activity, openEmailChoice(activity), newEmail(), "Secret-7");
        View view = signIn.requireView();
        assertTrue(((TextView) view.findViewById(R.id.title_label)).getText().length() > 0);
        assertTrue(((TextView) view.findViewById(R.id.retrieve_password_button)).getText().length() > 0);
        // The button shows its own background, with no theme tint over it.
        assertEquals(null, view.findViewById(R.id.sign_in_button).getBackgroundTintList());

        signIn(activity, signIn, "wrong");
        waitFor("the sign-in error", () -> shownDialog() != null);
        TextView message = shownDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_login_operator_failure_reason_wrong_password), message.getText().toString());

        // The screen stays for the right password, which signs the member in.
        click(((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(top(activity) == signIn);
        signIn(activity, signIn, "Secret-7");
        waitFor("the signed-in home", () -> !activity.isGuestMode() && top(activity) instanceof CustomerHomeFragment);
    }

    @Test
    public void anAccountSignedUpByEmailSignsIn() throws Exception {
        CustomerActivity activity = launch();
        // Without an e-mail the check stops with the missing-data alert.
        Fragment check = openEmailChoice(activity);
        click(check.requireView().findViewById(R.id.check_button));
        assertTrue(top(activity) instanceof CustomerSignUpEmailCheckFragment);
        shownDialog().dismiss();

        // In with the new account, whose sign-in screen is filled.
        signIn(activity, signUp(activity, check, newEmail(), "Secret-7"), "Secret-7");
        waitFor("the signed-in home", () -> !activity.isGuestMode() && top(activity) instanceof CustomerHomeFragment);

        // The account row lists the identity.
        click(activity.findViewById(R.id.list_item));
        RecyclerView identities = top(activity).requireView().findViewById(R.id.list_view);
        waitFor("the identity in the list", () -> identities.getAdapter() != null && identities.getAdapter().getItemCount() > 0);
    }

    /** An address that has an account already (signed up on another phone) is refused: the form says so. */
    @Test
    public void aSignUpOfAnAddressWithAnAccountIsRefused() throws Exception {
        String email = newEmail();
        CustomerActivity first = launch();
        signUp(first, openEmailChoice(first), email, "Secret-7");
        CustomerActivity activity = launch();
        sendSignUp(activity, openEmailChoice(activity), email, "Other-8");
        waitFor("the refusal", () -> shownDialog() != null);
        TextView message = shownDialog().findViewById(android.R.id.message);
        assertEquals("The server refused the sign-up.", message.getText().toString());
        assertNotNull(AppTests.withText(shownDialog().getWindow().getDecorView(), "Sign-up failed"));
        click(((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(top(activity) instanceof CustomerSignUpFragment);
    }

    /** The sign-in screen's recovery: one press sends one request, and the screen is left for the sign-in. */
    @Test
    public void aPasswordRecoveryIsSentOnce() throws Exception {
        CustomerActivity activity = launch();
        String email = newEmail();
        Fragment signIn = signUp(activity, openEmailChoice(activity), email, "Secret-7");
        click(signIn.requireView().findViewById(R.id.retrieve_password_button));
        Fragment recovery = top(activity);
        assertTrue(recovery instanceof CustomerSignInEmailPasswordRecoveryFragment);

        ((EditText) recovery.requireView().findViewById(R.id.email_field)).setText(email);
        int logged = ShadowLog.getLogs().size();
        click(recovery.requireView().findViewById(R.id.send_button));
        waitFor("the sign-in screen again", () -> top(activity) == signIn);
        AppTests.runTasks();
        assertEquals(1, ShadowLog.getLogs().stream().skip(logged)
                .filter(log -> log.msg.contains("Event sent. [event = 'forgotpassword'")).count());
    }
}
