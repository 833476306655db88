package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.dorvano.testing.AppTests.runTasks;
import static com.dorvano.testing.AppTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.application.AppSkin;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.testing.AppTests;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/**
 * The customer's other ways to support (calling the support number, the web home page, the web
 * expert launcher) and the image editor that a photo picked in the chat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSupportTest {

    private static final String CALL_PHONE = "android.permission.CALL_PHONE";

    @Before
    public void startBackend() throws Exception {
        AppTests.freshApp();
    }

    private static CustomerActivity launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications allowed, so the start asks no permission before the test's own.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
        waitFor("the customer home", () -> activity.backStack.getTop() instanceof CustomerHomeFragment);
        return activity;
    }

    /**
     * The next activity that the app started, past the system's permission screens, while the
     * given step runs on each try.
     */
    private static Intent nextStarted(Runnable eachTry) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> {
            eachTry.run();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    @Test
    public void theSupportNumberIsCalledWithThePermissionAndDialledWithoutIt() throws Exception {
        CustomerActivity activity = launch();

        // Refused: the number only fills the dialer. The app asks one permission at a time, and
        // screens of earlier tests may have left requests open: each request gets the refusal
        // (1000 is the request code of the app's permission requests) until the dialer opens.
        activity.requestCallPermission("+1 555 0100");
        Intent dial = nextStarted(() -> activity.onRequestPermissionsResult(1000, new String[]{CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", Uri.decode(dial.getDataString()));

        // Granted: the call is placed.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CALL_PHONE);
        activity.requestCallPermission("+1 555 0100");
        assertEquals(Intent.ACTION_CALL, nextStarted(() -> { }).getAction());

        // A device without telephony: the error is shown.
        shadowOf(app).checkActivities(true);
        activity.requestCallPermission("+1 555 0100");
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals(activity.getString(R.string.av_queue_call_not_available_error_dialog_text), message.getText().toString());
        // Closed with its button: the app shows its dialogs one at a time, so an open one would hold back the next test's.
        assertTrue(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        runTasks();
    }

    @Test
    public void theWebHomePageSelectsACompanyThroughTheActyBridge() throws Exception {
        CustomerActivity activity = launch();
        CustomerWebHomeFragment web = (CustomerWebHomeFragment) activity.getFragments().website.get();
        activity.showFragment(web);
        runTasks();
        WebView webView = web.requireView().findViewById(R.id.webView);
        CustomerWebHomeFragment acty = (CustomerWebHomeFragment) shadowOf(webView).getJavascriptInterface("acty");
        assertSame(web, acty);

        // The page calls the bridge on a thread of the web view, not the main one.
        Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                acty.onJSCall("{\"companycode\":\"DEMO\",\"companyname\":\"Demo Repairs\"}");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        page.start();
        page.join();
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        waitFor("the queues of the company", () -> activity.backStack.getTop() instanceof CustomerQueueSelectionFragment);
        assertEquals("DEMO", PersistenceHelper.getDefaultCompanyCode());
    }

    @Test
    public void aPhotoPickedInTheChatOpensTheImageEditorOnIt() throws Exception {
        CustomerActivity activity = launch();
        activity.onShow();
        runTasks();
        CustomerChatRoomFragment room = (CustomerChatRoomFragment) activity.backStack.getTop();

        room.openPhotoLibrary();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runTasks();

        ShadowActivity.IntentForResult editing = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageEditorActivity.class.getName(), editing.intent.getComponent().getClassName());
        assertEquals(ImageEditorActivity.REQUEST_CODE, editing.requestCode);
        Bitmap picked = (Bitmap) SessionStore.get(ImageEditorActivity.BITMAP_KEY, Bitmap.class);
        assertNotNull(picked);

        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, editing.intent).setup().get();
        assertFalse(editor.isFinishing());
        ZoomableLayout zoomable = editor.findViewById(R.id.zoomable_view_container);
        ImageView shown = (ImageView) zoomable.getZoomedView();
        assertSame(picked, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void theWebExpertOpensInTheBrowserWithTheAppsServerAndCompany() throws Exception {
        AppSkin.setCompanyCode("DEMO");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebExpertLauncherActivity.class)
                .putExtra(WebExpertLauncherActivity.PUSH_TOKEN_KEY, "token-1")
                .putExtra(WebExpertLauncherActivity.RINGING_CUSTOMER_CODE_KEY, "123456789");
        WebExpertLauncherActivity launcher = Robolectric.buildActivity(WebExpertLauncherActivity.class, intent).create().get();
        AppSkin.setCompanyCode(null);

        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("webexpert.example", uri.getHost());
        assertNotNull(uri.getQueryParameter("appid"));
        assertTrue(uri.getQueryParameter("backurl"), uri.getQueryParameter("backurl").contains("/closewebexpert/"));
        assertEquals("https://localhost", uri.getQueryParameter("servercomplete"));
        assertEquals("DEMO", uri.getQueryParameter("companycode"));
        assertEquals("true", uri.getQueryParameter("ringing"));
        assertEquals("token-1", uri.getQueryParameter("pushtoken"));
        assertEquals("123456789", uri.getQueryParameter("ringingcustomercode"));
        assertEquals("true", uri.getQueryParameter("autologon"));
        assertTrue(launcher.isFinishing());
    }
}
