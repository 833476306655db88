/*
 * Bundles a deferred action as a Runnable: the constructor stores a target, an argument and an
 * integer kind, and run later switches on the kind, casts both objects to the types that case
 * expects and acts on them. Whoever builds a task must pass a target and argument matching the
 * casts of the chosen kind, or run throws ClassCastException. The cases hand a runnable to an
 * executor, finish speech conversion, set up and report peer-connection state, run drawing and
 * point blocks, handle customer fragment failures, notify observers, evaluate scripts and notify
 * the server delegate.
 */
package app.dispatch;

import app.callbacks.AppLog;
import app.chat.IndicatorFragment;
import app.ui.callbacks.ActionBlock;

import com.dorvano.assistance.CaseBlock;
import com.dorvano.assistance.speech.SpeechRecorder;
import com.dorvano.client.dependencies.webrtc.CaptureFormat;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerObserver;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.layout.fragments.customer.LazyObserver;
import com.dorvano.client.layout.fragments.customer.ObserverBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;

import commands.DrawingCommand;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind},
 * on the given target and argument.
 */
public final class DispatchTask implements Runnable {
    /**
     * Object the action is applied to; its runtime type must match the cast in the case selected
     * by kind.
     */
    public final Object target;
    /**
     * Second input of the action, cast per kind like target; for kind 0 it is the Runnable handed
     * to the Executor.
     */
    public final Object argument;
    /**
     * Fixed at construction, so each task performs exactly one of the cases in run.
     */
    public final int kind;

    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(IndicatorFragment target, Throwable throwable, String argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // A kind with no case, such as 1 or 22, matches nothing, so run returns without doing
        // anything.
        switch (this.kind) {
            // The argument runs on whatever thread or queue the target executor uses, not on the
            // thread calling run.
            case 0:
                ((Executor) this.target).execute((Runnable) this.argument);
                return;
            case 8:
                File file = (File) this.target;
                Hook hook = (Hook) this.argument;
                // The file is deleted before the hook's operation is handed on, so that step only
                // follows the deletion attempt.
                file.delete();
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) hook.a());
                return;
            case 9:
                SpeechRecorder speechRecorder = (SpeechRecorder) this.target;
                CaseBlock caseBlock = (CaseBlock) this.argument;
                // Calling getClass throws NullPointerException on a null recorder before anything
                // is logged or changed.
                speechRecorder.getClass();
                AppLog.debugTagged(speechRecorder, "Speech-to-text conversion phase completed.");
                // The converting flag is cleared before the completion block runs, so code in the
                // block already sees the recorder as not converting.
                speechRecorder.setConverting(false);
                caseBlock.run();
                return;
            case 10:
                PeerConnectionClient.initializePeerConnectionFactory((PeerConnectionClient) this.target, (PeerConnectionFactory.Options) this.argument);
                return;
            case 11:
                ((PeerConnectionClient) this.target).applyCaptureFormat((CaptureFormat) this.argument);
                return;
            case 12:
                PeerConnectionClient.getEvents((PeerConnectionClient) this.target).onSignalingChange((PeerConnection.SignalingState) this.argument);
                return;
            case 13:
                PeerConnectionClient peerConnectionClient = (PeerConnectionClient) this.target;
                DataChannel dataChannel = (DataChannel) this.argument;
                String mediaVideo = PeerConnectionClient.MEDIA_VIDEO;
                // The channel gets its observer first and only then is stored on the client as its
                // data channel.
                peerConnectionClient.registerDataChannelObserver(dataChannel);
                PeerConnectionClient.setDataChannel(peerConnectionClient, dataChannel);
                return;
            case 14:
                ActionBlock actionBlock = (ActionBlock) this.target;
                DrawingCommand drawingCommand = (DrawingCommand) this.argument;
                // Touches BoardView so that its class is initialized.
                actionBlock.execute(drawingCommand);
                return;
            case 15:
                ActionBlock pointBlock = (ActionBlock) this.target;
                Geometry.Point3D point3D = (Geometry.Point3D) this.argument;
                pointBlock.execute(point3D);
                return;
            case 16:
                CustomerQueueSelectionFragment customerQueueSelectionFragment = (CustomerQueueSelectionFragment) this.target;
                String companyCode = (String) this.argument;
                customerQueueSelectionFragment.getClass();
                // Only logs; unlike kind 17 nothing is called on the fragment. Locale.US keeps the
                // text independent of the device locale, so code "X1" gives "Failed to fetch queue
                // lists. [companyCode = 'X1']".
                AppLog.errorTagged(customerQueueSelectionFragment, String.format(Locale.US, "Failed to fetch queue lists. [companyCode = '%s']", companyCode));
                return;
            case 17:
                CustomerCompanySelectionFragment customerCompanySelectionFragment = (CustomerCompanySelectionFragment) this.target;
                String filter = (String) this.argument;
                AppLog.errorTagged(customerCompanySelectionFragment, String.format(Locale.US, "Search companies failed. [filter = '%s']", filter));
                // Even after a failure the fragment is told the search for this filter finished,
                // passing the same filter it searched with.
                customerCompanySelectionFragment.onSearchComplete(filter);
                return;
            case 18:
                // LazyObserver posts 18 (the company list) and CustomerObserver 19 (the identities).
                BaseObserver lazyObserver = (LazyObserver) this.target;
                // Kinds 18 and 19 differ only in the observer type and the second ObserverBlock
                // argument; both wrap the Lazy argument and pass null as the second value.
                lazyObserver.v(new ObserverBlock((Lazy) this.argument, 0), null);
                return;
            case 19:
                BaseObserver customerObserver = (CustomerObserver) this.target;
                customerObserver.v(new ObserverBlock((Lazy) this.argument, 3), null);
                return;
            case 20:
                CustomerWebHomeFragment.evaluateScript((CustomerWebHomeFragment) this.target, (String) this.argument);
                return;
            case 21:
                ServerConnectionManager.notifyDelegate((ServerConnectionManager) this.target, (Observers.NotificationBlock) this.argument);
                return;
            // Kinds 1 to 7, 22 to 28 and the default were Jetpack Compose, CameraX, AppCompat,
            // Media3, Material, Firebase and React Native code that the shrinker had merged into
            // this class; those libraries run it themselves.
        }
    }
}
