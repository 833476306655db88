/*
 * Dialog that shows recognized speech, plus its translation for received messages, and lets the
 * user edit and send it, replay it or close it; it also closes itself after a countdown. Arguments
 * read in onCreate drive onCreateView. onResume starts a countdown of length timeout, which
 * onPause cancels, and when the countdown finishes onTimeout either submits the text (if editable)
 * or asks the host to dismiss the dialog. Sending and dismissing go through the host set by
 * setHost, which is held weakly and must be a WebRtcActivity.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.client.core.ExpertIncomingChatMessageHandler;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.glasses.R;
import com.dorvano.persistence.PersistenceHelper;
import androidx.fragment.app.DialogFragment;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import app.device.DeviceModel;
import tooltips.TooltipHelper;

public class SpeechDialogFragment extends DialogFragment {
    /**
     * Read from isEditable. It decides whether the text field is enabled, whether Edit and Send
     * are shown, and whether a timeout submits or dismisses.
     */
    private boolean editable;
    /**
     * Held through a WeakReference, so callers of getDialogHost check for null before using the
     * host.
     */
    private WeakReference<SpeechDialogHost> hostRef;
    /**
     * True when the text is the user's own; then only the original text is shown and Play is
     * hidden.
     */
    private boolean sender;
    private String text;
    private String textLanguageCode;
    /**
     * A value of 0 or less means onResume never starts a countdown.
     */
    private long timeout;
    /**
     * Set when onResume starts a countdown and cleared by cancelTimer; notifyHost cancels it
     * without clearing.
     */
    private CountDownTimer timer;
    private String title;
    private String translatedText;
    private String translatedTextLanguageCode;
    private EditText editText;

    /**
     * Cancels the countdown before dismissing, so onTimeout cannot fire afterwards. host must be a
     * WebRtcActivity, and dismissDialog runs only when getTag() is non-null.
     */
    public static void notifyHost(SpeechDialogFragment fragment, SpeechDialogHost host) {
        CountDownTimer countDownTimer = fragment.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        WebRtcActivity activity = (WebRtcActivity) host;
        String text = fragment.getTag();
        if (text != null) {
            activity.dismissDialog(text);
        }
    }

    /**
     * Clearing the field is what lets onResume start a new countdown, since onResume creates one only while
     * timer is null.
     */
    public static void cancelTimer(SpeechDialogFragment fragment, CountDownTimer timer) {
        timer.cancel();
        fragment.timer = null;
    }

    /**
     * Runs when the countdown finishes. An editable dialog sends its text, which also dismisses it
     * when the text is non-empty and the host is present; otherwise the host is only asked to
     * dismiss. The timer is cleared last so a resumed dialog can start a fresh countdown.
     */
    public static void onTimeout(SpeechDialogFragment fragment) {
        if (fragment.editable) {
            fragment.submitText();
        } else {
            SpeechDialogHost host = fragment.getDialogHost();
            if (host != null) {
                WebRtcActivity activity = (WebRtcActivity) host;
                String text = fragment.getTag();
                if (text != null) {
                    activity.dismissDialog(text);
                }
            }
        }
        CountDownTimer timer = fragment.timer;
        if (timer != null) {
            cancelTimer(fragment, timer);
        }
    }

    /**
     * Moves the cursor to the end of the text and sets timeout to 0. Neither the running countdown
     * nor a later onResume will then close the dialog while the user edits.
     */
    public static void focusEditor(SpeechDialogFragment fragment) {
        fragment.editText.setInputType(147457);
        fragment.editText.requestFocus();
        EditText editText = fragment.editText;
        String editableText = editText.getText().toString();
        // Selecting at the text length puts the cursor after the last character, for example index
        // 5 for "hello".
        editText.setSelection(editableText.length());
        fragment.timeout = 0L;
        CountDownTimer timer = fragment.timer;
        if (timer != null) {
            cancelTimer(fragment, timer);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: not editable, not sender, null strings
        // and a timeout of 0, so no countdown starts.
        BaseBundle args = this.getArguments();
        if (args != null) {
            this.editable = args.getBoolean("isEditable");
            this.sender = args.getBoolean("isSender");
            this.text = args.getString("text");
            this.textLanguageCode = args.getString("textLanguageCode");
            this.timeout = args.getLong("timeout");
            this.title = args.getString("title");
            this.translatedText = args.getString("translatedText");
            this.translatedTextLanguageCode = args.getString("translatedTextLanguageCode");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.recognized_dialog_layout, viewGroup, false);
        this.editText = (EditText) inflate.findViewById(R.id.edText);
        if (!this.editable) {
            this.editText.setEnabled(false);
        }
        EditText editText = this.editText;
        String displayedText;
        if (this.sender) {
            displayedText = this.text;
        } else {
            // Received messages show both languages on two lines, for example "(en) hello" and
            // then "(de) hallo"; a missing code or text appears as "null".
            displayedText = new StringBuilder("(").append(this.textLanguageCode).append(") ").append(this.text).append("\n(")
                    .append(this.translatedTextLanguageCode)
                    .append(") ")
                    .append(this.translatedText)
                    .toString();
        }
        editText.setText(displayedText);

        View editView = inflate.findViewById(R.id.tvEdit);
        // Code 3 reaches the default branch of DialogClickListener, which needs the fragment
        // itself rather than a reference.
        editView.setOnClickListener(new DialogClickListener(3, this));
        // When the dialog is not editable the view is made invisible (4) but still takes up its
        // space; otherwise it is visible (0).
        editView.setVisibility(this.editable ? 0 : 4);

        // Send, Play and Close share this one WeakReference, so their listeners hold the fragment
        // only weakly.
        WeakReference<SpeechDialogFragment> reference = new WeakReference<>(this);
        View sendView = inflate.findViewById(R.id.tvSend);
        sendView.setOnClickListener(new DialogClickListener(0, reference));
        sendView.setVisibility(this.editable ? 0 : 4);

        View playView = inflate.findViewById(R.id.tvPlay);
        // Play is offered only for received messages.
        playView.setVisibility(this.sender ? 4 : 0);
        playView.setOnClickListener(new DialogClickListener(1, reference));

        View closeView = inflate.findViewById(R.id.tvClose);
        closeView.setOnClickListener(new DialogClickListener(2, reference));
        if (DeviceModel.isWearmlReady) {
            TooltipHelper.setTooltip(closeView, this.getString(R.string.general_cancel), null);
            TooltipHelper.setTooltip(editView, this.getString(R.string.assistance_translate_change), null);
            TooltipHelper.setTooltip(playView, this.getString(R.string.assistance_translate_replay), null);
            TooltipHelper.setTooltip(sendView, this.getString(R.string.general_send), null);
        }

        ((TextView) inflate.findViewById(R.id.tvTitle)).setText(this.title);
        return inflate;
    }

    @Override
    public final void onDestroy() {
        // Tells whichever incoming-message handler matches the current mode that the dialog has
        // closed, before the fragment's own teardown.
        if (PersistenceHelper.isExpertModeActive()) {
            ExpertIncomingChatMessageHandler.getInstance().onDialogClosed();
        } else {
            CustomerIncomingChatMessageHandler.getInstance().onDialogClosed();
        }

        super.onDestroy();
    }

    public final String getTagName() {
        return "SpeechDialogFragment";
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The window gets a fixed popup size from resources each time the dialog starts.
        int width = this.getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = this.getResources().getDimensionPixelSize(R.dimen.popup_height);
        this.requireDialog().getWindow().setLayout(width, height);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The null check stops a second onResume without a pause from starting a second countdown.
        if (this.timer == null && this.timeout > 0L) {
            this.timer = Timers.b(this.timeout, new SpeechDialogCallbacks(this));
            this.timer.start();
        }
    }

    /**
     * Cancels and clears the countdown. A later onResume starts over with the full timeout, not the time
     * that was left.
     */
    @Override
    public final void onPause() {
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            cancelTimer(this, countDownTimer);
        }
        super.onPause();
    }

    public final String getText() {
        return text;
    }

    public final SpeechDialogHost getDialogHost() {
        return (SpeechDialogHost) Utilities.p(this.hostRef);
    }

    /**
     * Empty text sends nothing and leaves the dialog open, and nothing happens when there is no
     * host. Otherwise the text is sent first and then the dialog is dismissed by its tag.
     */
    public final void submitText() {
        String text = String.valueOf(editText.getText());
        if (!TextUtils.isEmpty(text)) {
            SpeechDialogHost host = getDialogHost();
            if (host != null) {
                WebRtcActivity activity = (WebRtcActivity) host;
                activity.sendRecognizedText(text);
                String textResult = getTag();
                if (textResult != null) {
                    activity.dismissDialog(textResult);
                }
            }
        }
    }

    public final void setHost(SpeechDialogHost host) {
        this.hostRef = Utilities.r(host);
    }
}
