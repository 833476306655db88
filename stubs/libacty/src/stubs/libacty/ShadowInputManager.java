// Stand-in for libacty, the app's native renderer and camera library (libacty.so), which is not in the repo: Robolectric
// instruments the com.dorvano.video classes that declare its natives (src/test/resources/robolectric.properties), and
// these shadows answer the natives the app's call reaches. The renderer is not rebuilt: there is no GL and no picture.
// It keeps the camera frame texture that a backend asks for and the frame size that comes with it, and hands one-shot
// frame buffers and JPEG captures a plain grey frame on its own thread. Every other native answers its default value.
package stubs.libacty;

import com.dorvano.video.InputManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(InputManager.class)
public class ShadowInputManager {

    /** The grey of a plain frame: mid luma, neutral chroma. */
    private static final byte PLAIN = (byte) 0x80;

    /** The renderer's thread, on which frames reach their listeners. */
    private static final ExecutorService renderer = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "libacty renderer");
        thread.setDaemon(true);
        return thread;
    });

    private static int lastTexture;
    private static int frameTexture;
    private static int frameWidth;
    private static int frameHeight;

    /** A backend's camera frame texture of the given size; 0x0 releases it. Returns its id, or 0 when released. */
    static synchronized int frameTexture(int width, int height) {
        if (width <= 0 || height <= 0) {
            frameTexture = frameWidth = frameHeight = 0;
            return 0;
        }
        frameTexture = ++lastTexture;
        frameWidth = width;
        frameHeight = height;
        return frameTexture;
    }

    @Implementation
    protected static synchronized boolean isStreamConfigured() {
        return frameTexture != 0;
    }

    @Implementation
    protected static synchronized int getFrameWidth() {
        return frameWidth;
    }

    @Implementation
    protected static synchronized int getFrameHeight() {
        return frameHeight;
    }

    /**
     * A one-shot buffer gets the next frame, here a plain one; the others would get every rendered frame, and as no
     * frame is rendered they are only held.
     */
    @Implementation
    protected static void addFrameBuffer(int w, int h, ByteBuffer bb, InputManager.FrameCaptureListener listener, boolean oneShot) {
        if (!oneShot || listener == null) {
            return;
        }
        renderer.execute(() -> {
            bb.clear();
            while (bb.hasRemaining()) {
                bb.put(PLAIN);
            }
            bb.clear();
            listener.onFrameCaptured(w, h, bb);
        });
    }

    /** The frame as a JPEG of the asked size and quality, in a buffer of exactly its length. */
    @Implementation
    protected static void captureJPEGFrame(int width, int height, int quality, InputManager.FrameCaptureListener listener) {
        renderer.execute(() -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            byte[] pixels = new byte[width * height];
            Arrays.fill(pixels, PLAIN);
            image.getRaster().setDataElements(0, 0, width, height, pixels);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);
            try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(jpeg)) {
                writer.setOutput(out);
                writer.write(null, new IIOImage(image, null, null), param);
            } catch (IOException e) {
                listener.onFrameCaptured(width, height, null);
                return;
            } finally {
                writer.dispose();
            }
            ByteBuffer buffer = ByteBuffer.allocateDirect(jpeg.size());
            buffer.put(jpeg.toByteArray()).clear();
            listener.onFrameCaptured(width, height, buffer);
        });
    }

    /** Each test starts with no texture, as a new process would. */
    @Resetter
    public static synchronized void reset() {
        frameTexture = frameWidth = frameHeight = 0;
    }
}
