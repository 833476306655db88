package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.testing.AppTests.click;
import static com.dorvano.testing.AppTests.find;
import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.chat.ImageViewerFragment;
import app.hud.AssistanceHudWidgets;

import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.dependencies.webrtc.views.PreviewContainerView;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertFullScreenImageGalleryActivity;
import com.dorvano.client.layout.activities.ExpertImageGalleryActivity;
import com.dorvano.client.layout.activities.ImageEditorActivity;
import com.dorvano.client.layout.activities.SessionStore;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.ExpertTests;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.PeerConnection;

/**
 * The jobs of an assistance call and of its image editor, as the customer (and the expert, from behind the licence
 * check) does them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AssistanceJobsTest {

    private ActivityController<ExpertAssistanceActivity> call;

    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
    }

    /** The call screen is closed after the test, as the camera's state outlives it. */
    @After
    public void closeTheCall() {
        if (call != null && !call.get().isDestroyed()) {
            call.pause().stop().destroy();
        }
    }

    /** Drags a finger on the view from one point to another. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        // The next frames lay the new shape out.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        runTasks();
    }

    /**
     * Puts two fingers on the view, d[0] pixels each way from its middle along its diagonal, and moves them to each next d;
     * held runs before they are lifted.
     */
    static void pinch(View view, Runnable held, int... d) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, last = d[d.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - d[0], y - d[0], 0));
        view.dispatchTouchEvent(fingers(t, 0, MotionEvent.ACTION_POINTER_DOWN | second, x, y, d[0]));
        for (int i = 1; i < d.length; i++) {
            view.dispatchTouchEvent(fingers(t, i, MotionEvent.ACTION_MOVE, x, y, d[i]));
        }
        held.run();
        view.dispatchTouchEvent(fingers(t, d.length, MotionEvent.ACTION_POINTER_UP | second, x, y, last));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (d.length + 1), MotionEvent.ACTION_UP, x - last, y - last, 0));
    }

    /** Two fingers d pixels each way from (x, y) along the diagonal, at the given step of a gesture started at t. */
    private static MotionEvent fingers(long t, int step, int action, float x, float y, float d) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x - d : x + d;
            at[i].y = i == 0 ? y - d : y + d;
            at[i].pressure = at[i].size = 1;
        }
        return MotionEvent.obtain(t, t + 10 * (step + 1), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The launcher's customer, with the DEMO company picked by name. */
    public static CustomerActivity customerOfDemo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class, launcher).setup().get();
        waitFor("the customer home", () -> customer.backStack.getTop() instanceof CustomerHomeFragment);
        click(customer.findViewById(R.id.company_selection_button));
        Fragment selection = customer.backStack.getTop();
        assertTrue(selection instanceof CustomerCompanySelectionFragment);
        EditText field = selection.requireView().findViewById(R.id.search_field);
        field.setText("demo");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = selection.requireView().findViewById(R.id.list_view);
        View[] row = new View[1];
        waitFor("the search result", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            row[0] = list.getChildCount() > 0 && list.getChildAt(0).hasOnClickListeners() ? list.getChildAt(0) : null;
            return row[0] != null;
        });
        click(row[0]);
        waitFor("the home of the company", () -> customer.backStack.getTop() instanceof CustomerHomeFragment);
        return customer;
    }

    @Test
    public void aPictureOfTheChatIsEditedWithTwoShapesAndSent() throws Exception {
        CustomerActivity customer = customerOfDemo();
        click(customer.findViewById(R.id.chat_button));
        View room = customer.backStack.getTop().requireView();

        // The customer picks a picture of the phone's library.
        Intent pick = openPhotoLibrary(customer, room.findViewById(R.id.send_image_button));
        File picture = pictureFile("picked.png", 400, 300, Color.WHITE);
        shadowOf(customer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent[] edit = new Intent[1];
        // The picture is read off the main thread; what was started before it (the picker, a permission request) is passed over.
        waitFor("the image editor", () -> (edit[0] = shadowOf(customer).getNextStartedActivity()) != null && edit[0].getComponent() != null);
        assertEquals(ImageEditorActivity.class.getName(), edit[0].getComponent().getClassName());

        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, edit[0]).setup().visible().get();
        runTasks();
        AssistanceHudFragment hud = (AssistanceHudFragment) editor.getSupportFragmentManager().getFragments().get(0);
        AssistanceHudWidgets tools = hud.getWidgets();
        View board = editor.findViewById(R.id.board_view);
        // A rectangle, then an oval (centred where the finger came down), each dragged on the board.
        click(tools.getShapesButton().get());
        click(tools.getShapesRectButton().get());
        drag(board, 40, 40, 160, 120);
        click(tools.getShapesOvalButton().get());
        drag(board, 200, 60, 300, 200);
        // A third oval, then the HUD's Undo: the third goes, the two others stay.
        drag(board, 60, 200, 140, 260);
        click(tools.getShareActionButton().get());
        // The board draws them where the finger went.
        Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        ShadowCanvas.RectPaintHistoryEvent rect = drawn.getLastDrawnRect();
        assertEquals(new RectF(40, 40, 160, 120), new RectF(rect.left, rect.top, rect.right, rect.bottom));
        assertEquals(new RectF(100, -80, 300, 200), drawn.getDrawnOval(drawn.getOvalPaintHistoryCount() - 1).oval);

        click(find(editor.getWindow().getDecorView(),
                view -> view instanceof Button && editor.getString(R.string.general_send).contentEquals(((Button) view).getText())));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertNotNull(SessionStore.get(ImageEditorActivity.BITMAP_KEY, Bitmap.class));
        // The picture shows fitted in the 320x409 area (320x240, 85 down): the board's part over it fills the sent picture,
        // so each stroke stays over the place of the picture it was drawn on (the whole board is not squeezed in).
        String sent = shadowOf((Bitmap) SessionStore.get(ImageEditorActivity.BITMAP_KEY, Bitmap.class)).getDescription();
        assertTrue(sent, sent.endsWith("width=400 taken from Rect(0, 85 - 320, 324)"));

        // The customer's activity takes the editor's result: the picture shows in the chat; a tap on it shows it whole, at
        // its size, on the picture screen, and Back returns to the chat.
        Fragment chat = customer.backStack.getTop();
        shadowOf(customer).receiveResult(edit[0], shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ZoomableLayout shown = tapPicture(customer, chat);
        waitFor("the whole picture at its size, 400x300", () -> ((ImageView) shown.getZoomedView()).getDrawable().getIntrinsicWidth() == 400
                && ((ImageView) shown.getZoomedView()).getDrawable().getIntrinsicHeight() == 300);
        // A pinch zooms the picture in: x1.5, as the scaling starts with the fingers 226 pixels apart and ends at 339. The 304
        // wide picture may then move (456 - 304) / 2 = 76 either way, and a drag a second later moves it 50 along.
        pinch(shown, () -> { }, 40, 80, 100, 120);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        drag(shown, 100, 100, 150, 100);
        assertEquals(50, ((View) shown.getZoomedView().getParent()).getTranslationX(), 0.5);
        // Pinched back to x1.2 (325 -> 260 apart), it keeps within its new edges, (365 - 304) / 2 = 30.4 either way, while
        // the fingers are still down.
        pinch(shown, () -> assertEquals(30.4, ((View) shown.getZoomedView().getParent()).getTranslationX(), 0.5), 150, 115, 92);
        customer.getOnBackPressedDispatcher().onBackPressed();
        runTasks();
        assertSame(chat, customer.backStack.getTop());

        // The expert, in a DEMO customer's room, sends a picture of the library by the picture button: the customer's chat shows it.
        anExpertsPictureReachesTheCustomersChat();
    }

    /** Taps the chat's picture cell, once it shows; the picture screen's zoomable view. */
    private static ZoomableLayout tapPicture(CustomerActivity customer, Fragment chat) throws Exception {
        RecyclerView list = chat.requireView().findViewById(R.id.recycler_view);
        View[] cell = new View[1];
        waitFor("the picture in the chat", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // The cell shows the picture and the sent mark (the server took it).
            cell[0] = find(list, view -> view.hasOnClickListeners() && view.findViewById(R.id.image) != null
                    && ((ImageView) view.findViewById(R.id.image)).getDrawable() != null
                    && find(view, mark -> mark instanceof ImageView && ((ImageView) mark).getDrawable() != null
                    && shadowOf(((ImageView) mark).getDrawable()).getCreatedFromResId() == R.drawable.chat_states_sent_dark) != null);
            return cell[0] != null;
        });
        click(cell[0]);
        waitFor("the picture screen", () -> customer.backStack.getTop() instanceof ImageViewerFragment);
        return customer.backStack.getTop().requireView().findViewById(R.id.zoomable_layout);
    }

    /**
     * Erin signs in (her sign-in signs the customer of this same app out, so the customer's app is opened again), opens the
     * room of a DEMO customer who wrote, and sends a picture by the picture button -> Photo library -> the editor -> Send.
     */
    private static void anExpertsPictureReachesTheCustomersChat() throws Exception {
        // Granted before, as a user does on the first chat room opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ExpertActivity expert = ExpertTests.signedInExpert();
        CustomerActivity customer = customerOfDemo();
        click(customer.findViewById(R.id.chat_button));
        View chat = customer.backStack.getTop().requireView();
        String hello = "My washer leaks " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.text_field)).setText(hello);
        click(chat.findViewById(R.id.send_text_button));

        // Erin opens the Customers tab (again, as a user does, until the new room is listed), then that customer's room.
        View screen = expert.findViewById(R.id.fragment_container);
        int[] polls = {0};
        waitFor("the customer's room", () -> {
            if (polls[0]++ % 20 == 0) {
                click(expert.findViewById(R.id.operators_tab_button));
                click(expert.findViewById(R.id.users_tab_button));
            }
            return AppTests.withText(screen, hello) != null;
        });
        java.util.function.Function<String, View> rowOf = text -> {
            View row = AppTests.withText(screen, text);
            while (row != null && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        };
        click(rowOf.apply(hello));
        waitFor("the room's composer", () -> expert.findViewById(R.id.send_image_button) != null);
        View room = expert.getWindow().getDecorView();
        waitFor("the room's messages", () -> AppTests.withText(room, hello) != null);

        // What the expert's screens started before (ExpertActivity, for the sign-in screen's result) is passed over.
        while (shadowOf(expert).getNextStartedActivityForResult() != null) {
        }
        // Picture button -> Photo library, left once without a picture (nothing is sent), then a 480x360 picture picked.
        File picture = pictureFile("room.png", 480, 360, Color.BLUE);
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            Intent pick = openPhotoLibrary(expert, expert.findViewById(R.id.send_image_button));
            shadowOf(expert).receiveResult(pick, result, result == Activity.RESULT_OK ? new Intent().setData(Uri.fromFile(picture)) : null);
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult[] edit = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor("the image editor", () -> (edit[0] = shadowOf(expert).getNextStartedActivityForResult()) != null);
        assertEquals(ImageEditorActivity.class.getName(), edit[0].intent.getComponent().getClassName());
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, edit[0].intent).setup().visible().get();
        runTasks();
        // The editor shows the picked picture, and its Send hands it back to the expert's screen.
        View shown = ((ZoomableLayout) editor.findViewById(R.id.zoomable_view_container)).getZoomedView();
        Bitmap opened = ((android.graphics.drawable.BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap();
        assertNotNull("the editor shows no picture", opened);
        assertEquals(480, opened.getWidth());
        click(find(editor.getWindow().getDecorView(),
                view -> view instanceof Button && editor.getString(R.string.general_send).contentEquals(((Button) view).getText())));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(expert).receiveResult(edit[0].intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The picture shows once in her room, sent (the server's message in place of the row shown while it went), and once in
        // the customer's chat, each time below the customer's message (the customer's picture of the steps before is above it;
        // each list's newest rows laid out as a user scrolls there).
        View[] shownPicture = new View[1];
        java.util.function.ToIntFunction<View> pictures = view -> {
            RecyclerView messages = view.findViewById(R.id.recycler_view);
            if (messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0) {
                messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
                messages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                messages.layout(0, 0, 1080, 1920);
            }
            int count = 0;
            boolean below = false;
            for (int i = 0; i < messages.getChildCount(); i++) {
                below |= AppTests.withText(messages.getChildAt(i), hello) != null;
                ImageView image = messages.getChildAt(i).findViewById(R.id.image);
                if (below && image != null && image.isShown() && image.getDrawable() != null) {
                    count++;
                    shownPicture[0] = messages.getChildAt(i);
                }
            }
            return count;
        };
        waitFor("the picture sent in the expert's room", () -> pictures.applyAsInt(room) == 1 && find(shownPicture[0],
                mark -> mark instanceof ImageView && mark.isShown() && ((ImageView) mark).getDrawable() != null
                && shadowOf(((ImageView) mark).getDrawable()).getCreatedFromResId() == R.drawable.chat_states_sent_dark) != null);
        waitFor("the picture in the customer's chat", () -> pictures.applyAsInt(chat) == 1);
        assertEquals(1, pictures.applyAsInt(room));

        // She goes back to the Customers list; the customer's next text, written meanwhile, counts 1 on the Customers tab
        // and on the room's row (the list shown again); she opens the room, and back on the list neither counts it. (The
        // tab counts rooms with unread messages: any of earlier tests that she never opened stay counted.)
        java.util.function.ToIntFunction<View> badge = root -> {
            View count = find(root, view -> view instanceof com.dorvano.client.layout.helpers.BadgeView && view.isShown());
            return count == null ? 0 : Integer.parseInt(((android.widget.TextView) count).getText().toString());
        };
        View tab = expert.findViewById(R.id.users_tab_button);
        int others = badge.applyAsInt(tab);
        expert.onBackPressed();
        waitFor("the list", () -> rowOf.apply(ExpertTests.EMAIL) != null && badge.applyAsInt(rowOf.apply(ExpertTests.EMAIL)) == 0);
        String again = "Still leaking " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.text_field)).setText(again);
        click(chat.findViewById(R.id.send_text_button));
        waitFor("the tab's count", () -> badge.applyAsInt(tab) == others + 1);
        click(expert.findViewById(R.id.operators_tab_button));
        click(tab);
        waitFor("the row's count", () -> rowOf.apply(again) != null && badge.applyAsInt(rowOf.apply(again)) == 1);
        click(rowOf.apply(again));
        waitFor("the room opened", () -> expert.findViewById(R.id.send_image_button) != null && badge.applyAsInt(tab) == others);
        expert.onBackPressed();
        waitFor("the list", () -> expert.findViewById(R.id.send_image_button) == null && rowOf.apply(again) != null);
        assertEquals(0, badge.applyAsInt(rowOf.apply(again)));
        assertEquals(others, badge.applyAsInt(tab));
    }

    /** Taps the chat's picture button and picks the photo library in the dialog: the picker's intent. */
    private static Intent openPhotoLibrary(Activity activity, View pictureButton) throws Exception {
        ShadowDialog.reset();
        click(pictureButton);
        waitFor("the picture's source", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView items = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class::isInstance);
        shadowOf(items).performItemClick(1);
        runTasks();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        return pick;
    }

    /** A PNG picture of one colour in the app's cache, as a picture of the phone's library. */
    private static File pictureFile(String name, int width, int height, int color) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The customer's app as the test plays it: a message relayed to the expert inside the call. */
    private static void relay(ExpertTests.Customer customer, JSONObject message) throws Exception {
        customer.emit("sendmsg", new JSONObject().put("msgid", "M-" + System.nanoTime()).put("msg", message.toString()));
    }

    /** The customer's app's upload of a picture of the assistance, as sendAssistancePhoto sends it; its attachment ID. */
    private static String uploadPhoto(String assistance) throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("assistanceid", assistance)
                .addFormDataPart("date", "2026-12-16T10:00:00.000Z")
                .addFormDataPart("Photo", "Photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray())).build();
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url("https://localhost/fecli/photo").post(form).build()).execute()) {
            assertEquals(200, reply.code());
            return reply.body().string();
        }
    }

    @Test
    public void theExpertsCallConnectsAndTheCustomersPictureOpensInTheGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT);
        ExpertActivity home = ExpertTests.signedInExpert();
        try (ExpertTests.Customer ann = new ExpertTests.Customer("pw-gallery")) {
            ann.enterQueue("g-washers");
            // The expert starts the assistance from the home's queue and the customer accepts it.
            View[] start = new View[1];
            waitFor("the customer listed", () -> (start[0] = ExpertTests.rowOf(home, ann.code)) != null);
            click(start[0].findViewById(R.id.connect_button));
            ann.await("assistance_start_requested");
            ann.emit("ackstartsession", new JSONObject().put("arcoresupported", false).put("operatorName", "Erin Expert"));
            Intent[] opened = new Intent[1];
            waitFor("the call screen", () -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null);
            call = Robolectric.buildActivity(ExpertAssistanceActivity.class, opened[0]).setup();
            ExpertAssistanceActivity screen = call.get();

            // The expert's app offers; the customer's app answers with its description and candidate: the call connects.
            waitFor("the expert's offer", () -> ann.heard.containsKey("assistance_message_received"));
            relay(ann, new JSONObject().put("type", "answer").put("sdp", "v=0\r\no=- 2 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                    + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:0\r\na=sendrecv\r\na=rtpmap:96 VP8/90000\r\n"));
            relay(ann, new JSONObject().put("type", "candidate").put("label", 0).put("id", "0")
                    .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50998 typ host"));
            waitFor("the connected call", () -> screen.getPeerConnection() != null
                    && screen.getPeerConnection().connectionState() == PeerConnection.PeerConnectionState.CONNECTED);

            // The expert's take-picture button asks the customer's app for a picture.
            ExpertAssistanceHudFragment hud = screen.getHudFragment();
            click(hud.getWidgets().getTakePictureButton().get());
            waitFor("the picture request", () -> ann.log.toString().contains("\\\"subtype\\\":\\\"picture\\\""));
            // The customer's app uploads its picture (sendAssistancePhoto) and tells the expert its IDs.
            String assistance = ann.heard.get("assistance_started").getString("assistanceid");
            String attachment = uploadPhoto(assistance);
            relay(ann, new JSONObject().put("type", "command").put("subtype", "picture")
                    .put("value", new JSONObject().put("assistance_id", assistance).put("attachment_id", attachment)));

            // The expert hears of it, and its preview leads the HUD's toolbar; a tap there opens the gallery, and a tap on
            // the picture shows it full screen.
            String received = screen.getString(R.string.operator_assistances_photo_received);
            waitFor("the received picture", () -> received.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            click(find(hud.requireView(), PreviewContainerView.class::isInstance));
            Intent gallery = shadowOf(screen).getNextStartedActivity();
            assertEquals(ExpertImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
            ExpertImageGalleryActivity pictures = Robolectric.buildActivity(ExpertImageGalleryActivity.class, gallery).setup().get();
            RecyclerView grid = pictures.findViewById(R.id.recyclerViewImages);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            assertEquals(1, grid.getChildCount());
            click(find(grid.getChildAt(0), android.widget.FrameLayout.class::isInstance));
            Intent full = shadowOf(pictures).getNextStartedActivity();
            assertEquals(ExpertFullScreenImageGalleryActivity.class.getName(), full.getComponent().getClassName());
            ExpertFullScreenImageGalleryActivity picture = Robolectric.buildActivity(ExpertFullScreenImageGalleryActivity.class, full).setup().get();
            ImageView shown = picture.findViewById(R.id.iv_full_screen);
            waitFor("the full picture", () -> shown.getDrawable() != null);
        }
    }
}
