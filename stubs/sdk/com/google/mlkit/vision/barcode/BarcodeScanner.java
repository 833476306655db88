/*
 * Stand-in for ML Kit's BarcodeScanner (ML Kit is not served by Maven Central). It hands the
 * decoding on to ZXing: the luminance plane of the camera frame is read, decoded, and the
 * result points are turned into a bounding box in the upright (rotated) image.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanner implements Closeable {

    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean closed;

    BarcodeScanner(BarcodeScannerOptions options) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only a QR request narrows the formats; any other requested format leaves ZXing trying
        // every format it knows, unlike ML Kit, which reports only the requested formats.
        if ((options.getFormats() & Barcode.FORMAT_QR_CODE) != 0) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** As ML Kit's: a closed detector fails every later frame. */
    @Override
    public void close() {
        closed = true;
    }

    /**
     * Decodes at once on the caller's thread and returns a task that is already finished, unlike
     * ML Kit, which runs detection in the background.
     */
    public Task<List<Barcode>> process(InputImage input) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        Image image = input.getMediaImage();
        int width = input.getWidth();
        int height = input.getHeight();
        if (image == null) {
            // A byte frame: its first width * height bytes are the luminance plane.
            byte[] luminance = new byte[width * height];
            ByteBuffer frame = input.getByteBuffer().duplicate();
            frame.rewind();
            frame.get(luminance);
            return Tasks.forResult(decode(luminance, width, height, input.getRotationDegrees()));
        }
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                luminance[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return Tasks.forResult(decode(luminance, width, height, input.getRotationDegrees()));
    }

    /** Decodes a luminance frame; the bounds are given in the frame turned by rotationDegrees. */
    private List<Barcode> decode(byte[] luminance, int width, int height, int rotationDegrees) {
        List<Barcode> barcodes = new ArrayList<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // This gives at most one barcode per frame, unlike ML Kit, which reports every barcode
            // it finds in the image.
            barcodes.add(new Barcode(result.getText(), bounds(result.getResultPoints(), width, height, rotationDegrees)));
        } catch (NotFoundException e) {
            // no barcode in this frame
        } finally {
            reader.reset();
        }
        return barcodes;
    }

    private static Rect bounds(ResultPoint[] points, int width, int height, int rotationDegrees) {
        if (points == null || points.length == 0) {
            return null;
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint point : points) {
            float x = point.getX();
            float y = point.getY();
            float rotatedX;
            float rotatedY;
            switch (rotationDegrees) {
                case 90:
                    rotatedX = height - y;
                    rotatedY = x;
                    break;
                case 180:
                    rotatedX = width - x;
                    rotatedY = height - y;
                    break;
                case 270:
                    rotatedX = y;
                    rotatedY = width - x;
                    break;
                default:
                    rotatedX = x;
                    rotatedY = y;
                    break;
            }
            left = Math.min(left, rotatedX);
            top = Math.min(top, rotatedY);
            right = Math.max(right, rotatedX);
            bottom = Math.max(bottom, rotatedY);
        }
        return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }
}
