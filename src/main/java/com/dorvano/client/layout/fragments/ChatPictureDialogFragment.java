/*
 * Shows the picture attached to a chat message in a zoomable dialog, loading it from the local
 * image store or, if that fails, downloading it and saving it to the store. Setting a message
 * triggers updatePicture, which queues a chain of five dependent operations on a private serial
 * queue: show the activity indicator, load from the store, download, publish the bitmap on the
 * main queue, then hide the indicator. The published bitmap goes through setPicture, which
 * rebuilds the ImageView inside the zoomable layout once the view exists. onViewCreated captures
 * the error label and the zoomable layout, then starts a load for any message that was set before
 * the view was built.
 */
package com.dorvano.client.layout.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.data.shapes.old.Size;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.ImagesStore;
import com.dorvano.persistence.PersistenceManager;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Arrays;

/**
 * Show a chat picture.
 */
public class ChatPictureDialogFragment
        extends DialogFragment {
    /**
     * Serial queue named after the runtime class; each updatePicture cancels the operations still
     * queued here before adding a new chain, so work for a previous message is cancelled before
     * the new load starts.
     */
    private OperationQueue _serialQueue = OperationQueue.newSerialQueue(getClass().getSimpleName());
    private OldChatMessage _message;
    private Bitmap _picture;
    private TextView _errorLabel;
    /**
     * Kept apart from the label itself so that a visibility chosen before onViewCreated can be
     * applied once the label is found there; starts hidden.
     */
    private boolean _errorLabelHidden = true;
    private ZoomableLayout _zoomableLayout;

    private OperationQueue getSerialQueue() {
        return _serialQueue;
    }

    /**
     * Container view controller for chat picture view controllers.
     */
    public interface ChatPictureContainer {
        /**
         * @return Held active chat picture view controller.
         */
        ChatPictureDialogFragment getChatPictureFragment();
    }

    /**
     * @return The message holding the picture.
     */
    public OldChatMessage getMessage() {
        return _message;
    }

    /**
     * @param message The message holding the picture.
     */
    public void setMessage(OldChatMessage message) {
        // An equal message is ignored, so setting the same message again does not cancel and
        // restart a load that is already running.
        if (Utilities.areObjectsEqual(_message, message))
            return;

        _message = message;

        updatePicture();
    }

    /**
     * @return The picture.
     */
    public Bitmap getPicture() {
        return _picture;
    }

    /**
     * @param picture The picture.
     */
    public void setPicture(Bitmap picture) {
        // Compared by reference, so only a different Bitmap instance triggers a redraw, and only
        // once the fragment has a view; before that, onViewCreated draws the picture.
        if (_picture == picture)
            return;

        _picture = picture;

        if (getView() != null)
            updatePictureImageView();
    }

    private TextView getErrorLabel() {
        return _errorLabel;
    }

    private boolean isErrorLabelHidden() {
        return _errorLabelHidden;
    }

    private void setErrorLabelHidden(boolean hidden) {
        // The flag is stored even when the label is not bound yet, so onViewCreated can apply it
        // later; the early return skips redundant visibility changes.
        if (_errorLabelHidden == hidden)
            return;

        _errorLabelHidden = hidden;

        TextView errorLabel = getErrorLabel();

        if (errorLabel != null)
            errorLabel.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private ZoomableLayout getZoomableLayout() {
        return _zoomableLayout;
    }

    private void updatePicture() {
        FragmentActivity activity = getLifecycleActivity();
        OldChatMessage message = getMessage();

        // Without a host activity or a message there is nothing to load from, so the picture is
        // cleared and no operation is queued.
        if ((activity == null) || (message == null)) {
            setPicture(null);

            return;
        }

        OperationQueue serialQueue = getSerialQueue();

        // Cancels whatever an earlier call left queued before the new chain is built.
        serialQueue.cancelAllOperations();

        // One-element arrays let the lambdas below share the loaded bitmap and reach, and later
        // reset, the operations that contain them.
        Bitmap[] image = {null};

        // The error label stays hidden while loading; only the show step can reveal it again.
        setErrorLabelHidden(true);

        Operation[] imageLoadOperation = {null};
        Operation[] imageDownloadOperation = {null};
        // Each UI step is wrapped twice: the BlockOperation runs on the serial queue and posts the
        // actual view change to the main queue.
        Blocks.Block showIndicatorBlock = () -> OperationQueue.getMainQueue().addOperation(() -> setActivityIndicatorViewHidden(false));
        Operation showIndicatorOperation = new BlockOperation(showIndicatorBlock);
        String loggerTag = Logger.tagForObject(this);

        // Tries the local store first, keyed by the message ID in the "chat" category; on success
        // it cancels the download step, which then ends at once and lets the chain move on to
        // showing the image.
        imageLoadOperation[0] = new BlockOperation(() -> {
            if (imageLoadOperation[0].isCanceled())
                return;

            Error error = null;

            try {
                image[0] = ImagesStore.loadImage(activity, message.getUniqueID(), "chat");
            }
            catch (Error ex) {
                error = ex;
            }

            // A null result without an exception also lands here and is logged with a null error;
            // the download step then acts as the fallback.
            if (image[0] == null) {
                Logger.logError(loggerTag, "Failed to load image from store.", error);

                return;
            }

            imageDownloadOperation[0].cancel();
        });

        imageLoadOperation[0].setCompletion(() -> imageLoadOperation[0] = null);

        // Lets finishBlock reach the asynchronous download operation from network callbacks; it is
        // cleared on completion, so any later finishBlock call does nothing.
        Hook<AsynchronousBlockOperation> finishHook = new Hook<>();

        // Asynchronous: the operation stays running until finishBlock ends it, which is why every
        // early return below calls finishBlock before leaving.
        imageDownloadOperation[0] = new AsynchronousBlockOperation(() -> {
            Blocks.Block finishBlock = () -> {
                AsynchronousBlockOperation operation = finishHook.get();

                if (operation != null)
                    operation.finish();
            };

            // Cancellation comes either from a newer updatePicture call or from a successful store
            // load.
            if (imageDownloadOperation[0].isCanceled()) {
                finishBlock.execute();

                return;
            }

            String chatMessageID = message.getUniqueID();

            if (Strings.isEmptyString(chatMessageID)) {
                Logger.logError(loggerTag, "Missing chatMessageID.");

                finishBlock.execute();

                return;
            }

            // On success the image goes into the shared array and is saved under the message ID,
            // so a later opening finds it locally; a save failure is only logged and the image is
            // still shown. finishBlock is handed to the completion as its third block and is how
            // the operation ends after the network call.
            Blocks.Completion<Image> completion = new Blocks.Completion<>(imageData -> {
                image[0] = imageData.getImage();

                if (image[0] == null) {
                    Logger.logError(loggerTag, "Failed to convert downloaded data to image.");

                    return;
                }

                try {
                    ImagesStore.saveImage(activity, image[0], chatMessageID, "chat");
                }
                catch (Error ex) {
                    Logger.logError(loggerTag, "Failed to save image in store.", ex);
                }
            }, error -> Logger.logError(loggerTag, "Failed to download chat room image.", error), finishBlock);

            // Expert mode downloads with the operator's name and token and uses the message's user
            // code as the room ID; otherwise the customer's code and token and the message's
            // company code are used. Any missing value is logged and ends the operation with no
            // image.
            if (PersistenceManager.getSharedInstance().isExpertModeActive()) {
                ExpertCoreManager expertCoreManager = ExpertCoreManager.getSharedInstance();
                Expert operator = expertCoreManager.getOperator();

                if (operator == null) {
                    Logger.logError(loggerTag, "Missing operator.");

                    finishBlock.execute();

                    return;
                }

                String name = operator.userName;

                if (Strings.isEmptyString(name)) {
                    Logger.logError(loggerTag, "Missing operator name.");

                    finishBlock.execute();

                    return;
                }

                String webToken = operator.webToken;

                if (Strings.isNullOrEmptyString(webToken)) {
                    Logger.logError(loggerTag, "Missing webToken.");

                    finishBlock.execute();

                    return;
                }

                String roomID = message.getUserCode();

                if (Strings.isNullOrEmptyString(roomID)) {
                    Logger.logError(loggerTag, "Missing roomID.");

                    finishBlock.execute();

                    return;
                }

                expertCoreManager.getNetworkInterface().downloadChatRoomImage(name, webToken, roomID, chatMessageID, completion);
            }
            else {
                CustomerCoreManager customerCoreManager = CustomerCoreManager.getSharedInstance();
                Customer customer = customerCoreManager.getCustomer();

                if (customer == null) {
                    Logger.logError(loggerTag, "Missing customer.");

                    finishBlock.execute();

                    return;
                }

                String customerCode = customer.code;

                if (Strings.isEmptyString(customerCode)) {
                    Logger.logError(loggerTag, "Missing customer code.");

                    finishBlock.execute();

                    return;
                }

                String webToken = customer.webToken;

                if (Strings.isNullOrEmptyString(webToken)) {
                    Logger.logError(loggerTag, "Missing webToken.");

                    finishBlock.execute();

                    return;
                }

                String companyCode = message.getCompanyCode();

                if (Strings.isNullOrEmptyString(companyCode)) {
                    Logger.logError(loggerTag, "Missing company code.");

                    finishBlock.execute();

                    return;
                }

                customerCoreManager.getNetworkInterface().downloadChatRoomImage(customerCode, webToken, companyCode, chatMessageID, completion);
            }
        });

        // Clears both references once the download has completed, so the hook no longer points at
        // a finished operation.
        imageDownloadOperation[0].setCompletion(() -> {
            imageDownloadOperation[0] = null;
            finishHook.set(null);
        });

        // Set only after the operation exists, because the operation's own body needs to reach
        // itself through the hook.
        finishHook.set((AsynchronousBlockOperation)imageDownloadOperation[0]);

        // Runs on the main queue: the error label is shown exactly when neither the store nor the
        // download produced a bitmap, and setPicture then redraws.
        Blocks.Block showImageBlock = () -> OperationQueue.getMainQueue().addOperation(() -> {
            setErrorLabelHidden(image[0] != null);
            setPicture(image[0]);
        });

        Operation showImageOperation = new BlockOperation(showImageBlock);

        Blocks.Block hideIndicatorBlock = () -> OperationQueue.getMainQueue().addOperation(() -> setActivityIndicatorViewHidden(true));
        Operation hideIndicatorOperation = new BlockOperation(hideIndicatorBlock);

        // Each step starts only after the previous one finishes; since the download is
        // asynchronous, showImage waits until finishBlock ends it, not just until its body
        // returns.
        imageLoadOperation[0].addDependency(showIndicatorOperation);
        imageDownloadOperation[0].addDependency(imageLoadOperation[0]);
        showImageOperation.addDependency(imageDownloadOperation[0]);
        hideIndicatorOperation.addDependency(showImageOperation);

        serialQueue.addOperations(Arrays.asList(showIndicatorOperation, imageLoadOperation[0], imageDownloadOperation[0], showImageOperation, hideIndicatorOperation));
    }

    @Override
    protected void updateLayout() {
        // Every layout update from the base class also rebuilds the image view, recomputing its
        // scale type against the zoomable layout's current size.
        super.updateLayout();

        updatePictureImageView();
    }

    /**
     * Builds a new ImageView on each call and replaces the zoomed view with it; nothing changes
     * until both the activity and the zoomable layout exist.
     */
    private void updatePictureImageView() {
        Context context = getLifecycleActivity();

        if (context == null)
            return;

        ZoomableLayout zoomableLayout = getZoomableLayout();

        if (zoomableLayout == null)
            return;

        ImageView imageView = new ImageView(getLifecycleActivity());
        Bitmap picture = getPicture();

        if (picture != null) {
            Size zoomableSize = new Size(zoomableLayout.getWidth(), zoomableLayout.getHeight());
            Size pictureSize = new Size(picture.getWidth(), picture.getHeight());
            // A picture larger than the layout in either dimension is shrunk to fit with
            // CENTER_INSIDE, while a smaller one is centered at its own size. Example: a 4000x3000
            // bitmap in a 1080x1920 layout is wider than the layout, so it gets CENTER_INSIDE; an
            // 800x600 bitmap gets CENTER. Before the layout is measured its size is 0x0, so any
            // non-empty picture gets CENTER_INSIDE.
            ImageView.ScaleType pictureScaleType = (pictureSize.width > zoomableSize.width) || (pictureSize.height > zoomableSize.height) ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER;

            imageView.setScaleType(pictureScaleType);
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), picture));
        }
        else {
            // With no picture, the dark background logo is shown centered as a placeholder.
            imageView.setScaleType(ImageView.ScaleType.CENTER);

            LayoutResourcesFactory resourcesFactory = LayoutResourcesFactory.getSharedInstance();
            Drawable backgroundLogo = resourcesFactory.getBackgroundLogoDark(context);

            imageView.setImageDrawable(backgroundLogo);
        }

        zoomableLayout.setZoomedView(imageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bottom navigation is hidden while the picture is shown.
        setVisibilityBottomNavigation(false);

        ActivityIndicatorView activityIndicatorView = getActivityIndicatorView();

        if (activityIndicatorView != null)
            activityIndicatorView.setText(getString(R.string.general_loading));

        TextView errorLabel = view.findViewById(R.id.error_label);

        if (errorLabel != null) {
            // Applies the visibility stored by setErrorLabelHidden before the label is bound.
            errorLabel.setVisibility(isErrorLabelHidden() ? View.GONE : View.VISIBLE);
            errorLabel.setText(R.string.chat_picture_not_found);
        }

        View closeButton = view.findViewById(R.id.close_button);

        // The close button is shown only when the fragment is displayed as a dialog, and tapping
        // it dismisses while allowing state loss.
        closeButton.setVisibility(!getShowsDialog() ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(uiView -> dismissAllowingStateLoss());
        // Bound only after its initial visibility is set, so later setErrorLabelHidden calls
        // update the label directly.
        _errorLabel = errorLabel;

        ZoomableLayout zoomableLayout = view.findViewById(R.id.zoomable_layout);

        if (zoomableLayout != null)
            _zoomableLayout = zoomableLayout;

        // Starts a load for a message set before the view existed, then draws the current picture,
        // or the placeholder, right away while that load runs.
        updatePicture();
        updatePictureImageView();
    }
}
