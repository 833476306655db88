/*
 * Abstract camera activity that scans barcodes inside an on-screen frame and returns the first one
 * seen often enough. onCreate asks CameraX for the camera provider, bindCamera attaches a preview
 * and an image analyzer to the back camera, and analyzeImage maps each frame's geometry onto the
 * overlay before running the ML Kit detector. processBarcodes keeps barcodes lying wholly inside
 * the overlay's scan rectangle, counts sightings per raw value and finishes with RESULT_OK once
 * one reaches CONFIRMATION_COUNT. Subclasses choose formats, keys, the result intent and the
 * reaction to each scan.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import androidx.core.graphics.Insets;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.callbacks.AppLog;
import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.roots.ViewListAddItem;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import content.ContentPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "ThisEscapedInObjectConstruction"})
public abstract class BarcodeScannerActivity extends BaseDrawerActivity {

	/** Constants **/

	// Confirmation thresholds
	private static final int CONFIRMATION_COUNT = 5;

	// Result codes
	public static final int RESULT_FAILED = RESULT_FIRST_USER;

	/** Static Actions **/
	public static void bindCamera(BarcodeScannerActivity activity, ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
		// Exit Conditions
		final PreviewView previewView = activity.previewView;
		// The preview view exists only after getToolbarProvider has run and is cleared in
		// onDestroy, so without it there is nowhere to show frames and the scan ends as
		// RESULT_FAILED.
		if (previewView == null) {
			activity.setResult(RESULT_FAILED);
			activity.finish();
			return;
		}

		// Retrieve Camera Provider
		ProcessCameraProvider cameraProvider;
		try {
			// Get provider from input
			cameraProvider = cameraProviderFuture.get();
		} catch (Exception exception) {
			AppLog.errorTagged(activity, "Failed to get process camera provider.");
			cameraProvider = null;
		}

		// Exit Conditions
		if (cameraProvider == null) {
			activity.setResult(RESULT_FAILED);
			activity.finish();
			return;
		}

		// Create Preview
		final Preview preview = new Preview.Builder().build();
		preview.setSurfaceProvider(previewView.getSurfaceProvider());

		// Create Analyzer
		final ImageAnalysis analyzer = new ImageAnalysis.Builder().build();
		// Frames are delivered on the main executor, the same thread that the detector's success
		// listener in analyzeImage uses.
		analyzer.setAnalyzer(ContextCompat.getMainExecutor(activity), new TaggedBlock(0, activity));

		// Unbind and bind
		AppLog.infoTagged(activity, "Binding use cases to activity lifecycle.");
		try {
			// Clearing earlier bindings first leaves the preview and analyzer made above as the
			// only attached use cases; bindToLifecycle then ties the camera to the activity's
			// lifecycle.
			cameraProvider.unbindAll();

			// Bind the use cases to the activity lifecycle
			cameraProvider.bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, preview, analyzer);
		} catch (Exception exception) {
			// Log Error
			AppLog.errorTagged(activity, "Failed to bind use cases through process camera provider.");

			activity.setResult(RESULT_FAILED);
			activity.finish();
		}
	}

	// Maps each box from image pixels into overlay coordinates by multiplying by scaleFactor and
	// subtracting the crop offsets: with scaleFactor 3 and leftOffset 180, an edge at x = 100
	// lands at 100 * 3 - 180 = 120.
	public static void processBarcodes(BarcodeScannerActivity activity, float scaleFactor, float leftOffset, float topOffset, RectF detectionRect, List barcodes) {

		// Exit Conditions
		if (barcodes.isEmpty()) {
			return;
		}

		// Filter Barcodes
		final List<Barcode> scans = new ArrayList<>();
		for (Barcode barcode: (List<Barcode>)barcodes) {
			// Transform detection coordinates
			RectF barcodeRect = null;
			final Rect bounds = barcode.getBoundingBox();
			if (bounds != null) {
				barcodeRect = new RectF();
				barcodeRect.bottom = (bounds.bottom * scaleFactor) - topOffset;
				barcodeRect.left = (bounds.left * scaleFactor) - leftOffset;
				barcodeRect.right = (bounds.right * scaleFactor) - leftOffset;
				barcodeRect.top = (bounds.top * scaleFactor) - topOffset;
			}

			// A barcode counts only if its whole mapped box lies inside the scan rectangle; one
			// without a bounding box, or only partly inside, is dropped.
			if (barcodeRect == null || !detectionRect.contains(barcodeRect)) {
				continue;
			}

			scans.add(barcode);
		}

		// Exit Conditions
		if (scans.isEmpty()) {
			return;
		}

		// Detect barcodes
		final Map<String, Integer> detectionCounts = activity.detectionCounts;
		boolean detected = false;
		for (Barcode scan: scans) {
			// Update variables
			final Object barcodeKey = activity.getBarcodeKey(scan);
			if (barcodeKey == null) {
				continue;
			}

			final String barcodeValue = scan.getRawValue();
			// Counts are keyed by raw value, not by the subclass key, and are never reset here, so
			// sightings add up across frames; a missing entry starts at zero.
			Integer detectionCount = detectionCounts.get(barcodeValue);
			if (detectionCount == null) {
				detectionCount = 0;
			}

			detectionCount++;
			// The fifth sighting wins: a value counted 4 times in earlier frames reaches 5 here,
			// the result is set before finish, and the return skips remaining scans in this frame.
			if (detectionCount >= CONFIRMATION_COUNT) {
				activity.setResult(RESULT_OK, activity.createResultIntent(barcodeKey));
				activity.finish();
				activity.onScanComplete(true);
				return;
			}

			detectionCounts.put(barcodeValue, detectionCount);
			detected = true;
		}

		// Reports whether any scan passed the key check without reaching confirmation; false means
		// getBarcodeKey rejected every filtered scan.
		activity.onScanComplete(detected);
	}

	public static void cancelTimer(BarcodeScannerActivity activity, CountDownTimer debounceTimer) {
		// Cancel and reset the timer
		debounceTimer.cancel();
		activity.debounceTimer = null;
	}

	// Works out how the frame is scaled and cropped to fill the overlay, then hands it to the
	// detector. Each early exit closes the proxy, since CameraX delivers no further frames to the
	// analyzer until the current one is closed.
	public static void analyzeImage(BarcodeScannerActivity activity, ImageProxy imageProxy) {
		// Exit Conditions
		final Image mediaImage = imageProxy.getImage();
		if (mediaImage == null || activity.isFinishing()) {
			imageProxy.close();
			return;
		}

		// Retrieve overlay properties
		final BarcodeScannerOverlayView overlayView = activity.overlayView;
		if (overlayView == null) {
			imageProxy.close();
			return;
		}

		final float imageWidth = mediaImage.getWidth();
		final float imageHeight = mediaImage.getHeight();

		// Assign screen dimensions based on rotation
		final RectF detectionRect;
		final float scaleFactor;
		final float leftOffset;
		final float topOffset;
		final float actualWidth;
		final float actualHeight;
		final float viewWidth = overlayView.getWidth();
		final float viewHeight = overlayView.getHeight();

		final int mediaRotation = imageProxy.getImageInfo().getRotationDegrees();
		// At 90 or 270 degrees the upright image has width and height swapped: a 640 x 480 frame
		// rotated 90 degrees is treated as 480 x 640.
		if (mediaRotation == 0 || mediaRotation == 180) {
			actualWidth = imageWidth;
			actualHeight = imageHeight;
		} else {
			actualWidth = imageHeight;
			actualHeight = imageWidth;
		}

		// Calculate scale factor
		final float screenAspectRatio = viewWidth / viewHeight;
		final float mediaAspectRatio = actualWidth / actualHeight;

		// The frame is scaled to cover the view and centred, cropping the overflowing axis. A 1080
		// x 1920 view (0.5625) and a 480 x 640 frame (0.75) take the else branch: scaleFactor =
		// 1920 / 640 = 3, scaled width = 1440, leftOffset = (1440 - 1080) / 2 = 180.
		if (Float.compare(screenAspectRatio, mediaAspectRatio) > 0) {
			// The image needs to be vertically cropped
			scaleFactor = viewWidth / actualWidth;
			final float actualImageHeight = viewWidth / mediaAspectRatio;
			topOffset = (actualImageHeight - viewHeight) / 2;
			leftOffset = 0.0f;
		} else {
			// The image needs to be horizontally cropped
			scaleFactor = viewHeight / actualHeight;
			final float actualImageWidth = viewHeight * mediaAspectRatio;
			leftOffset = (actualImageWidth - viewWidth) / 2;
			topOffset = 0.0f;
		}

		// Create detection rectangle
		detectionRect = overlayView.getScanRect();

		// Update barcode detector
		BarcodeScanner barcodeDetector = activity.barcodeScanner;
		// The detector is built once, on the first frame, and reused; configureAnalyzer may narrow
		// the all-formats default before it is built.
		if (barcodeDetector == null) {
			// Prepare options
			BarcodeScannerOptions.Builder options = new BarcodeScannerOptions.Builder();
			options.setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS);
			activity.configureAnalyzer(options);

			// Prepare detector
			activity.barcodeScanner = (barcodeDetector = BarcodeScanning.getClient(options.build()));
		}

		// Get image from proxy
		final InputImage barcodeImage = InputImage.fromMediaImage(mediaImage, mediaRotation);

		// Process image
		Task<List<Barcode>> pendingTask = barcodeDetector.process(barcodeImage);
		// The lambda captures this frame's scale and offsets, so results are mapped with the
		// geometry of the frame they came from, and it runs on the main thread.
		pendingTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, barcodes ->
						BarcodeScannerActivity.processBarcodes(activity, scaleFactor, leftOffset, topOffset, detectionRect, (List)barcodes)
		);
		pendingTask.addOnCompleteListener(new TaggedBlock(1, imageProxy));
	}

	// Shows the snackbar for a non-empty message and dismisses it for an empty one, then sets the
	// text either way, reaching it through the first child of the snackbar's view, which the cast
	// expects to be a SnackbarContentLayout.
	public static void updateSnackbar(BarcodeScannerActivity activity, Snackbar snackbar) {
		final String message = activity.snackbarMessage;

		// Check whether the snackbar is currently shown or queued
		final boolean shownOrQueued = snackbar.isShownOrQueued();

		// Update snackbar display per message contents
		if (message.isEmpty()) {
			if (shownOrQueued) {
				// Hide the snackbar
				snackbar.dismiss();
			}
		} else if (!shownOrQueued) {
			// Show the snackbar
			snackbar.show();
		}

		// Update content
		((SnackbarContentLayout)((ViewGroup)snackbar.getView()).getChildAt(0)).getMessageView().setText(message);
	}

	/** Configuration **/

	// Overridable
	public abstract void configureAnalyzer(BarcodeScannerOptions.Builder options);

	/** Initialization Sequence **/

	// State Preparation
	@Override
	public final void prepareLayout() {
		super.prepareLayout();

		// Configure toolbar
		setBackTitle(getString(R.string.general_close));
		setNavigationEnabled(false);
		setDrawerLocked(true);

		// Create snackbar
		final BarcodeScannerOverlayView overlayView = this.overlayView;
		// The snackbar is made only if the overlay already exists; otherwise it stays null and
		// every snackbar update skips it.
		if (overlayView != null) {
			// Indefinite snackbar
			this.snackbar = Snackbar.make(overlayView, this.snackbarMessage, Snackbar.LENGTH_INDEFINITE);
		}
	}

	@Override
	public final void updateLayout() {
		super.updateLayout();

		// Update title back icon
		setNavigationIcon(LayoutResources.getInstance().getNavigationCloseIcon(this, false));

		// Update snackbar
		final Snackbar snackbar = this.snackbar;
		if (snackbar != null) {
			final TextView snackbarTextView = (TextView)Utilities.b(TextView.class, snackbar.getView().findViewById(R.id.snackbar_text));
			if (snackbarTextView != null) {
				// Retrieve application constants
				ConstantsHolder.getConstants();
			}
		}
	}

	@Override
	public final boolean isDarkTheme() {
		return PersistenceHelper.isExpertModeActive();
	}

	// View Interaction
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Application State
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Log Event
		AppLog.infoTagged(this, "Preparing camera.");

		// Prepare camera
		final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
		// Binding waits for the provider future; the listener runs on the main executor once the
		// future completes.
		cameraProviderFuture.addListener(new ActivityDispatchRunnable(this, 1, cameraProviderFuture), ContextCompat.getMainExecutor(this));
	}

	@Override
	public final void onStart() {
		super.onStart();

		// Update snackbar for updates while hidden
		final Snackbar snackbar = this.snackbar;
		if (snackbar != null) {
			// showSnackbarMessage changes the snackbar only while started, so a message set while
			// stopped is applied here.
			updateSnackbar(this, snackbar);
		}
	}

	@Override
	public final void onPause() {
		// Hide any snackbar
		showSnackbarMessage("");

		super.onPause();
	}

	@Override
	public final void onDestroy() {
		// Reset references
		this.snackbar = null;
		// Dropping the views makes a late bindCamera or analyzeImage exit early instead of using a
		// destroyed layout.
		this.overlayView = null;
		this.previewView = null;

		// Release detector
		final BarcodeScanner barcodeScanner = this.barcodeScanner;
		if (barcodeScanner != null) {
			this.barcodeScanner = null;
			barcodeScanner.close();
		}

		super.onDestroy();
	}

	@Override
	public final void setCutoutInsets(Insets cutoutInsets, boolean updateDrawer) {
		super.setCutoutInsets(cutoutInsets, true);
	}

	@Override
	public final void setNavigationBarInsets(Insets navigationInsets, boolean updateDrawer) {
		super.setNavigationBarInsets(navigationInsets, true);
	}

	/** Layout Generation **/
	@Override
	public final ContentPage getToolbarProvider() {
		// Initialize Previewer
		final PreviewView previewView = this.previewView = new PreviewView(this);
		final BarcodeScannerOverlayView overlayView = this.overlayView = new BarcodeScannerOverlayView(this);

		// Prepare Layout
		return new ViewListAddItem(Arrays.asList(new View[]{previewView, overlayView}));
	}

	/** Accessors **/

	// Provided
	public abstract void onScanComplete(boolean isValidResult);

	// Required
	public abstract Object getBarcodeKey(Barcode request);

	public abstract Intent createResultIntent(Object barcodeKey);

	// Internal
	private String snackbarMessage = "";

	private PreviewView previewView;
	private BarcodeScannerOverlayView overlayView;
	private Snackbar snackbar;

	private final Map<String, Integer> detectionCounts = new HashMap<>();
	private CountDownTimer debounceTimer;
	private BarcodeScanner barcodeScanner;

	/** Instance Actions **/
	public final void showSnackbarMessage(String message) {
		// An empty message cancels the debounce timer; any other message restarts a 2000 ms timer
		// from Timers.b, holding the activity only through a weak reference so the pending timer
		// does not keep it alive.
		if (message.isEmpty()) {
			if (this.debounceTimer != null) {
				cancelTimer(this, this.debounceTimer);
			}
		} else {
			/* Display debounce timer */

			// Cleanup prior task
			if (this.debounceTimer != null && this.debounceTimer != null) {
				cancelTimer(this, this.debounceTimer);
			}

			// Create timer
			final WeakReference<BarcodeScannerActivity> activityReference = new WeakReference<>(this);
			this.debounceTimer = Timers.b(2000L, new WeakActivityBlock(activityReference, 0));
			this.debounceTimer.start();
		}

		// Update message
		if (!this.snackbarMessage.equals(message)) {
			this.snackbarMessage = message;

			if (this.isStarted()) {
				final Snackbar snackbar = this.snackbar;
				if (snackbar != null) {
					updateSnackbar(this, snackbar);
				}
			}
		}
	}
}
