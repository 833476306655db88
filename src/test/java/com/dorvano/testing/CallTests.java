package com.dorvano.testing;

import static com.dorvano.testing.AppTests.click;
import static com.dorvano.testing.AppTests.find;
import static com.dorvano.testing.AppTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dorvano.client.dependencies.webrtc.activities.AssistanceJobsTest;
import com.dorvano.client.dependencies.webrtc.activities.CustomerAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.CustomerScreensTest;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.core.managers.CustomerCoreManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.PeerConnection;

/**
 * A call between both apps' screens in one process, through the stand-in: the expert's home (signed in behind the
 * licence check) and the customer's app from the launcher, each with its call screen, connected by the apps' own
 * signalling. The expert signs in first, as the expert's sign-in signs a customer of the same app out. The
 * customer's call screen is made first: it holds the camera (InputManager serves one screen at a time), and so
 * close() closes the expert's first. Call after AppTests.freshApp().
 */
public final class CallTests {

    /** The customer's app, from the launcher. */
    public final CustomerActivity customerHome;
    /** The expert's home, whose queue row started the call. */
    public final ExpertActivity expertHome;
    /** The customer's call screen, resumed. */
    public final ActivityController<CustomerAssistanceActivity> customer;
    /** The expert's call screen, resumed. */
    public final ActivityController<ExpertAssistanceActivity> expert;

    private CallTests(CustomerActivity customerHome, ExpertActivity expertHome, Intent customerIntent, Intent expertIntent) {
        this.customerHome = customerHome;
        this.expertHome = expertHome;
        customer = Robolectric.buildActivity(CustomerAssistanceActivity.class, customerIntent).setup();
        expert = Robolectric.buildActivity(ExpertAssistanceActivity.class, expertIntent).setup();
    }

    /**
     * The expert signs in, the customer enters DEMO's first queue group from the launcher, the expert taps the customer's
     * row, the customer accepts the privacy agreement; both call screens open and their peer connections connect.
     */
    public static CallTests connectedCall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        ExpertActivity expertHome = ExpertTests.signedInExpert();
        CustomerActivity customerHome = AssistanceJobsTest.customerOfDemo();
        CustomerScreensTest.enterFirstQueueGroup(customerHome);
        String code = CustomerCoreManager.getInstance().getCustomerData().code;
        View[] row = new View[1];
        waitFor("the customer on the expert's home", () -> (row[0] = ExpertTests.rowOf(expertHome, code)) != null);
        click(row[0].findViewById(R.id.connect_button));
        waitFor("the privacy agreement", () -> customerHome.backStack.getTop() instanceof CompanyAgreementFragment);
        acceptAgreement(customerHome.backStack.getTop().requireView());
        // Both apps start their call screen (the instrumentation keeps one list of started activities).
        Intent[] started = new Intent[2];
        waitFor("both call screens", () -> {
            for (Intent next; (next = shadowOf(customerHome).getNextStartedActivity()) != null; ) {
                String name = next.getComponent() != null ? next.getComponent().getClassName() : "";
                if (name.equals(CustomerAssistanceActivity.class.getName())) {
                    started[0] = next;
                } else if (name.equals(ExpertAssistanceActivity.class.getName())) {
                    started[1] = next;
                }
            }
            return started[0] != null && started[1] != null;
        });
        CallTests call = new CallTests(customerHome, expertHome, started[0], started[1]);
        try {
            waitFor("both sides connected", () -> connected(call.customer.get()) && connected(call.expert.get()));
        } catch (AssertionError e) {
            call.closeScreens();
            throw e;
        }
        return call;
    }

    /** The customer ticks the agreement's boxes (its Continue stays disabled until then) and taps Continue. */
    public static void acceptAgreement(View agreement) {
        for (View box; (box = find(agreement, v -> v.getId() == R.id.checkbox && !((CheckBox) v).isChecked())) != null; ) {
            click(box);
        }
        click(agreement.findViewById(R.id.accept_button));
    }

    private static boolean connected(WebRtcActivity screen) {
        return screen.getPeerConnection() != null
                && screen.getPeerConnection().connectionState() == PeerConnection.PeerConnectionState.CONNECTED;
    }

    /**
     * For an @After: a call still going is ended as the expert hangs up on the HUD, so that the stand-in ends the
     * session before a next test's call; then both call screens close, as the camera's state outlives a test.
     */
    public void close() throws InterruptedException {
        if (!expert.get().isDestroyed() && !customer.get().isFinishing()) {
            click(expert.get().getHudFragment().getWidgets().getDisconnectButton().get());
            waitFor("the end of the customer's call", customer.get()::isFinishing);
        }
        closeScreens();
    }

    /** Closes both call screens that are still open, the expert's first. */
    private void closeScreens() {
        close(expert);
        close(customer);
    }

    private static void close(ActivityController<?> screen) {
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }
}
