package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.chat.NavIndicatorFragment;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.data.ChatMessage;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Hook;
import app.callbacks.LogTagSupplier;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * java class for showing picture-message in fullscreen
 */
public class ExpertChatPictureFragment extends NavIndicatorFragment {

    private static final String TAG = "ExpertChatChannelPictureFragment";

    private ZoomableLayout zoomableLayout;
    private TextView errorLabel;
    /**
     * Kept apart from the label so that a state set before the view exists is applied in
     * onViewCreated.
     */
    private boolean errorHidden = true;

    private Bitmap picture;
    private ChatMessage channel;
    private boolean allowStateLoss;

    /**
     * One queue per fragment; every chain built by loadPicture is enqueued here.
     */
    private final OperationQueue operationQueue = OperationQueue.n(1, TAG);

    @Override
    public final String getLogTagPrefix() {
        return TAG;
    }

    // MARK: Overridden Methods

    /**
     * Determine needed layout-file to be inflated.
     * @param inflater The layout inflater
     * @param container The parent layout of this fragment
     * @param savedInstanceState The savedInstanceState Bundle (ignored)
     * @return The inflated view
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.dorvano.client.glasses.R.layout.fragment_chat_picture, container, false);
    }

    /**
     * onViewCreated for updating views and adding onClickListeners.
     * @param view Fragments view
     * @param savedInstanceState savedInstanceState (ignored)
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setNavigationVisible(false);

        ActivityIndicatorView indicatorView = getIndicatorView();
        if (indicatorView != null) {
            indicatorView.setText(getString(com.dorvano.client.glasses.R.string.general_loading));
        }

        // Find error label and update.
        TextView errorLabel = (TextView) view.findViewById(com.dorvano.client.glasses.R.id.error_label);
        if (errorLabel != null) {
            // Applies the errorHidden state that may have been recorded before the view was
            // created.
            errorLabel.setVisibility(errorHidden ? View.GONE : View.VISIBLE);
            errorLabel.setText(com.dorvano.client.glasses.R.string.chat_picture_not_found);
        }

        // Find close button and add onClickListener.
        View closeButton = view.findViewById(com.dorvano.client.glasses.R.id.close_button);
        // No null check here, so the layout must contain close_button.
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new ExpertClickListener(1, this));

        // Stays null if the layout has no error label; setErrorHidden then only records the state.
        this.errorLabel = errorLabel;

        ZoomableLayout zoomableLayout = (ZoomableLayout) view.findViewById(com.dorvano.client.glasses.R.id.zoomable_layout);
        // Only assigned when found; while the field is null, updateZoomedView does nothing.
        if (zoomableLayout != null) {
            this.zoomableLayout = zoomableLayout;
        }

        // Runs after errorLabel is bound, so the setErrorHidden(true) inside loadPicture reaches
        // the label. updateZoomedView then shows the current picture or the placeholder right
        // away.
        loadPicture();
        updateZoomedView();
    }

    @Override
    public final void onIndicatorReady() {
        // Rebuilds the zoomed view with the current picture each time the indicator reports ready.
        updateZoomedView();
    }

    // MARK: - Actions

    /**
     * Changes visibility state of the error label
     * @param hidden Hidden if true -> label is not visible
     */
    public final void setErrorHidden(boolean hidden) {
        // Only a real change touches the label.
        if (errorHidden != hidden) {
            this.errorHidden = hidden;

            if (errorLabel != null) {
                errorLabel.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Whether show commits even after the host saved its state.
     */
    public final void setAllowStateLoss(boolean allowStateLoss) {
        this.allowStateLoss = allowStateLoss;
    }

    /**
     * Shows the picture over the whole content of the manager's activity (during a call, over
     * the call screen), under the given tag.
     */
    public final void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction().add(android.R.id.content, this, tag);
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Sets the message whose picture is shown and reloads the picture if it changed.
     * @param channel New channel
     */
    public final void setChannel(ChatMessage channel) {
        // Objects.equals accepts null on either side; passing the same message again does not
        // reload, and passing null clears the picture through loadPicture.
        if (!Objects.equals(this.channel, channel)) {
            this.channel = channel;
            loadPicture();
        }
    }

    /**
     * Changes current picture. Will refresh zoomable view only if picture differs from picture paramater and the view exists.
     * @param picture New picture.
     */
    public final void setPicture(Bitmap picture) {
        // Compared by reference: a different Bitmap with the same pixels still triggers a refresh.
        if (this.picture != picture) {
            this.picture = picture;
            if (getView() != null) {
                updateZoomedView();
            }
        }
    }

    /**
     * Loads the picture of the current message on the operation queue, or clears the picture if there is no activity or message.
     */
    public final void loadPicture() {
        final FragmentActivity context = getActivity();
        final ChatMessage channel = this.channel;

        // Without an activity or a message the picture is cleared and no operations are queued.
        if (context == null || channel == null) {
            setPicture(null);
            return;
        }

        final OperationQueue operationQueue = this.operationQueue;
        operationQueue.g();

        // One-element arrays let the separate block objects share the loaded bitmap and the
        // operation references across steps.
        final Bitmap[] pictureWrapper = new Bitmap[] {null};

        // Hides any error left over from a previous load before the new chain starts.
        setErrorHidden(true);

        final Operation[] blockOperations = new Operation[] {null};
        final Operation[] asyncOperations = new Operation[] {null};

        // Add toggle operation
        BlockOperation toggleOperation = new BlockOperation(new ToggleBlock(this, 2));

        final LogTagSupplier logTag = getLogTag();

        // First operation
        final BlockOperation initOperation = new BlockOperation(new ChainBlock(blockOperations, pictureWrapper, context, channel, logTag, asyncOperations, 1));
        initOperation.r(() -> blockOperations[0] = null);
        blockOperations[0] = initOperation;

        final Hook<Operation> asyncLoadHook = new Hook<>();

        // Second operation: Load picture asynchronously
        final AsynchronousBlockOperation loadPictureOperation = new AsynchronousBlockOperation(new ChainBlock(asyncLoadHook, asyncOperations, channel, logTag, pictureWrapper, context));
        // ChatBlock kind 6 clears asyncOperations[0] and sets the hook to null, so neither keeps
        // the load operation.
        loadPictureOperation.r(new ChatBlock(asyncOperations, 6, asyncLoadHook));
        asyncOperations[0] = loadPictureOperation;
        asyncLoadHook.b(loadPictureOperation);

        // Third operation: uses the loaded picture
        BlockOperation setPictureOperation = new BlockOperation(new BitmapBlock(this, pictureWrapper, 1));

        // Fourth operation: second toggle operation
        BlockOperation disableLoadingOperation = new BlockOperation(new ToggleBlock(this, 3));

        // Set operation dependencies
        initOperation.b(toggleOperation);
        loadPictureOperation.b(initOperation);
        setPictureOperation.b(loadPictureOperation);
        disableLoadingOperation.b(setPictureOperation);

        // Enqueue operations
        List<Operation> operations = Arrays.asList(toggleOperation, initOperation, loadPictureOperation, setPictureOperation, disableLoadingOperation);
        operationQueue.f(operations, false);
    }

    /**
     * Updates Zoomable layout with current picture. If no picture is set, placeholder image will be added. Pictures larger than the layout are scaled to fit inside it.
     */
    public final void updateZoomedView() {
        Context context = getActivity();
        if (context != null) {
            ZoomableLayout zoomableLayout = this.zoomableLayout;
            if (zoomableLayout != null) {
                // A new ImageView is created on every call and replaces the zoomed view.
                ImageView imageView = new ImageView(getActivity());

                Bitmap picture = this.picture;
                if (picture != null) {
                    // Determine size of imageview.
                    float widthBounds = zoomableLayout.getWidth();
                    float heightBounds = zoomableLayout.getHeight();
                    float pictureWidth = picture.getWidth();
                    float pictureHeight = picture.getHeight();

                    // Compare picture height/width to imageview height/width, set scale type in imageview.
                    boolean mustFitSize = (pictureWidth > widthBounds || pictureHeight > heightBounds);
                    ImageView.ScaleType scaleType = (mustFitSize ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER);
                    imageView.setScaleType(scaleType); // Only scale Image_view if too big.

                    // Set the bitmap into the image view.
                    BitmapDrawable imageDrawable = new BitmapDrawable(context.getResources(), picture);
                    imageView.setImageDrawable(imageDrawable);
                } else {
                    // Placeholder logo is shown unscaled when there is no picture.
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageDrawable(LayoutResources.getInstance().getYellowBackgroundLogo(context));
                }

                zoomableLayout.setZoomedView(imageView);
            }
        }
    }

}
