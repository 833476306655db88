package app.dialogs;

import static com.dorvano.testing.AppTests.waitFor;
import static com.dorvano.testing.AppTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.dorvano.client.layout.activities.ActivityRunnable;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.persistence.ChatRoomsSyncer;
import com.dorvano.testing.AppTests;

import java.util.List;

import alerts.OptionsDialogModel;
import models.QueueItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A dialog's option rows (DialogManager kind 2, as the queue-PIN error dialog shows the server's
 * links): clicking one runs its action and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogOptionsTest {

    @Test
    public void clickingALinkOptionOpensItAndClosesTheDialog() throws Exception {
        AppTests.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, launch).setup().get();
        waitFor("the customer home", () -> activity.backStack.getTop() instanceof CustomerHomeFragment);

        // As the queue-PIN failure builds it from the server's links.
        QueueItem link = new QueueItem("Book a visit", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                Uri.parse("https://localhost/book"));
        OptionsDialogModel model = new OptionsDialogModel(List.of(new DialogOption(link.text, link.icon, new ActivityRunnable(0, link))));
        model.title = "Wrong PIN";
        DialogManager.schedule(new DialogTask(model, 0), DialogManager.queuePriority);
        waitFor("the options dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        View text = withText(dialog.getWindow().getDecorView(), "Book a visit");
        assertNotNull(text);
        assertTrue(((View) text.getParent()).performClick());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://localhost/book", opened.getDataString());
        assertFalse(dialog.isShowing());
    }

    /**
     * The chat syncer is a process-wide singleton that the connected customer starts: stopped
     * here, so a later test's stored messages are not sent on for this test's customer.
     */
    @After
    public void stopTheChatSyncer() {
        ChatRoomsSyncer.stop();
    }
}
