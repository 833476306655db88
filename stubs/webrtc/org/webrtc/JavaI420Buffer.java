// Stand-in for WebRTC's Android SDK (org.webrtc), whose native engine can't run here: see PeerConnection.
package org.webrtc;

import java.nio.ByteBuffer;

/** An I420 frame in Java memory, each plane packed with its width as stride; the garbage collector frees it. */
public class JavaI420Buffer implements VideoFrame.I420Buffer {

    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        dataY = ByteBuffer.allocateDirect(width * height);
        dataU = ByteBuffer.allocateDirect(((width + 1) / 2) * ((height + 1) / 2));
        dataV = ByteBuffer.allocateDirect(((width + 1) / 2) * ((height + 1) / 2));
    }

    /**
     * Copies the crop rectangle of buffer into a new scaleWidth x scaleHeight buffer, taking the
     * nearest pixel; buffer itself is not held, and the caller releases the new one.
     */
    public static VideoFrame.Buffer cropAndScaleI420(VideoFrame.I420Buffer buffer, int cropX, int cropY,
            int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        JavaI420Buffer out = new JavaI420Buffer(scaleWidth, scaleHeight);
        scalePlane(buffer.getDataY(), buffer.getStrideY(), cropX, cropY, cropWidth, cropHeight, out.dataY, scaleWidth, scaleHeight);
        scalePlane(buffer.getDataU(), buffer.getStrideU(), cropX / 2, cropY / 2, (cropWidth + 1) / 2, (cropHeight + 1) / 2,
                out.dataU, out.getStrideU(), (scaleHeight + 1) / 2);
        scalePlane(buffer.getDataV(), buffer.getStrideV(), cropX / 2, cropY / 2, (cropWidth + 1) / 2, (cropHeight + 1) / 2,
                out.dataV, out.getStrideV(), (scaleHeight + 1) / 2);
        return out;
    }

    private static void scalePlane(ByteBuffer src, int srcStride, int x, int y, int w, int h,
            ByteBuffer dst, int dstWidth, int dstHeight) {
        for (int row = 0; row < dstHeight; row++) {
            for (int col = 0; col < dstWidth; col++) {
                dst.put(row * dstWidth + col, src.get((y + row * h / dstHeight) * srcStride + x + col * w / dstWidth));
            }
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ByteBuffer getDataY() {
        return dataY;
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU;
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV;
    }

    @Override
    public int getStrideY() {
        return width;
    }

    @Override
    public int getStrideU() {
        return (width + 1) / 2;
    }

    @Override
    public int getStrideV() {
        return (width + 1) / 2;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return this;
    }

    @Override
    public void retain() {
    }

    @Override
    public void release() {
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        return cropAndScaleI420(this, cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
    }
}
