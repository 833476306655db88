package com.dorvano.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import app.calls.CustomerInvitation;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.dorvano.client.layout.fragments.customer.HookBlock;
import com.dorvano.core.deeplinks.CustomerInvitationCallback;
import com.dorvano.core.deeplinks.CustomerInvitationDeepLink;
import com.dorvano.core.deeplinks.DeepLinkTask;
import com.dorvano.core.deeplinks.InstallReferrerHandler;
import com.dorvano.core.utilities.BranchDeepLinks;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Hook;

import errors.ErrorCode;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.BranchError;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Deep links of the three kinds (company, invitation, queue) from the sources the app reads: the
 * link itself, Branch and the Play Store install referrer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeepLinksTest {

    private static final String LINK = "com.dorvano.client.glasses://open";

    /** Runs the deep-link step as the app runs it: inside an operation the step finishes. */
    private static CustomerInvitation invitationFrom(String link) {
        Hook<CustomerInvitationDeepLink> linkHook = new Hook<>(new CustomerInvitationDeepLink(Uri.parse(link), "Android App Link"));
        Hook<AsynchronousBlockOperation> operationHook = new Hook<>();
        Hook<CustomerInvitation> resultHook = new Hook<>();
        AsynchronousBlockOperation operation = new AsynchronousBlockOperation(
                new DeepLinkTask(linkHook, operationHook, resultHook, null, 1));
        operationHook.b(operation);
        operation.t();
        assertTrue(operation.isFinished());
        return resultHook.a();
    }

    @Test
    public void linksGiveCompanyInvitationAndQueue() {
        CustomerInvitation company = invitationFrom(LINK + "?company=ACME");
        assertEquals("ACME", company.companyCode);
        assertEquals("", company.identity);
        assertFalse(company.queued);

        CustomerInvitation invitation = invitationFrom(LINK + "?c=ACME&i=ID-7");
        assertEquals("ACME", invitation.companyCode);
        assertEquals("ID-7", invitation.identity);

        CustomerInvitation queue = invitationFrom(LINK + "?company=ACME&start=queue&singleassistance=true");
        assertTrue(queue.queued);
        assertTrue(queue.singleAssistance);

        assertFalse(new CustomerInvitationDeepLink(Uri.parse(LINK + "?start=queue"), "Android App Link").isValid());
    }

    @Test
    public void branchLinkIsKeptUntilConsumedOnce() {
        BranchDeepLinks.setCheckingIntent(true);
        BranchDeepLinks.processActivityIntent(new BranchUniversalObject(LINK + "?company=ACME"), null);
        assertFalse(BranchDeepLinks.isCheckingIntent());
        assertEquals(Uri.parse(LINK + "?company=ACME"), BranchDeepLinks.consumePendingDeepLink());
        assertNull(BranchDeepLinks.consumePendingDeepLink());

        BranchDeepLinks.setCheckingIntent(true);
        BranchDeepLinks.processActivityIntent(null, new BranchError("offline"));
        assertFalse(BranchDeepLinks.isCheckingIntent());
        assertNull(BranchDeepLinks.consumePendingDeepLink());
    }

    /** The Play Store's answer for this install: a Base64 JSON of the link's parameters. */
    private static final class Referrer extends InstallReferrerClient {
        final String referrer;

        Referrer(String json) {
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

    private static Object[] fetchReferrer(InstallReferrerClient client, int setupResult) {
        Object[] outcome = new Object[1];
        Blocks.Completion<Object> completion = new Blocks.Completion<>(value -> outcome[0] = value, error -> outcome[0] = error);
        Hook<InstallReferrerClient> clientHook = new Hook<>(client);
        HookBlock disconnect = new HookBlock(new Hook<>(), 15);
        CustomerInvitationCallback callback = new CustomerInvitationCallback(disconnect, completion);
        new InstallReferrerHandler(callback, clientHook, callback).onInstallReferrerSetupFinished(setupResult);
        return outcome;
    }

    @Test
    public void installReferrerGivesTheLinkOrAnError() {
        Object link = fetchReferrer(new Referrer("{\"company\":\"ACME\",\"start\":\"queue\",\"i\":null}"), 0)[0];
        CustomerInvitationDeepLink deepLink = (CustomerInvitationDeepLink) link;
        assertEquals("ACME", deepLink.getQueryParameter("company"));
        assertEquals("queue", deepLink.getQueryParameter("start"));
        assertNull(deepLink.uri.getQueryParameter("i"));

        assertEquals(ErrorCode.MISSING_DATA.getCode(), ((Error) fetchReferrer(new Referrer(null), 0)[0]).b());
        assertEquals(ErrorCode.INVALID_DATA.getCode(), ((Error) fetchReferrer(new Referrer("{\"start\":\"queue\"}"), 0)[0]).b());
        assertEquals(ErrorCode.FEATURE_UNSUPPORTED.getCode(), ((Error) fetchReferrer(new Referrer(null), 2)[0]).b());
    }
}
