package com.dorvano.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.dorvano.client.dependencies.webrtc.RequestPayload;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.ExpertSocketController;
import com.dorvano.network.socket.SocketCommand;

import errors.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * An expert's sign-in over the expert socket: the stand-in refuses every expert licence, and the
 * app reports that refusal as an invalid licence.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertSignInTest {

    @Test
    public void expertSignInIsRefusedForItsLicence() throws Exception {
        BackendServer.start();
        ExpertSocketController controller = new ExpertSocketController(Uri.parse("https://localhost/feopeio"));
        // As the expert network manager does on creation: its receiver listens for the replies.
        controller.getStateHandler();
        Outcome opened = new Outcome();
        controller.connect(opened.simpleCompletion());
        opened.await();
        assertNull(opened.error);

        Outcome signIn = new Outcome();
        controller.getHandler().sendRequestWithOptions(SocketCommand.EXPERT_SIGN_IN,
                new RequestPayload(7, "expert-pass", "expert@demo.example"), Expert.class,
                new RequestPayload(8, "expert-pass", "expert@demo.example"), signIn.completion());
        signIn.await();
        assertEquals(ErrorCode.INVALID_LICENSE.getCode(), Outcome.rootCode(signIn.error));
        controller.close(null);
    }
}
