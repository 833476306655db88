/*
 * Holds a kind code and up to four untyped values, and when run casts the values to the types that
 * kind expects and performs one deferred step. Kind 15 presents a dialog, kinds 5 and 4 show the
 * company agreement fragment on an expert or customer activity, kind 3 merges a board drawing onto
 * a shared photo and then saves and uploads it, kind 2 initializes WebRTC, kind 1 applies a remote
 * session description and kind 0 starts copying logcat output. The caller must place each value in
 * the slot its kind casts, or run throws ClassCastException.
 */
package app.callbacks;

import app.dialogs.DialogListener;
import app.dialogs.DialogManager;
import app.formatting.Timestamps;
import alerts.DialogModel;

import agreement.AgreementTree;
import agreement.CompanyAgreement;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dorvano.client.dependencies.webrtc.CaptureFormat;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.assistance.ShareMode;
import com.dorvano.client.dependencies.webrtc.activities.ActivityActionBlock;
import com.dorvano.client.dependencies.webrtc.activities.ActivityWeakCallback;
import com.dorvano.client.dependencies.webrtc.activities.DispatchBlock;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ActivityBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.core.managers.ResultHandlerBlock;
import com.dorvano.core.managers.ServerHostBlock2;
import com.dorvano.network.socket.DialogCallback;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

