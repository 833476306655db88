/*
 * Lets the user draw over one bitmap and hands a flattened copy back to the activity that started
 * it. startWithImage puts the bitmap and a chat flag into SessionStore; prepareLayout then shows
 * the bitmap in a zoomable ImageView beneath a BoardView and attaches a HUD fragment, whose tool
 * choice reaches the board through onToolSelected and setActiveTool. updateBoardViewFrame sizes,
 * shifts and pads the board to the zoomable layout's content rectangle, and finishWithSave relies
 * on that padding when it crops the board's drawing cache and stretches it over a full-size copy
 * of the photo. The result goes back through SessionStore with RESULT_OK; the other exits in
 * onCreate and finishWithSave set RESULT_CANCELED, except a missing drawing cache, which leaves
 * the outcome to ImageEditorBlock. Separately, the static processImage methods enqueue three
 * linked operations for a chat entry's image on one shared queue.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.databinding.BoardBindingBase;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.FragmentCallbacks;
import com.dorvano.client.dependencies.webrtc.fragments.ImageEditorHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ToolSelectionListener;
import com.dorvano.client.dependencies.webrtc.views.BoardActions;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.ZoomRefreshable;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.LifecycleListener;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.roots.ViewAddItem;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Utilities;
import app.device.ResourceCache;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import commands.DrawingCommand;
import app.callbacks.AppLog;
import shapes.ShapeIcon;
import content.ContentPage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ImageEditorActivity extends BaseDrawerActivity implements FragmentCallbacks, ToolSelectionListener, BoardActions, LifecycleListener, ZoomRefreshable
{
    private static final String TAG = "ImageEditorActivity";
    /**
     * Key under which startWithImage stores the chat flag in SessionStore; finishWithSave reads it
     * back and copies it into the result map.
     */
    public static final String CHAT_CHANNEL_TYPE_KEY = "ChatChannelType";
    /**
     * Static and built once in the initializer below, so both processImage methods and every
     * instance share this one queue.
     */
    private static final OperationQueue OPERATION_QUEUE;
    public static final String BITMAP_KEY;
    /**
     * Passed by startWithImage to startActivityForResult; RESULT_OK is only ever set after
     * finishWithSave has stored a combined image.
     */
    public static final int REQUEST_CODE = 1001;

    static
    {
        BITMAP_KEY = "bitmap";
        OPERATION_QUEUE = OperationQueue.n(1, TAG);
    }

    /**
     * Enqueues three chained operations that process the image of the given entry.
     *
     * @param  source The activity that is initiating the operation.
     * @param  entry The entry to gather the image from.
     */
    public static void processImage(@NotNull Activity source, @NotNull ChatMessage entry)
    {
        OPERATION_QUEUE.g();

        // One-element arrays serve as mutable holders: the blocks below capture them before the
        // operations and bitmap they will hold exist, and the slots are filled afterwards.
        Bitmap[] imageRef = new Bitmap[] {null};
        Operation[] dispatchAndSetRef = new Operation[] {null};
        Operation[] taskRef = new Operation[] {null};

        // This block receives taskRef while its slot is still empty; the slot is filled a few
        // statements later, before any operation is enqueued.
        Operation dispatch = new BlockOperation(new DispatchBlock2(dispatchAndSetRef, imageRef, source, entry, taskRef, 2));
        dispatch.r(new OperationsResetBlock(dispatchAndSetRef, 0));
        dispatchAndSetRef[0] = dispatch;

        Hook hook = new Hook();
        Operation task = new AsynchronousBlockOperation(new DispatchBlock2(hook, taskRef, entry, imageRef, source, 3));
        task.r(new HookedOperationsBlock(taskRef, hook, 0));
        // After this line taskRef[0] and task are the same operation, and the hook is handed that
        // operation as well.
        hook.b(taskRef[0] = task);

        Operation retry = new BlockOperation(new ImageEditorBitmapTask(source, imageRef, 0));
        taskRef[0].b(dispatch);
        retry.b(taskRef[0]);

        // The three operations are enqueued together in the order they were built: dispatch, task,
        // then the final bitmap block.
        Collection<Operation> operations = Arrays.asList(dispatch, task, retry);
        OPERATION_QUEUE.f(operations, false);
    }

    /**
     * Enqueues three chained operations that process the image of the given entry.
     *
     * @param  source The activity that is initiating the operation.
     * @param  entry The entry to gather the image from.
     */
    public static void processImageFromFragment(@NotNull BaseDrawerActivity source, @NotNull ChatRoomMessage entry)
    {
        OPERATION_QUEUE.g();

        // Same wiring as processImage, except for the ChatRoomMessage entry, the mode numbers
        // passed to the blocks and ImageEditorBitmapRetryTask as the final block.
        Bitmap[] imageRef = new Bitmap[] {null};
        Operation[] dispatchAndSetRef = new Operation[] {null};
        Operation[] taskRef = new Operation[] {null};

        Operation dispatch = new BlockOperation(new DispatchBlock2(dispatchAndSetRef, imageRef, source, entry, taskRef, 1));
        dispatch.r(new OperationsResetBlock(dispatchAndSetRef, 1));
        dispatchAndSetRef[0] = dispatch;

        Hook hook = new Hook();
        Operation task = new AsynchronousBlockOperation(new DispatchBlock2(hook, taskRef, entry, imageRef, source, 4));
        task.r(new HookedOperationsBlock(taskRef, hook, 1));
        hook.b(taskRef[0] = task);

        Operation retry = new BlockOperation(new ImageEditorBitmapRetryTask(source, imageRef, 0));
        taskRef[0].b(dispatch);
        retry.b(taskRef[0]);

        Collection<Operation> operations = Arrays.asList(dispatch, task, retry);
        OPERATION_QUEUE.f(operations, false);
    }

    /**
     * Hands the bitmap and chat flag over through SessionStore rather than intent extras; onCreate
     * cancels at once if the store is empty, and prepareLayout reads the bitmap back under
     * BITMAP_KEY.
     */
    public static void startWithImage(Activity activity, Bitmap bitmap, boolean isChat)
    {
        Intent intent = new Intent(activity, ImageEditorActivity.class);

        HashMap<String, Object> map = new HashMap<>();
        map.put(BITMAP_KEY, bitmap);
        map.put(CHAT_CHANNEL_TYPE_KEY, isChat);
        SessionStore.set(map);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * All three are null until getToolbarProvider and prepareLayout fill them and are nulled again
     * in onDestroy, so readers copy them into locals and test for null first.
     */
    @Nullable private ImageEditorHudFragment fragment;
    @Nullable private BoardBindingBase binding;
    @Nullable private ImageView imageView;

    @Override
    public final void onBodyReady()
    {
        // Takes the save path; onTopBarReady below takes the cancel path, which sets
        // RESULT_CANCELED without touching SessionStore.
        finishWithSave(true);
    }

    @Override
    public final void onTopBarReady()
    {
        finishWithSave(false);
    }

    @Override
    public final boolean isDarkTheme() {
        return PersistenceHelper.isExpertModeActive();
    }

    @NotNull
    @Override
    public final ContentPage getToolbarProvider()
    {
        LayoutInflater inflater = this.getLayoutInflater();
        // Stores the binding as a side effect; until it is set, prepareLayout skips its board
        // setup, finishWithSave cancels and the board handlers do nothing.
        this.binding = (BoardBindingBase) DataBindingUtil.inflate(inflater, R.layout.image_editor_activity, null, false);
        View view = this.binding.getRoot();

        return new ViewAddItem(view);
    }

    @Override
    public final void prepareLayout()
    {
        super.prepareLayout();

        // Configuring the navigation bar.
        this.setNavigationEnabled(true);

        // Configuring the top bar.
        this.revealPrimaryButton();
        this.setPrimaryButtonDescription(this.getString(R.string.general_cancel));
        this.revealSecondaryButton();
        this.setSecondaryButtonDescription(this.getString(R.string.general_send));
        // The status bar shows only in landscape; onOrientationChanged applies the same rule when
        // the device turns.
        this.setStatusBarVisible(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        BoardBindingBase binding = this.binding;

        // Without a binding no HUD, image view or zoom wiring is created, so fragment stays null
        // and the tool sync below is skipped as well.
        if (binding != null)
        {
            // Adding the drawing functionality to the image.
            binding.boardView.setDelegate(this);

            // Displaying the drawing tools.
            AssistanceStatus session = new AssistanceStatus();
            // The HUD and its speech controller share one fresh AssistanceStatus made for this
            // screen alone.
            SpeechController speechController = new SpeechController(session);

            ImageEditorHudFragment fragment = new ImageEditorHudFragment(session, speechController);
            fragment.registerListeners();
            this.fragment = fragment;
            // The activity becomes both observer and host of the HUD; onDestroy detaches it again.
            fragment.addObserver(this);
            fragment.setHost(this);

            View container = binding.hudFragmentContainer;
            FragmentManager manager = this.getSupportFragmentManager();
            // commit() schedules the transaction instead of running it, so the fragment's views
            // may not exist yet while the rest of this method runs.
            manager.beginTransaction().add(container.getId(), fragment).commit();

            // Adding the background image to the image.
            Bitmap bitmap = (Bitmap) SessionStore.get(BITMAP_KEY, Bitmap.class);

            ImageView imageView = new ImageView(this);
            // adjustViewBounds together with CENTER_INSIDE keeps the bitmap's aspect ratio and
            // only ever scales it down to fit, never up.
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageBitmap(bitmap);

            this.imageView = imageView;

            // Making the image zoomable.
            ZoomableLayout layout = binding.zoomableViewContainer;
            // This observer registration is undone in onDestroy through removeObserver.
            layout.addObserver(this);
            layout.setZoomedView(imageView);
        }

        // Syncing the board with the tool selected in the HUD.
        AssistanceHudFragment hudFragment = this.fragment;

        if (hudFragment != null)
        {
            // Applying the HUD's current shape here makes the board and the zoom container match
            // the HUD before any tool is picked.
            ShapeIcon activeTool = hudFragment.getActiveShape();
            this.setActiveTool(activeTool);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInfo)
    {
        super.onCreate(savedInfo);

        // Without stored values there is no image to edit, so the activity cancels at once and
        // never registers with LayoutResources.
        if (!SessionStore.hasValues())
        {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
        else {LayoutResources.getInstance().addObserver(this);}
    }

    /**
     * Ends this activity and, if requested, stores the image combined with the drawings of the board via the session store.
     */
    public final void finishWithSave(boolean shouldSave)
    {
        // Cancelling leaves SessionStore as it is; only the save path below replaces its contents.
        if (!shouldSave)
        {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
            return;
        }

        // Retrieving and testing the current components of the layout.
        ImageView imageView = this.imageView;
        BoardBindingBase binding = this.binding;

        // Each failure from here logs, sets RESULT_CANCELED and finishes, except a missing drawing
        // cache, which neither sets a result nor calls finish().
        if ((binding == null) || (imageView == null))
        {
            AppLog.errorTagged(this, "Failed to save photo sharing preview: missing layout components.");
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
            return;
        }

        System.gc();
        BitmapDrawable imageDrawable = (BitmapDrawable) Utilities.b(BitmapDrawable.class, imageView.getDrawable());
        // A missing drawable and a drawable without a bitmap both lead to the missing-photo path.
        Bitmap sourceBitmap = (imageDrawable == null) ? null : imageDrawable.getBitmap();

        if (sourceBitmap == null)
        {
            AppLog.errorTagged(this, "Failed to save photo sharing preview: missing photo.");
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
            return;
        }

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // Covers the whole source bitmap and serves both as the copy's source and as the target
        // for the drawings, so the output keeps the photo's pixel size; a 1200x900 photo gives (0,
        // 0, 1200, 900).
        Rect rect = new Rect(0, 0, width, height);

        // Rendering the image.
        Bitmap scratchBitmap = Bitmap.createBitmap(width, height, sourceBitmap.getConfig());
        // The scratch bitmap has the source's size and config, and drawing with identical source
        // and target rectangles copies it pixel for pixel.
        Canvas canvas = new Canvas(scratchBitmap);
        canvas.drawBitmap(sourceBitmap, rect, rect, null);

        // Attempting to render the drawings.
        BoardView boardView = binding.boardView;
        // The drawing cache is a bitmap of the whole board view, padding included, which is why
        // the padding is cut away next.
        boardView.setDrawingCacheEnabled(true);
        boardView.buildDrawingCache();
        Bitmap drawingBitmap = boardView.getDrawingCache();

        if (drawingBitmap != null)
        {
            // Removing the padding of the board from the drawings.
            Rect drawingRectangle = new Rect();
            // The padding set by updateBoardViewFrame covers the area outside the image, so the
            // cropped rectangle is the part lying over the photo. Example: a 1080x1920 cache with
            // top padding 400, bottom padding 560 and no side padding gives (0, 400, 1080, 1360),
            // which is then stretched onto the 1200x900 rect.
            drawingRectangle.bottom = drawingBitmap.getHeight() - boardView.getPaddingBottom();
            drawingRectangle.left = boardView.getPaddingLeft();
            drawingRectangle.right = drawingBitmap.getWidth() - boardView.getPaddingRight();
            drawingRectangle.top = boardView.getPaddingTop();

            // Combining all the existing drawings with the image.
            canvas.drawBitmap(drawingBitmap, drawingRectangle, rect, null);
            boardView.setDrawingCacheEnabled(false);
        }
        else
        {
            AppLog.errorTagged(this, "Failed to save photo sharing preview: missing drawings.");
            // The scratch bitmap is freed and nothing is written to SessionStore; further handling
            // is left to ImageEditorBlock with mode 2, and this method returns without calling
            // finish().
            scratchBitmap.recycle();
            boardView.setDrawingCacheEnabled(false);
            OperationQueue.j().e(new ImageEditorBlock(this, 2));

            return;
        }

        // Putting the rendered image into storage.
        Boolean isChatActivity = (Boolean) SessionStore.get(CHAT_CHANNEL_TYPE_KEY, Boolean.class);

        // The new map carries the combined image under BITMAP_KEY and the chat flag read just
        // above, which is passed through even if it is null.
        HashMap<String, Object> map = new HashMap<>();
        map.put(BITMAP_KEY, scratchBitmap);
        map.put(CHAT_CHANNEL_TYPE_KEY, isChatActivity);
        SessionStore.set(map);

        // RESULT_OK is set only here, after the combined image has been stored.
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    /**
     * Resizes, moves and pads the board view so that it follows the visible content of the zoomable layout.
     */
    public final void updateBoardViewFrame()
    {
        BoardBindingBase binding = this.binding;

        if (binding == null) {return;}

        View boardView = binding.boardView;
        ZoomableLayout layout = binding.zoomableViewContainer;
        Geometry.Rect contentRect = layout.getContentRect();
        Geometry.Point origin = contentRect.getOrigin();
        Geometry.Size size = contentRect.getSize();

        float x = origin.getX();
        float y = origin.getY();
        float contentWidth = size.getWidth();
        float contentHeight = size.getHeight();

        // Each margin is the gap between the content rectangle and one edge of the layout,
        // negative where the content extends past that edge. Example: layout right 1080 and bottom
        // 1920, content at (-100, 400) sized 1280x960 gives left -100, top 400, right -100 and
        // bottom 560.
        int width = Math.round(contentWidth);
        int height = Math.round(contentHeight);
        int bottom = Math.round(layout.getBottom() - (contentHeight + y));
        int left = Math.round(x);
        int right = Math.round(layout.getRight() - (x + contentWidth));
        int top = Math.round(y);

        float translationY = 0.0F;
        int bottomPadding = 0;
        float translationX;

        // Moving the board instead of padding it where the content starts outside the layout.
        if (left < 0)
        {
            // A negative gap cannot be padding, so the board is shifted left instead and the shift
            // is taken off the right gap; in the example translationX becomes -100, right -200 and
            // left 0.
            translationX = left;
            right += left;
            left = 0;
        }
        else {translationX = 0.0F;}

        if (top < 0)
        {
            // Same treatment for the top edge; in the example top is 400, so translationY stays 0.
            translationY = top;
            bottom += top;
            top = 0;
        }

        // A negative right gap means the content is wider than the layout, so the board keeps the
        // rounded content width, 1280 in the example, with no right padding; otherwise it fills
        // the parent and side padding narrows it to the content.
        if (right < 0) {right = 0;}
        else {width = ViewGroup.LayoutParams.MATCH_PARENT;}

        // With bottom 560 the board fills the parent height, and top padding 400 plus bottom
        // padding 560 leave 960 pixels matching the content; if the content runs past the bottom,
        // the rounded content height is used with no bottom padding.
        if (bottom >= 0)
        {
            bottomPadding = bottom;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        ViewGroup.LayoutParams layoutParams = boardView.getLayoutParams();

        // A view without layout params gets new ones; setLayoutParams is skipped when width and
        // height already match, since it requests another layout pass.
        if (layoutParams == null)
        {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }
        else if ((layoutParams.width == width) && (layoutParams.height == height))
        {
            layoutParams = null;
        }
        else
        {
            layoutParams.width = width;
            layoutParams.height = height;
        }

        if (layoutParams != null) {boardView.setLayoutParams(layoutParams);}

        // Translation and padding are applied on every call, even when the size did not change.
        boardView.setTranslationX(translationX);
        boardView.setTranslationY(translationY);
        boardView.setPadding(left, top, right, bottomPadding);
    }

    @Override
    public final String getLogName()
    {
        return TAG;
    }

    @Override
    public final void clearBoard() {}

    @Override
    public final int getDefaultOrientation2() {return 13;}

    @NotNull @Override
    public final Integer getStrokeColor() {return ResourceCache.getColor(this, R.color.ActyBlack);}

    @NotNull @Override
    public final Integer getFillColor() {return ResourceCache.getColor(this, R.color.ActyGreen);}

    @Override
    public final void onShareModeToggled(@NotNull AssistanceHudFragment fragment, @NotNull ShareMode mode, boolean active)
    {
        // The drawer is unlocked only when freeze mode is switched off while the activity is not
        // finishing; other modes and activations leave it as it is.
        if ((mode == ShareMode.FREEZE) && (!active) && (!this.isFinishing())) {this.setDrawerLocked(false);}
    }

    @NotNull @Override
    public final ShareMode getAssistanceMode() {return ShareMode.FREEZE;}

    @Override
    public final void attachFragment(@NotNull AssistanceHudFragment fragment) {}

    @Override
    public final void onOrientationChanged(int newOrientation, int oldOrientation)
    {
        super.onOrientationChanged(newOrientation, oldOrientation);

        // Mirrors the landscape-only status bar rule from prepareLayout.
        this.setStatusBarVisible(newOrientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public final void onDestroy()
    {
        // Once the fields below are cleared, finishWithSave cancels and setActiveTool and the
        // share handlers do nothing if they are called after destruction.
        LayoutResources.getInstance().removeObserver(this);

        // Detaching this activity from the HUD and the zoomable layout.
        AssistanceHudFragment fragment = this.fragment;

        if (fragment != null)
        {
            // The HUD's remover of the editor observer (Observers.h) is named attachImageEditor.
            fragment.attachImageEditor(this);
            this.fragment = null;
        }

        BoardBindingBase binding = this.binding;

        if (binding != null)
        {
            binding.zoomableViewContainer.removeObserver(this);
            this.binding = null;
        }

        this.imageView = null;

        super.onDestroy();
    }

    @Override
    public final void refreshZoom()
    {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise; onHide and onShow use the same pattern with modes 1 and 0.
        this.runOnUiThread(new ImageEditorTask(this, 2));
    }

    @Override
    public final void onShareSecondaryActionClicked()
    {
        BoardBindingBase binding = this.binding;

        // Only the board is affected; the photo lives in a separate ImageView inside the zoomable
        // container.
        if (binding != null) {binding.boardView.clearShapes();}
    }

    @Override
    public final void showRetry() {}


    @Override
    public final void onHudButtonClicked() {}

    @Override
    public final void showTitle(String title) {}

    @Override
    public final void onSpeechResultDisplayed(String hint) {}

    @Override
    public final void onAuxButtonClicked() {}

    @Override
    public final void onShareActionClicked()
    {
        BoardBindingBase binding = this.binding;

        if (binding != null) {binding.boardView.getLastShapeId();}
    }

    public final void setActiveTool(@Nullable ShapeIcon icon)
    {
        BoardBindingBase binding = this.binding;

        if (binding != null)
        {
            binding.boardView.setActiveTool(icon);
            // The zoomable container is active only while the zoom meta-tool is chosen; any other
            // tool, or null, deactivates it.
            binding.zoomableViewContainer.setActive(icon == ShapeIcon.META_ZOOM);
        }
    }

    @Override
    public final void onHide()
    {
        this.runOnUiThread(new ImageEditorTask(this, 1));
    }

    @Override
    public final void onShow()
    {
        this.runOnUiThread(new ImageEditorTask(this, 0));
    }

    @Override
    public final void onTorchToggled(boolean visible) {}

    @Override
    public final void sendText(String text) {}

    @Override
    public final void setToolName(String name) {}

    @Override
    public final boolean isVoipCallActivity()
    {
        // Shows a send and cancel dialog whose choices run ImageEditorBlock with modes 0 and 1,
        // and always returns true.
        String title = this.getString(R.string.chat_action_edit_image_title);
        String positive = this.getString(R.string.general_send);
        String negative = this.getString(R.string.general_cancel);

        DialogManager.showDialog
            (title,
             null,
             new LabeledBlock(positive, new ImageEditorBlock(this, 0)),
             null,
             new LabeledBlock(negative, new ImageEditorBlock(this, 1)),
             0);

        return true;
    }

    @Override
    public final void onToolSelected(ShapeIcon icon)
    {
        this.setActiveTool(icon);
    }

    /**
     * Does nothing, so its completion is never called; playAnimation below fails at once instead.
     */
    @Override
    public final void playAnimationAt(BoardView boardView, String animationName, Geometry.Point target, Blocks.Completion completion) {}

    @Override
    public final void playAnimation(BoardView boardView, String animationName, Geometry.Point target, Blocks.Completion completion)
    {
        // Completes immediately with an error carrying Integer.MAX_VALUE as its code and false as
        // the second argument, so callers get a reply without any animation being played.
        completion.b(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, "ImageEditorActivity", null, null), false);
    }

    /**
     * These drawing hooks create nothing and always return null, and addShape ignores its shape.
     */
    @Override @Nullable public final DrawingCommand drawRect(Geometry.Rect frame, int style) {return null;}

    @Override @Nullable public final DrawingCommand drawCircle(Geometry.Point center, float radius, int style) {return null;}

    @Override @Nullable public final DrawingCommand drawPoint(Geometry.Point center, float size) {return null;}

    @Override @Nullable public final DrawingCommand drawEllipse(Geometry.Point location, float scaleFactor) {return null;}

    @Override @Nullable public final DrawingCommand drawLine(Geometry.Point start, Geometry.Point end) {return null;}

    @Override @Nullable public final DrawingCommand updateText(DrawingCommand command, String text, Integer color) {return null;}

    @Override @Nullable public final DrawingCommand addShapes(ArrayList shapes) {return null;}

    @Override public final void addShape(BaseShape shape) {}
}
