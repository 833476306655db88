/*
 * Packs a deferred action into one Runnable: the constructor stores an opcode, a target and a
 * payload, and run casts target and payload to the types that opcode needs and calls the matching
 * method. It carries translation-settings UI steps and LocationProvider completion work, and
 * opcode 27 builds a nested opcode 28 instance to run on the main thread.
 */
package app.chat;

import app.callbacks.AppLog;

import app.device.MainThreadHandlers;

import app.dispatch3.LocationProvider;

import android.app.Activity;

import com.dorvano.client.layout.fragments.ExpertChatRoomTranslationSettingsActivity;
import com.dorvano.data.TranslationSettings;
import com.syvonia.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class DispatchRunnable implements Runnable {
    /**
     * Picks the branch in run; any value other than 0, 1, 2, 27 or 28 falls to the default
     * location request.
     */
    public final int opcode;
    public final Object target;
    public final Object payload;

    /**
     * The target comes first and the opcode second, e.g. new DispatchRunnable(provider, 28, list).
     */
    public DispatchRunnable(Object obj, int i, Object obj2) {
        this.opcode = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.opcode;
        Object obj = this.target;
        Object obj2 = this.payload;
        // Each opcode runs one deferred action on the bound target with the payload.
        switch (i) {
            case 0:
                ExpertChatRoomTranslationSettingsActivity.showSettings((ExpertChatRoomTranslationSettingsActivity) obj, (TranslationSettings) obj2);
                return;
            case 1:
                ExpertChatRoomTranslationSettingsFragment expertChatRoomTranslationSettingsFragment = (ExpertChatRoomTranslationSettingsFragment) obj;
                TranslationSettings translationSettings = (TranslationSettings) obj2;
                AppLog.infoTagged(expertChatRoomTranslationSettingsFragment, String.format(Locale.US, "Translation settings saved. [settings = '%s']", translationSettings));
                Activity activity = expertChatRoomTranslationSettingsFragment.getActivity();
                // getActivity returns null once the fragment is detached, and then the log entry
                // is the only effect.
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            case 2:
                // The payload must be a Runnable; saving is reset before it runs, so a follow-up
                // that throws still leaves the flag cleared.
                ExpertChatRoomTranslationSettingsFragment expertChatRoomTranslationSettingsFragment2 = (ExpertChatRoomTranslationSettingsFragment) obj;
                expertChatRoomTranslationSettingsFragment2.setSaving(false);
                ((Runnable) obj2).run();
                return;
            case 27:
                LocationProvider locationProvider = (LocationProvider) obj;
                com.syvonia.jfkit.data.Error error = (com.syvonia.jfkit.data.Error) obj2;
                // An opcode 28 instance fills this list on the main thread, and it is read only
                // after runOnMainThreadAndWait returns; each collected completion then gets the
                // error on the calling thread.
                ArrayList arrayList = new ArrayList();
                MainThreadHandlers.runOnMainThreadAndWait(new DispatchRunnable(locationProvider, 28, arrayList), true);
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((Blocks.Completion) it.next()).b(error, false);
                }
                return;
            case 28:
                LocationProvider.drainCompletions((LocationProvider) obj, (ArrayList) obj2);
                return;
            default:
                LocationProvider.requestLocation((LocationProvider) obj, (Blocks.Completion) obj2);
                return;
        }
    }
}
