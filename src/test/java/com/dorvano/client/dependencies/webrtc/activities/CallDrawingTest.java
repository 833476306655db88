package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.testing.AppTests.click;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import app.hud.AssistanceHudWidgets;

import com.dorvano.client.glasses.R;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.CallTests;
import com.dorvano.video.InputManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The expert's drawings over the customer's frozen picture, between both apps' call screens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallDrawingTest {

    private CallTests call;
    private View expertBoard;
    private View customerBoard;

    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
    }

    @After
    public void endTheCall() throws InterruptedException {
        if (call != null) {
            call.close();
        }
    }

    /** What the board draws: its rectangles, ovals, paths and pictures with their places, in whole pixels. */
    private static String drawing(View board) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        StringBuilder all = new StringBuilder(drawn.getDescription());
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            all.append(" | rect ").append(new RectF(rect.left, rect.top, rect.right, rect.bottom));
        }
        for (int i = 0; i < drawn.getOvalPaintHistoryCount(); i++) {
            all.append(" | oval ").append(drawn.getDrawnOval(i).oval);
        }
        Matcher number = Pattern.compile("-?\\d+\\.\\d+").matcher(all);
        StringBuilder rounded = new StringBuilder();
        while (number.find()) {
            number.appendReplacement(rounded, String.valueOf(Math.round(Float.parseFloat(number.group()))));
        }
        return number.appendTail(rounded).toString();
    }

    /** A finger drag on the expert's picture with the tool picked: the customer's board then shows what the expert's does. */
    private void draw(float x0, float y0, float x1, float y1) throws InterruptedException {
        AssistanceJobsTest.drag(expertBoard, x0, y0, x1, y1);
        String drawn = drawing(expertBoard);
        waitFor("the drawing on the customer's board", () -> drawing(customerBoard).equals(drawn));
    }

    /** A connected call whose customer's picture the expert froze, from the HUD, whose tools it returns. */
    private AssistanceHudWidgets frozenPicture() throws Exception {
        call = CallTests.connectedCall();
        // The customer's phone films with its back camera (DEMO's choice); the expert's call screen, made in this same
        // process, took the one camera for its own front one.
        InputManager.setActiveCamera(0, null);
        AssistanceHudWidgets tools = call.expert.get().getHudFragment().getWidgets();
        expertBoard = call.expert.get().findViewById(R.id.board_view);
        customerBoard = call.customer.get().findViewById(R.id.board_view);

        // The customer's picture freezes, and its answer gives the expert the drawing tools.
        click(tools.getFreezeButton().get());
        waitFor("the expert's drawing tools", () -> tools.getShapesButton().get() != null && tools.getShapesButton().get().isShown());
        return tools;
    }

    @Test
    public void theExpertFreezesTheCustomersPictureDrawsOnItAndClearsBothBoards() throws Exception {
        AssistanceHudWidgets tools = frozenPicture();
        String empty = drawing(customerBoard);
        assertTrue(call.customer.get().getHudFragment().getWidgets().getPencilButton().get().isShown());

        // A rectangle, an oval (centred where the finger came down), an arrow, then a free-hand line with the pencil;
        // the customer's board, as large as the expert's, shows each in the same place.
        click(tools.getShapesButton().get());
        click(tools.getShapesRectButton().get());
        draw(40, 40, 160, 120);
        click(tools.getShapesOvalButton().get());
        draw(200, 60, 300, 200);
        click(tools.getCancelButton().get());
        click(tools.getArrowsButton().get());
        draw(50, 300, 150, 250);
        click(tools.getCancelButton().get());
        draw(200, 250, 300, 350);
        String drawn = drawing(customerBoard);
        assertTrue(drawn, drawn.contains("rect RectF(40, 40, 160, 120)") && drawn.contains("oval RectF(100, -80, 300, 200)")
                && drawn.contains("drawable/assistance_drawing_arrow_straight") && drawn.contains("Path [Point(200,250,MOVE_TO)"));

        click(tools.getShareSecondaryActionButton().get());
        assertEquals(empty, drawing(expertBoard));
        waitFor("the customer's board cleared", () -> drawing(customerBoard).equals(empty));
    }

    /** Lines drawn in quick succession all reach the customer: the call's data channel carries each of them. */
    @Test
    public void twoLinesDrawnAFractionOfASecondApartBothReachTheCustomer() throws Exception {
        frozenPicture();
        // The signalling socket, the app's way when the channel fails, would take one line a second.
        AssistanceJobsTest.drag(expertBoard, 40, 40, 160, 120);
        Thread.sleep(300);
        AssistanceJobsTest.drag(expertBoard, 200, 250, 300, 350);
        String drawn = drawing(expertBoard);
        assertTrue(drawn, drawn.contains("Path [Point(40,40,MOVE_TO)") && drawn.contains("Path [Point(200,250,MOVE_TO)"));
        waitFor("both lines on the customer's board", () -> drawing(customerBoard).equals(drawn));
    }
}
