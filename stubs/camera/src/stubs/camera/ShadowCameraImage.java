// Stand-in for the phone's camera (see ShadowCameraSession): a frame that the camera drew into an image reader holds
// the picture that the system property camera.picture names, scaled to fit the frame on white, as YUV 4:2:0 planes
// (grey, no colour). With no picture named the frame is white.
package stubs.camera;

import android.media.Image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowCameraImage extends ShadowImageReader.ShadowSurfaceImage {

    private Image.Plane[] planes;

    @Implementation
    protected Image.Plane[] getPlanes() {
        // Unlike Android, whose getPlanes returns what was drawn into the surface and throws
        // IllegalStateException once the image is closed, this stub builds its planes from the
        // camera.picture file whatever was drawn, and never checks whether the image is closed.
        if (planes == null) {
            planes = picturePlanes(getWidth(), getHeight());
        }
        return planes.clone();
    }

    private static Image.Plane[] picturePlanes(int width, int height) {
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D canvas = frame.createGraphics();
        canvas.setColor(Color.WHITE);
        canvas.fillRect(0, 0, width, height);
        String path = System.getProperty(ShadowCameraSession.PICTURE);
        if (path != null) {
            try {
                BufferedImage picture = ImageIO.read(new File(path));
                float scale = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
                int shownWidth = Math.round(picture.getWidth() * scale);
                int shownHeight = Math.round(picture.getHeight() * scale);
                canvas.drawImage(picture, (width - shownWidth) / 2, (height - shownHeight) / 2, shownWidth, shownHeight, null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        canvas.dispose();
        byte[] chroma = new byte[(width / 2) * (height / 2)];
        Arrays.fill(chroma, (byte) 0x80);
        return new Image.Plane[] {plane(((DataBufferByte) frame.getRaster().getDataBuffer()).getData(), width),
                plane(chroma, width / 2), plane(chroma.clone(), width / 2)};
    }

    private static Image.Plane plane(byte[] bytes, int rowStride) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }
}
