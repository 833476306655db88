package com.dorvano.client.workflows;

import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.dependencies.webrtc.activities.AssistanceJobsTest;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.CustomerActivityTest;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.testing.AppTests;
import com.facebook.react.runtime.ReactSurfaceView;
import com.syvonia.jfkit.data.Blocks;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The workflows job: the home drawer's workflows entry (shown for a company with workflows) fetches
 * a workflows token from the backend stand-in and opens WorkflowsActivity, which shows the React
 * host's root view (the host is a stand-in, so it stays empty) and leaves on back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WorkflowsActivityTest {

    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
    }

    /** The launcher, connected as a guest, with the DEMO company picked on its selection screen. */
    private static CustomerActivity homeOfDemo() throws Exception {
        CustomerActivity customer = AssistanceJobsTest.customerOfDemo();
        waitFor("the workflows count of DEMO", () -> CustomerCoreManager.getInstance().getWorkflowsCount() == 1);
        return customer;
    }

    private static ReactSurfaceView findSurface(View view) {
        if (view instanceof ReactSurfaceView) {
            return (ReactSurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ReactSurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void workInstructionsOpenWorkflowsWithItsReactSurface() throws Exception {
        CustomerActivity customer = homeOfDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The drawer's workflows entry, which DEMO's workflows count shows.
        CustomerActivityTest.clickDrawerEntry(customer, R.string.customer_menu_workflows);

        Intent[] started = new Intent[1];
        waitFor("the workflows screen", () -> (started[0] = shadowOf(customer).getNextStartedActivity()) != null);
        assertEquals(WorkflowsActivity.class.getName(), started[0].getComponent().getClassName());
        JSONObject parameters = new JSONObject(started[0].getStringExtra(WorkflowsActivity.EXTRA_PARAMETERS));
        assertEquals(CustomerCoreManager.getInstance().getWorkflowsJwtToken(), parameters.getString("jwtToken"));
        assertEquals("https://localhost/workf", parameters.getString("serverUrl"));

        WorkflowsActivity workflows = Robolectric.buildActivity(WorkflowsActivity.class, started[0]).setup().get();
        ReactSurfaceView surface = findSurface(workflows.getWindow().getDecorView());
        assertNotNull("no React root view", surface);
        assertTrue(surface.isAttachedToWindow());

        // No JavaScript takes the back press, so it leaves the screen.
        workflows.getOnBackPressedDispatcher().onBackPressed();
        waitFor("the workflows screen to leave", workflows::isFinishing);
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheWorkflowsCountStillArrives() throws Exception {
        homeOfDemo();
        CustomerCoreManager manager = CustomerCoreManager.getInstance();
        String expired = manager.getWorkflowsJwtToken();
        BackendServer.expireJwtTokens();
        // Put back, in case a token fetch of the home still under way has replaced it.
        manager.setWorkflowsJwtToken(expired);

        // A count request of the home still under way (it asks on start and when the company data comes) may have sent the token
        // before it expired and joins this one; the next request then meets the expiry.
        AtomicReference<Object> count = new AtomicReference<>();
        for (int request = 0; request < 2 && (count.get() == null || expired.equals(manager.getWorkflowsJwtToken())); request++) {
            count.set(null);
            manager.requestWorkflowsCount(new Blocks.Completion<Integer>((ok, result, error) -> count.set(ok ? result : error)));
            waitFor("the workflows count", () -> count.get() != null);
        }
        assertEquals(1, count.get());
        assertNotEquals(expired, manager.getWorkflowsJwtToken());
    }
}
