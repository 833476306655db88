/*
 * Coroutine body whose invoke always builds a fresh instance through create and then runs
 * invokeSuspend with Unit. In kind 0, invokeSuspend adds a full-size, centered preview view when
 * preview is on and none is attached, or removes it when preview is off. It then sets the
 * implementation mode and scale type of whatever preview view remains, and finally calls update on
 * the camera view.
 */
package camera;

import android.util.Log;
import android.widget.FrameLayout;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function2;

public final class PreviewSetupContinuation extends um.SuspendLambda implements Function2 {
    // 0: applies the preview settings of a camera view, otherwise: logs a failed remote config fetch
    public final int kind;
    public Object subject;

    /**
     * Kind 0 keeps the camera view as its subject, and create hands that same view to each new
     * instance.
     */
    public PreviewSetupContinuation(final CameraView cameraView, final sm.Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.subject = cameraView;
    }

    /**
     * The other kind starts with no subject; create fills it in from the first invoke argument.
     */
    public PreviewSetupContinuation(final int arity, final sm.Continuation continuation) {
        super(arity, continuation);
        this.kind = 1;
    }

    @Override
    public final sm.Continuation create(final Object o, final sm.Continuation continuation) {
        switch (kind) {
            default: {
                final PreviewSetupContinuation previewSetupContinuation = new PreviewSetupContinuation(2, continuation);
                previewSetupContinuation.subject = o;
                return (sm.Continuation)previewSetupContinuation;
            }
            case 0: {
                // The scope passed as o is ignored here; only the stored camera view carries over.
                return new PreviewSetupContinuation((CameraView)this.subject, continuation);
            }
        }
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (kind) {
            default: {
                // The first argument is cast to String and becomes the subject that the log line
                // prints.
                return ((PreviewSetupContinuation)create((String)o, (sm.Continuation)o2)).invokeSuspend(om.Unit.INSTANCE);
            }
            case 0: {
                return ((PreviewSetupContinuation)create((nn.CoroutineScope)o, (sm.Continuation)o2)).invokeSuspend(om.Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(final Object subject) {
        switch (kind) {
            default: {
                final tm.CoroutineSingletons coroutineSuspended = tm.CoroutineSingletons.COROUTINE_SUSPENDED;
                yf.ResultUtils.throwOnFailure(subject);
                Log.e("SessionConfigFetcher", "Error failing to fetch the remote configs: " + (String)this.subject);
                return om.Unit.INSTANCE;
            }
            case 0:
                break;
        }
        final tm.CoroutineSingletons coroutineSuspended2 = tm.CoroutineSingletons.COROUTINE_SUSPENDED;
        yf.ResultUtils.throwOnFailure(subject);
        final CameraView cameraView = (CameraView)this.subject;
        final boolean preview = cameraView.getPreview();
        final k1.ImplementationMode performance = k1.ImplementationMode.PERFORMANCE;
        final k1.ImplementationMode compatible = k1.ImplementationMode.COMPATIBLE;
        // A view is built only when preview is requested and none is attached yet, so repeated
        // runs never stack several preview views.
        if (preview && cameraView.getPreviewView$react_native_vision_camera_release() == null) {
            final k1.PreviewView previewView = new k1.PreviewView(cameraView.getContext());
            previewView.setOnHierarchyChangeListener(new a2.HierarchyChangeListener(previewView, 1));
            k1.ImplementationMode implementationMode;
            // Ordinal 0 maps to PERFORMANCE and 1 to COMPATIBLE; any other ordinal throws
            // NoWhenBranchMatchedException.
            switch (cameraView.previewViewType.ordinal()) {
                default: {
                    throw new NoWhenBranchMatchedException();
                }
                case 1: {
                    implementationMode = compatible;
                    break;
                }
                case 0: {
                    implementationMode = performance;
                    break;
                }
            }
            previewView.setImplementationMode(implementationMode);
            // -1, -1 are MATCH_PARENT for width and height and 17 is Gravity.CENTER, so the
            // preview fills and centers in the camera view.
            previewView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
            final dn.Ref ref = new dn.Ref();
            // The stream state is observed for the lifetime of the camera view's lifecycle owner,
            // and the new Ref is shared with the callback.
            previewView.getPreviewStreamState().observe(cameraView.lifecycleOwner, new ObserverAdapter(0, new StreamStateCallback(ref, 0, cameraView)));
            cameraView.setPreviewView$react_native_vision_camera_release(previewView);
            cameraView.addView(cameraView.getPreviewView$react_native_vision_camera_release());
        }
        else if (!cameraView.getPreview() && cameraView.getPreviewView$react_native_vision_camera_release() != null) {
            cameraView.removeView(cameraView.getPreviewView$react_native_vision_camera_release());
            cameraView.setPreviewView$react_native_vision_camera_release(null);
        }
        // Read again after the branch above, so the settings below reach a newly built view or an
        // existing one, and are skipped when preview is off.
        final k1.PreviewView currentPreviewView = cameraView.getPreviewView$react_native_vision_camera_release();
        if (currentPreviewView != null) {
            k1.ImplementationMode mode;
            // The mode is chosen again from getAndroidPreviewViewType with the same ordinal
            // mapping, so it is applied on every run, also to views that already existed.
            switch (cameraView.getAndroidPreviewViewType().ordinal()) {
                default: {
                    throw new NoWhenBranchMatchedException();
                }
                case 1: {
                    mode = compatible;
                    break;
                }
                case 0: {
                    mode = performance;
                    break;
                }
            }
            currentPreviewView.setImplementationMode(mode);
            k1.ScaleType scaleType;
            // Resize mode ordinal 0 gives FILL_CENTER, which fills the view and crops, and 1 gives
            // FIT_CENTER, which shows the whole frame; other ordinals throw.
            switch (cameraView.getResizeMode().ordinal()) {
                default: {
                    throw new NoWhenBranchMatchedException();
                }
                case 1: {
                    scaleType = k1.ScaleType.FIT_CENTER;
                    break;
                }
                case 0: {
                    scaleType = k1.ScaleType.FILL_CENTER;
                    break;
                }
            }
            currentPreviewView.setScaleType(scaleType);
        }
        // update runs after every configuration pass, even when no preview view exists.
        cameraView.update();
        return om.Unit.INSTANCE;
    }
}
