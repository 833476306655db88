/*
 * Runnable that bundles several small unrelated jobs and picks one by kind when run. These include
 * resolving a CameraView by React tag for a waiting continuation, storing one input future's
 * result into a combined future, and setting a TextView's typeface. Each constructor fixes kind
 * and stores its arguments in the shared task, value and intArg fields, whose meaning depends on
 * kind.
 */
package camera;

import android.graphics.Typeface;
import android.hardware.camera2.CameraDevice;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mrousavy.camera.core.ViewNotFoundError;
import com.mrousavy.camera.react.CameraViewModule;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import yf.StateChecks;
import yf.UIManagerLookup;

public final class TaskRunnable implements Runnable {
    // Selects which of the bundled tasks run() performs
    public final int kind;
    /**
     * Its type depends on kind: a continuation in kind 0, a view in kinds 3 and 4, an input future
     * in kind 2, a latch in the default branch.
     */
    public final Object task;
    public final Object value;
    /**
     * View tag in kind 0, index into the combined values in kind 2, typeface style in kind 3.
     */
    public final int intArg;

    @Override
    public final void run() {
        switch (kind) {
            // Every kind without its own case lands here, including 5 from the latch constructor.
            default: {
                vl.LatchedRunner.runWithLatch((CountDownLatch)task, intArg, (vl.LatchedJob)value);
                break;
            }
            case 4: {
                ((BottomSheetBehavior)value).H(intArg, (View)task, false);
                break;
            }
            case 3: {
                ((TextView)task).setTypeface((Typeface)value, intArg);
                break;
            }
            case 2: {
                final m0.CombinedFuture combinedFuture = (m0.CombinedFuture)value;
                final int index = intArg;
                final wh.ListenableFuture future = (wh.ListenableFuture)task;
                final boolean allMustSucceed = combinedFuture.allMustSucceed;
                final AtomicInteger remaining = combinedFuture.remaining;
                final ArrayList values = combinedFuture.values;
                // This early exit is taken before the try, so the finally block does not run and
                // remaining is not decremented for this input.
                if (combinedFuture.isDone() || values == null) {
                    StateChecks.checkState("Future was done before all dependencies completed", allMustSucceed);
                    break;
                }
                try {
                    StateChecks.checkState("Tried to set value from future which is not done", future.isDone());
                    // The result goes to this input's own index, so the final list keeps input
                    // order however the inputs finish.
                    values.set(index, m0.FutureUtils.getResult(future));
                }
                catch (final CancellationException ex) {
                    // With allMustSucceed a cancelled input cancels the whole combined future;
                    // otherwise its slot keeps whatever it held before.
                    if (allMustSucceed) {
                        combinedFuture.cancel(false);
                    }
                }
                catch (final ExecutionException ex2) {
                    if (allMustSucceed) {
                        // The cause is unwrapped, so the combined future fails with the input's
                        // own exception rather than the ExecutionException wrapper.
                        combinedFuture.completer.setException(ex2.getCause());
                    }
                }
                catch (final RuntimeException ex3) {
                    if (allMustSucceed) {
                        combinedFuture.completer.setException(ex3);
                    }
                }
                catch (final Error error) {
                    // An Error fails the combined future whether or not allMustSucceed is set.
                    combinedFuture.completer.setException(error);
                }
                finally {
                    // finally runs after success and after every caught failure, so each input
                    // that reached the try counts down once.
                    final int decrementAndGet = remaining.decrementAndGet();
                    StateChecks.checkState("Less than 0 remaining futures", decrementAndGet >= 0);
                    // Only the last input to finish completes the combined future, with a copy of
                    // the list; e.g. if remaining starts at 3, it goes 2, 1, 0 and only the third
                    // call sets the value.
                    if (decrementAndGet == 0) {
                        final ArrayList currentValues = combinedFuture.values;
                        if (currentValues != null) {
                            combinedFuture.completer.set(new ArrayList<>(currentValues));
                        }
                        else {
                            // With the list gone, the combined future is checked to be done
                            // already.
                            StateChecks.checkState((String)null, combinedFuture.isDone());
                        }
                    }
                }
                break;
            }
            case 1: {
                ((com.google.ar.core.i_2)task).b.onError((CameraDevice)value, intArg);
                break;
            }
            case 0: {
                final nn.CancellableContinuation continuation = (nn.CancellableContinuation)task;
                // A cancelled caller ends the lookup without being resumed.
                if (continuation.isCancelled()) {
                    break;
                }
                final int viewTag = intArg;
                Log.d("CameraView", "Finding view " + viewTag + "...");
                final ReactApplicationContext reactApplicationContext = ((CameraViewModule)value).getReactApplicationContext();
                // A missing React context or UIManager throws an Error out of run instead of
                // resuming the continuation.
                if (reactApplicationContext == null) {
                    throw new Error("React Context was null!");
                }
                final UIManager uiManager = UIManagerLookup.getUIManager(reactApplicationContext, 2, true);
                if (uiManager == null) {
                    throw new Error("UIManager not found!");
                }
                final View resolveView = uiManager.resolveView(viewTag);
                CameraView cameraView;
                // A view that resolves to some other type is treated the same as no view at all.
                if (resolveView instanceof CameraView) {
                    cameraView = (CameraView)resolveView;
                }
                else {
                    cameraView = null;
                }
                if (cameraView != null) {
                    Log.d("CameraView", "Found view " + viewTag + "!");
                    continuation.resumeWith(cameraView);
                    break;
                }
                // A view that is not found resumes the caller with the error.
                continuation.resumeWith(yf.ResultUtils.createFailure(new ViewNotFoundError(viewTag)));
                break;
            }
        }
    }

    /**
     * Kind 0: look up the view with tag intArg through the module's React application context.
     */
    public TaskRunnable(final nn.CancellableContinuation task, final int intArg, final CameraViewModule value) {
        this.kind = 0;
        this.task = task;
        this.intArg = intArg;
        this.value = value;
    }

    public TaskRunnable(final BottomSheetBehavior value, final View task, final int intArg) {
        this.kind = 4;
        this.value = value;
        this.task = task;
        this.intArg = intArg;
    }

    /**
     * runner itself is not stored; only the latch, the int and the job are kept for run.
     */
    public TaskRunnable(final vl.LatchedRunner runner, final CountDownLatch task, final int intArg, final vl.LatchedJob value) {
        this.kind = 5;
        this.task = task;
        this.intArg = intArg;
        this.value = value;
    }

    /**
     * Kind 2: intArg is the slot in the combined future's values that receives this input's
     * result.
     */
    public TaskRunnable(final m0.CombinedFuture value, final int intArg, final wh.ListenableFuture task) {
        this.kind = 2;
        this.value = value;
        this.intArg = intArg;
        this.task = task;
    }

    /**
     * Accepts any kind, which is how kinds 1 and 3 are created; a kind outside 0 to 4 runs the
     * default branch and casts task to CountDownLatch.
     */
    public TaskRunnable(final Object task, final Object value, final int intArg, final int kind) {
        this.kind = kind;
        this.task = task;
        this.value = value;
        this.intArg = intArg;
    }
}
