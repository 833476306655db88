package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.testing.AppTests.click;
import static com.dorvano.testing.AppTests.find;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvano.client.glasses.R;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.CallTests;
import com.dorvano.video.InputManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The video sources of a call, from the HUD's buttons on both apps' call screens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallVideoSourcesTest {

    private CallTests call;

    @Before
    public void connectedCall() throws Exception {
        AppTests.freshApp();
        call = CallTests.connectedCall();
    }

    @After
    public void closeCall() throws InterruptedException {
        if (call != null) {
            call.close();
        }
    }

    /** The HUD's shown button with this icon on the call screen. */
    private static View hudButton(Activity screen, int icon) {
        return find(screen.getWindow().getDecorView(), view -> view instanceof ImageButton && view.isShown()
                && shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId() == icon);
    }

    @Test
    public void theExpertsAndTheCustomersCameraButtonsSwitchTheCustomersCamera() throws Exception {
        waitFor("the customer's front camera", () -> InputManager.getActiveCamera() == InputManager.CAMERA_FRONT);
        // The expert's button asks the customer's side ("camera"); the customer's switches its own.
        click(hudButton(call.expert.get(), R.drawable.assistance_toolbar_button_camera));
        waitFor("the customer's back camera", () -> InputManager.getActiveCamera() == InputManager.CAMERA_BACK);
        click(hudButton(call.customer.get(), R.drawable.assistance_toolbar_button_camera));
        waitFor("the customer's front camera again", () -> InputManager.getActiveCamera() == InputManager.CAMERA_FRONT);
    }

    @Test
    public void theExpertsArIsRefusedByTheCustomersSideWithNoTrackingSource() throws Exception {
        // The customer's side can't track here (no ARCore, no Evvivo plugin; its capabilities offer no AR): it
        // answers the expert's "armode" with AR not supported on its camera.
        click(hudButton(call.expert.get(), R.drawable.assistance_toolbar_button_augmented_reality));
        waitFor("the customer's answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(call.expert.get().getString(R.string.error_av_session_failure_reason_mode_not_supported_on_current_remote_camera),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // The expert closes it with its OK (the negative button; the hidden positive one would close it without finishing
        // its turn), as the app's one dialog queue shows nothing else while it is open.
        click(AppTests.withText(refusal.getWindow().getDecorView(), call.expert.get().getString(R.string.general_ok)));
        assertFalse(refusal.isShowing());
    }
}
