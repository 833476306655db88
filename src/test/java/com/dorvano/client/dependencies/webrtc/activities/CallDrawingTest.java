package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.testing.AppTests.click;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.hud.AssistanceHudWidgets;

import com.dorvano.client.glasses.R;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.CallTests;
import com.dorvano.video.InputManager;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBitmapDrawable;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSystemClock;

/** The drawings over the customer's frozen picture, the expert's and the customer's, between both apps' call screens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = CallDrawingTest.PlacedPicture.class)
public class CallDrawingTest {

    /**
     * A picture drawn over its bounds, which the canvas's description then shows (Robolectric's draws it at 0,0), with
     * its tint's colour.
     */
    @Implements(BitmapDrawable.class)
    public static class PlacedPicture extends ShadowBitmapDrawable {
        @RealObject
        private BitmapDrawable picture;

        @Implementation
        @Override
        protected void draw(Canvas canvas) {
            canvas.drawBitmap(picture.getBitmap(), null, picture.getBounds(), picture.getPaint());
            if (picture.getPaint().getColorFilter() instanceof PorterDuffColorFilter tint) {
                ((ShadowLegacyCanvas) shadowOf(canvas)).appendDescription(String.format(" in #%08x", tint.getColor()));
            }
        }
    }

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
        draw(expertBoard, customerBoard, x0, y0, x1, y1);
    }

    /** A finger drag on one board with the tool picked: the other board then shows what this one does. */
    private static void draw(View board, View other, float x0, float y0, float x1, float y1) throws InterruptedException {
        AssistanceJobsTest.drag(board, x0, y0, x1, y1);
        String drawn = drawing(board);
        waitFor("the drawing on the other board", () -> drawing(other).equals(drawn));
    }

    /** A finger tap on the expert's picture, which counts as one once a double tap's time has passed. */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        expertBoard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        expertBoard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        AppTests.runTasks();
    }

    /** The stamp's picture shows centred on (x, y) on the expert's board, and then on the customer's in the expert's colour. */
    private void stamped(String picture, float x, float y) throws InterruptedException {
        waitFor("the stamp on the customer's board", () -> drawing(customerBoard).contains(picture));
        Pattern placed = Pattern.compile(picture + "( with \\w+)? at \\((-?\\d+),(-?\\d+)\\) with height=(\\d+) and width=(\\d+)( in #\\w+)?");
        for (View board : new View[] {expertBoard, customerBoard}) {
            Matcher place = placed.matcher(drawing(board));
            assertTrue(drawing(board), place.find());
            assertEquals(x, Integer.parseInt(place.group(2)) + Integer.parseInt(place.group(5)) / 2f, 1);
            assertEquals(y, Integer.parseInt(place.group(3)) + Integer.parseInt(place.group(4)) / 2f, 1);
        }
        String colour = String.format(" in #%08x", call.expert.get().getConfiguration().drawColor);
        Matcher tinted = placed.matcher(drawing(customerBoard));
        assertTrue(tinted.find());
        assertEquals(colour, tinted.group(6));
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
    public void theExpertFreezesTheCustomersPictureDrawsOnItUndoesTheLastDrawingAndClearsBothBoards() throws Exception {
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

        // The HUD's undo takes the last drawing, the line, from both boards (the customer's by its ID); the rest stays.
        click(tools.getShareActionButton().get());
        String undone = drawing(expertBoard);
        assertTrue(undone, !undone.contains("Path [") && undone.contains("rect RectF(40, 40, 160, 120)")
                && undone.contains("oval RectF(100, -80, 300, 200)") && undone.contains("drawable/assistance_drawing_arrow_straight"));
        waitFor("the line gone from the customer's board", () -> drawing(customerBoard).equals(undone));

        // A tapped X, a dragged V and a tapped ?, each centred where the finger came down.
        click(tools.getShapesButton().get());
        click(tools.getShapesXButton().get());
        tap(100, 110);
        stamped("shape_x_on_image", 100, 110);
        click(tools.getShapesVButton().get());
        AssistanceJobsTest.drag(expertBoard, 160, 200, 180, 230);
        stamped("shape_v_on_image", 160, 200);
        click(tools.getShapesQuestionMarkButton().get());
        tap(220, 300);
        stamped("shape_question_mark_on_image", 220, 300);

        click(tools.getShareSecondaryActionButton().get());
        assertEquals(empty, drawing(expertBoard));
        waitFor("the customer's board cleared", () -> drawing(customerBoard).equals(empty));
    }

    @Test
    public void theCustomerDrawsOnTheFrozenPictureWithItsOwnTools() throws Exception {
        frozenPicture();
        AssistanceHudWidgets tools = call.customer.get().getHudFragment().getWidgets();
        waitFor("the customer's drawing tools", () -> tools.getPencilButton().get() != null && tools.getPencilButton().get().isShown());

        // The customer's pen line and rectangle show on both boards.
        click(tools.getPencilButton().get());
        draw(customerBoard, expertBoard, 60, 60, 200, 160);
        click(tools.getShapesButton().get());
        click(tools.getShapesRectButton().get());
        draw(customerBoard, expertBoard, 40, 200, 160, 300);
        String drawn = drawing(expertBoard);
        assertTrue(drawn, drawn.contains("Path [Point(60,60,MOVE_TO)") && drawn.contains("rect RectF(40, 200, 160, 300)"));

        // The customer's undo: the expert's app, told by a peer without shape IDs, clears its whole board, and so does
        // the customer's own.
        click(tools.getShareActionButton().get());
        String undone = drawing(customerBoard);
        assertTrue(undone, !undone.contains("rect RectF(40, 200, 160, 300)"));
        waitFor("the same drawings on the expert's board", () -> drawing(expertBoard).equals(undone));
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
