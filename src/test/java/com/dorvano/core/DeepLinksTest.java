/*
 * Drives deep links at two levels: full launches and direct runs of the deep-link step and the
 * install-referrer handler. A full launch resolves a VIEW intent to the launcher activity, then
 * waits for the company saved in persistence and the fragment on top of the back stack. A direct
 * run builds the objects with hand-made hooks and checks what they return. The invitation tests
 * first have the backend server, signed in as an expert, issue a real invitation link, so the
 * server decides whether it has expired. open clears the saved default company before each launch,
 * so any company found later must come from the link.
 */
package com.dorvano.core;

import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import app.calls.CustomerInvitation;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.HookBlock;
import com.dorvano.core.deeplinks.CustomerInvitationCallback;
import com.dorvano.core.deeplinks.CustomerInvitationDeepLink;
import com.dorvano.core.deeplinks.DeepLinkTask;
import com.dorvano.core.deeplinks.InstallReferrerHandler;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.testing.AppTests;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Hook;

import errors.ErrorCode;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.BackendServer;

/**
 * Deep links of the three kinds (company, invitation, queue) from the sources the app reads: the
 * link itself, Branch and the Play Store install referrer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeepLinksTest {

    /**
     * Base of the links parsed by invitationFrom; only the query string changes from case to case.
     */
    private static final String LINK = "com.dorvano.client.glasses://open";

    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
    }

    /** Opens a link as Android would: the manifest hands the VIEW intent to the launcher activity. */
    private static CustomerActivity open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the default company means a saved company afterwards can only come from the
        // link; the expired-invitation case asserts it is still null.
        PersistenceHelper.saveDefaultCompany(null);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        // Fails early if the manifest's intent filters stop routing this VIEW intent to
        // CustomerActivity, instead of building that activity regardless.
        assertEquals(CustomerActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() runs create, start and resume, so the activity reads the link from its intent as
        // on a real launch.
        return Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
    }

    /** The invitation link an expert of DEMO sends (wsope/sendsms), valid for the given time ("1d"). */
    private static String invitationLink(String validity) throws Exception {
        // The expert's web token from this sign-in authorises the sendsms request through the
        // x-acty-token header.
        Map<String, Object> expert = BackendServer.signInExpert("expert@demo.example");
        HttpsURLConnection post = (HttpsURLConnection) new URL("https://localhost/wsope/sendsms").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Content-Type", "application/json");
        post.setRequestProperty("x-acty-token", (String) expert.get("webtoken"));
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The validity goes in dateExpiration: the tests pass "0h" for an invitation already
            // expired and "1d" for one still usable.
            out.write(new JSONObject().put("noSms", true).put("phoneNumber", "").put("platform", "web")
                    .put("dateExpiration", validity).toString().getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the inviteClientLink field of the JSON reply is used; it is opened as the link.
        return new JSONObject(reply).getString("inviteClientLink");
    }

    @Test
    public void aCompanyLinkOpensTheCustomerHomeOfItsCompany() throws Exception {
        CustomerActivity activity = open("https://localhost/invite?company=DEMO");
        // Both must hold in the same poll: DEMO saved as default company and the home fragment on
        // top of the back stack.
        waitFor("the home of DEMO", () -> "DEMO".equals(PersistenceHelper.getDefaultCompanyCode())
                && activity.backStack.getTop() instanceof CustomerHomeFragment);
        // The link's last step: the company's skin is installed.
        waitFor("the skin of DEMO", () -> LayoutResources.getInstance().isSkinned());
    }

    @Test
    public void anInvitationLinkTakesTheCompanyOfItsInvitationUnlessExpired() throws Exception {
        // The expired invitation shows no screen, so the test polls the Logger tag for a line
        // holding both the generic failure and the expiry reason.
        open(invitationLink("0h"));
        waitFor("the expired invitation", () -> ShadowLog.getLogsForTag("Logger").stream()
                .anyMatch(log -> log.msg.contains("Failed to fetch invitation parameters") && log.msg.contains("Invitation expired")));
        // Nothing was saved, since open cleared the default company and the invitation was
        // refused.
        assertNull(PersistenceHelper.getDefaultCompanyCode());

        // An expert's invitation is queued: the customer waits in the queue of the invitation's company.
        CustomerActivity invited = open(invitationLink("1d"));
        waitFor("the queue of the invitation's company", () -> invited.backStack.getTop() instanceof CustomerAssistanceQueueFragment);
        // The company comes from the invitation the server issued, not from a company parameter
        // the test wrote.
        assertEquals("DEMO", PersistenceHelper.getDefaultCompanyCode());
    }

    /** Runs the deep-link step as the app runs it: inside an operation the step finishes. */
    private static CustomerInvitation invitationFrom(String link) {
        // The link carries the source label "Android App Link"; the isValid check below uses the
        // same label.
        Hook<CustomerInvitationDeepLink> linkHook = new Hook<>(new CustomerInvitationDeepLink(Uri.parse(link), "Android App Link"));
        Hook<AsynchronousBlockOperation> operationHook = new Hook<>();
        Hook<CustomerInvitation> resultHook = new Hook<>();
        // The operation can only be built once the task exists, so operationHook is filled just
        // after and before t() is called.
        AsynchronousBlockOperation operation = new AsynchronousBlockOperation(
                new DeepLinkTask(linkHook, operationHook, resultHook, null, 1));
        operationHook.b(operation);
        operation.t();
        // The step has already finished when t() returns, so the result hook can be read at once.
        assertTrue(operation.isFinished());
        return resultHook.a();
    }

    @Test
    public void linksGiveCompanyInvitationAndQueue() {
        // A company-only link gives an empty identity and is not queued.
        CustomerInvitation company = invitationFrom(LINK + "?company=ACME");
        assertEquals("ACME", company.companyCode);
        assertEquals("", company.identity);
        assertFalse(company.queued);

        // The short parameters c and i give the company code and the identity.
        CustomerInvitation invitation = invitationFrom(LINK + "?c=ACME&i=ID-7");
        assertEquals("ACME", invitation.companyCode);
        assertEquals("ID-7", invitation.identity);

        // start=queue sets queued and singleassistance=true sets singleAssistance.
        CustomerInvitation queue = invitationFrom(LINK + "?company=ACME&start=queue&singleassistance=true");
        assertTrue(queue.queued);
        assertTrue(queue.singleAssistance);

        // Without a company the link is invalid, even when start=queue is given.
        assertFalse(new CustomerInvitationDeepLink(Uri.parse(LINK + "?start=queue"), "Android App Link").isValid());
    }

    /** The Play Store's answer for this install: a Base64 JSON of the link's parameters. */
    private static final class Referrer extends InstallReferrerClient {
        final String referrer;

        Referrer(String json) {
            // NO_WRAP keeps the encoded value on one line, with no line breaks inside the referrer
            // string.
            referrer = json == null ? null : Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }

        @Override public boolean isReady() { return true; }
        @Override public void startConnection(InstallReferrerStateListener listener) { listener.onInstallReferrerSetupFinished(0); }
        @Override public void endConnection() { }
        @Override public ReferrerDetails getInstallReferrer() {
            Bundle bundle = new Bundle();
            bundle.putString("install_referrer", referrer);
            return new ReferrerDetails(bundle);
        }
    }

    /**
     * Calls the handler's setup callback directly with setupResult and returns a one-slot array
     * holding what the completion received: the deep link on success, the Error on failure.
     */
    private static Object[] fetchReferrer(InstallReferrerClient client, int setupResult) {
        Object[] outcome = new Object[1];
        // Success and failure write to the same slot, so each caller casts it to the type it
        // expects.
        Blocks.Completion<Object> completion = new Blocks.Completion<>(value -> outcome[0] = value, error -> outcome[0] = error);
        Hook<InstallReferrerClient> clientHook = new Hook<>(client);
        HookBlock disconnect = new HookBlock(clientHook, 7);
        CustomerInvitationCallback callback = new CustomerInvitationCallback(disconnect, completion);
        new InstallReferrerHandler(callback, clientHook, callback).onInstallReferrerSetupFinished(setupResult);
        return outcome;
    }

    @Test
    public void installReferrerGivesTheLinkOrAnError() {
        // The JSON gives i as null, and the resulting link has no i parameter at all.
        Object link = fetchReferrer(new Referrer("{\"company\":\"ACME\",\"start\":\"queue\",\"i\":null}"), 0)[0];
        CustomerInvitationDeepLink deepLink = (CustomerInvitationDeepLink) link;
        assertEquals("ACME", deepLink.getQueryParameter("company"));
        assertEquals("queue", deepLink.getQueryParameter("start"));
        assertNull(deepLink.uri.getQueryParameter("i"));

        // Three failures: a null referrer gives MISSING_DATA, JSON without a company gives
        // INVALID_DATA, and setup result 2 (the library's FEATURE_NOT_SUPPORTED) gives
        // FEATURE_UNSUPPORTED whatever the referrer holds.
        assertEquals(ErrorCode.MISSING_DATA.getCode(), ((Error) fetchReferrer(new Referrer(null), 0)[0]).b());
        assertEquals(ErrorCode.INVALID_DATA.getCode(), ((Error) fetchReferrer(new Referrer("{\"start\":\"queue\"}"), 0)[0]).b());
        assertEquals(ErrorCode.FEATURE_UNSUPPORTED.getCode(), ((Error) fetchReferrer(new Referrer(null), 2)[0]).b());
    }
}
