/*
 * Settles a picker's promise when its dialog is dismissed, reading the resolved flag, React
 * context and promise from the owning CameraController.
 */
package app.ui;

import android.content.DialogInterface;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;

import runtime.Preconditions;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final CameraController owner;

    public DismissListener(CameraController cameraController) {
        this.owner = cameraController;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Preconditions.checkNotNullParameter(dialogInterface, "dialog");
        CameraController cameraController = this.owner;
        // Nothing happens if the promise was already settled or the React instance is gone; in the
        // latter case resolved stays false. Setting it afterwards makes later dismissals no-ops.
        if (!cameraController.resolved && ((ReactApplicationContext) cameraController.context).hasActiveReactInstance()) {
            WritableNativeMap writableNativeMap = new WritableNativeMap();
            writableNativeMap.putString("action", "dismissedAction");
            ((Promise) cameraController.promise).resolve(writableNativeMap);
            cameraController.resolved = true;
        }
    }
}
