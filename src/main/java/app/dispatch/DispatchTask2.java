/*
 * Defers one of several calls into a Runnable: the constructor stores a kind code and up to three
 * untyped objects, and run later casts them to the types that kind expects and passes them to one
 * static handler or fragment method. The calls cover peer connection setup, packet sending,
 * connection state handling, speech results, toast dismissal, applying diffed lists, company
 * search results and permission requests. All four fields are final, so each instance performs
 * exactly one fixed call, and an unhandled kind does nothing.
 */
package app.dispatch;

import app.callbacks.AppLog;
import app.rtc.ConnectionConfig;

import androidx.recyclerview.widget.DiffUtil;

import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.WebRtcPeerObserver;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ButtonAction;
import com.dorvano.client.layout.adapters.QueueFilterOperation;
import com.dorvano.client.layout.adapters.SortAndDiffOperation;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;

import android.app.Activity;
import android.widget.TextView;

import com.dorvano.data.Company;
import com.dorvano.data.TranslationLanguage;
import com.syvonia.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

public final class DispatchTask2
    implements Runnable {

    /**
     * For most kinds this is the object the call acts on, but kind 18 puts the joined permission
     * text here instead.
     */
    public final Object owner;
    public final Object argument;
    public final Object extra;
    public final int kind;
    /**
     * Nothing is checked here, so slots that do not match the casts for their kind only fail
     * later, inside run, as a ClassCastException.
     */
    public DispatchTask2(int kind, Object owner, Object argument, Object extra) {
        this.owner = owner;
        this.argument = argument;
        this.extra = extra;
        this.kind = kind;
    }





    @Override
    public final void run() {
        // A kind with no case, or a value below 7, matches nothing and the task finishes silently.
        switch (kind) {
            case 7: {
                PeerConnectionClient client = (PeerConnectionClient) owner;
                List list = (List) argument;
                ConnectionConfig listener = (ConnectionConfig) extra;
                PeerConnectionClient.initializePeerConnection(client, list, listener);
                break;
            }
            case 8: {
                PeerConnectionClient client = (PeerConnectionClient) owner;
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) argument;
                JSONObject json = (JSONObject) extra;
                PeerConnectionClient.sendPacket(client, completion, json);
                break;
            }
            case 9: {
                WebRtcPeerObserver observer = (WebRtcPeerObserver) owner;
                PeerConnection.PeerConnectionState stateType = (PeerConnection.PeerConnectionState) argument;
                PeerConnectionClient client = (PeerConnectionClient) extra;
                WebRtcPeerObserver.handleConnectionState(observer, stateType, client);
                break;
            }
            case 10: {
                AssistanceHudFragment fragment = (AssistanceHudFragment) owner;
                String s = (String) argument;
                TranslationLanguage language = (TranslationLanguage) extra;
                AssistanceHudFragment.handleSpeechResult(fragment, s, language);
                break;
            }
            case 11: {
                AssistanceHudFragment fragment = (AssistanceHudFragment) owner;
                ButtonAction item = (ButtonAction) argument;
                TextView textView = (TextView) extra;
                AssistanceHudFragment.dismissToast(fragment, item, textView);
                break;
            }
            // Kinds 12 and 13 each carry a new list together with a DiffUtil.DiffResult that was
            // computed beforehand, so the handler receives both in one call.
            case 12: {
                QueueFilterOperation adapter = (QueueFilterOperation) owner;
                ArrayList messages = (ArrayList) argument;
                DiffUtil.DiffResult filter = (DiffUtil.DiffResult) extra;
                QueueFilterOperation.collectAndNotify(adapter, messages, filter);
                break;
            }
            case 13: {
                SortAndDiffOperation adapter = (SortAndDiffOperation) owner;
                List list = (List) argument;
                DiffUtil.DiffResult filter = (DiffUtil.DiffResult) extra;
                SortAndDiffOperation.applyResults(adapter, list, filter);
                break;
            }

            case 15: {
                CustomerCompanySelectionFragment fragment = (CustomerCompanySelectionFragment) owner;
                Company[] arr = (Company[]) argument;
                String filter = (String) extra;
                // The count equals arr.length; for example, filter "ab" with three companies logs
                // filter = 'ab' and count = '3'. A null array would throw here, before the
                // fragment is updated.
                AppLog.infoTagged(fragment, String.format(Locale.US, "Search companies succeeded. [filter = '%s'; count = '%d']", filter, Arrays.asList(arr).size()));
                // Arrays.asList wraps the array in a fixed-size list backed by it, so adding to or
                // removing from that list throws.
                List companies = Arrays.asList(arr);
                fragment.setCompanies(companies);
                // Runs after setCompanies, so the fragment already holds the new list when
                // completion is reported.
                fragment.onSearchComplete(filter);
                break;
            }
            case 18: {
                String joined = (String) owner;
                Activity activity = (Activity) argument;
                HashSet<String> missing = (HashSet<String>) extra;
                AppLog.info("Permissions", String.format(Locale.US, "Requesting permissions. [permissions = '%s']", joined));
                // The order of the array follows HashSet iteration, which is not defined. The
                // value 1000 is the request code that Android passes back with the result.
                activity.requestPermissions(missing.toArray(new String[0]), 1000);
                break;
            }
            // Kinds 0 to 6 and 19 to 28 and the default were CameraX, Media3, AppCompat, Compose,
            // Firebase and font-loading code that the shrinker had merged into this class; those
            // libraries run it themselves.
            // Kinds 14, 16 and 17 had no caller and named fragments of another version.
        }
    }

}
