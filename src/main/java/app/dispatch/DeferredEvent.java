package app.dispatch;

import android.view.OrientationEventListener;

import com.dorvano.assistance.speech.SpeechRecorder;
import com.dorvano.client.dependencies.webrtc.audio.AudioBluetoothMonitor;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailPasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.TimeoutOperation;
import com.dorvano.video.CameraOrientationListener;

/**
 * A step that its caller posts to another thread (mostly the main one); kind picks the step and
 * the type of target.
 */
public final class DeferredEvent implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredEvent(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 15:
                // Recording stops when the audio can no longer be written.
                ((SpeechRecorder) target).abort();
                return;
            case 16:
                AudioBluetoothMonitor.bluetoothTimeout((AudioBluetoothMonitor) target);
                return;
            case 17:
                // The queue-list fetch has ended, whatever its result, so a new one may start.
                CustomerQueueSelectionFragment.clearFetching((CustomerQueueSelectionFragment) target);
                return;
            case 19: {
                // The recovery request was sent: its screen is left for the sign-in screen below.
                final LayoutCallbacks host = ((CustomerSignInEmailPasswordRecoveryFragment) target).getCustomerHost();
                if (host != null) {
                    host.onDismiss();
                }
                return;
            }
            case 20:
                CustomerWebHomeFragment.retryLoad((CustomerWebHomeFragment) target);
                return;
            case 22:
                // The socket has connected, so its connection timeout no longer applies.
                AbstractSocketController.cancelTimer((AbstractSocketController) target);
                return;
            case 23:
                // The operation is resolved, so its timeout no longer applies.
                TimeoutOperation.cancelTimer((TimeoutOperation) target);
                return;
            case 24:
                // Checks the display rotation again, without a new sensor reading.
                ((CameraOrientationListener) target).onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
                return;
            default:
        }
    }
}
