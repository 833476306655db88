/*
 * Shows a QR code for a string set through setQrContent, under a title built by formatting one
 * string resource with the app name. The binding exists only between onCreateView and
 * onDestroyView, so each method copies it to a local and does nothing when it is null.
 * setQrContent stores the text and draws at once only when the fragment has a view. renderQrCode
 * sizes the code to the image view's inner area, so before the first layout, or with no content,
 * it clears the image instead. The inset handlers and onResumeLayout pass the container to helper
 * objects that work on its margin layout params, and updateLayout applies theme colors and
 * drawables.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.dorvano.client.databinding.BackgroundLogoBinding;
import com.dorvano.client.dependencies.webrtc.fragments.LayoutPaddingConsumer;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.chat.IndicatorFragment;
import app.device.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class CustomerIdentitySharingFragment extends IndicatorFragment {

    // ---- Properties -----

    private BackgroundLogoBinding binding;
    private String qrContent;

    // ---- Inherit -----

    @Override
    public final boolean handleSelectAction(Insets insets) {
        // A local copy keeps the null check and the use on the same value; the field turns null
        // once the view is destroyed.
        BackgroundLogoBinding binding = this.binding;
        if (binding != null) {
            final Class<ViewGroup.MarginLayoutParams> layoutParamsClass = ViewGroup.MarginLayoutParams.class;
            ConstraintLayout layout = binding.containerLayout;
            // The insets reach the container only through LayoutPaddingConsumer in mode 1, which
            // ViewUtils.applyLayoutParams runs against the container's layout params typed as
            // MarginLayoutParams.
            ViewUtils.applyLayoutParams(layout, layoutParamsClass, new LayoutPaddingConsumer(this, layout, insets, 1));
        }
        // Reports the action as handled even when there is no binding and nothing changed.
        return true;
    }

    @Override
    public final boolean handleSwipeAction(Insets insets) {
        // Does the same as handleSelectAction, so a swipe and a select leave the container in the
        // same state.
        BackgroundLogoBinding binding = this.binding;
        if (binding != null) {
            final Class<ViewGroup.MarginLayoutParams> layoutParamsClass = ViewGroup.MarginLayoutParams.class;
            ConstraintLayout layout = binding.containerLayout;
            ViewUtils.applyLayoutParams(layout, layoutParamsClass, new LayoutPaddingConsumer(this, layout, insets, 1));
        }
        return true;
    }

    // ---- Overrides -----

    @Override
    public final String getLogTagPrefix() {
        return "CustomerIdentitySharingFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container attaches the returned root
        // itself; the binding is kept so later methods can reach the views.
        this.binding = DataBindingUtil.inflate(inflater, com.dorvano.client.glasses.R.layout.customer_identity_sharing_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Cleared before the base call so that callbacks arriving after this point see null and
        // skip, and the fragment, which outlives its view, does not keep the destroyed views
        // reachable.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void prepareLayout(View view, Bundle savedInstanceState) {
        // Base.
        super.prepareLayout(view, savedInstanceState);

        BackgroundLogoBinding binding = this.binding;
        if (binding != null) {
            // The layout listener gets the fragment only through a weak reference, so it does not
            // keep the fragment reachable.
            WeakReference<CustomerIdentitySharingFragment> owner = new WeakReference<>(this);
            binding.imageView.addOnLayoutChangeListener(new TextViewLayoutListener(owner, 2));

            // The link_device_text_other string is used as a format pattern, with the app name as
            // its single argument.
            String text = String.format(getString(R.string.link_device_text_other), getString(R.string.app_name));
            ViewUtils.setText(binding.titleView, text);
        }
    }

    @Override
    public final void updateLayout(View view) {
        // The base update runs first, and the colors below are applied on top of whatever it sets.
        super.updateLayout(view);

        BackgroundLogoBinding binding = this.binding;
        if (binding != null) {
            Context context = view.getContext();
            LayoutResources resources = LayoutResources.getInstance();
            Integer backgroundColor = LayoutColorResolver.getBackgroundColor(context);
            Integer textColor = LayoutColorResolver.getTextColor(context);
            Integer titleTextColor = LayoutColorResolver.getTitleTextColor(context);

            // The background color goes on the root view passed in, while the container and the
            // image view get drawables from LayoutResources.
            ViewUtils.setBackgroundColor(view, backgroundColor);
            ViewUtils.setBackgroundKeepPadding(binding.containerLayout, resources.getBubbleBackground(context));
            ViewUtils.setBackgroundKeepPadding(binding.imageView, resources.getQrCodeBackground(context));
            // textLabel takes the title text color and titleView takes the plain text color.
            ViewUtils.setTextColor(binding.textLabel, titleTextColor);
            ViewUtils.setTextColor(binding.titleView, textColor);
        }
    }

    
    /**
     * Unlike the inset handlers, this passes no insets: the container goes to MarginApplier in
     * mode 0.
     */
    public final void onResumeLayout() {
        BackgroundLogoBinding binding = this.binding;
        if (binding != null) {
            final Class<ViewGroup.MarginLayoutParams> layoutParamsClass = ViewGroup.MarginLayoutParams.class;
            ConstraintLayout layout = binding.containerLayout;
            ViewUtils.applyLayoutParams(layout, layoutParamsClass, new MarginApplier(this, layout, 0));
        }
    }

    // ---- Properties -----

    public final void setQrContent(String content) {
        // The value is kept even without a view, so the next render after the view exists can use
        // it.
        this.qrContent = content;

        // With no view there is no image view to draw into, so rendering waits for the next call.
        if (this.hasView()) {
            this.renderQrCode();
        }
    }

    // ---- Helpers -----

    public final void renderQrCode() {
        BackgroundLogoBinding binding = this.binding;
        if (binding != null) {
            ImageView view = binding.imageView;

            @SuppressWarnings("SuspiciousNameCombination")
            final int size = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            final int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();

            Bitmap bitmap = null;

            final String content = this.qrContent;
            // Width or height of zero happens before the first layout, and null or empty content
            // also skips encoding; both cases end with a cleared image. A negative size passes
            // this check, but the encoder rejects it with IllegalArgumentException, which is
            // caught below.
            if (size != 0 && height != 0 && !TextUtils.isEmpty(content)) {
                // Create QR code image.
                BitMatrix matrix;
                try {
                    // A MARGIN hint of 0 drops the quiet zone around the code. The matrix can be
                    // larger than the requested size, which is why the bitmap below is sized from
                    // the matrix and not from size and height.
                    matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, height, Collections.singletonMap(EncodeHintType.MARGIN, 0));
                } catch (IllegalArgumentException | WriterException ex) {
                    // Encoding failure is only logged; matrix becomes null, so the image is
                    // cleared instead of showing a stale code.
                    Log.e("JFKit", "Failed to create QR code image.", ex);
                    matrix = null;
                }

                // Prepare bitmap.
                if (matrix != null) {
                    final int width = matrix.getWidth();
                    final int height_1 = matrix.getHeight();

                    // Pixels are stored row by row at index y * width + x; with width 268, the
                    // pixel at (5, 2) sits at 541.
                    int[] pixels = new int[width * height_1];
                    for (int y = 0; y < height_1; y++) {
                        final int offset = y * width;
                        for (int x = 0; x < width; x++) {
                            // Set bits become black modules and clear bits white background.
                            pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                        }
                    }

                    bitmap = Bitmap.createBitmap(width, height_1, Bitmap.Config.ARGB_8888);
                    // The stride equals width because the rows in pixels are packed with no gap.
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height_1);
                }
            }

            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                // The transparent color resource replaces any earlier QR image, so failed or
                // skipped renders never leave an old code visible.
                view.setImageResource(android.R.color.transparent);
            }
        }
    }
}
