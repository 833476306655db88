package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.testing.AppTests.click;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvano.client.glasses.R;
import com.dorvano.testing.AppTests;
import com.dorvano.testing.CallTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The chat of a call between both apps' screens: each side types on its HUD's Chat, the other's screen shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallChatTest {

    private CallTests call;

    @After
    public void closeCall() throws InterruptedException {
        if (call != null) {
            call.close();
        }
    }

    @Test
    public void messagesTypedOnTheHudsChatShowOnTheOtherSidesCallScreen() throws Exception {
        AppTests.freshApp();
        call = CallTests.connectedCall();
        ShadowDialog.reset();
        send(call.customer.get(), "The valve is stuck");
        readAndClose(call.expert.get(), "The valve is stuck");
        // Both apps share this process, where the screen resumed last presents the app's dialogs: the customer's
        // screen comes to the front, as it is in the customer's own app.
        call.customer.pause().resume();
        for (String text : new String[] {"Check the hose", "Open the valve"}) {
            send(call.expert.get(), text);
            readAndClose(call.customer.get(), text);
        }
    }

    /** Taps the HUD's Chat on the screen, types the text and sends it. */
    private static void send(WebRtcActivity screen, String text) {
        click(screen.getHudFragment().getWidgets().getComposeChatButton().get());
        Dialog compose = ShadowDialog.getLatestDialog();
        ((EditText) AppTests.find(compose.getWindow().getDecorView(), EditText.class::isInstance)).setText(text);
        click(compose.findViewById(android.R.id.button1));
    }

    /** Waits for the message's dialog on the screen, where a message of the call's company offers a reply, and closes it. */
    private static void readAndClose(Activity screen, String text) throws InterruptedException {
        Dialog[] shown = new Dialog[1];
        waitFor("'" + text + "' on " + screen, () -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && shown[0].findViewById(android.R.id.message) != null && activityOf(shown[0].getContext()) == screen);
        assertEquals(text, ((TextView) shown[0].findViewById(android.R.id.message)).getText().toString());
        assertEquals(screen.getString(R.string.general_reply), ((TextView) shown[0].findViewById(android.R.id.button3)).getText().toString());
        // The app shows its dialogs one at a time: the next one follows once this one is closed.
        click(shown[0].findViewById(android.R.id.button2));
    }

    private static Context activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }
}
