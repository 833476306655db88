package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.hud.AssistanceHudWidgets;

import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.ImageEditorActivity;
import com.dorvano.client.layout.activities.SessionStore;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.testing.AppTests;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The jobs of an assistance call and of its image editor, as the customer (and the expert, from behind the licence
 * check) does them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AssistanceJobsTest {

    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
    }

    private static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        runTasks();
    }

    /** Drags a finger on the view from one point to another. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        // The next frames lay the new shape out.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        runTasks();
    }

    static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(String.valueOf(((android.widget.TextView) root).getText())))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The launcher's customer, with the DEMO company picked by name. */
    static CustomerActivity customerOfDemo() throws Exception {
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
        click(room.findViewById(R.id.send_image_button));
        waitFor("the picture's source", () -> ShadowDialog.getLatestDialog() != null);
        ListView items = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        shadowOf(items).performItemClick(1);
        runTasks();
        Intent pick = shadowOf(customer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap white = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(customer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent[] edit = new Intent[1];
        waitFor("the image editor", () -> (edit[0] = shadowOf(customer).getNextStartedActivity()) != null);
        assertEquals(ImageEditorActivity.class.getName(), edit[0].getComponent().getClassName());

        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, edit[0]).setup().visible().get();
        runTasks();
        AssistanceHudFragment hud = (AssistanceHudFragment) editor.getSupportFragmentManager().getFragments().get(0);
        AssistanceHudWidgets tools = hud.getWidgets();
        View board = editor.findViewById(R.id.board_view);
        // A rectangle, then an oval (centred where the finger came down), each dragged on the picture.
        click(tools.getShapesButton().get());
        click(tools.getShapesRectButton().get());
        drag(board, 40, 40, 160, 120);
        click(tools.getShapesOvalButton().get());
        drag(board, 200, 60, 300, 200);
        // The board draws them where the finger went.
        Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        ShadowCanvas.RectPaintHistoryEvent rect = drawn.getLastDrawnRect();
        assertEquals(new RectF(40, 40, 160, 120), new RectF(rect.left, rect.top, rect.right, rect.bottom));
        assertEquals(new RectF(100, -80, 300, 200), drawn.getDrawnOval(drawn.getOvalPaintHistoryCount() - 1).oval);

        click(find(editor.getWindow().getDecorView(), Button.class, editor.getString(R.string.general_send)));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertNotNull(SessionStore.get(ImageEditorActivity.BITMAP_KEY, Bitmap.class));
    }
}