// Runs one of several deferred actions, selected by kind, on up to four captured values.
public final class TaskRunner implements Runnable
{
    /**
     * Any kind other than 0 to 5 or 15 makes run do nothing, since the switch has no default
     * branch.
     */
    public final int kind;
    /**
     * Slot meanings depend on the kind; for kind 3 the slots hold the activity, board view, action
     * block and photo, and for kind 2 the client, capture format, log tag and field-trials string.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override
    public final void run() {
        switch (this.kind) {
            case 15:
                DialogManager.presentDialog((BaseActivity)this.first, (DialogCallback)this.second, (DialogModel)this.third, (DialogListener)this.fourth);
                return;
            case 5:
                final ExpertActivity expertActivity = (ExpertActivity)this.first;
                final AgreementTree companyAgreement = (CompanyAgreement)this.second;
                // ExpertActivity.onConnectResult passes the result handler third and the host block fourth.
                final ServerHostBlock2 serverHostBlock = (ServerHostBlock2)this.fourth;
                final ResultHandlerBlock resultHandler = (ResultHandlerBlock)this.third;
                final int unset_STATE = ExpertActivity.UNSET_STATE;
                final CompanyAgreementFragment agreementFragment = (CompanyAgreementFragment)expertActivity.getTabsHolder().agreementFragment.get();
                // Labels and the search query are refreshed before the fragment is shown, so a
                // reused fragment shows current strings.
                agreementFragment.updateAgreeLabel();
                agreementFragment.updateDisagreeLabel();
                agreementFragment.setSearchQuery(expertActivity.getString(R.string.privacy_title));
                // Agreeing hands the agreement to the result handler; disagreeing runs the host
                // block, which denies the start (ExpertActivity.onAgreeClicked/onDisagreeClicked).
                agreementFragment.pendingBlock = serverHostBlock;
                agreementFragment.companyBlock = resultHandler;
                // Both blocks are set before setItems receives the entries together with the whole
                // agreement.
                agreementFragment.setItems(companyAgreement.entries, companyAgreement);
                final FragmentStackController backStack = expertActivity.backStack;
                // A fragment not yet on the stack is pushed; one already there is brought back by
                // popping everything above it, and nothing changes if it is already on top.
                if (!backStack.containsFragment(agreementFragment)) {
                    backStack.push(agreementFragment);
                    return;
                }
                if (backStack.getTop() != agreementFragment) {
                    backStack.popUntil(agreementFragment, false);
                }
                return;
            case 4:
                final CustomerActivity customerActivity = (CustomerActivity)this.first;
                final AgreementTree companyAgreement2 = (CompanyAgreement)this.second;
                final ServerHostBlock2 serverHostBlock2 = (ServerHostBlock2)this.fourth;
                final ResultHandlerBlock resultHandler2 = (ResultHandlerBlock)this.third;
                final int unset_CODE = CustomerActivity.UNSET_CODE;
                // Unlike kind 5, the customer path wraps the handler and host block with the
                // activity in an ActivityBlock of kind 7 and uses that wrapper as the company
                // block, while the host block alone stays the pending block.
                final ActivityBlock activityBlock = new ActivityBlock(7, customerActivity, resultHandler2, serverHostBlock2);
                final CompanyAgreementFragment agreementFragment2 = (CompanyAgreementFragment)customerActivity.getFragments().agreementFragment.get();
                agreementFragment2.updateAgreeLabel();
                agreementFragment2.updateDisagreeLabel();
                agreementFragment2.setSearchQuery(customerActivity.getString(R.string.privacy_title));
                agreementFragment2.companyBlock = activityBlock;
                agreementFragment2.pendingBlock = serverHostBlock2;
                agreementFragment2.setItems(companyAgreement2.entries, companyAgreement2);
                final FragmentStackController backStack2 = customerActivity.backStack;
                // The stack handling is the same as for kind 5: push if absent, otherwise pop back
                // to it unless it is already the top.
                if (!backStack2.containsFragment(agreementFragment2)) {
                    backStack2.push(agreementFragment2);
                    return;
                }
                if (backStack2.getTop() != agreementFragment2) {
                    backStack2.popUntil(agreementFragment2, false);
                }
                return;
            case 3:
                final WebRtcActivity webRtcActivity = (WebRtcActivity)this.first;
                final BoardView boardView = (BoardView)this.second;
                final ActivityActionBlock activityActionBlock = (ActivityActionBlock)this.third;
                final Bitmap bitmap = (Bitmap)this.fourth;
                // Building the drawing cache renders the board's current strokes into a bitmap;
                // the cache is switched off again on both paths.
                boardView.setDrawingCacheEnabled(true);
                boardView.buildDrawingCache();
                final Bitmap drawingCache = boardView.getDrawingCache();
                // Without a cache nothing is saved or uploaded, but the share mode is still left
                // and the block still runs, so the preview closes either way.
                if (drawingCache == null) {
                    AppLog.errorTagged(webRtcActivity, "Failed to save photo sharing preview: missing drawings.");
                    boardView.setDrawingCacheEnabled(false);
                    // Closing the preview leaves photo sharing, then the block runs (frames again).
                    webRtcActivity.setShareMode(ShareMode.PHOTO_SHARING, false);
                    activityActionBlock.b();
                    return;
                }
                // The output takes the photo's size, and the source rectangle trims the board's
                // padding so only the drawing area is scaled onto the photo; a 540 by 440 cache
                // with 20 padding on each side gives a 500 by 400 source, stretched twice over a
                // 1000 by 800 photo.
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                final Rect rect = new Rect();
                rect.bottom = drawingCache.getHeight() - boardView.getPaddingBottom();
                rect.left = boardView.getPaddingLeft();
                rect.right = drawingCache.getWidth() - boardView.getPaddingRight();
                rect.top = boardView.getPaddingTop();
                final Rect rect2 = new Rect(0, 0, width, height);
                final Bitmap.Config config = bitmap.getConfig();
                // getConfig can return null for some bitmaps, and in that case this throws before
                // createBitmap is reached.
                Objects.requireNonNull(config);
                final Bitmap bitmap2 = Bitmap.createBitmap(width, height, config);
                final Canvas canvas = new Canvas(bitmap2);
                // The photo is drawn first and the drawing second, so the strokes lie on top; the
                // null source rectangle takes the whole photo.
                canvas.drawBitmap(bitmap, null, rect2, null);
                canvas.drawBitmap(drawingCache, rect, rect2, null);
                boardView.setDrawingCacheEnabled(false);
                webRtcActivity.setShareMode(ShareMode.PHOTO_SHARING, false);
                activityActionBlock.b();
                // The original photo is recycled only after it has been drawn into the new bitmap,
                // which is the only one saved and uploaded.
                bitmap.recycle();
                // The app name followed by the current timestamp serves as both the title and the
                // description of the gallery entry.
                final String title = webRtcActivity.getString(R.string.app_name).concat(Timestamps.now());
                // insertImage returns null when the gallery insert fails, so the toast appears
                // only on success; duration 1 is Toast.LENGTH_LONG, and the upload proceeds either
                // way.
                if (MediaStore.Images.Media.insertImage(webRtcActivity.getContentResolver(), bitmap2, title, title) != null) {
                    Toast.makeText(webRtcActivity, R.string.client_assistance_shared_photo_saved, 1).show();
                }
                // The upload completion reaches the activity only through this weak reference.
                final WeakReference reference = new WeakReference<>(webRtcActivity);
                final ActivityWeakCallback weakCallback = new ActivityWeakCallback(reference, 5);
                final Blocks.Completion completion = new Blocks.Completion<>((Blocks.CompletionBlock)weakCallback);
                webRtcActivity.uploadImage(new DispatchBlock(1, bitmap2), new Date(), null, 1, completion);
                return;
            case 2:
                final PeerConnectionClient peerConnectionClient = (PeerConnectionClient)this.first;
                final CaptureFormat target = (CaptureFormat)this.second;
                final LogTagSupplier tag = (LogTagSupplier)this.third;
                final String fieldTrials = (String)this.fourth;
                // The capture format is applied before the factory is initialized; initialization
                // uses the application context, the given field trials and the internal tracer.
                peerConnectionClient.applyCaptureFormat(target);
                AppLog.debugTagged(tag, "Initialize WebRTC. Field trials: " + fieldTrials);
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(BaseApplication.getAppContext()).setFieldTrials(fieldTrials).setEnableInternalTracer(true).createInitializationOptions());
                return;
            case 1:
                PeerConnectionClient.applyRemoteDescription((PeerConnectionClient)this.first, (SessionDescription.Type)this.second, (Blocks.SimpleCompletion)this.third, (SessionDescription)this.fourth);
                return;
            case 0:
                // This is the last case, so the switch ends here without a return.
                LogcatMonitor.runCopier((LogFiles)this.first, (Process)this.second, (AtomicBoolean)this.third, (AtomicBoolean)this.fourth);
            // Kinds 6 to 14, 16 to 21 and the default were camera, Crashlytics, transport, browser
            // and React Native date-picker code that the shrinker had merged into this class; those
            // libraries run it.
        }
    }

    /**
     * The kind comes last and the slots follow in order from first to fourth; all are stored as
     * given, with no checks.
     */
    public TaskRunner(final Object first, final Object second, final Object third, final Object fourth, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
