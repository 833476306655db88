/*
 * Draws a half-transparent grey mask over the whole view with a centred rectangular hole, plus
 * green L-shaped brackets at the hole's corners. updateScanFrame rebuilds the hole rectangle and
 * both paths from the current size, from the constructor and on every size change; onDraw only
 * paints the stored paths. getScanRect exposes the hole, which BarcodeScannerActivity uses to
 * decide which barcodes count.
 */
package com.dorvano.client.layout.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dorvano.roots.BaseOverlayView;
import com.syvonia.jfkit.utilities.Utilities;

@SuppressWarnings({"WeakerAccess", "ThisEscapedInObjectConstruction"})
public final class BarcodeScannerOverlayView extends BaseOverlayView {

	// Scan sizing
	private static final int CORNER_LENGTH = 30;
	private static final int SCAN_WIDTH = 300;
	private static final int SCAN_HEIGHT = 300;

	/**
	 * Initialization
	 * @param scannerActivity the activity to display overlay on
	 */
	public BarcodeScannerOverlayView(BarcodeScannerActivity scannerActivity) {
		// Delegate to superclass
		super(scannerActivity);

		// Initialize paints
		Paint maskPaint = new Paint();
		maskPaint.setColor(0xFF888888);
		// Alpha 0x80 makes the grey mask about half transparent, so the camera preview shows
		// through it.
		maskPaint.setAlpha(0x80);
		maskPaint.setStyle(Paint.Style.FILL);
		this.maskPaint = maskPaint;

		Paint outlinePaint = new Paint();
		outlinePaint.setColor(0xFF00FF00);
		outlinePaint.setStrokeWidth(Utilities.g(scannerActivity, 2.f));
		outlinePaint.setStyle(Paint.Style.STROKE);
		this.outlinePaint = outlinePaint;

		// Update defaults
		this.updateScanFrame();
		this.setBackgroundColor(0);
	}

	/** Accessors **/
	@Override
	public final String getLogTagPrefix() {
		return "BarcodeScannerOverlayView";
	}

	// Internal
	private RectF scanRect;
	private Path cornerPath;
	private Paint maskPaint;
	private Paint outlinePaint;
	private Path maskPath;

	// Scan frame
	public final RectF getScanRect() {
		return this.scanRect;
	}

	/** Instance Actions **/
	public final void updateScanFrame() {
		// Compile layout variables
		final Context context = this.getContext();

		final float width = this.getWidth();
		final float height = this.getHeight();
		float scanWidth = Utilities.g(context, SCAN_WIDTH);
		float scanHeight = Utilities.g(context, SCAN_HEIGHT);

		// The frame shrinks to fit while keeping its aspect ratio: in a 200-pixel-wide view a 300
		// x 300 frame becomes 200 x 200, and the height check below scales the same way. In the
		// constructor width and height are still 0; onSizeChanged recomputes once real sizes are
		// known.
		if (Float.compare(width, scanWidth) < 0) {
			scanHeight = scanHeight * width / scanWidth;
			scanWidth = width;
		}

		if (Float.compare(height, scanHeight) < 0) {
			scanWidth = scanWidth * height / scanHeight;
			scanHeight = height;
		}

		// The leftover space is split equally, so a 1080-wide view with an 800-wide frame gets a
		// 140-pixel border on each side.
		final float borderWidth = (width - scanWidth) / 2;
		final float borderHeight = (height - scanHeight) / 2;

		// Update scan rectangle
		this.scanRect = new RectF(borderWidth, borderHeight, borderWidth + scanWidth, borderHeight + scanHeight);

		// Draw scan frame
		// Create background mask
		final Path maskPath = new Path();
		maskPath.addRect(0.0F, 0.0F, width, height, Path.Direction.CW);
		// The outer rectangle runs clockwise and the inner one counter-clockwise, so under the
		// default winding fill rule the inner area is a hole and only the border is masked.
		maskPath.addRect(borderWidth, borderHeight, borderWidth + scanWidth, borderHeight + scanHeight, Path.Direction.CCW);
		this.maskPath = maskPath;

		// Create corner outlines
		final float cornerLength = Utilities.g(context, CORNER_LENGTH);

		// Each corner is one open L with two legs of cornerLength, begun with moveTo so the four
		// brackets are not joined to each other.
		final Path cornerPath = new Path();

		// Top left corner
		cornerPath.moveTo(borderWidth, borderHeight + cornerLength);
		cornerPath.lineTo(borderWidth, borderHeight);
		cornerPath.lineTo(borderWidth + cornerLength, borderHeight);

		// Top right corner
		cornerPath.moveTo(borderWidth + scanWidth - cornerLength, borderHeight);
		cornerPath.lineTo(borderWidth + scanWidth, borderHeight);
		cornerPath.lineTo(borderWidth + scanWidth, borderHeight + cornerLength);

		// Bottom right corner
		cornerPath.moveTo(borderWidth + scanWidth, borderHeight + scanHeight - cornerLength);
		cornerPath.lineTo(borderWidth + scanWidth, borderHeight + scanHeight);
		cornerPath.lineTo(borderWidth + scanWidth - cornerLength, borderHeight + scanHeight);

		// Bottom left corner
		cornerPath.moveTo(borderWidth + cornerLength, borderHeight + scanHeight);
		cornerPath.lineTo(borderWidth, borderHeight + scanHeight);
		cornerPath.lineTo(borderWidth, borderHeight + scanHeight - cornerLength);

		this.cornerPath = cornerPath;

		// Redraw
		this.invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw scan area
		canvas.drawPath(this.maskPath, this.maskPaint);
		canvas.drawPath(this.cornerPath, this.outlinePaint);
	}

	/** Layout Updates **/
	@Override
	public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// Rebuilding on every size change keeps the scan rectangle in step with the view, which
		// the scanner reads on each frame.
		this.updateScanFrame();
	}
}
